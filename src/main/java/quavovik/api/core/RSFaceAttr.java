/*
 * Computes attributes of one face that has already been detected, using a native handle that init
 * creates and unInit frees. Each run method passes an image (a Bitmap or raw YUV bytes), its
 * rotation, the face rectangle and its landmarks. The native call fills a new 14-float array. The
 * array is returned only when the call reports 0, otherwise null.
 */
package quavovik.api.core;

import android.graphics.Bitmap;
import android.util.Log;

import quavovik.api.base.RSInstanceTransaction;
import quavovik.api.utils.LogToFileUtils;
import quavovik.jni.RSFaceJni;

/**
 * 属性识别
 */

public class RSFaceAttr extends RSInstanceTransaction {

    private static final String TAG = RSFaceAttr.class.getSimpleName();

    public RSFaceAttr(RSLicense licenseHandler) {
        this.licHandler = licenseHandler.handle;
    }


    @Override
    public void init() {
        handle = RSFaceJni.rsInitFaceAttr(licHandler);
    }

    /**
     * @param bitmap      图片
     * @param orientation 旋转角度
     * @param rect        人脸框
     * @param landmarks   人脸关键点
     * @return float[]
     */
    public float[] rsRunFaceAttrBitmap(Bitmap bitmap, int orientation, float[] rect, float[] landmarks) {
        // Only the handle is checked here; bitmap, rect and landmarks go to native code as given.
        if (-1L == handle) {
            LogToFileUtils.write("-1 == handle");
            Log.e(TAG, "Uninitialized, please initialize first !");
            return null;
        }
        // Output buffer sized for the 14 values the native side writes; a nonzero ret discards it.
        float[] result = new float[14];
        long ret = RSFaceJni.rsRunFaceAttrBitmap(handle, bitmap, orientation, rect, landmarks, result);
        if (0L == ret) {
            return result;
        }
        return null;

    }


    /**
     * arg:
     * yuv ：YUV 格式
     * width ： 图像宽度
     * height ：图像高度
     * orientation：顺时针 ，将yuv 图像旋转 orientation 度
     * rect：人脸框
     * landmarks：人脸特征点
     *
     * @return float[]
     */
    public float[] runFaceAttr(byte[] yuv, int width, int height, int orientation, float[] rect, float[] landmarks) {
        if (-1L == handle) {
            LogToFileUtils.write("-1 == handle");
            Log.e(TAG, "Uninitialized, please initialize first !");
            return null;
        }

        if (yuv == null) {
            LogToFileUtils.write("byte[] data is null");
            Log.e(TAG, "byte[] is null");
            return null;
        }

        // rect is checked for null, but landmarks is not, so a null landmarks array still reaches
        // the native call.
        if (rect == null) {
            LogToFileUtils.write("float[] rect is null");
            Log.e(TAG, "rect is null");
            return null;
        }


        float[] result = new float[14];
        long ret = RSFaceJni.rsRunFaceAttr(handle, yuv, width, height, orientation, rect, landmarks, result);

        if (0L == ret) {
            return result;
        }
        return null;
    }


    @Override
    public void unInit() {
        if (-1L == handle) {
            return;
        }

        RSFaceJni.rsUnInitFaceAttr(handle);
        // Setting -1 makes repeated unInit calls no-ops, and both run methods return null until
        // init runs again.
        handle = -1L;
    }
}
