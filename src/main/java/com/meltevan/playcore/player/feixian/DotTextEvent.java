/*
 * Carries five lines of text and a colour code over EventBus to FeixianTextPlayer.onMessageEvent,
 * where the lines are re-rendered as dots. The colour is a code, not a packed colour: 0, 1 and 2
 * select red, green and yellow, and any other value keeps the current lit colour.
 */
package com.meltevan.playcore.player.feixian;

public class DotTextEvent {

    private String line1;
    private String line2;
    private String line3;
    private String line4;
    private String line5;
    private int color;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setLine1(String line1) {
        this.line1 = line1;
    }

    public String getLine1() {
        return line1;
    }

    public void setLine2(String line2) {
        this.line2 = line2;
    }

    public String getLine2() {
        return line2;
    }

    public void setLine3(String line3) {
        this.line3 = line3;
    }

    public String getLine3() {
        return line3;
    }

    public void setLine4(String line4) {
        this.line4 = line4;
    }

    public String getLine4() {
        return line4;
    }

    public void setLine5(String line5) {
        this.line5 = line5;
    }

    public String getLine5() {
        return line5;
    }
}
