/*
 * Vertical LinearLayout that inflates a fixed layout into itself when constructed, giving list
 * items a container with a head dock area. It sets wrap/wrap layout params on itself and turns off
 * clipping.
 */
package com.open.androidtvwidget.leanback.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.resources.values.Ids;
import com.resources.values.Layouts;

/**
 * 列表item容器view；
 * 包括一个头部的复杂控件附加区域；
 */
public class ItemContainerView extends LinearLayout {

    public ItemContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItemContainerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(LinearLayout.VERTICAL);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing this as root attaches the inflated views directly to this container, so they
        // follow the vertical orientation set just above.
        inflater.inflate(Layouts.lb_item_container, this);
        // 顶部附加区域
        ViewGroup dock = (ViewGroup) findViewById(Ids.lb_item_container_head_dock);
        // 在构建时，设置默认的LayoutParams,wrap/wrap;
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // With both clipping flags off, children drawn past this view's bounds or into its padding
        // are not cut off.
        setClipChildren(false);
        setClipToPadding(false);
    }


}
