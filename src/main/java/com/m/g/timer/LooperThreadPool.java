/*
 * Static pool of started LooperThreads. obtain reuses a queued thread or starts a new one, and
 * recycle queues a thread without stopping its loop.
 */
package com.m.g.timer;

import java.util.LinkedList;
import java.util.Queue;

public class LooperThreadPool {

    private static Queue<LooperThread> pool = new LinkedList<>();

    public static synchronized LooperThread obtain() {
        LooperThread thread = pool.poll();
        if (thread == null) {
            thread = new LooperThread();
            thread.start();
        }
        return thread;
    }

    public static synchronized void recycle(LooperThread thread) {
        pool.offer(thread);
    }

}
