/*
 * Thread base that calls onStart, then calls onTick repeatedly with a sleep of intervalMillis (500
 * by default) after each tick until halt, then calls onStop, all on this thread.
 */
package com.example.thread;

public abstract class PeriodicThread extends Thread {
    private volatile boolean running = true;
    private long intervalMillis = 500;

    /**
     * The interrupt cuts a sleep short, so the loop exits without waiting out the interval; a tick
     * that is already running still completes.
     */
    public void halt() {
        running = false;
        interrupt();
    }

    public void setInterval(int millis) {
        this.intervalMillis = millis;
    }

    public void onStart() {

    }

    public void onStop() {

    }

    public abstract void onTick();

    @Override
    public void run() {
        onStart();
        while (running) {
            onTick();
            try {
                sleep(intervalMillis);
            } catch (InterruptedException e) {
                // halt() interrupts the sleep; the loop condition decides whether to stop
            }
        }
        onStop();
    }
}
