/*
 * Shows short toasts through one shared Toast, which is created on first use and afterwards reused
 * by changing its text.
 */
package com.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

public class ToastUtils {
    private static CharSequence lastMessage = "";
    private static Toast toast;

    public static void showToast(Context context, CharSequence message) {
        try {
            if (toast == null) {
                if (context instanceof Activity) {
                    context = context.getApplicationContext();
                }
                toast = Toast.makeText(context, message, 0);
            } else {
                toast.setText(message);
                toast.setDuration(0);
            }
            // The same message is not shown again within one second.
            if (!lastMessage.equals(message)) {
                toast.show();
                // new Handler() uses the calling thread's looper, so this must be called on a
                // looper thread such as the main thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.lastMessage = "";
                    }
                }, 1000);
            }
            // Set even when the toast was skipped; the pending reset still clears it one second
            // after the last toast that was shown.
            lastMessage = message;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
