/*
 * SparseArray whose keys act as queue positions. peek and poll scan upward from headIndex to the
 * first non-null entry; poll removes it and moves the head past it. put moves the head back when
 * an entry is stored below it. The other Queue methods overridden here are deprecated stubs that
 * return false or null without touching contents, so entries arrive only through put or inherited
 * SparseArray methods.
 */
package com.evvato.playdispatch;

import android.util.SparseArray;

import java.util.Collection;
import java.util.Iterator;
import java.util.Queue;

public class SparseQueue<E> extends SparseArray<E> implements Queue<E> {
    /**
     * Lowest key still to scan; reset to 0 whenever the array is found empty.
     */
    private int headIndex = 0;

    @Override
    @Deprecated
    public boolean add(E e) {
        return false;
    }

    @Override
    @Deprecated
    public boolean addAll(Collection<? extends E> c) {
        return false;
    }

    @Override
    @Deprecated
    public boolean contains(Object o) {
        return false;
    }

    @Override
    @Deprecated
    public boolean containsAll(Collection<?> c) {
        return false;
    }

    @Override
    @Deprecated
    public E element() {
        return null;
    }

    @Override
    @Deprecated
    public boolean isEmpty() {
        return false;
    }

    @Override
    @Deprecated
    public Iterator<E> iterator() {
        return null;
    }

    @Override
    @Deprecated
    public boolean offer(E e) {
        return false;
    }

    @Override
    public E peek() {
        // Recursion skips missing keys without removing anything: keys {5,9} with the head at 0
        // stop at 5.
        if (size() <= 0) {
            headIndex = 0;
            return null;
        } else {
            E v = get(headIndex);
            if (v == null) {
                headIndex++;
                return peek();
            } else {
                return v;
            }
        }
    }

    @Override
    public E poll() {
        if (size() <= 0) {
            headIndex = 0;
            return null;
        } else {
            E v = get(headIndex);
            if (v == null) {
                headIndex++;
                return poll();
            } else {
                // The int argument selects SparseArray's remove(int key), not the stubbed
                // remove(Object).
                remove(headIndex);
                headIndex++;
                return v;
            }
        }
    }

    @Override
    public void put(int location, E item) {
        // After polls leave the head at 6, put(2, x) moves it to 2 so the new entry is not
        // skipped.
        if (location < headIndex) {
            headIndex = location;
        }
        super.put(location, item);
    }

    @Override
    @Deprecated
    public E remove() {
        return null;
    }

    @Override
    @Deprecated
    public boolean remove(Object o) {
        return false;
    }

    @Override
    @Deprecated
    public boolean removeAll(Collection<?> c) {
        return false;
    }

    @Override
    @Deprecated
    public boolean retainAll(Collection<?> c) {
        return false;
    }

    @Override
    @Deprecated
    public Object[] toArray() {
        return null;
    }

    @Override
    @Deprecated
    public <T> T[] toArray(T[] a) {
        return null;
    }
}
