/*
 * Finds faces in a raw frame or a Bitmap and returns them as a list of YMFace objects filled by
 * native code. init() creates a detector, passing 0f as its second argument, and an alignment
 * engine; both handles go to every detection call. A null return means the instance is not
 * initialized, the input is null, or native code returned non-zero. An empty list means the native
 * call succeeded but added no faces.
 */
package quavovik.api.extra;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import quavovik.api.base.RSInstanceTransaction;
import quavovik.api.core.RSLicense;
import quavovik.api.enity.YMFace;
import quavovik.jni.RSFaceJni;

/**
 * 人脸检测模块
 */

public class RSDetect356x extends RSInstanceTransaction {
    private static final String TAG = RSDetect356x.class.getSimpleName();

    private long alignHandle;

    public RSDetect356x(RSLicense license){
        super();
        this.licHandler = license.handle;
    }

    @Override
    public void init() {
        handle = RSFaceJni.rsInitFaceDetect356x(licHandler, 0f);
        alignHandle = RSFaceJni.rsInitFaceAlign_m(licHandler);
    }

    @Override
    public void unInit() {
        // Repeated unInit() calls do nothing once handle is -1.
        if (-1 == handle) {
            return;
        } else {
            RSFaceJni.rsUnInitFaceDetect356x(handle);
            RSFaceJni.rsUnInitFaceAlign_m(alignHandle);
            handle = -1;
        }
    }

    public List<YMFace> runDetect(byte[] bytes, int rotation, int width, int height) {
        if (-1 == handle) {
            Log.e(TAG, "Uninitialized, please initialize first !");
        } else if (null == bytes) {
            Log.e(TAG, "byte[] is null");
        } else {
            // The native call appends detected faces into this list, which is returned even when
            // empty.
            ArrayList<YMFace> faces = new ArrayList<>();
            long ret = RSFaceJni.rsRunFaceDetect356x(handle, alignHandle, bytes, rotation, width, height, faces);
            if (ret != 0) {
                return null;
            }
            return faces;
        }
        return null;
    }

    public List<YMFace> runDetect(Bitmap bitmap, int rotation) {
        if (-1 == handle) {
            Log.e(TAG, "Uninitialized, please initialize first !");
        } else if (null == bitmap) {
            Log.e(TAG, "Bitmap is null");
        } else {
            ArrayList<YMFace> faces = new ArrayList<>();
            long ret = RSFaceJni.rsRunFaceDetectBitmap356x(handle, alignHandle, bitmap, rotation, faces);
            if (ret != 0) {
                return null;
            }
            return faces;
        }
        return null;
    }
}
