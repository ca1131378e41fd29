/*
 * Mutable record bundling a track id, a quality value, a byte buffer, a float rect, a count, a
 * HintMsg, an index and an optional feature array. Whether the arrays are shared with the caller
 * depends on the entry point. The seven-argument constructor, setData and setRect copy them, while
 * the eight-argument constructor, setFeature and every getter pass references straight through.
 */
package quavovik.api.enity;

import java.util.Arrays;

public class OptimizationData {

    private int trackId;
    /**
     * This -1L and the 0 for analizeCount apply only to the no-arg constructor, since both other
     * constructors overwrite them.
     */
    private long faceQuality = -1L;
    private byte[] data;
    private float[] rect;
    private int analizeCount = 0;
    private HintMsg hintMsg;
    private int maxIndex;
    private float[] feature;

    public OptimizationData(){

    }

    /**
     * Copies data and rect into fresh arrays, so the caller may reuse its buffers afterwards. A
     * null for either throws NullPointerException on .length, and feature stays null.
     */
    public OptimizationData( int trackId, long faceQuality, byte[] data, float[] rect, int analizeCount, HintMsg hintMsg,int maxIndex) {
        this.trackId = trackId;
        this.faceQuality = faceQuality;
        this.data = new byte[data.length];
        this.rect = new float[rect.length];
        System.arraycopy(data, 0, this.data, 0, data.length);
        System.arraycopy(rect, 0, this.rect, 0, rect.length);

        this.analizeCount = analizeCount;
        this.hintMsg = hintMsg;
        this.maxIndex = maxIndex;
    }

    /**
     * Stores every array by reference with no copy, so changes the caller later makes to data,
     * rect or feature are seen here. Null arrays are accepted.
     */
    public OptimizationData( int trackId, long faceQuality, byte[] data, float[] rect, int analizeCount, HintMsg hintMsg,int maxIndex,float[] feature) {
        this.trackId = trackId;
        this.faceQuality = faceQuality;
        this.data = data;
        this.rect = rect;

        this.analizeCount = analizeCount;
        this.hintMsg = hintMsg;
        this.maxIndex = maxIndex;
        this.feature = feature;
    }

    public int getAnalizeCount() {
        return analizeCount;
    }

    public byte[] getData() {
        return data;
    }

    public long getFaceQuality() {
        return faceQuality;
    }

    public float[] getFeature() {
        return feature;
    }

    public HintMsg getHintMsg() {
        return hintMsg;
    }

    public int getMaxIndex() {
        return maxIndex;
    }

    public float[] getRect() {
        return rect;
    }

    public int getTrackId() {
        return trackId;
    }

    public void setAnalizeCount(int analizeCount) {
        this.analizeCount = analizeCount;
    }

    /**
     * Copies the array like the seven-argument constructor does, and a null argument throws
     * NullPointerException.
     */
    public void setData(byte[] data) {
        this.data = new byte[data.length];
        System.arraycopy(data, 0, this.data, 0, data.length);
    }

    public void setFaceQuality(long faceQuality) {
        this.faceQuality = faceQuality;
    }

    public void setFeature(float[] feature) {
        this.feature = feature;
    }

    public void setHintMsg(HintMsg hintMsg) {
        this.hintMsg = hintMsg;
    }

    public void setMaxIndex(int maxIndex) {
        this.maxIndex = maxIndex;
    }

    /**
     * Copies the array, unlike setFeature, so the caller's array and this one stay independent.
     */
    public void setRect(float[] rect) {
        this.rect = new float[rect.length];
        System.arraycopy(rect, 0, this.rect, 0, rect.length);
    }

    public void setTrackId(int trackId) {
        this.trackId = trackId;
    }

    /**
     * Prints every byte of data, so the string grows with the buffer length.
     */
    @Override
    public String toString() {
        return "OptimizationData{" +
                "trackId=" + trackId +
                ", faceQuality=" + faceQuality +
                ", data=" + Arrays.toString(data) +
                ", rect=" + Arrays.toString(rect) +
                ", analizeCount=" + analizeCount +
                ", hintMsg=" + hintMsg +
                ", maxIndex=" + maxIndex +
                ", feature=" + Arrays.toString((feature)) +
                '}';
    }
}
