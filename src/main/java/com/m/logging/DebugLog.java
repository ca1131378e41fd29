/*
 * Writes debug messages to logcat under one fixed tag.
 */
package com.m.logging;

import android.util.Log;

public class DebugLog {
	private static String tag = "SAMPLEAPP";

	public static void debug(String msg) {
		Log.d(tag, msg);
	}

}
