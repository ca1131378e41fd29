/*
 * Stand-in for the native face SDK (quavovik.jni.RSFaceJni, a JNI library not available here).
 * Licence: rsInitLicenseManager always refuses (-1): there is no licence on this machine; every
 * rsInit* given the refused handle (-1) refuses too, and gives a new handle for any other one.
 * Behind the licence the face work is a plain scene: what the camera sees is set with
 * setScene(faces) (each face with rect {x, y, w, h} in the rotated frame, landmarks, head pose
 * {roll, pitch, yaw}, age, gender and occlusion); tracking and detection report those faces,
 * attributes and occlusion are read from the seen face whose rect holds the given rect's centre.
 * Attribute array: [0] age, [1] gender (0 female, 1 male). Recognition, features, liveness,
 * quality, helmet, body and the utilities are not rebuilt: they answer -1 / null.
 */
package quavovik.jni;

import android.content.Context;
import android.graphics.Bitmap;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import quavovik.api.enity.YMBody;
import quavovik.api.enity.YMFace;
import quavovik.api.enity.YMPerson;

public class RSFaceJni {

    private static final AtomicLong nextHandle = new AtomicLong(1);
    private static volatile List<YMFace> scene = Collections.emptyList();

    /** What the camera sees from now on; an empty list: no face. */
    public static void setScene(List<YMFace> faces) {
        scene = new ArrayList<>(faces);
    }

    private static long init(long lic) {
        return lic == -1 ? -1 : nextHandle.getAndIncrement();
    }

    private static long seenFaces(long handle, List<YMFace> out) {
        if (handle == -1) {
            return -1;
        }
        for (YMFace seen : scene) {
            YMFace face = new YMFace();
            face.setTrackId(seen.getTrackId());
            face.setRect(seen.getRect().clone());
            face.setLandmarks(seen.getLandmarks() == null ? new float[0] : seen.getLandmarks().clone());
            face.setHeadPose(seen.getHeadpose() == null ? new float[3] : seen.getHeadpose().clone());
            out.add(face);
        }
        return 0;
    }

    private static YMFace seenAt(float[] rect) {
        float x = rect[0] + rect[2] / 2, y = rect[1] + rect[3] / 2;
        for (YMFace seen : scene) {
            float[] r = seen.getRect();
            if (x >= r[0] && x <= r[0] + r[2] && y >= r[1] && y <= r[1] + r[3]) {
                return seen;
            }
        }
        return null;
    }

    // licence and info
    public static long rsInitLicenseManager(Context context, String appId, String secret) { return -1; }
    public static void rsUnInitLicenseManager(long handle) { }
    public static String nativeGetDeviceLicense(Context context, String license) { return null; }
    public static long nativeValidateLicenseAuth(String appId, String appSecret) { return -1; }
    public static String getSDKVersion() { return "stand-in"; }

    // align
    public static long rsInitFaceAlign_m(long lic) { return init(lic); }
    public static void rsUnInitFaceAlign_m(long handle) { }
    public static long rsRunFaceAlign_m(long handle, byte[] data, int width, int height, int rotation, float[] rect, YMFace out) {
        YMFace seen = handle == -1 ? null : seenAt(rect);
        if (seen == null) return -1;
        out.setLandmarks(seen.getLandmarks());
        out.setHeadPose(seen.getHeadpose());
        return 0;
    }

    // detect
    public static long rsInitFaceDetect(long lic, float dis) { return init(lic); }
    public static long rsRunFaceDetect(long handle, long align, byte[] data, int width, int height, int rotation, List<YMFace> out) { return seenFaces(handle, out); }
    public static long rsRunFaceDetectBitmap(long handle, long align, Bitmap bitmap, int rotation, List<YMFace> out) { return seenFaces(handle, out); }
    public static void rsUnInitFaceDetect(long handle) { }
    public static long rsInitFaceDetectDark(long lic) { return init(lic); }
    public static long rsRunFaceDetectDark(long handle, long align, byte[] data, int width, int height, int rotation, List<YMFace> out) { return seenFaces(handle, out); }
    public static void rsUnInitFaceDetectDark(long handle) { }
    public static long rsInitFaceDetect356x(long lic, float dis) { return init(lic); }
    public static long rsRunFaceDetect356x(long handle, long align, byte[] data, int rotation, int width, int height, List<YMFace> out) { return seenFaces(handle, out); }
    public static long rsRunFaceDetectBitmap356x(long handle, long align, Bitmap bitmap, int rotation, List<YMFace> out) { return seenFaces(handle, out); }
    public static void rsUnInitFaceDetect356x(long handle) { }

    // body
    public static long rsInitBodyDetect(long lic) { return init(lic); }
    public static long rsRunBodyDetectBitmap(long handle, Bitmap bitmap, int rotation, List<YMBody> out) { return -1; }
    public static long rsRunBodyDetect(long handle, byte[] data, int width, int height, int rotation, List<YMBody> out) { return -1; }
    public static void rsUnInitBodyDetect(long handle) { }

    // track
    public static long rsInitFaceTrack(long lic, float dis) { return init(lic); }
    public static long rsInitFaceTrackNpu(long lic, int dis, int width, int height) { return init(lic); }
    public static long rsRunFaceTrack(long handle, byte[] data, int width, int height, int format, List<YMFace> out) { return seenFaces(handle, out); }
    public static long rsRunFaceTrackNpu(long handle, byte[] data, int width, int height, int format, List<YMFace> out) { return seenFaces(handle, out); }
    public static long rsRunFaceTrackByteBuffer(long handle, ByteBuffer data, int width, int height, int type, int rowStride, List<YMFace> out) { return seenFaces(handle, out); }
    public static long rsGetDetectCycle(long handle, int[] cycle) { return -1; }
    public static long rsSetDetectCycle(long handle, int detectCycle, int trackCycle) { return handle == -1 ? -1 : 0; }
    public static void rsUnInitFaceTrack(long handle) { }
    public static void rsUnInitFaceTrackNpu(long handle) { }

    // attributes
    public static long rsInitFaceAttr(long lic) { return init(lic); }
    public static long rsRunFaceAttr(long handle, byte[] yuv, int width, int height, int orientation, float[] rect, float[] landmarks, float[] out) {
        YMFace seen = handle == -1 ? null : seenAt(rect);
        if (seen == null) return -1;
        out[0] = seen.getAge();
        out[1] = seen.getGender();
        return 0;
    }
    public static long rsRunFaceAttrBitmap(long handle, Bitmap bitmap, int orientation, float[] rect, float[] landmarks, float[] out) {
        return rsRunFaceAttr(handle, null, 0, 0, orientation, rect, landmarks, out);
    }
    public static void rsUnInitFaceAttr(long handle) { }

    // quality
    public static long rsInitFaceQuality(long lic) { return init(lic); }
    public static long rsGetFaceQualityScore(long handle, byte[] data, int width, int height, int orientation, float[] landmarks) { return -1; }
    public static long rsGetFaceQualityScoreByteBuffer(long handle, ByteBuffer data, int width, int height, int stride, int orientation, float[] landmarks) { return -1; }
    public static long rsGetFaceQualityScoreBitmap(long handle, Bitmap bitmap, int orientation, float[] landmarks) { return -1; }
    public static void rsUnInitFaceQuality(long handle) { }

    // occlusion: 1 occluded, 0 not
    public static long rsInitOcclusionDetect(long lic) { return init(lic); }
    public static long rsRunOcclusionDetect(long handle, long align, byte[] data, int format, int width, int height, float[] rect) {
        YMFace seen = handle == -1 ? null : seenAt(rect);
        return seen == null ? -1 : (seen.getOcclusion() == 1 ? 1 : 0);
    }
    public static long rsRunOcclusionDetectBitmap(long handle, long align, Bitmap bitmap, int maskThreshold, float[] rect) {
        return rsRunOcclusionDetect(handle, align, null, 0, 0, 0, rect);
    }
    public static void rsUnInitOcclusionDetect(long handle) { }
    public static long rsInitOcclusionDetect940(long lic) { return init(lic); }
    public static void rsUnInitOcclusionDetect940(long handle) { }

    // helmet
    public static long rsInitHelmetDetect(long lic) { return init(lic); }
    public static long rsRunHelmetDetect(long handle, byte[] data, int width, int height, int orientation, float[] rect) { return -1; }
    public static long rsRunHelmetDetectBitmap(long handle, long align, Bitmap bitmap, int orientation, float[] rect) { return -1; }
    public static void rsUnInitHelmetDetect(long handle) { }

    // deep features
    public static long rsInitDeepFace(long lic) { return init(lic); }
    public static void rsUnInitDeepFace(long handle) { }
    public static long rsInitDeepFaceOcclusion(long lic) { return init(lic); }
    public static void rsUnInitDeepFaceOcclusion(long handle) { }
    public static long rsGetDeepFaceFeature(long handle, long align, byte[] data, int a, int b, int c, float[] rect, float[] out) { return -1; }
    public static long rsGetDeepFaceFeatureIdCard(long handle, long align, byte[] data, int a, int b, int c, float[] rect, float[] out) { return -1; }
    public static long rsGetDeepFaceFeatureOcclusion(long handle, long align, byte[] data, int a, int b, int c, float[] rect, float[] out) { return -1; }
    public static long rsGetDeepFaceFeatureIdCardOcclusion(long handle, long align, byte[] data, int a, int b, int c, float[] rect, float[] out) { return -1; }
    public static long rsGetDeepFaceFeatureBitmap(long handle, long align, Bitmap bitmap, int rotation, float[] rect, float[] out) { return -1; }
    public static long rsGetDeepFaceFeatureIdCardBitmap(long handle, long align, Bitmap bitmap, int rotation, float[] rect, float[] out) { return -1; }
    public static long rsGetDeepFaceFeatureBitmapOcclusion(long handle, long align, Bitmap bitmap, int rotation, float[] rect, float[] out) { return -1; }
    public static long rsGetDeepFaceFeatureIdCardOcclusionBitmap(long handle, long align, Bitmap bitmap, int rotation, float[] rect, float[] out) { return -1; }
    public static long rsGetDeepFaceFeatureByteBuffer(long handle, long align, ByteBuffer data, int width, int height, int rowStride, int rotation, float[] rect, float[] out) { return -1; }
    public static long rsGetDeepFaceFeatureWithLiveness(long handle, long liveness, long align, byte[] data, int width, int height, int rotation, float[] rect, float[] feature, float[] ccwt, boolean flash, boolean ir) { return -1; }

    // liveness
    public static long rsInitLivenessDetect(long lic) { return init(lic); }
    public static void rsUnInitLivenessDetect(long handle) { }
    public static long rsRunLivenessDetect(long handle, long align, byte[] data, int a, int b, int c, float[] rect) { return -1; }
    public static long rsRunLivenessDetectBitmap(long handle, long align, Bitmap bitmap, int rotation, float[] rect) { return -1; }
    public static long rsInitLivenessDetect3D(long lic) { return init(lic); }
    public static void rsUnInitLivenessDetect3D(long handle) { }
    public static long rsRunLivenessDetect3DBytes(long handle, byte[] depth, int width, int height, float[] rect) { return -1; }
    public static long rsRunLivenessDetect3D(long handle, ByteBuffer color, int width, int height, float[] rect) { return -1; }
    public static long rsInitLivenessDetectInfrared(long lic) { return init(lic); }
    public static void rsUnInitLivenessDetectInfrared(long handle) { }
    public static long rsRunLivenessDetectInfrared(long handle, long align, long detect, byte[] data, int a, int b, int c, float[] rect) { return -1; }
    public static long rsRunLivenessDetectInfrared(long handle, long align, long detect, byte[] data, int a, int b, int c, float[] rect, float scoreIr, float scoreRgb) { return -1; }
    public static long rsRunLivenessDetectInfraredBitmap(long handle, long align, Bitmap bitmap, int rotation, float[] rect) { return -1; }
    public static long rsInitLivenessDetectInfrared940(long lic) { return init(lic); }
    public static void rsUnInitLivenessDetectInfrared940(long handle) { }
    public static long rsRunLivenessDetectInfrared940(long handle, long align, long detect, long occlusion, byte[] data, int width, int height, int orientation, float[] rect) { return -1; }
    public static long rsRunLivenessDetectInfraredBitmap940(long handle, long align, long occlusion, Bitmap bitmap, int orientation, float[] rect) { return -1; }
    public static long rsRunLivenessDetectInfraredByteBuffer940(long handle, long align, ByteBuffer data, int width, int height, int oriWidth, int orientation, float[] rect) { return -1; }
    public static long rsSet3DLivenessConfidence(float threshold) { return -1; }
    public static long rsSetIRLivenessConfidence(float threshold) { return -1; }
    public static long rsSetRGBLivenessConfidence(float threshold) { return -1; }

    // recognition
    public static long rsInitFaceRecognition(long lic, String dbPath) { return init(lic); }
    public static void rsUnInitFaceRecognition(long handle) { }
    public static long rsFindSimilarPerson(long handle, float[] features, int top, List<YMPerson> out) { return -1; }
    public static int rsRecognitionGetAlbumSize(long handle) { return -1; }
    public static long rsGetEnrolledPersonIds(long handle, List<Integer> ids) { return -1; }
    public static int rsGetFaceCountByPersonId(long handle, int id) { return -1; }
    public static long rsGetFaceFeaturesByPersonId(long handle, int id, List<float[]> features) { return -1; }
    public static String rsRecognitionPersonGetUuid(long handle, int id) { return null; }
    public static int rsRecognitionPersonAddFace(long handle, int id, float[] features, int confidence) { return -1; }
    public static int rsRecognitionPersonCreate(long handle, float[] features, int confidence) { return -1; }
    public static int rsRecognitionPersonCreateWithName(long handle, float[] features, int confidence, String uuid) { return -1; }
    public static int rsRecognitionPersonDelete(long handle, int id) { return -1; }
    public static long rsRecognitionResetAlbum(long handle) { return -1; }
    public static long rsRecognitionSetConfidence(long handle, float confidence) { return -1; }
    public static long rsRecognitionPersonSetUuid(long handle, int id, String uuid) { return -1; }

    // NPU
    public static long rsInitNPUNet(long lic, int method) { return init(lic); }
    public static void rsUnInitNPUNet(long handle, int method) { }
    public static long rsRunNPUNet(long handle, long align, int method, byte[] data, int rotation, int width, int height, float[] rect, float[] out) { return -1; }
    public static long rsRunNPUNetBitmap(long handle, long align, int method, Bitmap bitmap, int rotation, float[] rect, float[] out) { return -1; }

    // utilities: they need the licence, which the stand-in never grants
    public static float rsCompareFaceFeature(float[] feature1, float[] feature2) { return -1; }
    public static float rsCompareFaceFeatureForTest(float[] feature1, float[] feature2) { return -1; }
    public static float rsCompareFaceFeatureIdcard(float[] feature1, float[] feature2) { return -1; }
    public static float rsCompareFaceFeatureIdcardOcclusion(float[] feature1, float[] feature2) { return -1; }
    public static float rsCompareFaceOcclusionFeature(float[] feature1, float[] feature2) { return -1; }
    public static long rsUtilNativeHalf2Float(char[] in, float[] out, int length) { return -1; }
    public static long rsUtilNativeFloat2Half(float[] in, char[] out, int length) { return -1; }
    public static int rsUtilConvertRightAngle(byte[] src, int width, int height, int format, byte[] dst) { return -1; }
    public static Bitmap rsUtilNativeCropBitmap(byte[] image, int width, int height, int format, float[] rect, int mode) { return null; }
    public static long rsUtilNativeCropFace(byte[] image, int width, int height, int format, float[] rect, int mode, String path) { return -1; }
    public static long rsUtilDecompress(float[] in, float[] out) { return -1; }
    public static long rsUtilNativeSaveIRByteBuffer(ByteBuffer image, int width, int height, int format, int mode, String path) { return -1; }
    public static long rsUtilNativeSaveImg(byte[] image, int width, int height, int format, int mode, String path) { return -1; }
}
