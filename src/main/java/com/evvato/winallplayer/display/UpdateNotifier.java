/*
 * Process-wide singleton that listens for the project update broadcast. register installs a
 * receiver once, and each broadcast copies the relation JSON from shared preferences into the
 * playlist mapping file before calling the listener. release unregisters the receiver and drops
 * the singleton, so the next getInstance builds a fresh one.
 */
package com.evvato.winallplayer.display;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import com.evvato.winallplayer.resources.loader.TextFiles;
import com.evvato.winallplayer.resources.StringRes;

public class UpdateNotifier {
	private static UpdateNotifier instance;
	private UpdateReceiver receiver;
	private Context context;
	private UpdateListener listener;

	private UpdateNotifier(Context context) {
		this.context = context;
	}

	/**
	 * The context from the first call is kept; contexts passed later are ignored until release
	 * clears the instance.
	 */
	public static UpdateNotifier getInstance(Context context) {
		if (instance == null) {
			instance = new UpdateNotifier(context);

		}
		return instance;
	}

	public void release() {
		if (receiver != null && context != null) {
			context.unregisterReceiver(receiver);
			receiver = null;
		}
		instance = null;
	}

	public void setListener(UpdateListener l) {
		this.listener = l;
	}

	public void register() {
		// Guarded by receiver, so repeat calls register only once.
		if (receiver == null) {
			receiver = new UpdateReceiver();
			// 注册广播接收
			context.registerReceiver(receiver, new IntentFilter(
					"com.evvato.ics.notifyupdate"));
		}
	}

	public void clearListener() {
		this.listener = null;
	}

	private class UpdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(final Context context, Intent intent) {
			Log.i("ICSPlayer", "------------接收到更新广播，更新开始---------------");
			SharedPreferences sp = context.getSharedPreferences("sharedData",
					Context.MODE_MULTI_PROCESS);
			// Reads the value that ProjectDownloader's broadcastUpdate commits before it sends
			// this action.
			String json = sp.getString("relation", "");
			String sPath = Environment.getExternalStorageDirectory()
					+ context.getResources().getString(
							StringRes.project_dir);
			// The file is written before the listener runs, so the listener sees the new mapping.
			TextFiles.writeFile(sPath + "playlist/mapping.xml", json);
			Log.i("ICSPlayer", "------------读取sp中的json:" + json + "---------------");
			if (listener != null) {
				listener.onUpdate();
			}
		}
	}

	public interface UpdateListener {
		public void onUpdate();
	}
}
