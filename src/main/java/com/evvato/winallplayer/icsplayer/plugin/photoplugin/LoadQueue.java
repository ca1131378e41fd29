/*
 * Runs one background thread that takes ViewTask items from a bounded deque in arrival order and
 * passes each task's scale to its view's setOffset. Tasks come in through enqueue. start launches
 * the thread at most once, and release interrupts the thread and drops the queue.
 */
package com.evvato.winallplayer.icsplayer.plugin.photoplugin;

import com.evvato.winallplayer.icsplayer.plugin.photoplugin.model.ViewTask;

import java.util.concurrent.LinkedBlockingDeque;

public class LoadQueue {
	private static LoadQueue instance;
	/**
	 * Capped at 500 tasks; offer in enqueue returns false rather than blocking when full.
	 */
	protected LinkedBlockingDeque<ViewTask> queue = new LinkedBlockingDeque<ViewTask>(500);
	protected Thread worker = new Thread() {
		public void run() {
			processQueue();
		};
	};
	private LoadQueue() {
		
	}
	public static LoadQueue getInstance() {
		if(instance == null) {
			instance = new LoadQueue();
		}
		return instance;
	}
	
	protected void processQueue() {
		try {
			while(worker != null && !worker.isInterrupted()) {
				ViewTask task = queue.takeFirst();
				task.getView().setOffset(task.getScale());
			}
		} catch (InterruptedException e) {
			release();
		}
	}

	public boolean enqueue(ViewTask task) {
		return queue.offer(task);
	}

	public synchronized void release() {
		if(worker != null) {
			worker.interrupt();
			worker = null;
		}
		if(queue != null) {
			queue.clear();
			queue = null;
		}
	}

	public void start() {
		if(worker != null && !worker.isAlive()) {
			worker.start();
		}
	}
}
