/*
 * Remembers the last chosen channel index in the private "RtspChannelSaver" preferences through a
 * lazily built singleton; getInstance must run first, since it binds the preferences from the
 * first context it is given.
 */
package com.evvato.rtspplayer;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class ChannelSaver {
    public boolean restoreEnabled = true;

    private static ChannelSaver instance;
    private static Context appContext;
    private  static  SharedPreferences preferences;
    private int readCount = 0;

    public static synchronized ChannelSaver getInstance(Context context) {
        if (instance == null) {
            instance = new ChannelSaver();
            if (appContext == null) {
                appContext = context;
                preferences = appContext.getSharedPreferences("RtspChannelSaver", Context.MODE_PRIVATE);
            }
        }
        return instance;
    }
    private void log(String content) {
        Log.i("RtspChannelSaver", content);
    }

    private ChannelSaver() {
        readCount=0;
    }

    public void saveChannel(int channelIndex) {
        log("保存频道index: " + channelIndex);
        preferences.edit().putInt("LAST_CHANNEL", channelIndex).commit();
    }

    public int getLastChannel() {
        // The first read leaves restoreEnabled true; the second and every later read clear it, and
        // nothing here sets it back.
        readCount++;
        if (readCount>=2)
            restoreEnabled = false;
        // Returns -1 when no channel has been saved.
        int ch = preferences.getInt("LAST_CHANNEL", -1);
        log("getLastIndex: " + ch);
        return ch;
    }
}
