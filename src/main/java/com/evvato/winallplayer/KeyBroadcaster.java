/*
 * Sends the key code as the KEY_CODE extra of a "com.meltevan.playcore" broadcast that only
 * receivers holding com.permission.MyBroadcast get.
 */
package com.evvato.winallplayer;

import android.content.Context;
import android.content.Intent;

public class KeyBroadcaster {

    public static void sendKeyCode(int keyCode, Context context) {
        Intent intent = new Intent("com.meltevan.playcore");
        intent.putExtra("KEY_CODE", keyCode);
        context.sendBroadcast(intent, "com.permission.MyBroadcast");
    }
}
