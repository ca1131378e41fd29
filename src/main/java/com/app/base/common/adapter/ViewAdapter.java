/*
 * Abstract count-and-position view supplier with inherited single-observer change notification.
 */
package com.app.base.common.adapter;

import android.view.View;

public abstract class ViewAdapter extends ObserverAdapter {

    public abstract int getCount();

    public abstract View getView(int position);

}
