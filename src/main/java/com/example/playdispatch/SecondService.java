/*
 * Bound service whose binder hands a client of ScreenshotService a capture from the player on the
 * second display. getScreenshot returns null when there is no player or the config turns the
 * second screen off; otherwise it returns the player's capture.
 */
package com.example.playdispatch;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.app.remote.screenshot.ScreenshotService;
import com.evvato.winallplayer.AppContext;

public class SecondService extends Service {

    ScreenshotService.Stub binder = new ScreenshotService.Stub() {
        @Override
        public Bitmap getScreenshot() {
            if (AppContext.player == null) {
                Log.d("display_debug", "getSecondDisplayBitmap: mSecondDisplay = null");
                return null;
            }
            if (!AppContext.config.getSecondScreen()) {
                return null;
            }
            return AppContext.player.captureScreen();
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
