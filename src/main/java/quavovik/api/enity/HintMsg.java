/*
 * Holds an int code and a string as a mutable pair, and is carried inside OptimizationData. A
 * no-arg instance keeps code -1 and an empty string until the setters run.
 */
package quavovik.api.enity;

public class HintMsg {

    /**
     * The two-argument constructor overwrites this default, and it also accepts a null string.
     */
    private int hintCode = -1;
    private String hintStr = "";

    public HintMsg() {
    }

    public HintMsg(int hintCode, String hintStr) {
        this.hintCode = hintCode;
        this.hintStr = hintStr;
    }

    public int getHintCode() {
        return hintCode;
    }

    public String getHintStr() {
        return hintStr;
    }

    public void setHintCode(int hintCode) {
        this.hintCode = hintCode;
    }

    public void setHintStr(String hintStr) {
        this.hintStr = hintStr;
    }

    @Override
    public String toString() {
        return "HintMsg{" +
                "hintCode=" + hintCode +
                ", hintStr='" + hintStr + '\'' +
                '}';
    }
}
