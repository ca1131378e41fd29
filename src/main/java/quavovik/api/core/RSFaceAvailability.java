/*
 * Decides, per tracked face and across frames, whether a face is good enough to pass on for
 * recognition. faceAvailabilityCheck rejects faces whose head pose exceeds the roll, pitch or yaw
 * limits, faces too close to the image border and faces with too small an eye distance. It scores
 * the remaining faces with the native quality model that init creates. qualityMap holds per-track
 * state: the best-scoring frame copy and a count of low-quality frames. The same map is returned
 * on every call and is cleared once it holds more than 50 tracks.
 */
package quavovik.api.core;

import android.util.Log;

import java.util.HashMap;
import java.util.List;

import quavovik.api.base.RSInstanceTransaction;
import quavovik.api.enity.FaceAvailabilityInfo;
import quavovik.api.enity.YMFace;
import quavovik.jni.RSFaceJni;

public class RSFaceAvailability extends RSInstanceTransaction {
    private static final String TAG = RSFaceAvailability.class.getSimpleName();

    private int borderLimit = 0; // 距离边缘的距离， 0则不判断
    private int frameInterval = 3; // 连续低质量检测帧数
    /**
     * Only stored and reported by getFaceAngleLimit; the pose check reads rollLimit, pitchLimit
     * and yawLimit instead.
     */
    private int faceAngleLimit = 30; // 人脸角度限制 (默认30)
    private int yawLimit = 30 ; // 左右摇头限制 (默认30)
    private int rollLimit = 30; // 平面内旋转限制 (默认30)
    private int pitchLimit = 30; // 上下点头限制 (默认30)
    private int qualityThreshold = 6; // 质量分阈值
    private int pupilDistanceThreshold = 50; // 眼距阈值
    /**
     * Handle of the native quality model, kept apart from the inherited handle and used for every
     * score in faceAvailabilityCheck.
     */
    private long handleFaceQuality = -1;


    private boolean logEnable = false; //是否开启log
    /**
     * Keyed by YMFace track id. Entries live across calls, so a track's best frame and low-quality
     * count build up over successive frames.
     */
    private HashMap<Integer, FaceAvailabilityInfo> qualityMap = new HashMap<>();

    /**
     * Only stores the license handle; the quality model is opened by init, which must run before
     * faces can be scored.
     */
    public RSFaceAvailability(RSLicense license) {
        this.licHandler = license.handle;
    }


    /**
     * 可用性检测
     *
     * @param data  NV21
     * @param irBuf IR数据
     * @param width 宽
     * @param height 高
     * @param orientation 数据旋转角度
     * @param isCheckPupil 是否检查眼距
     * @param faces 人脸信息列表
     * @return HashMap<人脸ID，  可用信息>
     */
    public HashMap<Integer, FaceAvailabilityInfo> faceAvailabilityCheck(byte[] data, byte[] irBuf, int width, int height,int orientation,boolean isCheckPupil, List<YMFace> faces) {
        // Missing faces or missing image data return null before qualityMap is touched.
        if (null == faces || faces.size() == 0) {
            return null;
        }

        if (null == data) {
            return null;
        }

        // Once more than 50 tracks exist, all per-track history is dropped, including that of
        // faces still in view.
        if (qualityMap.size() > 50) {
            qualityMap.clear();
        }

        for (int i = 0; i < faces.size(); i++) {
            YMFace face = faces.get(i);

            int traceId = face.getTrackId();
            FaceAvailabilityInfo info;
            if (qualityMap.containsKey(traceId)) {
                info = qualityMap.get(traceId);
            } else {
                info = new FaceAvailabilityInfo();
                info.trackId = traceId;
                qualityMap.put(traceId, info);
            }

            // pose is compared index by index: 0 against rollLimit, 1 against pitchLimit, 2
            // against yawLimit. Any one axis over its limit rejects the face for this frame; for
            // example, pitch 35 with a limit of 30.
            float[] pose = face.getHeadpose();
            // 人脸角度不良
            if (Math.abs(pose[0]) > rollLimit || Math.abs(pose[1]) > pitchLimit || Math
                    .abs(pose[2]) > yawLimit) {
                info.info = "角度不佳";
                if (logEnable) {
                    Log.e(TAG, "faceAvailabilityCheck: " + info.info);
                }
                // A rejected face keeps its earlier quality history and only gets a reason text.
                // The text is not cleared by later frames that pass.
                continue;
            }

            // 判断边缘
            if (borderLimit > 0) {
                float[] rect = face.getRect();
                int right;
                int bottom;

                // At 90 or 270 degrees the allowed area uses width and height swapped. For
                // example, 640x480 at 90 with a limit of 20 gives right 460 and bottom 620.
                if (orientation == 90 || orientation == 270) {
                    right = height - borderLimit;
                    bottom = width - borderLimit;
                } else {
                    right = width - borderLimit;
                    bottom = height - borderLimit;
                }

                // rect is read as x, y, width, height, and the whole box must lie inside the inset
                // area.
                if (rect[0] < borderLimit || rect[0] + rect[2] > right || rect[1] < borderLimit || rect[1] + rect[3] > bottom) {
                    info.info = "人脸位于边缘";
                    if (logEnable) {
                        Log.e(TAG, "faceAvailabilityCheck: " + info.info);
                    }
                    continue;
                }
            }

            if (isCheckPupil && getPupilDistance(face) < pupilDistanceThreshold) {
                info.info = "瞳距小于" + pupilDistanceThreshold + "px";
                if (logEnable) {
                    Log.e(TAG, "faceAvailabilityCheck: " + info.info);
                }
                continue;
            }

            float[] landmarks = face.getLandmarks();
            // Only faces that pass every geometric check reach native scoring, and the score is
            // written back into the YMFace.
            int quality = (int) RSFaceJni.rsGetFaceQualityScore(handleFaceQuality, data, width, height, orientation, landmarks);
            face.setFaceQuality(quality);

            String log = "tid-" + traceId + "   quality-" + quality;

            // A new best score stores copies of the frame, the IR frame if one is given, and the
            // rect. Later frames written into the same caller buffers therefore cannot change the
            // stored best frame.
            if (quality > info.faceQuality) {
                info.faceQuality = quality;
                info.bytes = new byte[data.length];
                System.arraycopy(data, 0, info.bytes, 0, data.length);
                if (irBuf != null) {
                    info.irBytes = new byte[irBuf.length];
                    System.arraycopy(irBuf, 0, info.irBytes, 0, irBuf.length);
                }
                float[] rect = face.getRect();
                info.rect = new float[]{rect[0], rect[1], rect[2], rect[3]};
                log += "  update best quality";
            }

            // isRecognition becomes true on the first frame scoring at least qualityThreshold, or
            // once frameInterval low-quality frames have been counted in total. With threshold 6
            // and interval 3, scores 4, 5, 3 set it on the third frame. Nothing here sets it back
            // to false.
            if (quality < qualityThreshold) {
                info.lowQualityTimes++;
                if (info.lowQualityTimes >= frameInterval && !info.isRecognition) {
                    info.isRecognition = true;
                }
            } else {
                info.isRecognition = true;
            }
            if (logEnable) {
                log += "  " + info.isRecognition;
                Log.e(TAG, log);
            }
        }
        return qualityMap;
    }


    public int getBorderLimit() {
        return borderLimit;
    }

    /**
     * 获取角度限制
     *
     * @return faceAngleLimit
     */
    public int getFaceAngleLimit() {
        return faceAngleLimit;
    }


    public int getFrameInterval() {
        return frameInterval;
    }

    /**
     * 眼距
     *
     * @param ymFace YMFace
     * @return float
     */
    public float getPupilDistance(YMFace ymFace) {
        if (ymFace == null) {
            Log.e(TAG, "getPupilDistance() : face == null");
            return 0;
        }
        float[] pts = ymFace.getLandmarks();
        // Distance between landmark points (pts[14], pts[15]) and (pts[20], pts[21]), truncated to
        // whole pixels. For example, (100,120) and (160,120) give 60. The landmarks need at least
        // 22 values.
        int pupilDistance = (int) Math.sqrt(Math.pow(pts[21] - pts[15], 2) + Math.pow(pts[20] - pts[14], 2));
        return pupilDistance;
    }

    public int getQualityThreshold() {
        return qualityThreshold;
    }


    @Override
    public void init() {
        handleFaceQuality = RSFaceJni.rsInitFaceQuality(licHandler);
    }


    public void setBorderLimit(int borderLimit) {
        // 四个方向的边缘限制
        this.borderLimit = borderLimit;
    }

    /**
     * 设置人脸角度和限制 10° ~ 35°
     * <p>
     * 另一种是单独设置 设置上下左右限制需要调用 setFaceAngleLimit(int yaw, int pitch, int roll)
     *
     * @param angleLimit 人脸角度
     */
    public void setFaceAngleLimit(int angleLimit) {
        // Clamps to 10..35 and applies the value to all three axes; 40 becomes 35 and 5 becomes
        // 10.
        if (angleLimit <= 10) {
            angleLimit = 10;
        }
        if (angleLimit >= 35) {
            angleLimit = 35;
        }

        // 保持一致
        this.faceAngleLimit = angleLimit;
        this.rollLimit = angleLimit;
        this.pitchLimit = angleLimit;
        this.yawLimit = angleLimit;
    }

    /**
     * 设置角度限制
     *
     * @param yawLimit   左右摇头限制 (默认30)
     * @param pitchLimit 上下点头限制 (默认30)
     * @param rollLimit  平面内旋转限制 (默认30)
     */
    public void setFaceAngleLimit(int yawLimit, int pitchLimit, int rollLimit) {
        // No clamping here, and faceAngleLimit is left as it was, so getFaceAngleLimit can then
        // differ from the axis limits.
        this.yawLimit = yawLimit;
        this.pitchLimit = pitchLimit;
        this.rollLimit = rollLimit;
    }

    /**
     * 设置误差帧数限制
     *
     * @param frameInterval 帧数限制 (默认3)
     */
    public void setFrameInterval(int frameInterval) {
        // Clamped to 1..5; 0 becomes 1 and 8 becomes 5.
        if (frameInterval <= 1) {
            frameInterval = 1;
        }
        if (frameInterval > 5) {
            frameInterval = 5;
        }
        this.frameInterval = frameInterval;
    }

    public void setLogEnable(boolean logEnable) {
        this.logEnable = logEnable;
    }

    public void setQualityThreshold(int qualityThreshold) {
        this.qualityThreshold = qualityThreshold;
    }


    @Override
    public void unInit() {
        // The -1 check lets repeated calls release the native model only once.
        if (-1 != handleFaceQuality) {
            RSFaceJni.rsUnInitFaceQuality(handleFaceQuality);
            handleFaceQuality = -1;
        }
    }
}
