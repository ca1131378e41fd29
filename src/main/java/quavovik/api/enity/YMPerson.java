/*
 * Mutable holder of an int id, a float confidence and an optional uuid string. With the no-arg
 * constructor these read as 0, 0.0 and null.
 */
package quavovik.api.enity;

public class YMPerson {
    private int person_id;
    /**
     * Held as a float here, whereas YMFace stores its confidence as an int.
     */
    private float confidence;
    private String uuid;

    public YMPerson() {
    }

    /**
     * Leaves uuid null, so readers of getUuid must handle a missing value.
     */
    public YMPerson(int person_id, float confidence) {
        this.person_id = person_id;
        this.confidence = confidence;
    }

    public YMPerson(int person_id, float confidence, String uuid) {
        this.person_id = person_id;
        this.confidence = confidence;
        this.uuid = uuid;
    }

    public float getConfidence() {
        return confidence;
    }

    public int getPerson_id() {
        return person_id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setConfidence(float confidence) {
        this.confidence = confidence;
    }

    public void setPerson_id(int person_id) {
        this.person_id = person_id;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
