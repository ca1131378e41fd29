/*
 * A concrete scanner whose worker thread hands frames from the shared FrameQueue to the
 * CameraCallback's takeFrame.
 */
package com.i.scanqr.decode;

import android.app.Activity;

import com.i.scanqr.AbsScanQrCode;
import com.i.scanqr.CameraCallback;
import com.i.scanqr.frame.Frame;
import com.i.scanqr.queue.FrameQueue;

public class CameraScanQrCode extends AbsScanQrCode {

    public CameraScanQrCode(Activity activity, CameraCallback cameraCallback) {
        super(activity, cameraCallback);
    }


    private class CameraFrameThread extends ScanThread {

        /**
         * cancelled is set before interrupting, so a take() woken by the interrupt lands in the
         * catch, loops, then sees the flag and exits.
         */
        public void interrupt() {
            this.cancelled = true;
            super.interrupt();
        }

        public void run() {
            while (!this.cancelled) {
                // Frames are taken only while isScanEnabled() returns false, and otherwise the
                // loop goes round again without taking one.
                if (isScanEnabled()) {
                    continue;
                }
                Frame frame = null;
                try {
                    frame = FrameQueue.take();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    continue;
                }
                if (frame == null) continue;
                if (callback != null) {
                    callback.takeFrame(frame);
                }

            }

        }

    }

    /**
     * This is called from the superclass constructor, before this class's constructor body has
     * run.
     */
    @Override
    public ScanThread createScanThread() {
        return new CameraFrameThread();
    }
}
