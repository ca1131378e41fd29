/*
 * Wraps a native face-alignment instance created from a license handle. init allocates it,
 * runFaceAlign fills a new YMFace for a given face rectangle, and unInit releases it and marks the
 * handle -1.
 */
package quavovik.api.core;

import android.util.Log;

import quavovik.api.base.RSInstanceTransaction;
import quavovik.api.enity.YMFace;
import quavovik.jni.RSFaceJni;

/**
 * Description：人脸对齐
 */
public class RSAlign extends RSInstanceTransaction {
    private static final String TAG = RSAlign.class.getSimpleName();

    public RSAlign(RSLicense lic) {
        // The license handle is copied now, so the license must be initialized before this object
        // is built.
        licHandler = lic.handle;
    }

    @Override
    public void init() {
        handle = RSFaceJni.rsInitFaceAlign_m(licHandler);
    }

    public YMFace runFaceAlign(byte[] imgData, int width, int height, int rotation, float[] rect) {
        if (-1 == handle) {
            Log.e(TAG, "Uninitialized, please initialize first !");
            return null;
        }
        if (null == imgData) {
            Log.e(TAG, "byte[] is null");
            return null;
        }

        if (null == rect) {
            Log.e(TAG, "rect is null");
            return null;
        }
        YMFace face = new YMFace();
        // The native result code is not read; the YMFace is returned with whatever the native call
        // filled in.
        RSFaceJni.rsRunFaceAlign_m(handle, imgData, width, height, rotation, rect, face);
        return face;
    }

    @Override
    public void unInit() {
        if (-1 == handle) {
            Log.e(TAG, "Uninitialized, please initialize first !");
            return;
        }
        RSFaceJni.rsUnInitFaceAlign_m(handle);
        // Resetting to -1 makes later calls stop at the guard instead of reaching a released
        // native instance.
        handle = -1;
    }
}
