package com.i.scanqr.queue;

import com.i.scanqr.frame.Frame;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Process-wide frame hand-over from the camera to the scan thread. It holds few frames: when it
 * is full the oldest one is dropped, since analysis is slower than the preview.
 */
public class FrameQueue {

    private static final int CAPACITY = 2;

    private static final LinkedBlockingQueue<Frame> queue = new LinkedBlockingQueue<>(CAPACITY);

    public static void offer(Frame frame) {
        while (!queue.offer(frame)) {
            queue.poll();
        }
    }

    public static Frame take() throws InterruptedException {
        return queue.take();
    }

    public static void clear() {
        queue.clear();
    }
}
