/*
 * Shows one image file from the path given to handleInit. handlePrepare decodes it through
 * BitmapUtils and reports ready even when decoding fails. handleStart puts the bitmap into the
 * ImageView and installs a horizontal-swipe listener that asks switchPlayerListener for the next
 * or previous program. setArguments validates the "disp" attribute and sends it through the player
 * handler as message 52, so handleOtherMsg applies the scale type on the handler's thread.
 */
package com.meltevan.playcore.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.m.player.BasePlayer;
import com.m.g.player.XmlNode;
import com.io.util.cache.BitmapUtils;

public class LocalPicturePlayer extends BasePlayer {

    private ImageView imageView;
    /**
     * 1 means stretch to fill and 0 means fit while keeping the aspect ratio; any other value is
     * replaced by 1.
     */
    private int displayMode = 1;
    private Bitmap bitmap;
    /**
     * Touch-down coordinates, kept until ACTION_UP to measure the swipe.
     */
    private float touchStartX, touchStartY;

    /**
     * Sends the mode through the player handler as message 52 instead of changing the view
     * directly.
     */
    protected void sendDisplayMode(int displayMode) {
        Message msg = new Message();
        msg.what = 52;
        msg.arg1 = displayMode;
        getHandler().sendMessage(msg);
    }

    @Override
    public int getFrame() {
        return 0;
    }

    @Override
    public View getView() {
        return imageView;
    }

    @Override
    public View getView2() {
        return null;
    }

    @Override
    public int getVolume() {
        return 0;
    }

    @Override
    public void setArguments(XmlNode xmlNode) {
        try {
            // A missing or non-numeric attribute throws and falls back to mode 1, the same as an
            // out-of-range number.
            String disp = xmlNode.getAttributes().get("disp");
            displayMode = Integer.parseInt(disp);
            if (displayMode != 1 && displayMode != 0) {
                displayMode = 1;
            }
        } catch (Exception e) {
            displayMode = 1;
        }
        sendDisplayMode(displayMode);
    }

    @Override
    public void mute(boolean muted) {

    }

    @Override
    protected void handleInit(Context context, String url) {
        this.context = context;
        // Stored for handlePrepare, which decodes the image from it.
        this.path = url;
        imageView = new ImageView(context);
    }

    @Override
    protected void handleStart() {
        if (bitmap == null) {
            Log.i("LocalPicturePlayer", "handleStart: 图片为空-------------------");
        }
        if (imageView != null && bitmap != null) {
            Log.i("LocalPicturePlayer", "handleStart: -------------------");
            imageView.setImageBitmap(bitmap);
        }

        // Replaced on every start; the listener only compares the horizontal distance between
        // touch down and touch up.
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Log.i("LocalPicturePlayer", "onTouch");
                int action = motionEvent.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        touchStartX = motionEvent.getX();
                        touchStartY = motionEvent.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        float endX = motionEvent.getX();
                        float endY = motionEvent.getY();
                        float distanceX = endX - touchStartX;
                        float distanceY = endY - touchStartY;
                        Log.i("LocalPicturePlayer", "onTouch: distanceX: " + distanceX + "  distanceY:  " + distanceY);
                        // Example: down at x = 50 and up at x = 200 gives 150, so
                        // onPlayerSwitchPlayer(1) is called; a 150 px move to the left calls it
                        // with 0. Moves of 100 px or less do nothing.
                        if (distanceX > 100) {
                            Log.i("LocalPicturePlayer", "下一个节目");
                            if (switchPlayerListener != null) {
                                switchPlayerListener.onPlayerSwitchPlayer(1);
                            }
                        } else if (distanceX < -100) {
                            Log.i("LocalPicturePlayer", "上一个节目");
                            if (switchPlayerListener != null) {
                                switchPlayerListener.onPlayerSwitchPlayer(0);
                            }
                        }
                        break;
                    default:
                        break;
                }
                // Consuming ACTION_DOWN is what makes the view receive the later ACTION_UP.
                return true;
            }
        });

    }

    @Override
    protected void handleStop() {

    }

    @Override
    protected long handlePause() {
        return 0;
    }

    @Override
    protected void handlePrepare() {
        try {
            bitmap = BitmapUtils.loadBitmap(path);
        } catch (Exception e) {
            Log.e("LocalPicturePlayer", "handlePrepare: failed to load " + path, e);
        }
        // Signalled whether or not decoding succeeded; handleStart then just logs that the bitmap
        // is null.
        ready();
    }

    @Override
    protected void handleRelease() {
        // Only the reference is dropped; the bitmap is not recycled here.
        if (bitmap != null) {
            bitmap = null;
        }
    }

    /**
     * Modes other than 0 and 1 leave the current scale type unchanged.
     */
    public void applyScaleType(int displayMode) {
        switch (displayMode) {
            case 0:
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                break;
            case 1:
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                break;
        }
    }

    @Override
    protected void handleOtherMsg(Message message) {
        switch (message.what) {
            // Message 52 carries the mode in arg1, sent by sendDisplayMode.
            case 52:
                int displayMode = message.arg1;
                applyScaleType(displayMode);
        }
    }

    @Override
    public void setFrame(int z_index) {

    }

    @Override
    public void setWH(int width, int height) {

    }

    @Override
    public void setLP(int lp) {

    }

    @Override
    public void setLocation(String location, String bottomLeftMargin, int alphaPercent, int cropRight, int cropTop, int cropBottom) {
        super.setLocation(location, bottomLeftMargin, alphaPercent, cropRight, cropTop, cropBottom);
    }

    @Override
    public void setVolume(int volume) {

    }
}
