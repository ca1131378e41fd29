package com.meltevan.playcore.player.ruianplayer;

import android.content.Context;
import android.hardware.Camera;
import android.os.Message;
import android.os.ServiceManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.byter.hardware.hdmi_hpd.hdmi_hpd;
import com.m.player.BasePlayer;
import com.m.g.player.XmlNode;

import java.io.IOException;

/**
 * Shows the back camera preview in a SurfaceView. While the preview runs, hdmi_hpd is on the HDMI
 * channel; pause, stop and release switch it back to sys.
 */
public class AVPlayer extends BasePlayer {
    private Camera camera;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;

    @Override
    public View getView() {
        return surfaceView;
    }

    @Override
    public void setLP(int exifOrientation) {

    }

    @Override
    protected void handleInit(Context context, String id) {
        surfaceView = new SurfaceView(context);
        // The callback only records the holder. previewRunnable does nothing until surfaceCreated
        // or surfaceChanged has set it.
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {

            @Override
            public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
                surfaceHolder = arg0;
            }

            @Override
            public void surfaceCreated(SurfaceHolder arg0) {
                surfaceHolder = arg0;
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder arg0) {
                if (arg0.getSurface() == null) {
                    return;
                }

                // Any exception from stopPreview is ignored, including when no camera has been
                // opened yet, so surface teardown always completes.
                try {
                    camera.stopPreview();
                } catch (Exception e) {
                }
            }
        });
        surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @Override
    protected long handlePause() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        hdmi_hpd.set_channel_sys();
        return 0;
    }

    @Override
    protected void handleRelease() {
        hdmi_hpd.set_channel_sys();
    }

    @Override
    protected void handlePrepare() {
        ready();
    }

    @Override
    protected void handleStart() {
        // Preview starts one second later on the player's handler. If the holder is still null
        // then, the runnable returns and is not rescheduled.
        getHandler().postDelayed(previewRunnable, 1000);
    }

    @Override
    protected void handleStop() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        hdmi_hpd.set_channel_sys();
    }

    @Override
    protected void handleOtherMsg(Message msg) {

    }

    /**
     * Steps run in order: find the back camera, reuse it with reconnect or open it, set the size,
     * attach the display, start the preview, then switch to HDMI. With no back camera nothing
     * changes.
     */
    private Runnable previewRunnable = new Runnable() {
        @Override
        public void run() {
            if (surfaceHolder == null) {
                return;
            }

            int id = findBackCameraId();
            if (id == -1) {
                return;
            }

            if (camera != null) {
                try {
                    camera.reconnect();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                camera = Camera.open(findBackCameraId());
            }

            try {
                // 设置预览分辨率
                applyPreviewSize();
                camera.setPreviewDisplay(surfaceHolder);
                camera.startPreview();
                // Switches to HDMI only after startPreview; an IOException from setPreviewDisplay
                // leaves the channel as it was.
                hdmi_hpd.set_channel_hdmi();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Returns the index of the first back-facing camera, or -1 when there is none, including when
     * there are zero cameras.
     */
    private int findBackCameraId() {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int cameraCount = Camera.getNumberOfCameras();
        for (int i = 0; i < cameraCount; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The channel picks the size: 0 gives 800x600, 1 gives 1024x768, 2 gives 1280x720, 3 gives
     * 1280x1024. Any other value keeps 1920x1080.
     */
    private void applyPreviewSize() {
        int channel = readChannelFromNvRam();
        Camera.Parameters params = camera.getParameters();
        int width = 1920;
        int height = 1080;

        if (channel == 0) {
            width = 800;
            height = 600;
        } else if (channel == 1) {
            width = 1024;
            height = 768;
        } else if (channel == 2) {
            width = 1280;
            height = 720;
        } else if (channel == 3) {
            width = 1280;
            height = 1024;
        }
        params.setPreviewSize(width, height);
        camera.setParameters(params);
    }

    @Override
    public void setArguments(XmlNode root) {
    }

    /**
     * Reads record 59 from the NvRAMAgent service and returns byte 107. The byte is signed, so a
     * stored value above 127 comes out negative and selects 1920x1080.
     */
    public int readChannelFromNvRam() {
        byte[] buffer = null;
        NvRamAgent service = NvRamAgent.Stub.asInterface(ServiceManager.getService("NvRAMAgent"));
        try {
            buffer = service.readNvRamData(59);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return buffer[107];
    }
}
