/*
 * Callback CountdownTimer invokes with elapsed time and duration on each counted tick.
 */
package com.m.g.timer;

public interface ProgressListener {

    void onProgress(long now, long total);

}
