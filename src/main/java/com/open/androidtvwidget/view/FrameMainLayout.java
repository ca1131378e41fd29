/*
 * FrameLayout that hands both bringChildToFront and the child drawing order to a b_2 helper.
 * Custom drawing order is enabled so getChildDrawingOrder is asked on each draw.
 */
package com.open.androidtvwidget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class FrameMainLayout extends FrameLayout {

    // 调整ZOrder.
    b_2 drawingHelper;

    public FrameMainLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // 启用自定义绘制顺序，getChildDrawingOrder()才会被调用。
        setChildrenDrawingOrderEnabled(true);
        // 调整对象
        drawingHelper = new b_2(this);
    }

    @Override
    public void bringChildToFront(View child) {
        // Because super is not called, the framework never moves the child to the end of the child
        // list.
        drawingHelper.a(this, child);
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        return drawingHelper.a(childCount, i);
    }
}
