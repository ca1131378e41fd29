/*
 * Stand-in for the open-source Android TV widget library (com.open.androidtvwidget) that the
 * tree holds part of; only the members its in-tree parts call.
 */
package com.open.androidtvwidget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** The view that the focus highlight is drawn on. */
public class MainUpView extends View {
    public MainUpView(Context context) {
        super(context);
    }

    public MainUpView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
