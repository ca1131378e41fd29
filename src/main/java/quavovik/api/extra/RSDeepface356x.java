/*
 * Extracts a 512-float face feature vector from a face region in either a raw frame or a Bitmap.
 * It does this with a native recognition engine and a separate alignment engine. init() must run
 * first: it sets both handles from the license handle, and each extraction refuses to run while
 * either handle is -1. Every failure, whether a failed check or a non-zero native return code,
 * yields null. The run() overloads just forward to the matching extractor.
 */
package quavovik.api.extra;

import android.graphics.Bitmap;
import android.util.Log;

import quavovik.api.base.RSInstanceTransaction;
import quavovik.api.core.RSDeepFace;
import quavovik.api.core.RSLicense;
import quavovik.jni.RSFaceJni;

/**
 * RGB人脸识别模块
 */
public class RSDeepface356x extends RSInstanceTransaction{
    private static final String TAG = RSDeepFace.class.getSimpleName();

    private long alignHandle;

    /**
     * Only stores the license handle; the native engines are created later by init().
     */
    public RSDeepface356x(RSLicense license) {
        super();
        this.licHandler = license.handle;
    }

    @Override
    public void init() {
        handle = RSFaceJni.rsInitDeepFace(licHandler);
        alignHandle = RSFaceJni.rsInitFaceAlign_m(licHandler);
    }

    @Override
    public void unInit() {
        if (-1 == handle) {
            // A second call after unInit() does nothing, because handle was reset to -1.
            return;
        } else {
            RSFaceJni.rsUnInitDeepFace(handle);
            RSFaceJni.rsUnInitFaceAlign_m(alignHandle);
            handle = -1;
        }
    }

    /**
     * The method body is empty, so the flag value has no effect.
     */
    @Deprecated
    public void setDeepFaceGlassFlag(int Value) {
    }

    public float[] getDeepFaceFeature(byte[] bytes, int rotation, int width, int height, float[] rect) {
        if (-1 == handle || -1 == alignHandle) {
            Log.e(TAG, "Uninitialized, please initialize first !");
        } else if (null == bytes) {
            Log.e(TAG, "byte[] is null");
        } else if (rect == null) {
            Log.e(TAG, "rect is null");
        } else {
            // The native call fills this fixed 512-length buffer, which is returned only when the
            // call reports 0.
            float[] deepfaceFeature = new float[512];
            long ret = RSFaceJni.rsGetDeepFaceFeature(handle, alignHandle, bytes, rotation, width, height, rect, deepfaceFeature);
            if (ret != 0) {
                return null;
            }
            return deepfaceFeature;
        }
        return null;
    }

    public float[] getDeepFaceFeature(Bitmap bitmap, int rotation, float[] rect) {
        if (-1 == handle || -1 == alignHandle) {
            Log.e(TAG, "Uninitialized, please initialize first !");
        } else if (null == bitmap) {
            Log.e(TAG, "Bitmap is null");
        } else if (rect == null) {
            Log.e(TAG, "rect is null");
        } else {
            float[] deepfaceFeature = new float[512];
            long ret = RSFaceJni.rsGetDeepFaceFeatureBitmap(handle, alignHandle, bitmap, rotation, rect, deepfaceFeature);
            if (ret != 0) {
                return null;
            }
            return deepfaceFeature;
        }
        return null;
    }

    public float[] run(byte[] bytes, int rotation, int width, int height, float[] rect) {
        return getDeepFaceFeature(bytes, rotation, width, height, rect);
    }

    public float[] run(Bitmap bitmap, int rotation, float[] rect) {
        return getDeepFaceFeature(bitmap, rotation, rect);
    }
}
