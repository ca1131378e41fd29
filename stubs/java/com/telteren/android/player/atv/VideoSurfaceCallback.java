/*
 * Stand-in for the MStar-type TV API's ATV video surface callback (vendor firmware library, absent off the board).
 * Only the members the tree's classes use.
 */
package com.telteren.android.player.atv;

import android.view.SurfaceHolder;

public interface VideoSurfaceCallback {
    void setDisplay(SurfaceHolder holder);
}
