/*
 * Drives a repeating tick on the constructing thread's Looper: each tick asks the provider for a
 * delay and reposts itself after it, until paused or given a non-positive delay.
 */
package com.meltevan.playcore.player.gif;

import android.os.Handler;

public class FrameTimer {
	private DelayProvider delayProvider = null;
	private boolean paused = false;

	private Handler handler = new Handler();
	private FrameTicker ticker = new FrameTicker();

	private class FrameTicker implements Runnable {
		public void run() {
			// Let the provider show a frame and report how long to wait.
			int delay = delayProvider.getDelay();

			// A zero or negative delay ends the chain; only resume restarts it.
			if (!paused && delay > 0) {
				synchronized (ticker) {
					handler.postDelayed(ticker, delay);
				}
			}
		}
	}

	public void release() {
		this.cancel();
		delayProvider = null;
	}

	public void setDelayProvider(DelayProvider delayProvider) {
		this.delayProvider = delayProvider;
	}

	public void pause() {
		synchronized (ticker) {
			handler.removeCallbacks(ticker);
			paused = true;
		}
	}

	public void resume() {
		synchronized (ticker) {
			paused = false;
			// Posts without delay so the first frame appears at once.
			handler.post(ticker);
		}
	}

	public void cancel() {
		this.pause();
	}
}
