package com.evvato.icssupportlib.viewlib.view;

import android.content.Context;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.app.base.common.adapter.ViewAdapter;

/**
 * 横向画廊: 一行方形的条目(边长为画廊高度), 可横向滑动, 选中项滚到中间.
 */
public class LocalGallery extends HorizontalScrollView {
    private LinearLayout strip;
    private int galleryWidth;
    private int itemSize;

    public LocalGallery(Context context) {
        super(context);
        setHorizontalScrollBarEnabled(false);
        strip = new LinearLayout(context);
        strip.setOrientation(LinearLayout.HORIZONTAL);
        addView(strip);
    }

    /**
     * 画廊的宽和高, 条目为 height x height 的方块
     */
    public void setItemSize(int width, int height) {
        galleryWidth = width;
        itemSize = height;
    }

    public void setAdapter(ViewAdapter adapter) {
        strip.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            strip.addView(adapter.getView(i), new LinearLayout.LayoutParams(itemSize, itemSize));
        }
    }

    public void setSelection(int position) {
        int x = position * itemSize - (galleryWidth - itemSize) / 2;
        smoothScrollTo(Math.max(0, x), 0);
    }
}
