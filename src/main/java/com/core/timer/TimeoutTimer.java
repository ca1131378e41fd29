package com.core.timer;

import com.pelrenia.timer.CountdownTimer;

/**
 * 一次性超时：start 后 delay 毫秒调用 onTimeout（在计时线程上），cancel 取消
 */
public abstract class TimeoutTimer extends CountdownTimer {

	public TimeoutTimer(long delay) {
		super(delay);
	}

	public abstract void onTimeout();

	@Override
	public void onFinish() {
		onTimeout();
	}
}
