/*
 * Wraps native low-light face detection. init opens a detection handle and a face-alignment handle
 * from the license handle. runDetect gives a raw frame to the native detector with both handles
 * and an empty list for it to fill. unInit releases both handles.
 */
package quavovik.api.core;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import quavovik.api.base.RSInstanceTransaction;
import quavovik.api.enity.YMFace;
import quavovik.api.utils.LogToFileUtils;
import quavovik.jni.RSFaceJni;

public class RSDetectDark extends RSInstanceTransaction {

    private static final String TAG = RSDetectDark.class.getSimpleName();
    /**
     * Second native handle, created and released together with handle; every detection call passes
     * it along.
     */
    private long alignHandle;

    public RSDetectDark(RSLicense licenseHandler) {
        this.licHandler = licenseHandler.handle;
    }

    @Override
    public void init() {
        handle = RSFaceJni.rsInitFaceDetectDark(licHandler);
        alignHandle = RSFaceJni.rsInitFaceAlign_m(licHandler);
    }

    public List<YMFace> runDetect(byte[] src, int width, int height, int orientation) {
        // A handle of -1 means init never ran or unInit already ran, so the native call is skipped
        // and null is returned.
        if (-1L == handle) {
            LogToFileUtils.write("-1 == handle");
            Log.e(TAG, "Uninitialized, please initialize first !");
            return null;
        }

        if (src == null) {
            LogToFileUtils.write("byte[] data is null");
            Log.e(TAG, "byte[] is null");
            return null;
        }

        ArrayList<YMFace> faceList = new ArrayList<>();
        // The native code fills faceList in place. A result of 0 means success; any other value
        // returns null, not a partly filled list.
        long result = RSFaceJni.rsRunFaceDetectDark(handle, alignHandle, src, width, height, orientation, faceList);
        if (0L == result) {
            LogToFileUtils.write("runDetect is success");
            return faceList;
        }

        LogToFileUtils.write("RSFaceJni.rsRunFaceDetectDark() != 0");
        return null;
    }

    @Override
    public void unInit() {
        if (-1L == handle) {
            return;
        }
        RSFaceJni.rsUnInitFaceDetectDark(handle);
        RSFaceJni.rsUnInitFaceAlign_m(alignHandle);
        // Resetting to -1 turns a second unInit into a no-op and makes runDetect refuse further
        // calls until init runs again.
        handle = -1L;
    }

}
