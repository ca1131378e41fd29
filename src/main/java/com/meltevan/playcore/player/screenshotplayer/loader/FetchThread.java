package com.meltevan.playcore.player.screenshotplayer.loader;

import android.util.Log;

import com.meltevan.playcore.player.screenshotplayer.cache.ScreenshotCache;

import java.util.Timer;

/**
 * Visits items in turn. For each one, a Timer polls every refreshInterval ms for len ms, or until
 * release notifies the lock.
 */
class FetchThread extends Thread {
	final ScreenshotLoader loader;
	int index = 0;

	FetchThread(ScreenshotLoader loader) {
		super();
		this.loader = loader;
	}

	public void fetchLoop() {
		while (!loader.stopped) {
			Log.i("ScreenshotPlayer", "---下载第:" + index + "个素材----");
			ScreenshotCache item = loader.items.get(index);
			int playTime = item.getFrameCount();
			int idleTime = item.getFrameIndex();
			String data = item.toXml();
			FetchTask xmlTask = new FetchTask(this, data, idleTime);
			Timer xmlTimer = new Timer();
			xmlTimer.schedule(xmlTask, 0, idleTime);
			Log.i("ScreenshotPlayer", "沉睡" + playTime + "毫秒");
			synchronized (loader.lock) {
				try {
					// Returns early when release calls notify. A len of 0 waits with no timeout.
					loader.lock.wait(playTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Stops further polls for this item; a poll already running still finishes.
			xmlTimer.cancel();
			Log.i("ScreenshotPlayer", "释放currentItem:" + index);
			index++;
			index = index % loader.items.size();
		}
	}

	@Override
	public void run() {
		fetchLoop();
	}
}
