package com.i.scanqr.decode;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.i.scanqr.frame.Frame;
import com.microsmart.scanqrcode.views.ScanCameraPreview;

import java.io.IOException;

/**
 * Opens the camera with an NV21 preview, shows it on the preview surface and hands each preview
 * frame to the callback. The surface may go and come back (the view is moved between parents):
 * the preview stops with it and starts again on the new surface.
 */
public class PreviewController implements SurfaceHolder.Callback {

    private static final String TAG = "PreviewController";

    /**
     * isEnabled() reports the scanner's scanEnabled flag, which is true while scanning is stopped
     * (AbsScanQrCode.stopScanning sets it, CameraTemperature clears it to start), so frames are
     * handed over while it is false.
     */
    public interface PreviewCallback {
        void onFrame(Frame frame);

        boolean isEnabled();
    }

    private ScanCameraPreview preview;
    private PreviewCallback previewCallback;
    private Camera camera;
    private SurfaceHolder surfaceHolder;
    private int width;
    private int height;
    private int orientation;
    private boolean fitXY;

    public void setPreview(ScanCameraPreview preview) {
        this.preview = preview;
        preview.getHolder().addCallback(this);
    }

    public void setPreviewCallback(PreviewCallback previewCallback) {
        this.previewCallback = previewCallback;
    }

    public void open(WindowManager windowManager, boolean fitXY, int width, int height) {
        this.width = width;
        this.height = height;
        this.fitXY = fitXY;
        try {
            camera = Camera.open();
            Camera.Parameters parameters = camera.getParameters();
            parameters.setPreviewSize(width, height);
            parameters.setPreviewFormat(ImageFormat.NV21);
            camera.setParameters(parameters);
            // The same screen-to-camera mapping as AbsScanQrCode.setupCamera.
            switch (windowManager.getDefaultDisplay().getRotation()) {
                case Surface.ROTATION_90:
                    orientation = 0;
                    break;
                case Surface.ROTATION_180:
                    orientation = 270;
                    break;
                case Surface.ROTATION_270:
                    orientation = 180;
                    break;
                default:
                    orientation = 90;
                    break;
            }
            camera.setDisplayOrientation(orientation);
            camera.setPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera cam) {
                    if (previewCallback != null && !previewCallback.isEnabled()) {
                        previewCallback.onFrame(new Frame(data, PreviewController.this.width,
                                PreviewController.this.height, orientation, PreviewController.this.fitXY));
                    }
                }
            });
            if (surfaceHolder != null) {
                startPreview();
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "open camera failed", e);
            if (camera != null) {
                camera.release();
            }
            camera = null;
        }
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (IOException e) {
            Log.e(TAG, "start preview failed", e);
        }
    }

    public void release() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        if (camera != null) {
            camera.stopPreview();
        }
    }
}
