/*
 * Detects whether a helmet is worn, using two native handles created from the license handle: a
 * helmet detector kept in the inherited `handle` field and a face-align handle. `init` creates
 * both. Each detection method checks the handle and its inputs, writes one line to the log file,
 * and either calls the detector or returns -1. `unInit` frees both handles and sets `handle` to
 * -1, so a repeated call does nothing.
 */
package quavovik.api.core;

import android.graphics.Bitmap;
import android.util.Log;

import quavovik.api.base.RSInstanceTransaction;
import quavovik.api.utils.LogToFileUtils;
import quavovik.jni.RSFaceJni;

public class RSHelmet extends RSInstanceTransaction {

    private static final String TAG = RSHelmet.class.getSimpleName();

    // 人脸对齐句柄
    private long alignHandle;

    public RSHelmet(RSLicense license) {
        super();
        this.licHandler = license.handle;
    }

    /**
     * 获取安全帽
     * @param imageData 输入数据
     * @param orientation 顺时针旋转角度
     * @param rect 脸部信息
     * @return  是否戴安全帽
     */
    public int getHelmet(byte[] imageData, int width, int height, int orientation, float[] rect){
        // Each branch picks a log message. The success path writes it before returning the native
        // result as an int, and the failed checks write it after the chain and return -1. Width
        // and height are passed through unchecked.
        String log = "";
        if (-1 == handle) {
            log="获取安全帽handle==-1";
            Log.e(TAG, "Uninitialized, please initialize first !");
        } else if (imageData == null) {
            log="获取安全帽image byte[] is null";
            Log.e(TAG, "byte[] is null");
        } else if (rect == null) {
            log="获取安全帽landmark byte[] is null";
            Log.e(TAG, "landmark is null");
        } else {
            log="获取安全帽success";
            LogToFileUtils.write(log);
            return (int) RSFaceJni.rsRunHelmetDetect(handle, imageData, width, height, orientation, rect);
        }
        LogToFileUtils.write(log);
        return -1;
    }

    /**
     * 获取安全帽
     * @param bitmap Bitmap数据
     * @param orientation 顺时针旋转角度
     * @param rect 脸部信息
     * @return  是否戴安全帽
     */
    public int getHelmetBitmap(Bitmap bitmap, int orientation, float[] rect){
        String log = "";
        if (-1 == handle) {
            log="获取安全帽handle==-1";
            Log.e(TAG, "Uninitialized, please initialize first !");
        } else if (bitmap == null) {
            log="获取安全帽Bitmap is null";
            Log.e(TAG, "Bitmap is null");
        } else if (rect == null) {
            log="获取安全帽rect byte[] is null";
            Log.e(TAG, "rect is null");
        } else {
            log="获取安全帽success";
            LogToFileUtils.write(log);
            // Unlike the byte-array path, the bitmap path also passes the face-align handle.
            return (int) RSFaceJni.rsRunHelmetDetectBitmap(handle, alignHandle, bitmap, orientation, rect);
        }
        LogToFileUtils.write(log);
        return -1;
    }

    /**
     * 初始化
     */
    @Override
    public void init() {
        // 初始化安全帽检测
        handle = RSFaceJni.rsInitHelmetDetect(this.licHandler);
        // 初始化人脸对齐
        alignHandle = RSFaceJni.rsInitFaceAlign_m(this.licHandler);
    }

    /**
     * 释放
     */
    @Override
    public void unInit() {
        // A handle of -1 means not yet initialized or already released; `alignHandle` is freed
        // here but not reset.
        if (-1 == handle) {
            return;
        }
        RSFaceJni.rsUnInitHelmetDetect(handle);
        RSFaceJni.rsUnInitFaceAlign_m(alignHandle);
        handle = -1;
    }

}
