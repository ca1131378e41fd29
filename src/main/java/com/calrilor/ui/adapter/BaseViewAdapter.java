/*
 * Narrows BaseAdapter so that subclasses must supply the item count and the view for each
 * position.
 */
package com.calrilor.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class BaseViewAdapter extends BaseAdapter {

    @Override
    public abstract int getCount();

    @Override
    public abstract View getView(int position, View convertView, ViewGroup parent);
}
