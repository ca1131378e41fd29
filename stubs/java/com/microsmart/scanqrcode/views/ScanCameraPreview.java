/*
 * Stand-in for the camera preview view of the scan library (com.microsmart.scanqrcode): a plain
 * SurfaceView that the PreviewController shows the camera preview on.
 */
package com.microsmart.scanqrcode.views;

import android.content.Context;
import android.view.SurfaceView;

public class ScanCameraPreview extends SurfaceView {

    public ScanCameraPreview(Context context) {
        super(context);
    }
}
