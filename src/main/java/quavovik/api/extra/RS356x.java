/*
 * Wraps one native NPU network and a face-alignment engine behind a generic run-and-convert cycle.
 * init() creates both native handles from the license handle and the subclass's method type. Each
 * run() passes the frame to native code, which fills a subclass-supplied float buffer, and
 * convertOutput() turns that buffer into the typed result. unInit() frees both handles and resets
 * handle to -1, and the Bitmap run checks for -1 to refuse work before init().
 */
package quavovik.api.extra;

import android.graphics.Bitmap;
import android.util.Log;

import quavovik.api.base.RSInstanceTransaction;
import quavovik.api.core.RSLicense;
import quavovik.jni.RSFaceJni;

/**
 * 基于NPU的神经网络调度模块
 *
 * @param <O> 运算结果
 */

public abstract class RS356x<O> extends RSInstanceTransaction {
    private static final String TAG = RSDeepface356x.class.getSimpleName();

    private long alignHandle;

    /**
     * Each constant's ordinal() matches the number in its comment, from 0 to 3.
     */
    enum RS356xMethod {
        COLOR_LIVENESS, // 0 color liveness
        DEEPFACE,// 1 deepface
        IR_LIVENESS,// 2 IR liveness
        DEEPFACE_OCCLUSION // 3 deepface occlusion
    }

    public RS356x(RSLicense license) {
        super();
        this.licHandler = license.handle;
    }

    @Override
    public void init() {
        handle = RSFaceJni.rsInitNPUNet(licHandler, getMethodType());
        alignHandle = RSFaceJni.rsInitFaceAlign_m(licHandler);
    }

    @Override
    public void unInit() {
        if (-1 == handle) {
            Log.e(TAG, "Uninitialized, please initialize first !");
        } else {
            RSFaceJni.rsUnInitNPUNet(handle, getMethodType());
            RSFaceJni.rsUnInitFaceAlign_m(alignHandle);
            handle = -1;
        }
    }

    /**
     * Supplies the array that the native run writes its output into; it is called once per run.
     */
    abstract float[] getResultContainer();

    abstract O convertOutput(float[] data);

    abstract int getMethodType();

    /**
     * Passes the frame with its size and rotation to the native run, then converts whatever the
     * buffer holds.
     */
    public O run(byte[] bytes, int rotation, int width, int height, float[] rect) {
        float[] result = getResultContainer();
        RSFaceJni.rsRunNPUNet(handle, alignHandle, getMethodType(), bytes, rotation, width, height, rect, result);
        return convertOutput(result);
    }

    public O run(Bitmap bitmap, int rotation, float[] rect) {
        if (-1 == handle) {
            Log.e(TAG, "Uninitialized, please initialize first !");
        } else if (null == bitmap) {
            Log.e(TAG, "Bitmap is null");
        } else if (rect == null) {
            Log.e(TAG, "rect is null");
        } else {
            float[] result = getResultContainer();

            RSFaceJni.rsRunNPUNetBitmap(handle, alignHandle, getMethodType(), bitmap, rotation, rect, result);
            return convertOutput(result);
        }
        // Reached on any failed check, so callers get null instead of a converted result.
        return null;
    }

}
