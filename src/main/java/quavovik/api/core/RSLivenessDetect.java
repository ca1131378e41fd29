package quavovik.api.core;

import android.graphics.Bitmap;
import android.util.Log;

import java.nio.ByteBuffer;

import quavovik.api.base.RSInstanceTransaction;
import quavovik.api.utils.LogToFileUtils;
import quavovik.jni.RSFaceJni;

/**
 * Liveness wrapper with separate native handle sets for visible light, 3D, infrared and infrared
 * 940. Only init assigns handle; the infrared inits keep their own handles.
 */
public class RSLivenessDetect extends RSInstanceTransaction {

    private static final String TAG = RSLivenessDetect.class.getSimpleName();
    // 人脸对齐句柄
    private long alignHandle;
    // 红外人脸检测句柄
    private long detectHandle;
    // 940红外人脸检测句柄
    private long detectHandle_940;
    // 红外句柄
    private long handleInfrared = -1;
    // 940红外线句柄
    private long handleInfrared_940 = -1;
    // 红外对齐句柄
    private long alignHandleInfrared;
    // 940红外对齐句柄
    private long alignHandleInfrared_940;
    // 3D句柄
    private long handle3D = -1;
    // 940遮挡句柄
    private long occlusionHandle_IR940;

    /**
     * The license handle is read once here, so the license must be initialized before
     * construction.
     */
    public RSLivenessDetect(RSLicense license) {
        super();
        this.licHandler = license.handle;
    }

    /**
     * 初始化
     */
    @Override
    public void init() {
        // 可见光活体检测
        handle = RSFaceJni.rsInitLivenessDetect(this.licHandler);
        // 人脸对齐
        alignHandle = RSFaceJni.rsInitFaceAlign_m(this.licHandler);
    }

    /**
     * 初始化3D
     */
    public void init3D() {
        // The 3D methods compare handle3D with -1. Until this call runs, the field holds its
        // initial value of -1.
        handle3D = RSFaceJni.rsInitLivenessDetect3D(this.licHandler);

    }

    /**
     * 初始化红外
     */
    public void initInfrared() {
        // 红外活体检测
        handleInfrared  = RSFaceJni.rsInitLivenessDetectInfrared(this.licHandler);
        // 人脸对齐
        alignHandleInfrared = RSFaceJni.rsInitFaceAlign_m(this.licHandler);
        // 人脸检测
        this.detectHandle = RSFaceJni.rsInitFaceDetect(this.licHandler, 80);
    }

    /**
     * 940红外
     */
    public void initInfrared940() {
        // 红外活体检测
        handleInfrared_940 = RSFaceJni.rsInitLivenessDetectInfrared940(this.licHandler);
        // 人脸对齐
        alignHandleInfrared_940 = RSFaceJni.rsInitFaceAlign_m(this.licHandler);
        // 人脸检测
        this.detectHandle_940 = RSFaceJni.rsInitFaceDetect(this.licHandler, 80);
        // 遮挡检测
        occlusionHandle_IR940 = RSFaceJni.rsInitOcclusionDetect940(this.licHandler);
    }

    /**
     * 3D检测
     * @param depthData 深度数据
     * @param width 宽度
     * @param height 高度
     * @param rect 位置信息
     * @return 是否是活体
     */
    public int rsRunLivenessDetect3DBytes(byte[] depthData, int width, int height, float[] rect) {
        if (-1 == handle3D) {
            Log.e(TAG, "Uninitialized, please initialize first !");
            return -1;
        }
        if (depthData == null) {
            Log.e(TAG, "depth bytes error input !");
            return -1;
        }
        return (int) RSFaceJni.rsRunLivenessDetect3DBytes(handle3D, depthData, width, height, rect);
    }

    /**
     * 可见光活体检测
     *
     * @param imageData
     * @param width
     * @param height
     * @param orientation
     * @param rect
     * @return
     */
    public int runLivenessDetect(byte[] imageData, int width, int height, int orientation, float[] rect) {
        String log = "";
        // handle is assigned only by init, so this check passes only after init runs.
        if (-1 == handle) {
            log="可见光活体code为-1";
            Log.e(TAG, "Uninitialized, please initialize first !");
        } else if (imageData == null) {
            log="可见光活体byte[] is null";
            Log.e(TAG, "byte[] is null");
        } else if (rect == null) {
            log="可见光活体rect is null";
            Log.e(TAG, "rect is null");
        } else {
            log="可见光活体数据正常";
            LogToFileUtils.write(log);
            return (int) RSFaceJni.rsRunLivenessDetect(handle,alignHandle, imageData, width, height, orientation, rect);
        }
        LogToFileUtils.write(log);
        return -1;
    }

    /**
     * 3D检测
     * @param colorData colorData
     * @param width 宽
     * @param height 高
     * @param rect 人脸信息
     */
    public int runLivenessDetect3D(ByteBuffer colorData, int width, int height, float[] rect) {
        if (-1 == handle3D) {
            Log.e(TAG, "Uninitialized, please initialize first !");
            return -1;
        }
        if (colorData == null) {
            Log.e(TAG, "depth bytebuffer error input !");
            return -1;
        }
        return (int) RSFaceJni.rsRunLivenessDetect3D(handle3D, colorData, width, height, rect);
    }

    public int runLivenessDetectBitmap(Bitmap bitmap, int orientation, float[] rect) {
        if (-1 == handle) {
            Log.e(TAG, "Uninitialized, please initialize first !");
            LogToFileUtils.write("可见光活体code为-1");
            return -1;
        }
        if (bitmap == null) {
            Log.e(TAG, "Bitmap is null");
            LogToFileUtils.write("可见光活体Bitmap is null");
            return -1;
        }
        if (rect == null) {
            Log.e(TAG, "rect is null");
            LogToFileUtils.write("可见光活体rect is null");
            return -1;
        }
        // Same check order as runLivenessDetect, but only failures are written to the log file,
        // never success.
        return (int) RSFaceJni.rsRunLivenessDetectBitmap(handle, this.alignHandle, bitmap, orientation, rect);
    }

    /**
     * 远红外视频活体检测
     * @param imageData 图像数据
     * @param width 宽度
     * @param height 高度
     * @param orientation 顺时针角度
     * @param rect 人脸信息
     * @return
     */
    public int runLivenessDetectInfrared(byte[] imageData, int width, int height, int orientation, float[] rect) {
        if (-1 == handleInfrared) {
            Log.e(TAG, "Uninitialized, please initialize first !");
            return -1;
        }
        if (imageData == null) {
            Log.e(TAG, "byte[] is null");
            return -1;
        }
        if (rect == null) {
            Log.e(TAG, "rect is null");
            return -1;
        }
        // Uses the liveness, alignment and detection handles created by initInfrared, but only
        // handleInfrared is checked.
        return (int) RSFaceJni.rsRunLivenessDetectInfrared(handleInfrared, this.alignHandleInfrared, this.detectHandle, imageData, width, height, orientation, rect);
    }

    /**
     * 远红外视频活体检测
     * @param imageData 图像数据
     * @param width 宽度
     * @param height 高度
     * @param orientation 顺时针角度
     * @param rect 人脸信息
     * @return
     */
    public int runLivenessDetectInfrared(byte[] imageData, int width, int height, int orientation, float[] rect, float score_ir, float score_rgb) {
        if (-1 == handleInfrared) {
            Log.e(TAG, "Uninitialized, please initialize first !");
            return -1;
        }
        if (imageData == null) {
            Log.e(TAG, "byte[] is null");
            return -1;
        }
        if (rect == null) {
            Log.e(TAG, "rect is null");
            return -1;
        }
        // Same as the five-argument form, with score_ir and score_rgb passed through to native
        // code.
        return (int) RSFaceJni.rsRunLivenessDetectInfrared(handleInfrared, this.alignHandleInfrared, this.detectHandle, imageData, width, height, orientation, rect, score_ir, score_rgb);
    }


    /**
     * 远红外视频活体检测(940)
     * @param imageData 图像数据
     * @param width 宽度
     * @param height 高度
     * @param orientation 顺时针角度
     * @param rect 人脸信息
     * @return
     */
    public int runLivenessDetectInfrared940(byte[] imageData, int width, int height, int orientation, float[] rect) {
        if (-1 == handleInfrared_940) {
            Log.e(TAG, "Uninitialized, please initialize first !");
            return -1;
        }
        if (imageData == null) {
            Log.e(TAG, "byte[] is null");
            return -1;
        }
        if (rect == null) {
            Log.e(TAG, "rect is null");
            return -1;
        }
        // The 940 path adds the occlusion handle. All four handles come from initInfrared940.
        return (int) RSFaceJni.rsRunLivenessDetectInfrared940(handleInfrared_940, this.alignHandleInfrared_940, this.detectHandle_940,this.occlusionHandle_IR940, imageData, width, height, orientation, rect);
    }

    /**
     * 远红外视频活体检测
     * @param bitmap 图像数据
     * @param orientation 顺时针角度
     * @param rect 人脸信息
     * @return
     */
    public int runLivenessDetectInfraredBitmap(Bitmap bitmap, int orientation, float[] rect) {
        if (-1 == handleInfrared) {
            Log.e(TAG, "Uninitialized, please initialize first !");
            return -1;
        }
        if (bitmap == null) {
            Log.e(TAG, "Bitmap is null");
            return -1;
        }
        if (rect == null) {
            Log.e(TAG, "rect is null");
            return -1;
        }
        // The Bitmap infrared path takes only the liveness and alignment handles, not the
        // detection handle.
        return (int) RSFaceJni.rsRunLivenessDetectInfraredBitmap(handleInfrared, this.alignHandleInfrared, bitmap, orientation, rect);
    }

    /**
     * 远红外视频活体检测
     * @param bitmap 图像数据
     * @param orientation 顺时针角度
     * @param rect 人脸信息
     * @return
     */
    public int runLivenessDetectInfraredBitmap940(Bitmap bitmap, int orientation, float[] rect) {
        if (-1 == handleInfrared_940) {
            Log.e(TAG, "Uninitialized, please initialize first !");
            return -1;
        }
        if (bitmap == null) {
            Log.e(TAG, "Bitmap is null");
            return -1;
        }
        if (rect == null) {
            Log.e(TAG, "rect is null");
            return -1;
        }
        // Passes the 940 occlusion handle but not the 940 detection handle.
        return (int) RSFaceJni.rsRunLivenessDetectInfraredBitmap940(handleInfrared_940, this.alignHandleInfrared_940, this.occlusionHandle_IR940,bitmap, orientation, rect);
    }

    /**
     * 远外红线活体检测
     * @param imageData 数据
     * @param width 宽
     * @param height 高
     * @param orientation 旋转角度
     * @param rect 人脸检测框
     * @return 是否活体
     */
    public int runLivenessDetectInfraredByteBuffer940(ByteBuffer imageData, int width, int height,int oriWidth, int orientation, float[] rect) {
        if (-1 == handleInfrared_940) {
            Log.e(TAG, "Uninitialized, please initialize first !");
            return -1;
        }
        if (imageData == null) {
            Log.e(TAG, "error input data !");
            return -1;
        }
        if (rect == null) {
            Log.e(TAG, "rect is null");
            return -1;
        }
        // oriWidth is passed on as given, alongside width and height.
        return (int) RSFaceJni.rsRunLivenessDetectInfraredByteBuffer940(handleInfrared_940, this.alignHandleInfrared_940, imageData, width, height, oriWidth, orientation, rect);
    }

    /**
     * 设置3D识别阈值
     * @param threshold 阈值
     * @return
     */
    public int set3DLivenessConfidence(float threshold) {

        // Static native setter that takes no handle, so the threshold is not tied to this instance
        // or to which init ran.
        return (int) RSFaceJni.rsSet3DLivenessConfidence(threshold);
    }

    /**
     * 设置远红线阈值
     * @param threshold 阈值
     * @return
     */
    public int setIRLivenessConfidence(float threshold) {
        return (int) RSFaceJni.rsSetIRLivenessConfidence(threshold);
    }
    /**
     * 设置可见光阈值
     * @param threshold 阈值
     * @return
     */
    public int setRGBLivenessConfidence(float threshold) {
        return (int) RSFaceJni.rsSetRGBLivenessConfidence(threshold);
    }

    /**
     * 注销
     */
    @Override
    public void unInit() {
        if (-1 == handle) {
            Log.e(TAG, "Uninitialized, please initialize first !");
            return;
        }

        // Releases the liveness and alignment handles from init. The 3D and infrared resources
        // each need their own unInit call.
        RSFaceJni.rsUnInitLivenessDetect(handle);
        RSFaceJni.rsUnInitFaceAlign_m(alignHandle);
        handle = -1;
    }

    /**
     * 注销3D
     */
    public void unInit3D() {
        if (-1 == handle3D) {
            Log.e(TAG, "Uninitialized, please initialize first !");
            return;
        }
        RSFaceJni.rsUnInitLivenessDetect3D(handle3D);
        handle3D = -1;
    }

    /**
     * 注销远红线
     */
    public void unInitInfrared() {
        if (-1 == handleInfrared) {
            Log.e(TAG, "Uninitialized, please initialize first !");
            return;
        }
        // Releases all three handles created by initInfrared, though the guard covers
        // handleInfrared only.
        RSFaceJni.rsUnInitLivenessDetectInfrared(handleInfrared);
        RSFaceJni.rsUnInitFaceAlign_m(alignHandleInfrared);
        // 注销
        RSFaceJni.rsUnInitFaceDetect(detectHandle);
        handleInfrared = -1;

    }

    /**
     * 注销远红线 940
     */
    public void unInitInfrared940() {
        if (-1 == handleInfrared_940) {
            Log.e(TAG, "Uninitialized, please initialize first !");
            return;
        }
        // Releases the four handles created by initInfrared940, though the guard covers
        // handleInfrared_940 only.
        RSFaceJni.rsUnInitLivenessDetectInfrared940(handleInfrared_940);
        RSFaceJni.rsUnInitFaceAlign_m(alignHandleInfrared_940);
        // 注销
        RSFaceJni.rsUnInitFaceDetect(detectHandle_940);
        RSFaceJni.rsUnInitOcclusionDetect940(occlusionHandle_IR940);
        handleInfrared_940 = -1;

    }
}
