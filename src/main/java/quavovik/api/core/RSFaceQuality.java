/*
 * Scores face quality through one native handle that init opens and unInit frees. Three methods
 * take the same landmarks and rotation but different image sources: an NV21 byte array, an IR
 * ByteBuffer with an explicit row stride, or a Bitmap. Each returns -1 if the handle is not live
 * or an input is null. Otherwise it returns the native score cast to int and writes it to the file
 * log.
 */
package quavovik.api.core;

import android.graphics.Bitmap;
import android.util.Log;

import java.nio.ByteBuffer;

import quavovik.api.base.RSInstanceTransaction;
import quavovik.api.utils.LogToFileUtils;
import quavovik.jni.RSFaceJni;

/**
 * 质量API
 * 人脸的质量分（好评）
 */

public class RSFaceQuality extends RSInstanceTransaction {

    private static final String TAG = RSFaceQuality.class.getSimpleName();

    /**
     * Only the license handle is kept; no native resource exists until init runs.
     */
    public RSFaceQuality(RSLicense licenseHandler) {
        this.licHandler = licenseHandler.handle;
    }

    @Override
    public void init() {
        handle = RSFaceJni.rsInitFaceQuality(licHandler);
    }


    /**
     * @description 获取人脸的质量分（好评）
     * @param       data     NV21       byte[]       IN
     * @param    width      图像宽            -           IN
     * @param    height     图像高            -           IN
     * @param    orientation     图像的旋转角度     -           IN
     * @param    landmarks        人脸特征点         float[]     IN
     * @return   int          质量分数，失败时为-1        -           OUT
     */
    public int getFaceQuality(byte[] data, int width, int height, int orientation, float[] landmarks) {
        // -1 is the only failure value, so the result alone cannot tell a missing handle from a
        // null input; the file log records which case it was.
        if (-1L == handle) {
            LogToFileUtils.write("-1 == handle");
            Log.e(TAG, "Uninitialized, please initialize first !");
            return -1;
        }

        if (data == null) {
            LogToFileUtils.write("byte[] data is null");
            Log.e(TAG, "byte[] is null");
            return -1;
        }

        if (landmarks == null) {
            LogToFileUtils.write("float[] landmarks is null");
            Log.e(TAG, "landmarks is null");
            return -1;
        }

        // The score is logged as a success whatever its value and is returned without a range
        // check; the cast narrows the long to int.
        long result = RSFaceJni.rsGetFaceQualityScore(handle, data, width, height, orientation, landmarks);
        LogToFileUtils.write("getFaceQuality success = " + result);
        return (int) result;
    }



    /**
     * @description 获取人脸的质量分（好评）
     * @param    irBuf           IR数据                          ByteBuffer      IN
     * @param    width           图像宽                          -               IN
     * @param    height          图像高                          -               IN
     * @param    stride          每行有效数据长度                  -               IN
     * @param    orientation     图像的旋转角度                   -               IN
     * @param    landmarks       人脸特征点                       float[]         IN
     * @return   int             质量分数，失败时为-1              -               OUT
     */
    public int rsGetFaceQualityScoreByteBuffer(ByteBuffer irBuf, int width, int height, int stride, int orientation, float[] landmarks) {
        // Same guard order as getFaceQuality: handle, then buffer, then landmarks, each failure
        // returning -1.
        if (-1L == handle) {
            LogToFileUtils.write("-1 == handle");
            Log.e(TAG, "Uninitialized, please initialize first !");
            return -1;
        }

        if (irBuf == null) {
            LogToFileUtils.write("ByteBuffer irBuf is null");
            Log.e(TAG, "ByteBuffer is null");
            return -1;
        }

        if (landmarks == null) {
            LogToFileUtils.write("float[] landmarks is null");
            Log.e(TAG, "landmarks is null");
            return -1;
        }

        // stride is passed with width so the native side can step over padded rows. This method
        // does not touch the buffer's position or limit.
        long result = RSFaceJni.rsGetFaceQualityScoreByteBuffer(handle, irBuf,width,height,stride,orientation,landmarks);
        LogToFileUtils.write("rsGetFaceQualityScoreByteBuffer success = " + result);
        return (int) result;
    }



    /**
     * @description bitmap获取人脸的质量分（好评）
     * @param     bitmap      Bitmap的数据    Bitmap类型       IN
     * @param     orientation     图像的旋转角度   -               IN
     * @param     landmarks       人脸特征点　     float[]         IN
     * @return    int             质量分数，失败时为-1　　     -               OUT
     */
    public int getFaceQualityBitmap(Bitmap bitmap, int orientation, float[] landmarks) {
        if (-1L == handle) {
            LogToFileUtils.write("-1 == handle");
            Log.e(TAG, "Uninitialized, please initialize first !");
            return -1;
        }

        if (bitmap == null) {
            LogToFileUtils.write("Bitmap bitmap is null");
            Log.e(TAG, "Bitmap is null");
            return -1;
        }

        if (landmarks == null) {
            LogToFileUtils.write("float[] landmarks is null");
            Log.e(TAG, "landmarks is null");
            return -1;
        }

        // A Bitmap carries its own size, so no width or height is passed; the long score is cast
        // to int.
        long result=RSFaceJni.rsGetFaceQualityScoreBitmap(handle,bitmap,orientation,landmarks);
        LogToFileUtils.write("getFaceQualityBitmap success = " + result);
        return (int) result;
    }


    @Override
    public void unInit() {
        if (-1L == handle) {
            return;
        }

        RSFaceJni.rsUnInitFaceQuality(handle);
        // Resetting to -1 makes every scoring method return -1 at once and turns later unInit
        // calls into no-ops.
        handle = -1L;
    }

}
