/*
 * Client hooks: supply the preview FrameLayout and rotation, and receive frames and the delayed
 * init notice.
 */
package com.i.scanqr;

import android.widget.FrameLayout;

import com.i.scanqr.frame.Frame;

public interface CameraCallback
{
    FrameLayout getCameraFrameLayout();
    void takeFrame(Frame frame);
    int getCameraPreviewRotation();
    void initFinish();
}
