package com.pelrenia.timer;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class TickTimerTest {

    // ClockPlayer only calls resume() (handleStart) and pause() (handleStop/handlePause).
    @Test
    public void resumeStartsTicksAndPauseStopsThem() throws Exception {
        final CountDownLatch started = new CountDownLatch(3);
        final AtomicInteger ticks = new AtomicInteger();
        TickTimer timer = new TickTimer(0, 10) {
            @Override
            public void onTick() {
                ticks.incrementAndGet();
                started.countDown();
            }
        };
        timer.resume();
        assertTrue(started.await(2, TimeUnit.SECONDS));
        timer.pause();
        int paused = ticks.get();
        Thread.sleep(200);
        // a tick already past its pause check when pause() came may still count (the timer has one
        // thread), no more: unpaused, 200 ms would be some 20 ticks
        assertTrue(ticks.get() + " after " + paused, ticks.get() - paused <= 1);
        timer.cancel();
    }
}
