/*
 * Process-wide mutable settings written during scanner setup: the preview rotation override and
 * the screen size in pixels.
 */
package com.i.scanqr;

public class ScanConfig {
    public static int previewRotation = 270;
    public static boolean rotationOverridden = true;
    public static int screenWidth;
    public static int screenHeight;
    public static boolean enabled = false;
}
