/*
 * Single shared instance, created on first request, that owns one ProjectDownloader: start creates
 * and starts a new worker, and stop releases the worker and drops it.
 */
package com.evvato.winallplayer.download;

import android.content.Context;

public class SessionManager {

	private ProjectDownloader worker = null;
	private static SessionManager instance = null;
	private boolean running = false;
	

	private SessionManager(){};
	
	public static synchronized SessionManager getInstance()
	{
		if(instance == null)
		{
			instance = new SessionManager();
		}
		return instance;
	}
	
	public void stop()
	{
		if(running)
		{
			// Clearing the instance makes the next getInstance call build a fresh manager.
			instance = null;
		}
		if(worker != null)
		{
			worker.release();
			worker = null;
		}
	}

	public void start(Context context) {
		running = true;
		worker = new ProjectDownloader(context);
		worker.start();
	}
}
