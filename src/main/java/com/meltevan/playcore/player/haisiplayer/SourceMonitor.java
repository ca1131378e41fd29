/*
 * Polls the available input-source list on a java.util.Timer thread and reports either the first
 * source or a loss to one listener. Only one timer is tracked in the static field, and stopMonitor
 * cancels whichever was scheduled last. Callbacks run on the timer thread, so listeners must post
 * any view work to their own thread.
 */
package com.meltevan.playcore.player.haisiplayer;

import android.util.Log;

import com.selnelor.android.tvapi.HitvManager;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 监听HDMI的插拔状态
 *
 */

public class SourceMonitor {
	private static Timer monitorTimer;
	public interface SourceListener {

		void onSourceChanged(int currentCheckSource);

		void onSourceLost();
	}

	/**
	 * The field is nulled after cancel, so repeated calls do nothing.
	 */
	public static void stopMonitor() {
		if (monitorTimer != null) {
			monitorTimer.cancel();
			monitorTimer = null;
		}
	}

	private static void scheduleMonitor(long time, final SourceListener listener) {
		monitorTimer = new Timer();
		monitorTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				// 这里会抛一个线程执行检测的通道
				ArrayList<Integer> tvSources = HitvManager.getInstance()
						.getPicture().getAvailSourceList();
				// A null list and an empty list both count as lost. Only index 0 is reported, for
				// example 2000 ms apart when WbPlayer polls.
				if (null != tvSources && tvSources.size() > 0) {
					Log.i("HDMI_Monitor", "当前通道不为空");
					listener.onSourceChanged(tvSources
							.get(0));
				} else {
					Log.i("HDMI_Monitor", "当前通道为空");
					listener.onSourceLost();
				}
			}
		}, 0, time);
	}


	public static void startMonitor(SourceMonitor.SourceListener sourceListener, long time) {
		scheduleMonitor(time, sourceListener);
	}}
