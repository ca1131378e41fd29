/*
 * Wrapping counter: nextIndex yields 0 to count-1 in order, then restarts at 0, and previousIndex
 * steps back, wrapping to count-1.
 */
package com.evvato.playdispatch.index;

public class CyclicIndexImpl implements CyclicIndex {
    private int count;
    private int index = -1;

    @Override
    public int nextIndex() {
        if (index >= count || index < 0) {
            index = 0;
        }
        // Returns the value before incrementing; with count 3, successive calls give 0, 1, 2, 0.
        return index++;
    }

    @Override
    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public int previousIndex() {
        if (--index < 0) {
            index = count - 1;
        }
        return index;
    }

    @Override
    public int getCount() {
        return count;
    }
}
