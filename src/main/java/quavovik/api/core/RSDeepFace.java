/*
 * Wraps native face-recognition instances that turn a face rectangle in an image into a 512-float
 * feature vector. init creates a standard model, an occlusion model and an aligner;
 * initWithLiveness instead creates the standard model, the aligner and a liveness detector. Each
 * init path has its own release method, unInit or unInintWithLiveness. Feature methods take byte
 * arrays, Bitmaps or a ByteBuffer, with ID-card and occlusion variants. Each checks handles and
 * inputs, lets native code fill a new 512-float buffer, and returns it only on native code 0,
 * otherwise null.
 */
package quavovik.api.core;

import android.graphics.Bitmap;
import android.util.Log;

import java.nio.ByteBuffer;

import quavovik.api.base.RSInstanceTransaction;
import quavovik.api.enity.FeatureAndLiveness;
import quavovik.api.utils.LogToFileUtils;
import quavovik.jni.RSFaceJni;

/**
 * Description： 阅面深度人脸模型
 */
public class RSDeepFace extends RSInstanceTransaction {
    private static final String TAG = RSDeepFace.class.getSimpleName();
    /**
     * Created only by initWithLiveness and released only by unInintWithLiveness.
     */
    private long livenessHandle;
    /**
     * The aligner is created by both init paths and goes into every feature call together with a
     * recognition handle.
     */
    private long alignHandle;
    /**
     * Created only by init and released only by unInit; the non-ID-card occlusion feature methods
     * pass it in place of handle.
     */
    private long handleRecognitionOcclusion;

    public RSDeepFace(RSLicense lic) {
        licHandler = lic.handle;
    }

    @Override
    public void init() {
        handle = RSFaceJni.rsInitDeepFace(licHandler);

        handleRecognitionOcclusion = RSFaceJni.rsInitDeepFaceOcclusion(licHandler);

        alignHandle = RSFaceJni.rsInitFaceAlign_m(licHandler);
    }

    public void initWithLiveness() {
        // Creates no occlusion model; pair this with unInintWithLiveness, which releases exactly
        // these three handles.
        handle = RSFaceJni.rsInitDeepFace(licHandler);
        alignHandle = RSFaceJni.rsInitFaceAlign_m(licHandler);
        livenessHandle = RSFaceJni.rsInitLivenessDetect(licHandler);
    }


    @Override
    public void unInit() {
        if (-1 == handle) {
            return;
        }
        RSFaceJni.rsUnInitDeepFace(handle);
        RSFaceJni.rsUnInitDeepFaceOcclusion(handleRecognitionOcclusion);
        RSFaceJni.rsUnInitFaceAlign_m(alignHandle);
        // Only handle returns to -1; every feature method tests handle first, so all of them then
        // return null.
        handle = -1;
    }

    /**
     * Releases the three handles made by initWithLiveness; unInit would release the occlusion
     * model instead of the liveness detector.
     */
    public void unInintWithLiveness() {
        if (-1 == handle) {
            return;
        }
        RSFaceJni.rsUnInitDeepFace(handle);
        RSFaceJni.rsUnInitFaceAlign_m(alignHandle);
        RSFaceJni.rsUnInitLivenessDetect(livenessHandle);
    }

    /**
     * 获取人脸摄像头特征向量
     */
    public float[] getDeepFaceFeature(byte[] imgData, int width, int height, int rotation, float[] rect) {
        if (-1 == handle || -1 == alignHandle) {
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
        // The native side writes the feature into this fixed 512-float buffer; on a non-zero code
        // the buffer is dropped and null is returned.
        float[] floats = new float[512];
        long code = RSFaceJni.rsGetDeepFaceFeature(handle, alignHandle, imgData, width, height, rotation, rect, floats);
        if (code == 0) {
            return floats;
        } else {
            return null;
        }
    }

    public float[] getDeepFaceFeatureIdcard(byte[] imgData, int width, int height, int rotation, float[] rect) {
        if (-1 == handle || -1 == alignHandle) {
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
        float[] floats = new float[512];
        // Same checks and 512-float output as getDeepFaceFeature; only the native routine differs.
        long code = RSFaceJni.rsGetDeepFaceFeatureIdCard(handle, alignHandle, imgData, width, height, rotation, rect, floats);
        if (code == 0) {
            return floats;
        } else {
            return null;
        }
    }

    public float[] getDeepFaceOcclusionFeature(byte[] imgData, int width, int height, int rotation, float[] rect) {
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
        float[] floats = new float[512];
        // The occlusion model handle goes in here, and that model exists only after init, not
        // initWithLiveness.
        long code = RSFaceJni.rsGetDeepFaceFeatureOcclusion(handleRecognitionOcclusion, alignHandle, imgData, width, height,
                rotation, rect, floats);
        if (code == 0) {
            return floats;
        } else {
            return null;
        }
    }

    public float[] getDeepFaceOcclusionFeatureIdcard(byte[] imgData, int width, int height, int rotation, float[] rect) {
        if (-1 == handle || -1 == alignHandle) {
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
        float[] floats = new float[512];
        // This ID-card occlusion variant passes the standard recognition handle with the aligner,
        // not the occlusion model handle.
        long code = RSFaceJni.rsGetDeepFaceFeatureIdCardOcclusion(handle, alignHandle, imgData, width, height, rotation, rect, floats);
        if (code == 0) {
            return floats;
        } else {
            return null;
        }
    }

    public FeatureAndLiveness getDeepFaceFeatureWithLiveness(byte[] imgData, int width, int height, int rotation, float[] rect,
                                                             boolean useFlashLive, boolean useIR) {
        // Needs all three handles that initWithLiveness creates.
        if (-1 == handle || -1 == alignHandle || -1 == livenessHandle) {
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

        float[] floats = new float[512];
        // Native code fills this two-float buffer along with the features, and on success both are
        // wrapped in one FeatureAndLiveness; useFlashLive and useIR go straight to the native
        // call.
        float[] ccwt = new float[2];
        long code = RSFaceJni.rsGetDeepFaceFeatureWithLiveness(handle, livenessHandle, alignHandle, imgData, width, height,
                rotation, rect, floats, ccwt, useFlashLive, useIR);
        if (code == 0) {
            return new FeatureAndLiveness(floats, ccwt);
        } else {
            return null;
        }
    }


    /**
     * Deprecated and empty, so calling it has no effect.
     */
    @Deprecated
    public void setDeepFaceGlassFlag(int glassflag) {
    }

    /**
     * 获取人脸摄像头特征向量
     */
    public float[] getDeepFaceFeature(Bitmap bitmap, int rotation, float[] rect) {
        if (-1 == handle || -1 == alignHandle) {
            Log.e(TAG, "Uninitialized, please initialize first !");
            return null;
        }
        if (null == bitmap) {
            Log.e(TAG, "Bitmap is null");
            return null;
        }

        if (null == rect) {
            Log.e(TAG, "rect is null");
            return null;
        }

        float[] floats = new float[512];
        // Bitmap overloads take no width or height; the native call receives the Bitmap itself.
        long code = RSFaceJni.rsGetDeepFaceFeatureBitmap(handle, alignHandle, bitmap, rotation, rect, floats);
        if (code == 0) {
            return floats;
        } else {
            return null;
        }
    }

    public float[] getDeepFaceFeatureIdcard(Bitmap bitmap, int rotation, float[] rect) {
        if (-1 == handle || -1 == alignHandle) {
            Log.e(TAG, "Uninitialized, please initialize first !");
            return null;
        }
        if (null == bitmap) {
            Log.e(TAG, "Bitmap is null");
            return null;
        }

        if (null == rect) {
            Log.e(TAG, "rect is null");
            return null;
        }
        float[] floats = new float[512];
        long code = RSFaceJni.rsGetDeepFaceFeatureIdCardBitmap(handle, alignHandle, bitmap, rotation, rect, floats);
        if (code == 0) {
            return floats;
        } else {
            return null;
        }
    }

    public float[] getDeepFaceOcclusionFeature(Bitmap bitmap, int rotation, float[] rect) {
        if (-1 == handle) {
            Log.e(TAG, "Uninitialized, please initialize first !");
            // Besides logcat, this overload writes each failure and its success to the file log
            // through LogToFileUtils.
            LogToFileUtils.write("获取遮挡模型handle==-1");
            return null;
        }
        if (null == bitmap) {
            Log.e(TAG, "Bitmap is null");
            LogToFileUtils.write("获取遮挡模型Bitmap is null");
            return null;
        }

        if (null == rect) {
            Log.e(TAG, "rect is null");
            LogToFileUtils.write("获取遮挡模型float[] rect is null");
            return null;
        }
        float[] floats = new float[512];
        long code = RSFaceJni.rsGetDeepFaceFeatureBitmapOcclusion(handleRecognitionOcclusion, alignHandle, bitmap, rotation, rect, floats);
        if (code == 0) {
            LogToFileUtils.write("获取遮挡模型Success");
            return floats;
        } else {
            return null;
        }
    }

    public float[] getDeepFaceOcclusionFeatureIdcard(Bitmap bitmap, int rotation, float[] rect) {
        if (-1 == handle || -1 == alignHandle) {
            Log.e(TAG, "Uninitialized, please initialize first !");
            return null;
        }
        if (null == bitmap) {
            Log.e(TAG, "Bitmap is null");
            return null;
        }

        if (null == rect) {
            Log.e(TAG, "rect is null");
            return null;
        }
        float[] floats = new float[512];
        long code = RSFaceJni.rsGetDeepFaceFeatureIdCardOcclusionBitmap(handle, alignHandle, bitmap, rotation, rect, floats);
        if (code == 0) {
            return floats;
        } else {
            return null;
        }
    }

    /**
     * 获取人脸摄像头特征向量
     */
    public float[] getDeepFaceFeatureByteBuffer(ByteBuffer byteBuffer, int width, int height, int rowStride, int rotation, float[] rect) {
        if (-1 == handle || -1 == alignHandle) {
            Log.e(TAG, "Uninitialized, please initialize first !");
            return null;
        }
        if (null == byteBuffer) {
            Log.e(TAG, "ByteBuffer is null");
            return null;
        }

        if (null == rect) {
            Log.e(TAG, "rect is null");
            return null;
        }

        float[] floats = new float[512];
        // rowStride is forwarded with width and height so the native code can address the rows of
        // the buffer.
        long code = RSFaceJni.rsGetDeepFaceFeatureByteBuffer(handle, alignHandle, byteBuffer, width, height, rowStride, rotation, rect, floats);
        if (code == 0) {
            return floats;
        } else {
            return null;
        }
    }

}
