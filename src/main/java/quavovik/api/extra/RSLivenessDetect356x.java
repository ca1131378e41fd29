/*
 * Runs RGB liveness detection on a face region of a raw frame or a Bitmap. It combines a native
 * liveness engine with an alignment engine, both created in init(). Every run path checks that
 * handle is not -1 and that its inputs are non-null, and returns -1 when any check fails.
 * Otherwise the native result is cast to int and returned. unInit() releases both engines and
 * resets handle, so a second call only logs an error.
 */
package quavovik.api.extra;

import android.graphics.Bitmap;
import android.util.Log;

import quavovik.api.base.RSInstanceTransaction;
import quavovik.api.core.RSLicense;
import quavovik.jni.RSFaceJni;

public class RSLivenessDetect356x extends RSInstanceTransaction{
    private static final String TAG = RSLivenessDetect356x.class.getSimpleName();

    private long alignHandle;

    public RSLivenessDetect356x(RSLicense license) {
        super();
        this.licHandler = license.handle;
    }

    @Override
    public void init() {
        handle = RSFaceJni.rsInitLivenessDetect(licHandler);
        alignHandle = RSFaceJni.rsInitFaceAlign_m(licHandler);
    }

    @Override
    public void unInit() {
        if (-1 == handle) {
            Log.e(TAG, "Uninitialized, please initialize first !");
        } else {
            RSFaceJni.rsUnInitLivenessDetect(handle);
            RSFaceJni.rsUnInitFaceAlign_m(alignHandle);
            handle = -1;
        }
    }

    public int runLivenessDetect(byte[] bytes, int rotation, int width, int height, float[] rect) {
        if (-1 == handle) {
            Log.e(TAG, "Uninitialized, please initialize first !");
        } else if (null == bytes) {
            Log.e(TAG, "byte[] is null");
        } else if (rect == null) {
            Log.e(TAG, "rect is null");
        } else {
            // Casting the native long to int keeps only its low 32 bits, so result codes must fit
            // in the int range.
            return (int) RSFaceJni.rsRunLivenessDetect(handle, alignHandle, bytes, rotation, width, height, rect);
        }
        return -1;
    }

    /**
     * Sets the RGB liveness confidence through a native call that takes no handle from this
     * instance, and returns the native code as an int.
     */
    public int setRGBLivenessConfidence(float RGB_LIVENESS_CONFIDENCE) {
        return (int) RSFaceJni.rsSetRGBLivenessConfidence(RGB_LIVENESS_CONFIDENCE);
    }

    public int runLivenessDetectBitmap(Bitmap bitmap, int rotation, float[] rect) {
        if (-1 == handle) {
            Log.e(TAG, "Uninitialized, please initialize first !");
        } else if (null == bitmap) {
            Log.e(TAG, "Bitmap is null");
        } else if (rect == null) {
            Log.e(TAG, "rect is null");
        } else {
            return (int) RSFaceJni.rsRunLivenessDetectBitmap(handle, alignHandle, bitmap, rotation, rect);
        }
        return -1;
    }

    public int run(byte[] bytes, int rotation, int width, int height, float[] rect) {
        return runLivenessDetect(bytes, rotation, width, height, rect);
    }

    public int run(Bitmap bitmap, int rotation, float[] rect) {
        return runLivenessDetectBitmap(bitmap, rotation, rect);
    }

}
