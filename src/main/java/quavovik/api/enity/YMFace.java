/*
 * Mutable, serializable bag of per-face attributes: geometry arrays, scalar scores, boolean flags,
 * liveness values and an identity. It has no logic of its own. Each setter stores its argument as
 * is, arrays by reference, and each getter returns the stored value or array. Several int fields
 * start at -1 instead of 0, so an unset one reads as -1, while the other ints, floats and booleans
 * read as 0, 0.0 or false.
 */
package quavovik.api.enity;

import java.io.Serializable;

/**
 * Every field is a primitive, a primitive array or a String, so default Java serialization can
 * write the whole object.
 */
public class YMFace implements Serializable {
    private float[] aus;

    private int beautyScore;

    private float blur;

    private float brightness;

    private String customStr;

    private float[] emotions;

    private int faceQuality;

    private int[] facialActions;

    private boolean hasGlass;

    private float[] headOrientations;

    private float[] headpose;

    /**
     * Like occlusion, gender, genderConfidence, age, the three liveness fields and personId,
     * helmet starts at -1, and the no-arg constructor keeps these values until a setter runs.
     */
    private int helmet = -1;

    private float[] landmarks;

    private int occlusion = -1;

    private String personuuid;

    private float[] rect;

    private float trackConfidence;

    private int trackId;

    private int gender = -1;

    private int genderConfidence = -1;

    private int age = -1;

    private boolean isEyeClose;

    private boolean isMouthOpen;

    private boolean isSmile;

    private int liveness = -1;

    private int livenessIR = -1;

    private int liveness3D = -1;

    /**
     * Both setPersonId and setIdentifiedPerson write personId, but only setIdentifiedPerson also
     * writes confidence.
     */
    private int personId = -1;

    private String name;

    /**
     * Starts at 0, not -1 as personId does, so an unset confidence cannot be told from a zero one
     * by its value.
     */
    private int confidence;

    public YMFace() {
    }

    public int getAge() {
        return age;
    }

    public float[] getAus() {
        return aus;
    }

    public int getBeautyScore() {
        return beautyScore;
    }

    public float getBlur() {
        return blur;
    }

    public float getBrightness() {
        return brightness;
    }

    public int getConfidence() {
        return confidence;
    }

    public String getCustomStr() {
        return customStr;
    }

    public float[] getEmotions() {
        return emotions;
    }

    public int getFaceQuality() {
        return faceQuality;
    }

    public int[] getFacialActions() {
        return facialActions;
    }

    public int getGender() {
        return gender;
    }

    public int getGenderConfidence() {
        return genderConfidence;
    }

    public float[] getHeadOrientations() {
        return headOrientations;
    }

    public float[] getHeadpose() {
        return headpose;
    }

    public int getHelmet() {
        return helmet;
    }

    public float[] getLandmarks() {
        return landmarks;
    }

    public int getLiveness() {
        return liveness;
    }

    public int getLiveness3D() {
        return liveness3D;
    }

    public int getLivenessIR() {
        return livenessIR;
    }

    public String getName() {
        return name;
    }

    public int getOcclusion() {
        return occlusion;
    }

    public int getPersonId() {
        return personId;
    }

    public String getPersonuuid() {
        return personuuid;
    }

    public float[] getRect() {
        return rect;
    }

    public float getTrackConfidence() {
        return trackConfidence;
    }

    public int getTrackId() {
        return trackId;
    }

    public boolean isEyeClose() {
        return isEyeClose;
    }

    public boolean isHasGlass() {
        return hasGlass;
    }

    public boolean isMouthOpen() {
        return isMouthOpen;
    }

    public boolean isSmile() {
        return isSmile;
    }

    /**
     * Setter names do not all match their fields: setAUs writes aus, setFacialAction writes
     * facialActions and setHeadPose writes headpose.
     */
    public void setAUs(float[] aus) {
        this.aus = aus;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setBeautyScore(int beautyScore) {
        this.beautyScore = beautyScore;
    }

    public void setBlur(float blur) {
        this.blur = blur;
    }

    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    public void setCustomStr(String customStr) {
        this.customStr = customStr;
    }

    public void setEmotions(float[] emotions) {
        this.emotions = emotions;
    }

    /**
     * The boolean setters drop the is prefix that the getters keep, for example setEyeClose and
     * isEyeClose, while hasGlass is read through isHasGlass.
     */
    public void setEyeClose(boolean isEyeClose) {
        this.isEyeClose = isEyeClose;
    }

    public void setFaceQuality(int faceQuality) {
        this.faceQuality = faceQuality;
    }

    public void setFacialAction(int[] facialActions) {
        this.facialActions = facialActions;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setGenderConfidence(int genderConfidence) {
        this.genderConfidence = genderConfidence;
    }

    public void setHasGlass(boolean hasGlass) {
        this.hasGlass = hasGlass;
    }

    public void setHeadOrientations(float[] headOrientations) {
        this.headOrientations = headOrientations;
    }

    public void setHeadPose(float[] headpose) {
        this.headpose = headpose;
    }

    public void setHelmet(int helmet) {
        this.helmet = helmet;
    }

    /**
     * Sets personId and confidence together, so a caller cannot update one without passing the
     * other.
     */
    public void setIdentifiedPerson(int personId, int confidence) {
        this.personId = personId;
        this.confidence = confidence;
    }

    public void setLandmarks(float[] landmarks) {
        this.landmarks = landmarks;
    }

    public void setLiveness(int liveness) {
        this.liveness = liveness;
    }

    public void setLiveness3D(int liveness3D) {
        this.liveness3D = liveness3D;
    }

    public void setLivenessIR(int livenessIR) {
        this.livenessIR = livenessIR;
    }

    public void setMouthOpen(boolean isMouthOpen) {
        this.isMouthOpen = isMouthOpen;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOcclusion(int occlusion) {
        this.occlusion = occlusion;
    }

    /**
     * Leaves confidence unchanged, so it may still hold a value from an earlier
     * setIdentifiedPerson call.
     */
    public void setPersonId(int personId) {
        this.personId = personId;
    }

    public void setPersonuuid(String personuuid) {
        this.personuuid = personuuid;
    }

    /**
     * Stores the array by reference, so a caller that later refills its rect buffer changes this
     * face too.
     */
    public void setRect(float[] rect) {
        this.rect = rect;
    }

    public void setSmile(boolean isSmile) {
        this.isSmile = isSmile;
    }

    public void setTrackConfidence(float trackConfidence) {
        this.trackConfidence = trackConfidence;
    }

    public void setTrackId(int trackId) {
        this.trackId = trackId;
    }
}
