/*
 * Callback CountdownTimer invokes on its looper thread after resetting itself.
 */
package com.m.g.timer;

public interface FinishCallback {

    void onFinish();

}
