/*
 * Thin static front over LogManager that tags every message "niis". Note the level mapping:
 * logInfo writes at debug level, logWarn and w write at info level.
 */
package com;

import android.content.Context;

import com.m.logdb.LogManager;

public class NiisLog {
	public static void release() {
		LogManager.shutdown();
	}
	public static void init(Context context) {
		LogManager.init(context);
	}
	
	public static void logInfo(String msg) {
		LogManager.debug("niis", msg);
	}
	public static void logDebug(String msg) {
		LogManager.debug("niis", msg);
	}
	public static void logWarn(String msg) {
		LogManager.info("niis", msg);
	}
	public static void logError(String msg) {
		LogManager.error("niis", msg);
	}
	public static void w(String msg) {
		logWarn(msg);
	}

}
