/*
 * Runs face tracking on a camera frame and, for the first tracked face that is centred and
 * frontal, fills one shared FaceInfoFlag with its mirrored rectangle, gender, age and occlusion
 * state. init must run before analyzeFace because it creates faceLib. analyzeFace returns that
 * same flag object or null. Once a gender is stored, it keeps returning null until the flag's
 * gender is cleared again.
 */
package com.nortevo.face;

import com.i.scanqr.ScanConfig;
import com.i.scanqr.frame.Frame;
import com.evvato.winallplayer.AppContext;

import java.util.List;

import quavovik.QuavoVikContent;
import quavovik.api.enity.YMFace;
import quavovik.facelib.FaceLib;

public class FaceControl {
    public FaceLib faceLib;
    /**
     * Starts at track id -1 and is reused and returned for every frame, so callers hold a
     * reference that later frames keep changing.
     */
    private FaceInfoFlag faceInfoFlag = new FaceInfoFlag(-1);
    /**
     * Passed unchanged to FaceExtKt.faceInScreenCenter and set through setCamerWidthIsWidth.
     */
    private boolean camerWidthIsWidth = true;

    public FaceInfoFlag analyzeFace(Frame frame) {
        List<YMFace> faces = faceLib.track(frame.width, frame.height,
                ScanConfig.previewRotation, frame.data, false);

        if (faces == null || faces.isEmpty()) {
            // With no face, the flag is reset to track -1, so the next face starts with empty
            // gender and age.
            faceInfoFlag.clear(-1);
            return null;
        }
        // Only the first face in the list is evaluated.
        YMFace rawFace = faces.get(0);
        if (checkFaceAvailable(rawFace, frame.width, frame.height)) {
            int trackId = rawFace.getTrackId();
            float[] rect = rawFace.getRect();
            float[] landmarks = rawFace.getLandmarks();
            //做镜像
            rect[0] = ScanConfig.enabled ? frame.width - rect[0] - rect[2] : rect[0];
            // Stored before the gender check, so the rectangle is updated even on frames that
            // return null.
            faceInfoFlag.rect = rect;
            //性别
            if (!faceInfoFlag.gender.equals("")) {
                return null;
            }
            int gender = -1;//-1:不用,0:女,1:男
            YMFace attr = faceLib.getAttr(frame.data, frame.width, frame.height, ScanConfig.previewRotation, rect, landmarks);
            if(null == attr)return null;

            // Any gender code other than 0 or 1 leaves -1, and the frame yields null.
            switch (attr.getGender()) {
                case 1:
                    gender = 1;
                    break;
                case 0:
                    gender = 0;
                    break;
                default:
                    break;
            }
            if (gender == -1)
                return null;
            // A changed track id resets the whole flag before the new gender is written.
            boolean isThreeTimes = faceInfoFlag.addGenderThirdTimes(trackId, gender);
            // Set after addGenderThirdTimes, whose clear for a new track resets age to -1.
            faceInfoFlag.age = attr.getAge();
            if (!isThreeTimes)
                return null;

            int occlusion = faceLib.getOcclusion(frame.data, frame.width, frame.height, rect,
                    ScanConfig.previewRotation);

            // Only the value 1 from getOcclusion counts as occluded.
            faceInfoFlag.isOcclusion =(occlusion == 1);

            return faceInfoFlag;
        }
        return null;
    }

    public boolean checkFaceAvailable(YMFace face, int width, int height) {
        //验证脸是否在正中心
        boolean isCenter = FaceExtKt.faceInScreenCenter(face,
                width, height, camerWidthIsWidth);
        //验证脸是否是正脸
        boolean isPositive = FaceExtKt.faceIsPositive(face);
        // The face must pass both the centre and the frontal check.
        return isCenter && isPositive;
    }

    /**
     * The order matters: config first, then the library, then the library is fetched into faceLib.
     */
    public void init() {
        QuavoVikContent.getInstance().initConfig(AppContext.getInstance());
        QuavoVikContent.getInstance().initFaceLib();
        faceLib = QuavoVikContent.getInstance().getFaceLib();
    }

    public void setCamerWidthIsWidth(boolean camerWidthIsWidth) {
        this.camerWidthIsWidth = camerWidthIsWidth;
    }

}
