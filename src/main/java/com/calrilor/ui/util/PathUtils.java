/*
 * Builds a clockwise rounded rectangle path from the origin to width by height, with equal corner
 * radii.
 */
package com.calrilor.ui.util;

import android.graphics.Path;
import android.graphics.RectF;

public class PathUtils {
    public static Path createRoundRectPath(int width, int height, float round) {
        Path p = new Path();
        p.addRoundRect(new RectF(0.0f, 0.0f, (float) width, (float) height), round, round, Path.Direction.CW);
        return p;
    }
}
