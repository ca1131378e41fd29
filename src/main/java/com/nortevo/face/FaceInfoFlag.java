/*
 * Holds the mutable result for one tracked face, namely its rectangle, age, gender text and
 * occlusion and helmet flags. The result is keyed by trackId and reset as a whole when the track
 * changes or no face is seen.
 */
package com.nortevo.face;

import java.util.ArrayList;
import java.util.List;

public class FaceInfoFlag {
    private final static int MAX_CHECK_GENDER = 1;

    public int confidence = -1;
    public String userName = "";
    public float[] rect = null;
    public boolean isHelmet = false;//是否佩戴安全头盔
    public boolean isOcclusion = false;//是否面部遮挡

    public int age = -1;
    public String gender = "";
    public List<Integer> genderTimes = new ArrayList<>();

    public int trackId;

    public FaceInfoFlag(int trackId) {
        this.trackId = trackId;
    }

    /**
     * Resets all fields when the track id differs, then stores gender as 男 for 1 and 女 for any
     * other value; it returns true in every case.
     */
    boolean addGenderThirdTimes(int newTrackId, int newGender) {

        if (trackId != newTrackId) {
            clear(newTrackId);
        }
        gender = (newGender == 1 ? "男" : "女");
        return true;
    }

    /**
     * confidence is reset to 0 here, while a fresh object starts at -1.
     */
    public synchronized void clear(int trackId) {
        this.trackId = trackId;
        this.confidence = 0;
        this.userName = "";
        this.isHelmet = false;
        this.isOcclusion = false;

        this.age = -1;
        this.gender = "";

        genderTimes.clear();
    }

    public void resetGender(){
        gender = "";
    }
}
