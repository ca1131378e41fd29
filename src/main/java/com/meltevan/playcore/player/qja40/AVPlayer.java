package com.meltevan.playcore.player.qja40;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.m.player.BasePlayer;
import com.m.g.player.XmlNode;

public class AVPlayer extends BasePlayer {

    private Context context;
    private Camera camera;
    private CameraPreview surfaceView;
    private RelativeLayout layout;

    /**
     * Returns null when the camera cannot be opened; the exception is only logged, so the preview
     * is then built with a null camera.
     */
    private Camera openCamera() {
        Camera c = null;
        try {
            c = Camera.open();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return c;
    }

    /**
     * Needs surfaceView to exist, so it runs after the preview is built in handleInit. The preview
     * starts hidden and is shown only in handleStart.
     */
    private void createLayout() {
        layout = new RelativeLayout(context);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(lp);
        layout.addView(surfaceView);
        surfaceView.setVisibility(View.GONE);
    }

    public AVPlayer() {
    }

    @Override
    public View getView() {
        return layout;
    }

    @Override
    public void setLP(int exifOrientation) {
    }

    @Override
    protected void handleInit(Context context, String id) {
        this.context = context;
        camera = openCamera();
        surfaceView = new CameraPreview(context, camera);
        createLayout();
    }

    @Override
    protected long handlePause() {
        return 0;
    }

    @Override
    protected void handleRelease() {
        if (surfaceView != null) {
            surfaceView.setVisibility(View.GONE);
        }

        // Clearing the field after release keeps a second handleRelease from releasing the same
        // camera again.
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    @Override
    protected void handlePrepare() {
        ready();
    }

    @Override
    protected void handleStart() {
        // Only receivers holding the named permission get this broadcast; handleStop sends the
        // matching close action.
        context.sendBroadcast(new Intent("qingji.open.soundpower"), "com.permission.MyBroadcast");
        surfaceView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void handleStop() {
        context.sendBroadcast(new Intent("qingji.close.soundpower"), "com.permission.MyBroadcast");
    }

    @Override
    protected void handleOtherMsg(Message msg) {
    }

    @Override
    public void setArguments(XmlNode root) {
    }
}
