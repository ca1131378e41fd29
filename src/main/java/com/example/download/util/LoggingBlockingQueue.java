/*
 * A LinkedList used as a blocking queue. add, addFirst, clear and removeFirst run under one
 * ReentrantLock. Inserts print a log line and wake one waiter, and removeFirst waits while the
 * list is empty. Other inherited methods such as poll or size do not take the lock.
 */
package com.example.download.util;

import java.util.LinkedList;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 带日志的阻塞队列
 */
public class LoggingBlockingQueue<E> extends LinkedList<E> {

    private Lock lock;

    /**
     * Signalled once per inserted element, which wakes at most one waiting removeFirst.
     */
    private Condition notEmpty;

    public LoggingBlockingQueue() {
        lock = new ReentrantLock();
        notEmpty = lock.newCondition();
    }

    @Override
    public boolean add(E e) {
        lock.lock();
        try {
            boolean result = super.add(e);
            System.out.println(e + "++++++++放队尾+++++++++");
            notEmpty.signal();
            return result;
        } finally {
            lock.unlock();
        }

    }

    @Override
    public void addFirst(E e) {
        lock.lock();
        try {
            super.addFirst(e);
            System.out.println(e+"++++++++放队头+++++++++");
            notEmpty.signal();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void clear() {
        lock.lock();
        try {
            super.clear();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public E removeFirst() {
        lock.lock();
        try {
            // Size is rechecked after every wake-up because await can return spuriously, or
            // another taker may get the lock and the element first. await releases the lock while
            // it waits.
            for (; ; ) {
                E e = null;
                try {
                    if (size() == 0) {
                        notEmpty.await();
                    } else {
                        e = super.removeFirst();
                        System.out.println(e + "------取--------");
                        return e;
                    }
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                    Thread.currentThread().interrupt();
                    return e;
                }
            }
        } finally {
            lock.unlock();
        }
    }
}
