/*
 * Read-only holder for an integer code and a text string, exposed through two getters.
 */
package com.meltevan.playcore.player.feixian;

public class DisplayInfo {
    private int code;
    private String text;

    public int getCode() {
        return code;
    }

    public String getText() {
        return text;
    }
}
