package com.nortevo.face;

import quavovik.api.enity.YMFace;

/**
 * 人脸位置和角度的判断
 */
public final class FaceExtKt {

    /** 正脸允许的最大角度（roll、pitch、yaw） */
    private static final float POSITIVE_LIMIT = 30f;

    private FaceExtKt() {
    }

    /**
     * 人脸框中心是否在画面中间一半的区域内
     *
     * @param camerWidthIsWidth true 相机宽为画面宽，false 相机宽高互换
     */
    public static boolean faceInScreenCenter(YMFace face, int width, int height, boolean camerWidthIsWidth) {
        float[] rect = face.getRect();
        int screenWidth = camerWidthIsWidth ? width : height;
        int screenHeight = camerWidthIsWidth ? height : width;
        float centerX = rect[0] + rect[2] / 2;
        float centerY = rect[1] + rect[3] / 2;
        return centerX >= screenWidth / 4f && centerX <= screenWidth * 3 / 4f
                && centerY >= screenHeight / 4f && centerY <= screenHeight * 3 / 4f;
    }

    /**
     * 是否正脸：roll、pitch、yaw 都不超过 30 度
     */
    public static boolean faceIsPositive(YMFace face) {
        float[] pose = face.getHeadpose();
        return Math.abs(pose[0]) <= POSITIVE_LIMIT && Math.abs(pose[1]) <= POSITIVE_LIMIT
                && Math.abs(pose[2]) <= POSITIVE_LIMIT;
    }
}
