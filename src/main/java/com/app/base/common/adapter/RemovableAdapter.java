/*
 * Abstract adapter that adds removal by index to the count-and-view contract and inherits
 * single-observer change notification.
 */
package com.app.base.common.adapter;

import android.view.View;

/**
 * 可移除的Adapter
 */

public abstract class RemovableAdapter extends ObserverAdapter {

    public abstract int getCount();
    public abstract View getView(int position);
    public abstract void removeAt(int index);

}
