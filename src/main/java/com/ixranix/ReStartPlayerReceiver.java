/*
 * Restarts the app when a broadcast with the custom restart action arrives. It schedules the
 * package's launch activity through AlarmManager half a second ahead, then ends the current
 * process so the alarm relaunches the app in a new process.
 */
package com.ixranix;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Describe:重启播放器的广播
 */

public class ReStartPlayerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.customs.broadcast.restart".equals(intent.getAction())) {
            //接收到重启的广播
            Log.d("restarter", "onReceive:接收到重启的广播 ");
            //杀掉应用，启动后台任务重新启动我们的app
            Context mContext = context;
            Intent mainIntent = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
            PendingIntent restartIntent = PendingIntent.getActivity(mContext.getApplicationContext(), 0, mainIntent, PendingIntent.FLAG_ONE_SHOT);
            AlarmManager mgr = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
            // RTC counts in wall-clock time and does not wake the device. The 500 ms delay lets
            // System.exit finish before the launch intent fires.
            mgr.set(AlarmManager.RTC, System.currentTimeMillis()+500, restartIntent);
            System.exit(0);
        }
    }
}
