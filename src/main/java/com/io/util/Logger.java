package com.io.util;

import android.content.Context;
import android.util.Log;

/**
 * 调试日志（logcat）
 */
public class Logger {

	private static final String TAG = "Logger";

	public static void log(String msg) {
		Log.d(TAG, msg);
	}

	public static void log(Context context, String msg) {
		Log.d(TAG, msg);
	}
}
