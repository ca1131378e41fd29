/*
 * Thread that runs an Android message loop; handler is created inside run and bound to this
 * thread's Looper.
 */
package com.m.g.timer;

import android.os.Handler;
import android.os.Looper;

public class LooperThread extends Thread {

    public Handler handler;

    protected LooperThread() {
    }

    @Override
    public void run() {
        Looper.prepare();
        handler = new Handler();
        Looper.loop();
    }

}
