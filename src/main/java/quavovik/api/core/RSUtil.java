/*
 * Static helpers that check arguments in Java and then forward them to native code. They cover
 * feature comparison, half/float feature conversion, 90-degree rotation, face cropping and frame
 * saving, and splitting a compressed feature into two model features for enrolling through
 * RSFaceRecognition. No state is kept between calls. The crop and save families call one native
 * function each and differ only by a trailing mode integer: 0 for the plain variant, 1 for gray, 2
 * for YV12. Arguments rejected by the checks are logged and give -1, null or an early return.
 */
package quavovik.api.core;

import android.graphics.Bitmap;
import android.util.Log;

import java.nio.ByteBuffer;

import quavovik.jni.RSFaceJni;

/**
 * 工具类对外接口<br>
 * 工具类集合了对单张图像进行处理、进行2D特征比对
 */
public class RSUtil {
    private static final String TAG = RSUtil.class.getSimpleName();

    /**
     * 接口调用前，需要先完成License的初始化<br>
     * 对比两个人脸特征的相似程度
     *
     * @param faceFeature1 比对人脸特征1
     * @param faceFeature2 比对人脸特征2
     * @return 相似度
     */
    public static float compareFaceFeature(float[] faceFeature1, float[] faceFeature2) {
        // The five compare methods share these checks; equal length is the only shape rule
        // enforced here, so two arrays of any matching length reach native code.
        if (faceFeature1 == null) {
            Log.e(TAG, "feature1 is null");
            return -1;
        }

        if (faceFeature2 == null) {
            Log.e(TAG, "feature2 is null");
            return -1;
        }

        if (faceFeature1.length != faceFeature2.length) {
            Log.e(TAG, "feature not pair");
            return -1;
        }

        // The native similarity is returned unchanged.
        return RSFaceJni.rsCompareFaceFeature(faceFeature1, faceFeature2);
    }

    /**
     * 接口调用前，需要先完成License的初始化<br>
     * 对比两个人脸特征的相似程度，Debug接口
     *
     * @param faceFeature1 比对人脸特征1
     * @param faceFeature2 比对人脸特征2
     * @return 相似度
     */
    public static float compareFaceFeatureForTest(float[] faceFeature1, float[] faceFeature2) {
        if (faceFeature1 == null) {
            Log.e(TAG, "feature1 is null");
            return -1;
        }

        if (faceFeature2 == null) {
            Log.e(TAG, "feature2 is null");
            return -1;
        }

        if (faceFeature1.length != faceFeature2.length) {
            Log.e(TAG, "feature not pair");
            return -1;
        }

        // Same checks as compareFaceFeature, but routed to a separate native entry.
        return RSFaceJni.rsCompareFaceFeatureForTest(faceFeature1, faceFeature2);
    }

    /**
     * 接口调用前，需要先完成License的初始化<br>
     * 对比两个人脸特征的相似程度, 人证对比接口
     *
     * @param idcard_feature 身份证人脸特征
     * @param hrab_feature   待比对的人脸特征
     * @return 相似度
     */
    public static float compareFaceFeatureIdcard(float[] idcard_feature, float[] hrab_feature) {
        if (idcard_feature == null) {
            Log.e(TAG, "feature1 is null");
            return -1;
        }

        if (hrab_feature == null) {
            Log.e(TAG, "feature2 is null");
            return -1;
        }

        if (idcard_feature.length != hrab_feature.length) {
            Log.e(TAG, "feature not pair");
            return -1;
        }

        // Argument order is kept: the ID card feature goes first, the other face second.
        return RSFaceJni.rsCompareFaceFeatureIdcard(idcard_feature, hrab_feature);
    }

    /**
     * 接口调用前，需要先完成License的初始化<br>
     * 遮挡人脸跟身份证进行人证核验
     *
     * @param idcard_feature 身份证人脸特征
     * @param hrab_feature   遮挡人脸特征
     * @return 相似度
     */
    public static float compareFaceFeatureOcclusionIdcard(float[] idcard_feature, float[] hrab_feature) {
        if (idcard_feature == null) {
            Log.e(TAG, "feature1 is null");
            return -1;
        }

        if (hrab_feature == null) {
            Log.e(TAG, "feature2 is null");
            return -1;
        }

        if (idcard_feature.length != hrab_feature.length) {
            Log.e(TAG, "feature not pair");
            return -1;
        }

        // Same as compareFaceFeatureIdcard, except the second feature is expected from an occluded
        // face and a separate native entry is used.
        return RSFaceJni.rsCompareFaceFeatureIdcardOcclusion(idcard_feature, hrab_feature);
    }

    /**
     * 接口调用前，需要先完成License的初始化<br>
     * 遮挡人脸特征比对
     *
     * @param faceFeature1 比对人脸特征1
     * @param faceFeature2 比对人脸特征2
     * @return 相似度
     */
    public static float compareFaceOcclusionFeature(float[] faceFeature1, float[] faceFeature2) {
        if (faceFeature1 == null) {
            Log.e(TAG, "feature1 is null");
            return -1;
        }

        if (faceFeature2 == null) {
            Log.e(TAG, "feature2 is null");
            return -1;
        }

        if (faceFeature1.length != faceFeature2.length) {
            Log.e(TAG, "feature not pair");
            return -1;
        }

        // Both features here are treated as occlusion features by the native comparison.
        return RSFaceJni.rsCompareFaceOcclusionFeature(faceFeature1, faceFeature2);
    }

    /**
     * 半精度特征转为浮点特征
     *
     * @param faceFearture 半精度特征
     * @return 浮点特征
     */
    public static float[] convertFeatureToFloat(char[] faceFearture) {
        // The output is sized from the input and that same length is passed to native code, so
        // exactly faceFearture.length values are converted; a null input throws
        // NullPointerException here before any native call.
        float[] faceFeatureFloat = new float[faceFearture.length];
        // Each char carries the 16 bits of one half-precision value; native code fills
        // faceFeatureFloat in place.
        RSFaceJni.rsUtilNativeHalf2Float(faceFearture, faceFeatureFloat, faceFearture.length);
        return faceFeatureFloat;
    }

    /**
     * 浮点特征转为半精度特征
     *
     * @param faceFearture 浮点特征
     * @return 半精度特征
     */
    public static char[] convertFeatureToHalf(float[] faceFearture) {
        // Reverse of convertFeatureToFloat, with the same sizing: a 512-float input gives a
        // 512-char output.
        char[] faceFeatureHalf = new char[faceFearture.length];
        RSFaceJni.rsUtilNativeFloat2Half(faceFearture, faceFeatureHalf, faceFearture.length);
        return faceFeatureHalf;
    }

    /**
     * 旋转图像90度<br>
     *
     * @param src    原始图像数据
     * @param width  原始图像宽
     * @param height 原始图像高
     * @param format 原始图像数据格式
     * @param dst    输出图像数据
     * @return 原生接口返回值，参数为空时返回-1
     */
    public static float convertRightAngle(byte[] src, int width, int height, int format, byte[] dst) {
        if (src == null) {
            Log.e(TAG, "src is null");
            return -1;
        }

        if (dst == null) {
            Log.e(TAG, "dst is null");
            return -1;
        }

        // dst must already be large enough for the rotated image; only null is checked here.
        return RSFaceJni.rsUtilConvertRightAngle(src, width, height, format, dst);
    }

    /**
     * Returns the crop as a Bitmap using mode 0; the overload with a path writes the crop to a
     * file instead.
     */
    public static Bitmap cropFaceByRect(byte[] image, int width, int height, int format, float[] rect) {
        if (image == null) {
            Log.e(TAG, "data is null");
            return null;
        }

        if (rect == null) {
            Log.e(TAG, "rect is null");
            return null;
        }
        return RSFaceJni.rsUtilNativeCropBitmap(image, width, height, format, rect, 0);
    }

    public static void cropFaceByRect(byte[] image, int width, int height, int format, float[] rect, String path) {
        if (image == null) {
            Log.e(TAG, "data is null");
            return;
        }

        if (rect == null) {
            Log.e(TAG, "rect is null");
            return;
        }
        // The native call writes the crop to path; nothing is returned, so the caller gets no sign
        // of whether the write succeeded.
        RSFaceJni.rsUtilNativeCropFace(image, width, height, format, rect, 0, path);
    }

    /**
     * 按人脸框裁剪YV12格式的图像
     */
    public static Bitmap cropFaceByRectYV12(byte[] image, int width, int height, int format, float[] rect) {
        if (image == null) {
            Log.e(TAG, "data is null");
            return null;
        }

        if (rect == null) {
            Log.e(TAG, "rect is null");
            return null;
        }
        // Mode 2 selects the YV12 layout in the shared native crop.
        return RSFaceJni.rsUtilNativeCropBitmap(image, width, height, format, rect, 2);
    }

    public static void cropFaceByRectYV12(byte[] image, int width, int height, int format, float[] rect, String path) {
        if (image == null) {
            Log.e(TAG, "data is null");
            return;
        }

        if (rect == null) {
            Log.e(TAG, "rect is null");
            return;
        }
        RSFaceJni.rsUtilNativeCropFace(image, width, height, format, rect, 2, path);
    }

    public static Bitmap cropGrayFaceByRect(byte[] image, int width, int height, int format, float[] rect) {
        if (image == null) {
            Log.e(TAG, "data is null");
            return null;
        }

        if (rect == null) {
            Log.e(TAG, "rect is null");
            return null;
        }
        // Mode 1 selects the gray crop; the saving overload below passes the same mode.
        return RSFaceJni.rsUtilNativeCropBitmap(image, width, height, format, rect, 1);
    }

    public static void cropGrayFaceByRect(byte[] image, int width, int height, int format, float[] rect, String path) {
        if (image == null) {
            Log.e(TAG, "data is null");
            return;
        }
        if (rect == null) {
            Log.e(TAG, "rect is null");
            return;
        }
        RSFaceJni.rsUtilNativeCropFace(image, width, height, format, rect, 1, path);
    }

    /**
     * 解压双模型压缩的特征
     *
     * @param feature 压缩后的特征，长度必须为512
     * @return 两个模型的特征，每个长度为512
     */
    public static float[][] decompressFeature(float[] feature) {
        // Only a 512-float input is accepted; null or any other length returns null, which both
        // enrolment helpers below treat as failure.
        if (feature == null || feature.length != (512)) {
            Log.e(TAG, "in is not valid");
            return null;
        }
        float[][] series = new float[2][512];
        // Native code expands the 512 inputs into 1024 floats, which are two 512-float features
        // laid end to end.
        float[] inFloat = new float[1024];

        RSFaceJni.rsUtilDecompress(feature, inFloat);
        // The first half goes to series[0] and the second to series[1]; for example, inFloat[512]
        // becomes series[1][0].
        System.arraycopy(inFloat, 0, series[0], 0, 512);
        System.arraycopy(inFloat, 512, series[1], 0, 512);
        return series;
    }

    /**
     * 查询SDK版本
     *
     * @return SDK版本
     */
    public static String getSdkVersion() {
        return RSFaceJni.getSDKVersion();
    }

    /**
     * 解压双模型特征后，为已有人员添加两个模型的特征
     *
     * @param syncFacerecognition 人脸识别实例
     * @param feature             压缩后的特征
     * @param personId            人员ID
     * @return 成功返回1，失败返回-1
     */
    public static int personAddWith2Model(RSFaceRecognition syncFacerecognition, float[] feature, int personId) {
        // Only decompression can fail here; the personAddFace results are not checked, so 1 means
        // the feature decompressed.
        float[][] series = decompressFeature(feature);
        if (series != null) {
            // The third argument differs per half: 200 for series[0] and 201 for series[1].
            syncFacerecognition.personAddFace(personId, series[0], 200);
            syncFacerecognition.personAddFace(personId, series[1], 201);
        } else {
            Log.e(TAG, "update failed");
            return -1;
        }
        return 1;
    }

    /**
     * Creates the person from series[0] and adds series[1] with 201 only when the returned id is
     * positive; that id is returned as is, and -1 is returned when decompression fails.
     */
    public static int personCreateWith2Model(RSFaceRecognition syncFacerecognition, float[] feature, String PersonName) {
        float[][] series = decompressFeature(feature);
        if (series != null) {
            int ids = syncFacerecognition.personCreateWithName(series[0], PersonName);
            if (ids > 0) {
                syncFacerecognition.personAddFace(ids, series[1], 201);
            }
            // A non-positive id from personCreateWithName is passed back unchanged, and in that
            // case series[1] is never stored.
            return ids;
        } else {
            Log.e(TAG, "register failed");
            return -1;
        }

    }

    /**
     * 保存IR帧数据到本地<br>
     *
     * @param image  图像数据
     * @param width  图像宽
     * @param height 图像高
     * @param format 图像数据格式
     * @param path   完整路径
     */
    public static void saveIRByteBuffer(ByteBuffer image, int width, int height, int format, String path) {
        if (image == null) {
            Log.e(TAG, "data is null");
            return;
        }

        // Only the buffer is checked; path and size go to native code as given, with mode 0.
        RSFaceJni.rsUtilNativeSaveIRByteBuffer(image, width, height, format, 0, path);
    }

    /**
     * 保存帧数据到本地<br>
     *
     * @param image  图像数据
     * @param width  图像宽
     * @param height 图像高
     * @param format 图像数据格式
     * @param path   完整路径
     */
    public static void saveImg(byte[] image, int width, int height, int format, String path) {
        if (image == null) {
            Log.e(TAG, "data is null");
            return;
        }

        // Mode 0 here; saveImgGray passes 1 and saveImgYV12 passes 2, matching the crop modes.
        RSFaceJni.rsUtilNativeSaveImg(image, width, height, format, 0, path);
    }

    public static void saveImgGray(byte[] image, int width, int height, int format, String path) {
        if (image == null) {
            Log.e(TAG, "data is null");
            return;
        }

        RSFaceJni.rsUtilNativeSaveImg(image, width, height, format, 1, path);
    }

    public static void saveImgYV12(byte[] image, int width, int height, int format, String path) {
        if (image == null) {
            Log.e(TAG, "data is null");
            return;
        }
        RSFaceJni.rsUtilNativeSaveImg(image, width, height, format, 2, path);
    }


}
