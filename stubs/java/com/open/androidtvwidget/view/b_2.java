/*
 * Stand-in for the open-source Android TV widget library (com.open.androidtvwidget) that the
 * tree holds part of; only the members its in-tree parts call.
 */
package com.open.androidtvwidget.view;

import android.view.View;
import android.view.ViewGroup;

/** Z-order helper: the child brought to front is drawn last, the others keep their order. */
public class b_2 {
    private int front = -1;

    public b_2(ViewGroup parent) {
    }

    public void a(ViewGroup parent, View child) {
        front = parent.indexOfChild(child);
        parent.invalidate();
    }

    public int a(int childCount, int i) {
        if (front < 0 || front >= childCount) {
            return i;
        }
        if (i == childCount - 1) {
            return front;
        }
        return i < front ? i : i + 1;
    }
}
