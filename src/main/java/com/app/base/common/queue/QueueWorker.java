/*
 * Runs one background thread that takes elements from a bounded deque in FIFO order and hands each
 * one to a consumer. The intended order is to construct the worker, call start() once, and then
 * enqueue. stop() interrupts the thread and clears and discards the deque, which ends the loop.
 */
package com.app.base.common.queue;

import java.util.concurrent.LinkedBlockingDeque;

/**
 * 队列处理器
 */

public class QueueWorker<E> {

    protected LinkedBlockingDeque<E> queue;
    protected Thread thread;
    protected Consumer<E> listener;

    public QueueWorker(Consumer<E> c) {
        this.listener = c;
        // Capacity is 50, and offer() in enqueue() returns false instead of blocking once 50
        // elements are waiting.
        this.queue = new LinkedBlockingDeque<E>(50);
        this.thread = new Thread() {
            @Override
            public void run() {
                consumeLoop();
            }
        };
    }

    protected void consumeLoop() {
        // The deque is read once into a local, so the blocked take keeps its reference even after
        // stop() nulls the field.
        LinkedBlockingDeque<E> q = queue;
        try {
            while (true) {
                Thread t = thread;
                if (t == null || t.isInterrupted() || q == null) {
                    break;
                }
                // Blocks until an element arrives; an interrupt from stop() surfaces here as
                // InterruptedException.
                E e = q.takeFirst();
                if (listener != null) {
                    listener.accept(e);
                }
            }
        } catch (InterruptedException e) {
            // Reached when stop() interrupts the blocked take; stop() checks each field for null,
            // so a second call does nothing.
            stop();
        }
    }

    public boolean enqueue(E e) {
        return queue.offer(e);
    }

    public synchronized void stop() {
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
        if (queue != null) {
            queue.clear();
            queue = null;
        }
    }

    public void start() {
        // Thread.start() throws IllegalThreadStateException if called twice, so start() is meant
        // to be called once.
        if (thread != null) {
            thread.start();
        }
    }

    public interface Consumer<E> {

        public void accept(E e);

    }

}
