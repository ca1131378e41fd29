/*
 * Stand-in for the open-source Android TV widget library (com.open.androidtvwidget) that the
 * tree holds part of; only the members its in-tree parts call.
 */
package com.open.androidtvwidget.leanback.recycle;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/** RecyclerView for D-pad focus. */
public class RecyclerViewTV extends RecyclerView {
    public RecyclerViewTV(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
