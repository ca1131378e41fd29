package com.meltevan.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 描述：播放器与网络服务共用的设置项（"sharedData"），未设置的键返回""
 */
public final class PreferenceStore {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("sharedData", Context.MODE_MULTI_PROCESS);
    }

    public static String getValue(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void setValue(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).commit();
    }
}
