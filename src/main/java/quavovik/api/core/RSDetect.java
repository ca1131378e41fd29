/*
 * Wraps a native face detector and a face aligner, both built from a license handle in init.
 * runDetect takes an image, either a Bitmap or raw bytes with a size, and lets native code fill a
 * new YMFace list using both instances. It returns the list on native code 0 and null otherwise,
 * writing each outcome to the file log. The dis value is read by init to configure the detector;
 * -1 in handle means not initialized.
 */
package quavovik.api.core;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import quavovik.api.base.RSInstanceTransaction;
import quavovik.api.enity.YMFace;
import quavovik.api.utils.LogToFileUtils;
import quavovik.jni.RSFaceJni;

/**
 * Description：人脸检测
 */
public class RSDetect extends RSInstanceTransaction {
    private static final String TAG = RSDetect.class.getSimpleName();

    public RSDetect(RSLicense lic) {
        // The license handle is copied at construction, so the license must already be
        // initialized.
        licHandler = lic.handle;
    }

    /**
     * Defaults to 120 and is read only by init.
     */
    private float dis = 120;

    private long alignHandle;

    @Override
    public void init() {
        handle = RSFaceJni.rsInitFaceDetect(licHandler, dis);
        alignHandle = RSFaceJni.rsInitFaceAlign_m(licHandler);
    }


    public List<YMFace> runDetect(Bitmap bmp, int rotation) {
        if (-1 == handle) {
            LogToFileUtils.write("-1 == handle");
            Log.e(TAG, "Uninitialized, please initialize first !");
            return null;
        }
        if (null == bmp) {
            LogToFileUtils.write("Bitmap is null");
            Log.e(TAG, "Bitmap is null");
            return null;
        }
        List<YMFace> faces = new ArrayList<>();
        // Both the detector and the aligner handles go to the native call, but only handle is
        // checked by the guard above.
        long code = RSFaceJni.rsRunFaceDetectBitmap(handle, alignHandle, bmp, rotation, faces);
        if (code == 0) {
            LogToFileUtils.write("runDetect success");
            return faces;
        } else {
            LogToFileUtils.write("runDetect失败：RSFaceJni.rsRunFaceDetect（...）！= 0");
            return null;
        }
    }


    public List<YMFace> runDetect(byte[] imgData, int width, int height, int rotaste) {
        if (-1 == handle) {
            LogToFileUtils.write("-1 == handle");
            Log.e(TAG, "Uninitialized, please initialize first !");
            return null;
        }
        if (null == imgData) {
            LogToFileUtils.write("byte[] data is null");
            Log.e(TAG, "byte[] is null");
            return null;
        }
        List<YMFace> ymFaces = new ArrayList<>();
        long code = RSFaceJni.rsRunFaceDetect(handle, alignHandle, imgData, width, height, rotaste, ymFaces);

        // Code 0 returns the list, which can be empty; any other code returns null, so callers
        // must tell failure from no faces.
        if (code == 0) {
            LogToFileUtils.write("runDetect success");
            return ymFaces;
        } else {
            LogToFileUtils.write("runDetect失败：RSFaceJni.rsRunFaceDetect（...）！= 0");
            return null;
        }
    }

    /**
     * 下次调用init()时生效
     */
    public void setDistanceType(float dis) {
        // To apply a new value to a running detector, call unInit and then init, which builds a
        // new native detector with it.
        this.dis = dis;
    }

    @Override
    public void unInit() {
        if (-1 == handle) {
            return;
        }
        RSFaceJni.rsUnInitFaceDetect(handle);
        RSFaceJni.rsUnInitFaceAlign_m(alignHandle);
        // Only handle is reset to -1, which makes runDetect return null until init runs again.
        handle = -1;
    }
}
