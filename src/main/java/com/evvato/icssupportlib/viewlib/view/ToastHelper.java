/*
 * Shows an inflated notification layout as a full-size overlay child of a given ViewGroup, one
 * entry at a time through a QueueWorker. show enqueues an entry. accept, the queue's consumer,
 * posts an add message to the static handler, sleeps for the toast duration, posts a remove
 * message and then sleeps 300 ms more. The queue and the duration are static, so every instance
 * shares them.
 */
package com.evvato.icssupportlib.viewlib.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.evvato.winallplayer.resources.IdRes;
import com.evvato.winallplayer.resources.LayoutRes;
import com.app.base.common.queue.QueueWorker;

public class ToastHelper implements QueueWorker.Consumer {
	private Context context;
	private View view;
	private static QueueWorker<ToastEntry> toastQueue;
	/**
	 * Static, so setDuration on any instance changes the delay of every queued entry.
	 */
	private static int duration;

	public ToastHelper(Context context) {
		this.context = context;
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(
					LayoutRes.transient_notification, null);
		}
		// Only the first instance creates and starts the queue, and it becomes the consumer for
		// all later instances.
		if(toastQueue==null){
			toastQueue = new QueueWorker<>(this);
			toastQueue.start();
		}
	}

	public void setDuration(int duration) {
		ToastHelper.duration = duration;
	}

	public void show(ViewGroup parent) {
		ToastEntry entry = new ToastEntry();
		entry.parent = parent;
		entry.view = this.view;
		toastQueue.enqueue(entry);

	}

	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * loads the class. what 0 adds the overlay to fill its parent, and 1 removes it.
	 */
	static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ToastEntry entry = (ToastEntry) msg.obj;
			ViewGroup parent = entry.parent;
			switch (msg.what) {
				case 0:
					parent.addView(entry.view, ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT);
					break;
				case 1:
					parent.removeView(entry.view);
					break;
			}
		}
	};

	@Override
	public void accept(Object object) {
		// LENGTH_LONG shows for 3500 ms and anything else for 2000 ms.
		long delay = (duration == Toast.LENGTH_LONG) ? 3500 : 2000;

		Message msg = new Message();
		msg.what = 0;
		msg.obj = object;
		ToastHelper.handler.sendMessage(msg);
		try {
			Thread.sleep(delay);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		msg = new Message();
		msg.what = 1;
		msg.obj = object;
		ToastHelper.handler.sendMessage(msg);
		try {
			Thread.sleep(300);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Changes text on this helper's single view, which queued entries also reference, so an entry
	 * still waiting shows the latest message.
	 */
	public void setMessage(String message) {
		if (context != null) {
			TextView txtvw = (TextView) view.findViewById(IdRes.message);
			txtvw.setText(message);
		}
	}

	class ToastEntry {
		ViewGroup parent;
		View view;
	}
}
