package com.evvato.rtspplayer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.m.player.BasePlayer;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

/** Drives a zone player as the zone does, and plays the window's part for its surface. */
public final class StreamPlayerSupport {

    public static void initAndStart(BasePlayer player, Context context, String path, Runnable beforePrepare) throws InterruptedException {
        final boolean[] prepared = {false};
        player.init(context, path);
        if (beforePrepare != null)
            beforePrepare.run();
        player.setOnPlayerPrepareListener(p -> prepared[0] = true);
        player.prepare();
        for (int i = 0; i < 1000 && !prepared[0]; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        player.start();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The window creates (and sizes) every SurfaceView in the player's view tree. */
    static void giveSurfaces(View view) {
        if (view instanceof SurfaceView) {
            SurfaceHolder holder = ((SurfaceView) view).getHolder();
            for (SurfaceHolder.Callback callback : shadowOf((SurfaceView) view).getFakeSurfaceHolder().getCallbacks()) {
                callback.surfaceCreated(holder);
                callback.surfaceChanged(holder, 1, 640, 360);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                giveSurfaces(((ViewGroup) view).getChildAt(i));
        }
    }

    static boolean playing(List<ShadowMediaPlayer> engines, String source) {
        for (ShadowMediaPlayer engine : engines)
            if (DataSource.toDataSource(source).equals(engine.getDataSource()) && engine.isReallyPlaying())
                return true;
        return false;
    }

    private StreamPlayerSupport() {
    }
}
