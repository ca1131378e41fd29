/*
 * Stand-in for the board's HDMI hot-plug switch (com.byter.hardware.hdmi_hpd.hdmi_hpd, a firmware
 * class over a kernel driver), which does not exist off the board. Only the members the player
 * calls; it keeps which channel the switch is on.
 */
package com.byter.hardware.hdmi_hpd;

public class hdmi_hpd {

    public static final String SYS = "sys";
    public static final String HDMI = "hdmi";

    private static String channel = SYS;

    /** Back to the system picture. */
    public static void set_channel_sys() {
        channel = SYS;
    }

    /** HDMI input through to the camera path. */
    public static void set_channel_hdmi() {
        channel = HDMI;
    }

    public static String channel() {
        return channel;
    }
}
