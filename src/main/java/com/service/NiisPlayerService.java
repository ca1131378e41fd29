/*
 * Unbound service whose lifetime brackets a file logger. onCreate prepares the storage directories
 * and starts a FileLogger that writes into the log directory, and onDestroy stops it.
 */
package com.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.m.logging.FileLogger;
import com.meltevan.preference.StoragePaths;

public class NiisPlayerService extends Service {

	private FileLogger olg;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		// The directories are prepared first, so the log directory is ready when the logger is
		// given that path.
		StoragePaths.initDirectories(this);
		olg = new FileLogger(StoragePaths.getLogDir(), "winallplayer");
		olg.start();
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		olg.stop();
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}
}
