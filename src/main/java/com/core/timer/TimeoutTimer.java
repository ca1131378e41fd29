package com.core.timer;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 一次性超时：start 后 delay 毫秒调用 onTimeout（在计时线程上），cancel 取消
 */
public abstract class TimeoutTimer {

	private final long delay;
	private Timer timer;

	public TimeoutTimer(long delay) {
		this.delay = delay;
	}

	public abstract void onTimeout();

	public void start() {
		cancel();
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				onTimeout();
			}
		}, delay);
	}

	public void cancel() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
}
