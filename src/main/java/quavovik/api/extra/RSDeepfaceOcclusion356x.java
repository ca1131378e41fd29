/*
 * Produces a 512-float feature vector for faces that may be partly covered, from a raw frame or a
 * Bitmap. It uses a native occlusion-aware recognition engine paired with an alignment engine.
 * This class keeps its own engine handle, which starts at -1, so extraction before init() logs an
 * error and returns null. unInit() releases both engines and resets that handle, so a second
 * unInit() does nothing. The run() overloads forward to the extractors and return null on failure.
 */
package quavovik.api.extra;

import android.graphics.Bitmap;
import android.util.Log;

import quavovik.api.base.RSInstanceTransaction;
import quavovik.api.core.RSDeepFace;
import quavovik.api.core.RSLicense;
import quavovik.jni.RSFaceJni;

/**
 * RGB口罩人脸识别模块
 */
public class RSDeepfaceOcclusion356x extends RSInstanceTransaction{
    private static final String TAG = RSDeepFace.class.getSimpleName();

    private long alignHandle;
    /**
     * Used in place of the inherited handle field; only this value is checked to decide whether
     * the instance is initialized.
     */
    private long handleRecognitionOcclusion = -1;

    public RSDeepfaceOcclusion356x(RSLicense license) {
        super();
        this.licHandler = license.handle;
    }

    @Override
    public void init() {
        handleRecognitionOcclusion = RSFaceJni.rsInitDeepFaceOcclusion(licHandler);
        alignHandle = RSFaceJni.rsInitFaceAlign_m(licHandler);
    }

    @Override
    public void unInit() {
        if (-1 == handleRecognitionOcclusion) {
            // Returns silently, without logging, when nothing is initialized.
            return;
        } else {
            RSFaceJni.rsUnInitDeepFaceOcclusion(handleRecognitionOcclusion);
            RSFaceJni.rsUnInitFaceAlign_m(alignHandle);
            handleRecognitionOcclusion = -1;
        }
    }

    /**
     * The method body is empty, so the flag value is discarded.
     */
    @Deprecated
    public void setDeepFaceGlassFlag(int Value) {
    }

    public float[] getDeepFaceOcclusionFeature(byte[] bytes, int rotation, int width, int height, float[] rect) {
        if (-1 == handleRecognitionOcclusion) {
            Log.e(TAG, "Uninitialized, please initialize first !");
        } else if (null == bytes) {
            Log.e(TAG, "byte[] is null");
        } else if (rect == null) {
            Log.e(TAG, "rect is null");
        } else {
            // Native code fills this buffer, but any non-zero return code, such as 1 or -1, makes
            // the method return null instead.
            float[] deepfaceFeature = new float[512];
            long ret = RSFaceJni.rsGetDeepFaceFeatureOcclusion(handleRecognitionOcclusion, alignHandle, bytes,
                    rotation, width, height, rect, deepfaceFeature);
            if (ret != 0) {
                return null;
            }
            return deepfaceFeature;
        }
        return null;
    }

    /**
     * Follows the same flow as the byte overload but takes no width or height; the Bitmap is
     * handed to native code as is.
     */
    public float[] getDeepFaceOcclusionFeature(Bitmap bitmap, int rotation, float[] rect) {
        if (-1 == handleRecognitionOcclusion) {
            Log.e(TAG, "Uninitialized, please initialize first !");
        } else if (null == bitmap) {
            Log.e(TAG, "Bitmap is null");
        } else if (rect == null) {
            Log.e(TAG, "rect is null");
        } else {
            float[] deepfaceFeature = new float[512];
            long ret = RSFaceJni.rsGetDeepFaceFeatureBitmapOcclusion(handleRecognitionOcclusion,
                    alignHandle, bitmap, rotation, rect, deepfaceFeature);
            if (ret != 0) {
                return null;
            }
            return deepfaceFeature;
        }
        return null;
    }

    public float[] run(byte[] bytes, int rotation, int width, int height, float[] rect) {
        return getDeepFaceOcclusionFeature(bytes, rotation, width, height, rect);
    }

    public float[] run(Bitmap bitmap, int rotation, float[] rect) {
        return getDeepFaceOcclusionFeature(bitmap, rotation, rect);
    }
}
