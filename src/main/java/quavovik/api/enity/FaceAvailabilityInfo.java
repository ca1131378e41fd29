package quavovik.api.enity;

/**
 * 一个跟踪 id 的人脸可用性记录（RSFaceAvailability 使用）
 */
public class FaceAvailabilityInfo {
    public int trackId;
    public String info;
    // -1: 尚未评分，这样质量为 0 的帧也会被保留
    public int faceQuality = -1;
    public byte[] bytes;
    public byte[] irBytes;
    public float[] rect;
    public int lowQualityTimes;
    public boolean isRecognition;
}
