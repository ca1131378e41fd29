/*
 * Plays the media at path through a MediaPlayer onto a full-size SurfaceView. handleInit only
 * keeps the path and builds the views. handlePrepare creates the MediaPlayer, registers this
 * object as the surface callback and prepares synchronously, and surfaceCreated then attaches the
 * display. handleStart and handleRelease call the MediaPlayer directly, so handlePrepare must run
 * before either of them.
 */
package com.meltevan.playcore.player.dtmb2;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import com.m.player.BasePlayer;
import com.m.g.player.XmlNode;

import java.io.File;
import java.io.IOException;

public class DTMB2Player extends BasePlayer implements SurfaceHolder.Callback {
    static {
        String fileUrl = Environment.getExternalStorageDirectory().getPath() + File.separator + "2.mp4";
    }

    private MediaPlayer mediaPlayer;

    private int videoWidth, videoHeight;
    private RelativeLayout container;
    private SurfaceView surfaceView, overlayView;
    private SurfaceHolder surfaceHolder;
    private String mediaPath;

    @Override
    protected void handlePrepare() {
        // prepare blocks until the source is ready; an IOException is only printed, and ready is
        // still reported.
        prepareMediaPlayer();
        ready();
    }

    @Override
    protected void handleInit(Context context, String path) {
        // Kept until handlePrepare passes it to setDataSource.
        mediaPath = path;
        container = new RelativeLayout(context);
        surfaceView = new SurfaceView(context);
        container.addView(surfaceView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // Adds the overlay above the surface only when overlayView is already set.
        addOverlayView();
    }

    @Override
    protected void handleStart() {
        mediaPlayer.start();
    }

    @Override
    protected void handleStop() {

    }

    @Override
    protected void handleRelease() {
        mediaPlayer.release();
    }

    @Override
    protected long handlePause() {
        return 0;
    }

    @Override
    protected void handleOtherMsg(Message msg) {

    }

    @Override
    public int getFrame() {
        return 0;
    }

    @Override
    public void setFrame(int frame) {

    }

    @Override
    public void mute(boolean mute) {

    }

    @Override
    public void setArguments(XmlNode node) {

    }

    @Override
    public View getView() {
        return container;
    }

    @Override
    public int getVolume() {
        return 0;
    }

    @Override
    public void setVolume(int v) {

    }

    @Override
    public void setLP(int volume) {

    }

    @Override
    public View getView2() {
        return null;
    }

    @Override
    public void setLocation(String w, String h, int x, int y, int cx, int cy) {
        super.setLocation(w, h, x, y, cx, cy);
    }

    @Override
    public void setWH(int width, int height) {
        // Stores the video size. A height of 0 gives float division, so aspectRatio becomes
        // Infinity or NaN instead of throwing.
        videoWidth = width;
        videoHeight = height;
        float aspectRatio = (float) videoWidth / videoHeight;

        int windowWidth = 1280;
        int windowHeight = 720;
        if (aspectRatio > (float) windowWidth / windowHeight) {
            windowHeight = height * windowWidth / windowHeight;
        } else {
            windowWidth = width * windowHeight / windowWidth;
        }
    }

    private void prepareMediaPlayer() {
        // 创建 MediaPlayer
        mediaPlayer = new MediaPlayer();
        // 获取 SurfaceHolder
        surfaceHolder = surfaceView.getHolder();
        // The display is attached only when surfaceCreated fires on this callback; until then the
        // player has no surface to draw on.
        surfaceHolder.addCallback(this);

        mediaPlayer.setOnPreparedListener(new mOnPreparedListen());
        try {
            mediaPlayer.setDataSource(mediaPath);
            mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Registered on the MediaPlayer but does nothing; handlePrepare reports readiness after the
     * synchronous prepare.
     */
    private class mOnPreparedListen implements MediaPlayer.OnPreparedListener {
        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {

        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        if (mediaPlayer != null) {
            // Attaches the new surface as the MediaPlayer's render target.
            mediaPlayer.setDisplay(surfaceHolder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {


    }

    private void addOverlayView() {
        if (overlayView != null) {

            // Added after surfaceView, so as the later child of the RelativeLayout it draws on top
            // of the video.
            container.addView(overlayView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        }
    }
}
