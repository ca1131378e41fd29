/*
 * Stand-in for the MStar-type TV API's TV player proxy (the class PlayerImpl names as one of its
 * proxies), absent off the board. It hands the surface calls to the tree's PlayerImpl.
 */
package com.telteren.android.tvapi.common;

import android.view.SurfaceHolder;

import com.telteren.android.tvapi.impl.PlayerAccessor;

public class TvPlayerImplProxy extends PlayerAccessor {

    TvPlayerImplProxy() {
    }

    public void setDisplay(SurfaceHolder holder) {
        getPlayer(this).setDisplay(holder);
    }

    public boolean releaseVideoSurface(SurfaceHolder holder) {
        return getPlayer(this).releaseVideoSurface(holder);
    }
}
