package com.pelrenia.timer;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 周期计时：delay 毫秒后每 period 毫秒调用 onTick（在计时线程上）。
 * pause 期间不调用 onTick；resume 继续，尚未开始时由 resume 开始；cancel 停止。
 */
public abstract class TickTimer {

	private final long delay;
	private final long period;
	private Timer timer;
	private volatile boolean paused;

	public TickTimer(long delay, long period) {
		this.delay = delay;
		this.period = period;
	}

	public abstract void onTick();

	public void start() {
		cancel();
		paused = false;
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (!paused) {
					onTick();
				}
			}
		}, delay, period);
	}

	public void pause() {
		paused = true;
	}

	public void resume() {
		if (timer == null) {
			start();
		} else {
			paused = false;
		}
	}

	public void cancel() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
}
