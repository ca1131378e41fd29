/*
 * Holds one preview image buffer with its width and height, and the orientation and fitXY
 * arguments are not kept.
 */
package com.i.scanqr.frame;

public class Frame
{
    public byte[] data;

    public int width = 0;
    public int height = 0;

    public Frame(byte[] data, int width, int height, int orientation, boolean fitXY)
    {
        this.data = data;

        this.width = width;
        this.height = height;
    }
}
