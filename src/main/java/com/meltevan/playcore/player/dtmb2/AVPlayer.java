/*
 * Shows a camera preview full-size in a SurfaceView and switches HDMI-in audio routing on while it
 * runs. The preview starts only after both handleStart and surfaceCreated have happened: whichever
 * comes second launches a thread that puts a token into the static one-slot queue and then sends
 * message 101 to the player's handler. Message 101 opens the camera, applies a 1920x1080 preview
 * size and turns the audio routing on, then starts the preview if a surface exists. Destroying the
 * surface stops the preview and removes a token, and the routing goes off once no token remains.
 */
package com.meltevan.playcore.player.dtmb2;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Message;
import android.os.SystemProperties;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import com.m.player.BasePlayer;
import com.m.g.player.XmlNode;

import java.util.concurrent.LinkedBlockingQueue;

public class AVPlayer extends BasePlayer {
    /**
     * Static, so every AVPlayer instance shares it, and its capacity is 1: a second put blocks
     * until surface destruction polls the first token out.
     */
    private static LinkedBlockingQueue<Integer> signalQueue=new LinkedBlockingQueue(1);
    private SurfaceView surfaceView;
    private Camera camera;
    /**
     * Set by handleStart and cleared in handleRelease when a camera is held; together with
     * surfaceReady it decides whether surfaceCreated or handleStart launches the preview thread.
     */
    private boolean started;
    private RelativeLayout container;
    private Context context;
    /**
     * Volatile because both the UI callback that interrupts the thread and the preview thread
     * itself write it; the thread clears it when it ends.
     */
    private volatile Thread previewThread;
    private boolean surfaceReady;
    private SurfaceHolder surfaceHolder;

    @Override
    protected void handlePrepare() {
        // There is no media to load, so the player reports ready at once.
        ready();
    }


    @Override
    protected void handleInit(final Context context, String path) {
        container = new RelativeLayout(context);
        this.context=context;
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                Log.i("AVPlayer2", "-----surfaceCreated-----");
                surfaceReady = true;
                surfaceHolder = holder;
                // Start came first, so the preview begins here. Before message 101 has ever run
                // the camera is null, so the call throws and the empty catch drops it; message 101
                // then attaches this holder itself, because surfaceReady is already true.
                if (started) {
                    try {
                        camera.setPreviewDisplay(holder);
                        camera.startPreview();
                    } catch (Exception e) {
                    }

                    startPreviewThread();
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                Log.i("AVPlayer2", "-----surfaceDestroyed-----");
                // Returning here skips stopPreview, the interrupt and the token removal.
                if (holder.getSurface() == null) {
                    return;
                }
                try {
                    camera.stopPreview();
                } catch (Exception e) {
                }

                // If the start thread is still alive, interrupting it can abandon a blocked put
                // before message 101 is sent. A token is then removed, and audio routing is
                // turned off only once the queue is empty.
                if(previewThread!=null) {
                    previewThread.interrupt();
                    previewThread = null;
                }
                {
                    new Thread() {
                        @Override
                        public void run() {
                            // poll does not block and returns null on an empty queue, so
                            // destroying a surface with no token still reaches the check below and
                            // resets the audio settings that message 101 made.
                            signalQueue.poll();
                            if(signalQueue.size()<=0) {
                                AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                                am.setParameters("HDMIin_enable=false");
                                SystemProperties.set("media.audio.hdmiin", "0");
                                SystemProperties.set("media.audio.device_policy", "");
                                Intent it = new Intent("android.yide.intent.action.hdmiinoff");
                                context.sendBroadcast(it);
                            }
                        }
                    }.start();
                }
            }
        });
        container.addView(surfaceView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void handleStart() {
        started = true;
        // Without a surface the thread waits for surfaceCreated, which sees started is true and
        // launches it there.
        if (surfaceReady) {
            startPreviewThread();
        }
    }

    private void startPreviewThread() {
        previewThread = new Thread() {
            @Override
            public void run() {
                try {
                    // put blocks while another token sits in the queue. An interrupt from
                    // surfaceDestroyed ends the wait with InterruptedException, which the catch
                    // logs, and message 101 is then never sent.
                    signalQueue.put(1);
                    getHandler().sendEmptyMessageDelayed(101, 100);
                }catch (Exception t){
                    t.printStackTrace();
                }
                previewThread = null;
            }
        };
        previewThread.start();
    }

    @Override
    protected void handleStop() {

    }

    @Override
    protected void handleRelease() {
        // State is reset only when a camera is held; with no camera, started and surfaceReady keep
        // their values and only context is cleared.
        if (camera != null) {
            camera.release();
            camera = null;
            started = false;
            surfaceReady = false;
            surfaceView = null;
        }
        context=null;
    }

    @Override
    protected long handlePause() {
        return 0;
    }


    @Override
    protected void handleOtherMsg(Message msg) {
        try {
            if (msg.what == 101) {
                // Message 101 opens the camera if none is held and routes HDMI-in audio before the parameters are
                // applied. Any exception, including one from Camera.open, ends handling silently.
                if (camera == null) {
                    camera = Camera.open();
                }

                Camera.Parameters parameters = camera.getParameters();
                parameters.setPreviewSize(1920, 1080);

                AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                am.setParameters("HDMIin_enable=true");
                SystemProperties.set(
                        "media.audio.device_policy",
                        "hdmi,speaker,usb,bluetooth");
                Intent it = new Intent("android.yide.intent.action.hdmiinon");
                context.sendBroadcast(it);

                camera.setParameters(parameters);

                // When the surface does not exist yet, surfaceCreated attaches the holder and
                // starts the preview instead, since started is already true.
                if (surfaceReady) {
                    camera.setPreviewDisplay(surfaceHolder);
                    camera.startPreview();
                }
            }
        } catch (Exception e) {

        }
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
        Context c = this.context;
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
    public void setLocation(String w, String h, int x, int y, int cx, int cy) {
        super.setLocation(w, h, x, y, cx, cy);
    }
}
