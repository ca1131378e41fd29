/*
 * Maps an extension or type token to a category string by exact, case-sensitive comparison. Empty,
 * null or unmatched input gives "unknow".
 */
package com.meltevan.uploadlogstatistics.utils;

import android.text.TextUtils;

import java.util.ArrayList;

public class MtlTypeUtil {
    /**
     * The list holds only lowercase entries, so "MP4" does not match here and ends as "unknow".
     */
    private static final ArrayList<String> video = new ArrayList<String>() {
        {
            add("mp4");
            add("flv");
            add("avi");
            add("mov");
            add("mkv");
            add("rmvb");
            add("wmv");
            add("mpg");
            add("3gp");
            add("ts");
            add("rtsp2");
        }
    };

    public static String getMtlType(String ext) {
        String mtlType = "unknow";
        // TextUtils.isEmpty covers both null and "", which keeps the equals calls below from
        // running on null.
        if (TextUtils.isEmpty(ext)) return mtlType;
        if (video.contains(ext)) {
            mtlType = "video";
        } else if (ext.equals("JPG") || ext.equals("jpg") || ext.equals("PNG") || ext.equals("png") || ext.equals("gif") || ext.equals("GIF")) {
            mtlType = "pic";
        } else if (ext.equals("text")) {
            mtlType = "text";
        } else if (ext.equals("font")) {
            mtlType = "font";
        } else if (ext.equals("mp3")) {
            mtlType = "audio";
        } else if (ext.equals("webpage")) {
            mtlType = "ie";
        } else if (ext.equals("weather")) {
            mtlType = "weather";
        } else if (ext.equals("dtmb")) {
            mtlType = "DTMB";
        } else if (ext.equals("dtmb2")) {
            mtlType = "DTMB2";
        } else if (ext.equals("rtsp")) {
            mtlType = "rtsp";
        } else if (ext.equals("clock")) {
            mtlType = "clock";
        } else if (ext.equals("gallery")) {
            mtlType = "gallery";
        } else if (ext.equals("ics")) {
            mtlType = "ics";
        } else if (ext.equals("trs")) {
            mtlType = "trs";
        } else if (ext.equals("screenPlayer")) {
            mtlType = "ScreenPlayer";
        } else if (ext.equals("pdf") || ext.equals("PDF")) {
            mtlType = "pdf";
        } else if (ext.equals("hls") || ext.equals("HLS")) {
            mtlType = "hls";
        } else if (ext.equals("tdc") || ext.equals("TDC")) {
            mtlType = "tdc";
        } else {
            mtlType = "unknow";
        }
        return mtlType;
    }
}
