package com.pelrenia.timer;

import static org.junit.Assert.assertEquals;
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
        Thread.sleep(30);
        int paused = ticks.get();
        Thread.sleep(60);
        assertEquals(paused, ticks.get());
        timer.cancel();
    }
}
