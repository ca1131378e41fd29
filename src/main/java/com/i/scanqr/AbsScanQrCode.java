/*
 * Builds a camera preview inside the callback's FrameLayout, puts each preview frame into the
 * static FrameQueue, and starts a worker thread supplied by a subclass that consumes that queue.
 * The constructor runs the whole start sequence. It creates a Handler on the calling thread, sets
 * up the view and PreviewController, starts the thread, then schedules callback.initFinish ten
 * seconds later. The preview callback and the worker thread both read the scanEnabled flag, so it
 * is volatile. stopScanning cancels the thread, releases the preview and drops pending Handler
 * posts. resumeScanning reopens the preview at 1280x720.
 */
package com.i.scanqr;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.i.scanqr.decode.PreviewController;
import com.i.scanqr.frame.Frame;
import com.i.scanqr.queue.FrameQueue;
import com.microsmart.scanqrcode.views.ScanCameraPreview;

import java.lang.ref.WeakReference;

public abstract class AbsScanQrCode {

    protected FrameLayout frameLayout = null;

    protected final CameraCallback callback;

    protected volatile boolean scanEnabled = true;

    public PreviewController previewController;
    /**
     * Held weakly so this object does not keep the Activity alive, which means getActivity can
     * return null once the Activity is collected.
     */
    public WeakReference<Activity> activityRef;

    public ScanCameraPreview preview;

    public Handler handler;

    ScanThread scanThread;

    public AbsScanQrCode(Activity activity, CameraCallback cameraCallback) {

        activityRef = new WeakReference(activity);
        this.callback = cameraCallback;
        // startScanning runs inside the constructor, so subclasses get createScanThread called
        // before their own constructor body runs.
        startScanning();
    }

    private void startScanning() {
        // The Handler must exist before the postDelayed below, and new Handler() binds to the
        // calling thread's Looper, so construction needs a thread that has one.
        createHandler();
        setupCamera();
        scanThread = createScanThread();
        scanThread.start();
        if (callback != null) {
            // initFinish runs 10000 ms later on the Handler's thread unless stopScanning clears
            // the Handler first.
            this.handler.postDelayed(new Runnable() {
                public void run() {
                    callback.initFinish();
                }
            }, 10000);
        }
    }

    private void createHandler() {
        handler = new Handler();
    }

    private void startPreview() {
        // Opens only while the Activity is alive, and previewController exists only if setupCamera
        // found a FrameLayout.
        if (getActivity() != null) {
            previewController.open(getActivity().getWindowManager(), false, 1280, 720);
        }
    }

    public abstract ScanThread createScanThread();


    public void showToast(String text) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * stopScanning sets cancelled and interrupts, and subclasses read cancelled to leave their
     * loop.
     */
    public static class ScanThread extends Thread {
        protected volatile boolean cancelled;
    }

    public void setScanEnabled(boolean enabled) {
        this.scanEnabled = enabled;
    }

    public Activity getActivity() {
        return (Activity) this.activityRef.get();
    }

    public void setupCamera() {
        int rotation = 0;
        final DisplayMetrics metrics;

        // Nothing is set up when there is no callback or it returns no FrameLayout.
        if (callback != null) {
            frameLayout = callback.getCameraFrameLayout();
            if (frameLayout != null) {
                WindowManager windowMgr = (WindowManager) getActivity().getSystemService(
                        Context.WINDOW_SERVICE);
                Display display = windowMgr.getDefaultDisplay();
                // getRotation returns 0 to 3, so this is degrees: a value of 1 gives 90, which the
                // switch maps to a camera rotation of 0.
                int screenRotation = display.getRotation() * 90;
                switch (screenRotation) {
                    case 0:
                        rotation = 90;
                        break;
                    case 90:
                        rotation = 0;
                        break;
                    case 180:
                        rotation = 270;
                        break;
                    case 270:
                        rotation = 180;
                        break;
                }
                // -1 keeps ScanConfig's default previewRotation, and any other value replaces it
                // and sets rotationOverridden.
                if(callback.getCameraPreviewRotation() != -1) {
                    ScanConfig.previewRotation = callback.getCameraPreviewRotation();
                    ScanConfig.rotationOverridden = true;
                }


                Log.i(AbsScanQrCode.class.getSimpleName(), "Rotation: screenRotation: " + screenRotation);
                Log.i(AbsScanQrCode.class.getSimpleName(), "Rotation: cameraRation: " + rotation);
                Log.i(AbsScanQrCode.class.getSimpleName(), "Rotation: cameraPreviewRotation: " + ScanConfig.previewRotation);
                previewController = new PreviewController();

                preview = new ScanCameraPreview(getActivity().getApplicationContext());

                frameLayout.addView(preview, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));

                previewController.setPreview(preview);

                // onFrame queues every delivered frame for the scan thread, and isEnabled reports
                // the shared scanEnabled flag.
                previewController.setPreviewCallback(new PreviewController.PreviewCallback() {
                    public void onFrame(Frame frame) {
                        FrameQueue.offer(frame);
                    }

                    public boolean isEnabled() {
                        return scanEnabled;
                    }
                });

                metrics = new DisplayMetrics();
                display.getMetrics(metrics);
                ScanConfig.screenHeight = metrics.heightPixels;
                ScanConfig.screenWidth = metrics.widthPixels;
            }
        }
    }

    public boolean isScanEnabled() {
        return this.scanEnabled;
    }

    public void stopScanning() {
        this.scanEnabled = true;
        if (scanThread != null) {
            scanThread.cancelled = true;
            scanThread.interrupt();
        }
        releaseResources();
        if (handler != null) {
            // A null token removes every pending post, including the delayed initFinish.
            handler.removeCallbacksAndMessages(null);
        }

    }

    public void resumeScanning() {
        startPreview();
    }

    public void releaseResources() {
        scanEnabled = true;
        // Clears the static queue so frames from this session are dropped before the preview is
        // released.
        FrameQueue.clear();
        if (previewController != null) {
            previewController.release();
        }
    }

}
