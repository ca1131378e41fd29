package quavovik.api.utils;

import android.util.Log;

/**
 * SDK 调试日志：没有初始化调用，写到 Logcat
 */
public class LogToFileUtils {

    private static final String TAG = "LogToFileUtils";

    public static void write(String msg) {
        Log.d(TAG, msg);
    }
}
