/*
 * Holds the pixel size of a template, its background, small background and thumbnail bitmaps, and
 * the rectangles of its zones. Fields are public and set directly; toString prints them, with
 * bitmaps shown through their own toString.
 */
package com.evvato.winallplayer.model;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class TemplateDimenData {
    public int width;
    public int height;
    public Bitmap background;
    public Bitmap backgroundSmall;
    public ArrayList<ZoneDimen> zoneDimens;
    public Bitmap thumbnail;

    /**
     * Drops only the reference to the full background; backgroundSmall and thumbnail stay set.
     */
    public void clearBackground() {
        if (background != null) {
            background = null;
        }
    }

    /**
     * Being an inner class, each ZoneDimen needs an enclosing TemplateDimenData instance to be
     * created.
     */
    public class ZoneDimen {
        public String title;

        public int left;
        public int top;
        public int right;
        public int bottom;

        @Override
        public String toString() {
            return "ZoneDimen{" +
                    "Title='" + title + '\'' +
                    ", left=" + left +
                    ", top=" + top +
                    ", right=" + right +
                    ", bottom=" + bottom +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "TemplateDimenData{" +
                "Width=" + width +
                ", Height=" + height +
                ", zoneDimenlist=" + zoneDimens +
                ", background=" + background +
                ", backgroundSmall=" + backgroundSmall +
                ", thumbnail=" + thumbnail +
                '}';
    }
}
