/*
 * Wraps a native body detector created from a license handle, with a face-alignment instance
 * created and released alongside it. Both runBodyDetect overloads take an image, either a Bitmap
 * or raw bytes with a size. Native code fills a fresh YMBody list, which is returned only when the
 * native code reports 0. Call init before detection and unInit afterwards; -1 in handle means not
 * initialized.
 */
package quavovik.api.core;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import quavovik.api.base.RSInstanceTransaction;
import quavovik.api.enity.YMBody;
import quavovik.api.utils.LogToFileUtils;
import quavovik.jni.RSFaceJni;

/**
 * 身体检测
 */

public class RSBodyDetect extends RSInstanceTransaction {

    private static final String TAG = "" + RSBodyDetect.class.getSimpleName();

    public RSBodyDetect(RSLicense lic) {
        // The license handle is copied at construction, so the license must already be
        // initialized.
        licHandler = lic.handle;
    }

    private long alignHandle;

    @Override
    public void init() {
        handle = RSFaceJni.rsInitBodyDetect(licHandler);
        alignHandle = RSFaceJni.rsInitFaceAlign_m(licHandler);
    }

    /**
     * 身体检测
     */
    public List<YMBody> runBodyDetect(Bitmap bmp, int rotation) {
        if (-1 == handle) {
            Log.e(TAG, "Uninitialized, please initialize first !");
            return null;
        }
        if (null == bmp) {
            Log.e(TAG, "Bitmap is null");
            return null;
        }
        List<YMBody> faces = new ArrayList<>();
        long code = RSFaceJni.rsRunBodyDetectBitmap(handle, bmp, rotation, faces);
        // Code 0 returns the list, which can be empty; any other code returns null, so callers
        // must tell failure (null) from nothing found (empty).
        if (code == 0) {
            return faces;
        } else {
            return null;
        }
    }

    public List<YMBody> runBodyDetect(byte[] imgData, int width, int height, int rotaste) {
        if (-1 == handle) {
            LogToFileUtils.write("-1 == handle");
            Log.e(TAG, "Uninitialized, please initialize first !");
            return null;
        }
        if (null == imgData) {
            LogToFileUtils.write("byte[] is null");
            Log.e(TAG, "byte[] is null");
            return null;
        }
        List<YMBody> ymBodies = new ArrayList<>();
        long code = RSFaceJni.rsRunBodyDetect(handle, imgData, width, height, rotaste, ymBodies);

        // The byte-array form follows the same rule: code 0 returns the filled list and any other
        // code returns null.
        if (code == 0) {
            return ymBodies;
        } else {
            return null;
        }
    }


    @Override
    public void unInit() {
        if (-1 == handle) {
            return;
        }
        // Both native instances are released before handle is marked -1; the guard above makes a
        // second unInit do nothing.
        RSFaceJni.rsUnInitBodyDetect(handle);
        RSFaceJni.rsUnInitFaceAlign_m(alignHandle);
        handle = -1;
    }
}
