/*
 * Counts elapsed time up to a set duration in steps of 1000. start launches a TickTimer, which
 * posts each tick to a pooled looper thread. There tickTask adds 1000 to elapsed and either
 * reports progress or resets the timer and calls the finish callback. state is 0 after reset, 1
 * while running and 2 after pauseAt. start is refused while running and while duration is still at
 * its -1 default. Both listeners must be set before start.
 */
package com.m.g.timer;

import com.example.thread.PeriodicThread;

public class CountdownTimer {

    private ProgressListener progressListener;

    private FinishCallback finishCallback;

    private int state = 0;

    private TickTimer ticker;

    private long elapsed = 0;

    private long duration = -1L;

    // Advances one second per tick; finishes one tick after the duration is reached.
    private Runnable tickTask = new Runnable() {

        @Override
        public void run() {
            elapsed += 1000;
            // With a duration of 3000, ticks give 1000, 2000 and 3000, each reported; the fourth
            // makes 4000, which is not below 4000, so the timer resets and finishes.
            if (elapsed < duration + 1000) {
                progressListener.onProgress(elapsed, duration);
            } else {
                reset();
                finishCallback.onFinish();
            }
        }
    };

    private LooperThread looperThread = LooperThreadPool.obtain();

    private int type;

    public long getDuration() {
        return duration;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Marks the timer paused even without a duration. Otherwise it halts the ticker and drops any
     * tick already posted. A positive position becomes elapsed, so a later start counts on from
     * there.
     */
    public void pauseAt(long position) {
        state = 2;
        if (duration < 0)
            return;
        if (ticker != null) {
            ticker.halt();
        }
        if (looperThread != null) {
            looperThread.handler.removeCallbacks(tickTask);
        }
        if (position > 0) {
            elapsed = position;
        }
    }

    public void setFinishCallback(FinishCallback finishCallback) {
        this.finishCallback = finishCallback;
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public long getElapsed() {
        return elapsed;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getType() {
        return type;
    }

    public void setElapsed(long elapsed) {
        this.elapsed = elapsed;
    }

    public void destroy() {
        reset();
        if (null != looperThread) {
            LooperThreadPool.recycle(looperThread);
            looperThread = null;
        }
    }

    public void start() {
        if (state != 1 && duration >= 0) {
            state = 1;
            ticker = new TickTimer();
            ticker.start();
        }
    }

    /**
     * Keeps the looper thread, unlike destroy, so the timer can start again; with no duration set,
     * only state is cleared.
     */
    public void reset() {
        state = 0;
        if (duration < 0)
            return;
        if (ticker != null) {
            ticker.halt();
        }
        if (looperThread != null) {
            looperThread.handler.removeCallbacks(tickTask);
        }
        elapsed = 0;
    }

    @Override
    protected void finalize() throws Throwable {
        destroy();
        super.finalize();
    }

    private class TickTimer extends PeriodicThread {

        TickTimer() {
            setInterval(1000);
        }

        @Override
        public void onTick() {
            // Runs on the ticker's thread; posting moves the elapsed update and both callbacks
            // onto the looper thread.
            looperThread.handler.post(tickTask);
        }
    }

}
