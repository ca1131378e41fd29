/*
 * Vertical LinearLayout that inflates a fixed content layout into itself and keeps the
 * RecyclerViewTV found inside it. Callers reach the list, or set its layout manager, through this
 * wrapper. Descendants get focus first, and clipping is off so children may draw past the bounds.
 */
package com.open.androidtvwidget.leanback.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.resources.values.Ids;
import com.resources.values.Layouts;
import com.open.androidtvwidget.leanback.recycle.RecyclerViewTV;

/**
 * 内容容器view；
 * 包括一个RecyclerView；
 */
public class ListContentView extends LinearLayout {

    private RecyclerViewTV recyclerView;

    public ListContentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ListContentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater inflater = LayoutInflater.from(context);
        // 底部容器
        inflater.inflate(Layouts.lb_content_view, this);
        // 列表
        recyclerView = (RecyclerViewTV) findViewById(Ids.menu_content);

        setOrientation(LinearLayout.VERTICAL);
        // FOCUS_AFTER_DESCENDANTS lets this view take focus only when no descendant, such as the
        // list, takes it.
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        setClipChildren(false);
        setClipToPadding(false);
    }

    public RecyclerViewTV getRecyclerViewTV() {
        return recyclerView;
    }

    /**
     * Forwards straight to the inner list. recyclerView is null if the inflated layout had no
     * menu_content view.
     */
    public void setLayoutManager(LinearLayoutManager linearLayoutManager) {
        recyclerView.setLayoutManager(linearLayoutManager);
    }
}
