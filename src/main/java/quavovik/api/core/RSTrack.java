package quavovik.api.core;

import android.util.Log;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import quavovik.api.base.RSInstanceTransaction;
import quavovik.api.enity.YMFace;
import quavovik.api.utils.LogToFileUtils;
import quavovik.jni.RSFaceJni;

/**
 * 人脸跟踪类<br>
 * <b>使用流程 {@link RSTrack#init()} -> {@link RSTrack#runTrack(byte[], int, int, int)} ->
 * {@link RSTrack#unInit()}</b>
 */
public class RSTrack extends RSInstanceTransaction {
    private static final String TAG = RSTrack.class.getSimpleName();
    /**
     * ByteBuffer的通道：彩色通道
     */
    public static final int OB_BYTEFUFFER_COLOR = 0;
    /**
     * ByteBuffer的通道：红外通道
     */
    public static final int OB_BYTEFUFFER_IR = 1;
    /**
     * 图像数据输入范围，默认120cm以内<br>
     * 远距离就把dis调大
     */
    private float dis = 120.0F;

    public RSTrack(RSLicense licence) {
        licHandler = licence.handle;
    }

    /**
     * 获取人脸跟踪的检测周期
     *
     * @param pCycle 检测周期数组
     * @return 原生接口返回值，未初始化时返回-1
     * @see RSTrack#setDetectCycle(int, int)
     */
    public int getDetectCycle(int[] pCycle) {
        // pCycle is passed straight to native code, which fills it. Its size is not checked here.
        if (-1L == handle) {
            Log.e(TAG, "Uninitialized, please initialize first !");
            return -1;
        }
        return (int) RSFaceJni.rsGetDetectCycle(handle, pCycle);
    }

    /**
     * 接口调用前，需要先完成License的初始化<br>
     * 初始化人脸跟踪接口<b>在使用时，一定先调用初始化方法</b>
     */
    @Override
    public void init() {
        // dis is read only here and in initNpu(), so setDistanceType() must be called before init
        // to take effect.
        handle = RSFaceJni.rsInitFaceTrack(licHandler, dis);
    }

    /**
     * 使用NPU进行人脸跟踪初始化<br>
     * 接口调用前，需要先完成License的初始化<br>
     * 初始化人脸跟踪接口<b>在使用时，一定先调用初始化方法</b>
     *
     * @see RSTrack#unInitNpu()
     */
    public void initNpu(int width, int height) {
        // The NPU path takes dis as an int, so 150.7 cm becomes 150.
        handle = RSFaceJni.rsInitFaceTrackNpu(licHandler, (int) dis, width, height);
    }

    /**
     * 接口调用前，需要先完成handle的初始化，即调用{@link RSTrack#init()}<br>
     * 人脸跟踪接口，人脸跟踪是基于视频序列做的
     *
     * @param image  图像数据
     * @param width  图像宽
     * @param height 图像高
     * @param format 图像数据格式
     * @return 人脸信息
     */
    public List<YMFace> runTrack(byte[] image, int width, int height, int format) {
        if (-1L == handle) {
            LogToFileUtils.write("-1 == handle");
            Log.e(TAG, "Uninitialized, please initialize first !");
            return null;
        }
        if (null == image) {
            LogToFileUtils.write("byte[] data is null");
            Log.e(TAG, "byte[] is null");
            return null;
        }

        // A fresh list is made per call, and the native tracker fills it with the faces of this
        // frame.
        ArrayList<YMFace> outYMFaces = new ArrayList<YMFace>();
        long ret = RSFaceJni.rsRunFaceTrack(handle, image, width, height, format, outYMFaces);
        // Any non-zero status yields null, while an empty list means success with no face. Callers
        // must tell the two apart.
        if (ret != 0L) {
            return null;
        }

        return outYMFaces;
    }

    /**
     * 接口调用前，需要先完成handle的初始化，即调用{@link RSTrack#initNpu(int, int)}<br>
     * 使用NPU进行人脸跟踪
     *
     * @param image  图像数据
     * @param width  图像宽
     * @param height 图像高
     * @param format 图像数据格式
     * @return 人脸信息
     */
    public List<YMFace> runTrackNpu(byte[] image, int width, int height, int format) {
        if (-1L == handle) {
            Log.e(TAG, "Uninitialized, please initialize first !");
            return null;
        }
        if (null == image) {
            Log.e(TAG, "byte[] is null");
            return null;
        }
        ArrayList<YMFace> outYMFaces = new ArrayList<YMFace>();
        long ret = RSFaceJni.rsRunFaceTrackNpu(handle, image, width, height, format, outYMFaces);
        if (ret != 0L) {
            return null;
        }
        return outYMFaces;
    }

    /**
     * 接口调用前，需要先完成handle的初始化，即调用{@link RSTrack#init()}<br/>
     * 人脸跟踪接口，人脸跟踪是基于视频序列做的
     *
     * @param irBuf     图像数据
     * @param width     图像宽
     * @param height    图像高
     * @param type      ByteBuffer的通道，{@link RSTrack#OB_BYTEFUFFER_COLOR}、
     *                  {@link RSTrack#OB_BYTEFUFFER_IR}
     * @param rowStride 图像数据步长
     * @return 人脸信息
     */
    public List<YMFace> runTrackByteBuffer(ByteBuffer irBuf, int width, int height, int type, int rowStride) {
        if (-1L == handle) {
            LogToFileUtils.write("-1 == handle");
            Log.e(TAG, "Uninitialized, please initialize first !");
            return null;
        }
        if (null == irBuf) {
            LogToFileUtils.write("ByteBuffer irBuf is null");
            Log.e(TAG, "ByteBuffer is null");
            return null;
        }

        // type selects the channel with OB_BYTEFUFFER_COLOR or OB_BYTEFUFFER_IR. rowStride is
        // passed along with width because the buffer's row step can differ from it.
        ArrayList<YMFace> outYMFaces = new ArrayList<YMFace>();
        long ret = RSFaceJni.rsRunFaceTrackByteBuffer(handle, irBuf, width, height, type, rowStride, outYMFaces);
        if (ret != 0L) {
            return null;
        }

        return outYMFaces;
    }

    /**
     * 接口调用前，需要先完成handle的初始化，即调用{@link RSTrack#init()}<br>
     * 设置人脸跟踪的检测周期
     *
     * @param detectCycle 检测周期，取值1~20
     * @param trackCycle  跟踪周期，取值1~20
     * @return 原生接口返回值，否则返回：-2：参数不正确<br>
     * -1：未初始化<br>
     * @see RSTrack#getDetectCycle(int[])
     */
    public int setDetectCycle(int detectCycle, int trackCycle) {
        if (-1L == handle) {
            Log.e(TAG, "Uninitialized, please initialize first !");
            return -1;
        }
        // Both cycles must be 1 to 20. Out-of-range values return -2 before any native call.
        if (detectCycle < 1 || detectCycle > 20 || trackCycle < 1 || trackCycle > 20) {
            return -2;
        }
        return (int) RSFaceJni.rsSetDetectCycle(handle, detectCycle, trackCycle);
    }

    /**
     * 图像数据输入范围，默认120cm以内<br>
     * 远距离就把dis调大
     *
     * @param dis 单位：cm
     */
    public void setDistanceType(float dis) {
        // The value is only stored. A running tracker keeps the distance it was initialized with
        // until init is called again.
        this.dis = dis;
    }

    /**
     * 反初始化Track接口<b>用完后，一定要反初始化，否则会有内存泄露</b>
     */
    @Override
    public void unInit() {
        // Release with the call that matches the init path: unInit() after init(), unInitNpu()
        // after initNpu().
        if (-1L == handle) {
            return;
        }
        RSFaceJni.rsUnInitFaceTrack(handle);
        handle = -1L;
    }

    /**
     * 反初始化NPU Track接口<b>用完后，一定要反初始化，否则会有内存泄露</b>
     */
    public void unInitNpu() {
        if (-1L == handle) {
            return;
        }
        RSFaceJni.rsUnInitFaceTrackNpu(handle);
        handle = -1L;
    }
}
