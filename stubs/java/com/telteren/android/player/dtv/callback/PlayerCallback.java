/*
 * Stand-in for the MStar-type TV API's DTV player callback (vendor firmware library, absent off the board).
 * Only the members the tree's classes use.
 */
package com.telteren.android.player.dtv.callback;

import android.view.SurfaceHolder;

public interface PlayerCallback {
    void setDisplay(SurfaceHolder holder);
}
