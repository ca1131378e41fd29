/*
 * Debug logger whose tag is the fixed tag or, when that is empty, the caller's source file name.
 * Messages are written when debugEnabled is true or when Log.isLoggable allows debug for that tag.
 */
package com.calrilor.ui.util;

import android.text.TextUtils;
import android.util.Log;

public class LogUtils {
    private static boolean debugEnabled = false;
    private static String tag = "";

    public static void logDebug(String pattern, Object... values) {
        if (isLoggable()) {
            Log.d(resolveTag(), buildLogMessage(pattern, values));
        }
    }

    public static void logDebugCaller(String pattern, Object... values) {
        if (isLoggable()) {
            Log.d(resolveTag(), buildLogMessage(pattern, values));
        }
    }

    // Prefixes the message with the caller's file, line and method.
    private static String buildLogMessage(String pattern, Object... values) {
        String message = values.length > 0 ? String.format(pattern, values) : pattern;
        StackTraceElement[] trace = new Throwable().fillInStackTrace().getStackTrace();
        // Frame 2 is the code that called logDebug or logDebugCaller, past this method and the
        // public one.
        return "(" + trace[2].getFileName() + ":" + trace[2].getLineNumber() + ")." + trace[2].getMethodName() + "():" + message;
    }

    private static boolean isLoggable() {
        // 3 is Log.DEBUG. Frame 2 again resolves to the caller of the public method, so both tag
        // lookups agree.
        return !debugEnabled ? Log.isLoggable(!TextUtils.isEmpty(tag) ? tag : new Throwable().fillInStackTrace().getStackTrace()[2].getFileName(), 3) : true;
    }

    private static String resolveTag() {
        if (!TextUtils.isEmpty(tag)) {
            return tag;
        }
        return new Throwable().fillInStackTrace().getStackTrace()[2].getFileName();
    }
}
