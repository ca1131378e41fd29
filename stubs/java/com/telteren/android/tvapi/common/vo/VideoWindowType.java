/*
 * Stand-in for the MStar-type TV API's VideoWindowType (vendor firmware library, absent off the board).
 * Only the members the tree's classes use.
 */
package com.telteren.android.tvapi.common.vo;

public class VideoWindowType {
    /** x, y, width, height */
    public int a;
    public int b;
    public int c;
    public int d;

    @Override
    public String toString() {
        return "VideoWindowType[" + a + "," + b + " " + c + "x" + d + "]";
    }
}
