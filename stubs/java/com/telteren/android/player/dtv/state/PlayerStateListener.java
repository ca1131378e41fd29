/*
 * Stand-in for the MStar-type TV API's DTV player state interface (vendor firmware library, absent off the board).
 * Only the members the tree's classes use.
 */
package com.telteren.android.player.dtv.state;

import android.view.SurfaceHolder;

public interface PlayerStateListener {
    boolean releaseVideoSurface(SurfaceHolder holder);
}
