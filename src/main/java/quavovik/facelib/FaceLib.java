package quavovik.facelib;

import java.util.List;

import quavovik.QuavoVikContent;
import quavovik.api.core.RSFaceAttr;
import quavovik.api.core.RSLicense;
import quavovik.api.core.RSOcclusion;
import quavovik.api.core.RSTrack;
import quavovik.api.enity.YMFace;

/**
 * 人脸跟踪、属性和遮挡检测的组合，使用 QuavoVikContent 的 License 初始化
 */
public class FaceLib {
    /** 属性结果数组中年龄的位置 */
    public static final int ATTR_AGE = 0;
    /** 属性结果数组中性别的位置：0 女，1 男 */
    public static final int ATTR_GENDER = 1;

    private RSTrack rsTrack;
    private RSFaceAttr rsFaceAttr;
    private RSOcclusion rsOcclusion;

    public FaceLib() {
        RSLicense license = QuavoVikContent.getInstance().getRsLicense();
        rsTrack = new RSTrack(license);
        rsTrack.init();
        rsFaceAttr = new RSFaceAttr(license);
        rsFaceAttr.init();
        rsOcclusion = new RSOcclusion(license);
        rsOcclusion.init();
    }

    /**
     * @param multi 多人模式，未使用：只取跟踪结果
     * @return 人脸列表，未初始化或失败时为 null
     */
    public List<YMFace> track(int width, int height, int rotation, byte[] nv21, boolean multi) {
        return rsTrack.runTrack(nv21, width, height, rotation);
    }

    /**
     * @return 带年龄和性别的 YMFace，失败时为 null
     */
    public YMFace getAttr(byte[] nv21, int width, int height, int rotation, float[] rect, float[] landmarks) {
        float[] result = rsFaceAttr.runFaceAttr(nv21, width, height, rotation, rect, landmarks);
        if (result == null) {
            return null;
        }
        YMFace face = new YMFace();
        face.setAge((int) result[ATTR_AGE]);
        face.setGender((int) result[ATTR_GENDER]);
        return face;
    }

    /**
     * @return 1 为遮挡（戴口罩），出错时为 -1
     */
    public int getOcclusion(byte[] nv21, int width, int height, float[] rect, int rotation) {
        return rsOcclusion.getOcclusion(nv21, rotation, width, height, rect);
    }
}
