/*
 * Broadcasts a package name and an activity name under a fixed action, delivered only to receivers
 * that hold the given permission.
 */
package com.pelrenia.monitor;

import android.content.Context;
import android.content.Intent;

public class InterruptMonitor {
    public static void sendInterruptBroadcast(Context context, String pkgName, String activityName) {
        Intent intent = new Intent();
        intent.setAction("MONITORINTERRUPT");
        intent.putExtra("pkgname", pkgName);
        intent.putExtra("actName", activityName);
        context.sendBroadcast(intent, "com.permission.MyBroadcast");
    }
}
