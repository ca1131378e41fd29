/*
 * Bundles one preview frame with the gender, occlusion flag and face rectangle found for it. The
 * temperature string is set after construction and stays null until setPerature is called.
 */
package com.nortevo.face;

import com.i.scanqr.frame.Frame;

public class FaceResult {
    Frame previewData;//截图
    private String perature;//温度
    String gender;//性别
    boolean isOcclusion;//戴口罩
    public float[] rect = null;


    /**
     * The rect argument is stored by reference, so later writes to that array show through
     * getRect.
     */
    public FaceResult(Frame previewData, String gender, boolean isOcclusion, float[] rect) {
        this.previewData = previewData;
        this.gender = gender;
        this.isOcclusion = isOcclusion;
        this.rect = rect;
    }

    public Frame getPreviewData() {
        return previewData;
    }

    public String getGender() {
        return gender;
    }

    public boolean isOcclusion() {
        return isOcclusion;
    }

    public String getPerature() {
        return perature;
    }

    public float[] getRect() {
        return rect;
    }

    public void setPerature(String temperature) {
        this.perature = temperature;
    }
}
