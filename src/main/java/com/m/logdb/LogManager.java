/*
 * Queues log entries for one background thread that writes them to LogDatabase, and also sends
 * each entry to logcat. init starts that thread, which builds the database, prepares a Looper and
 * then publishes the handler. insertLog posts the level in what and the tag and text in obj.
 * shutdown posts a task that closes the database and quits the Looper.
 */
package com.m.logdb;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

/**
 * 日志工具类 通过异步线程写入数据库
 * 
 */
public class LogManager {
	private static Handler handler;
	private static LogDatabase database;
	private static Thread thread;

	/**
	 * 插入一条日志
	 * @param what 日志 类型  DEBUG, INFO, WARN, ERROR ...
	 * @param tag 类型标签,如 淘宝 ...
	 */
	private static void insertLog(int what, String tag, String msg) {
		// Entries sent before init's thread has created the handler are dropped here, but the
		// callers below still send them to logcat.
		if (handler == null)
			return;
		Message message = handler.obtainMessage();
		message.what = what;
		message.obj = new String[] { tag, msg };
		handler.sendMessage(message);
	}

	/**
	 * 开启异步线程,设计为只存在一个
	 */
	public static void init(final Context context) {
		if (thread == null || !thread.isAlive()) {
			thread = new Thread() {
				@Override
				public void run() {
					try {
						database = new LogDatabase(context);
					} catch (Exception e) {
						e.printStackTrace();
					}
					Looper.prepare();

					// Created after Looper.prepare, so it binds to this thread's Looper and every
					// insert runs on this thread.
					handler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							String[] obj = (String[]) msg.obj;
							if (database != null) {
								database.insertLog(msg.what, obj[0], obj[1]);
							}
						}
					};

					Looper.loop();
				}
			};
			thread.start();
		}
	}
	
	/**
	 * 释放数据库
	 */
	public static void shutdown() {
		if(handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if(database != null) {
						database.close();
					}
					database = null;
					Looper.myLooper().quit();
				}
			});
		}
	}

	public static void debug(String tag, String msg) {
		insertLog(0, tag, msg);
		Log.d(tag, msg);
	}

	public static void info(String tag, String msg) {
		insertLog(1, tag, msg);
		Log.i(tag, msg);
	}

	public static void warn(String tag, String msg) {
		insertLog(2, tag, msg);
		Log.w(tag, msg);
	}

	public static void error(String tag, String msg) {
		insertLog(3, tag, msg);
		Log.e(tag, msg);
	}
}
