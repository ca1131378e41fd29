/*
 * Parses the string API level from Build.VERSION.SDK, returning zero if it is not a number.
 */
package com.calrilor.ui.util;

import android.os.Build;

public class SdkVersionUtils {
    public static int getSdkVersion() {
        int version = 0;
        try {
            version = Integer.valueOf(Build.VERSION.SDK).intValue();
        } catch (NumberFormatException e) {
        }
        return version;
    }
}
