/*
 * Runs infrared liveness checks on a face region in a raw frame or a Bitmap and returns the native
 * result as an int. initInfrared() builds three native engines from the license handle: the
 * liveness engine, an alignment engine, and a face detector created with 80f. The byte path passes
 * all three handles to native code, while the Bitmap path passes only the liveness and alignment
 * handles. A failed check returns -1 for an uninitialized instance or null input. Any other value
 * comes straight from the native call, narrowed to int.
 */
package quavovik.api.extra;

import android.graphics.Bitmap;
import android.util.Log;

import quavovik.api.base.RSInstanceTransaction;
import quavovik.api.core.RSLicense;
import quavovik.jni.RSFaceJni;

public class RSIRLiveness356x extends RSInstanceTransaction{
    private static final String TAG = RSIRLiveness356x.class.getSimpleName();

    /**
     * Starts at -1 and is the only handle that the checks read; initInfrared() stores the same
     * value into the inherited handle.
     */
    private long handleInfrared = -1;
    private long alignHandleInfrared;
    private long detectHandle;

    public RSIRLiveness356x(RSLicense license) {
        super();
        this.licHandler = license.handle;
    }

    /**
     * init() delegates here, so either entry point sets up the same three engines.
     */
    public void initInfrared() {
        handle = handleInfrared = RSFaceJni.rsInitLivenessDetectInfrared(licHandler);
        alignHandleInfrared = RSFaceJni.rsInitFaceAlign_m(licHandler);
        detectHandle = RSFaceJni.rsInitFaceDetect(licHandler, 80f);
    }

    public void unInitInfrared() {
        if (-1 == handleInfrared) {
            Log.e(TAG, "Uninitialized, please initialize first !");
        } else {
            RSFaceJni.rsUnInitLivenessDetectInfrared(handleInfrared);
            RSFaceJni.rsUnInitFaceAlign_m(alignHandleInfrared);
            RSFaceJni.rsUnInitFaceDetect(detectHandle);
            // Resetting this field makes later runs and a repeated unInit() log an error instead
            // of calling into the released engines.
            handleInfrared = -1;
        }
    }

    @Override
    public void init() {
        initInfrared();
    }

    @Override
    public void unInit() {
        unInitInfrared();
    }

    public int runLivenessDetectInfrared(byte[] bytes, int rotation, int width, int height, float[] rect) {
        int ret;
        if (-1 == handleInfrared) {
            Log.e(TAG, "Uninitialized, please initialize first !");
            ret = -1;
        } else if (null == bytes) {
            Log.e(TAG, "byte[] is null");
            ret = -1;
        } else if (rect == null) {
            Log.e(TAG, "rect is null");
            ret = -1;
        } else {
            ret = (int) RSFaceJni.rsRunLivenessDetectInfrared(handleInfrared, alignHandleInfrared, detectHandle, bytes, rotation, width, height, rect);
        }
        return ret;
    }

    /**
     * Passes no engine handle from this instance; the native result is returned narrowed to int.
     */
    public int setRGBLivenessConfidence(float RGB_LIVENESS_CONFIDENCE) {
        return (int) RSFaceJni.rsSetRGBLivenessConfidence(RGB_LIVENESS_CONFIDENCE);
    }

    public int runLivenessDetectInfraredBitmap(Bitmap bitmap, int rotation, float[] rect) {
        int ret;
        if (-1 == handleInfrared) {
            Log.e(TAG, "Uninitialized, please initialize first !");
            ret = -1;
        } else if (null == bitmap) {
            Log.e(TAG, "Bitmap is null");
            ret = -1;
        } else if (rect == null) {
            Log.e(TAG, "rect is null");
            ret = -1;
        } else {
            ret = (int) RSFaceJni.rsRunLivenessDetectInfraredBitmap(handleInfrared, alignHandleInfrared, bitmap, rotation, rect);
        }
        return ret;
    }

    public int run(byte[] bytes, int rotation, int width, int height, float[] rect) {
        return runLivenessDetectInfrared(bytes, rotation, width, height, rect);
    }

    public int run(Bitmap bitmap, int rotation, float[] rect) {
        return runLivenessDetectInfraredBitmap(bitmap, rotation, rect);
    }

}
