package com.pelrenia.timer;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 一次性倒计时：start 后 delay 毫秒调用 onFinish（在计时线程上），cancel 取消
 */
public abstract class CountdownTimer {

	private final long delay;
	private Timer timer;

	public CountdownTimer(long delay) {
		this.delay = delay;
	}

	public abstract void onFinish();

	public void start() {
		cancel();
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				onFinish();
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
