/*
 * Focusable menu row that shows a title and an optional icon made on demand. The title is looked
 * up in onFinishInflate, so setTitle and setTextSize need the view to come from a layout holding
 * that id. The icon is inflated and placed first in the row only when setIcon first receives a
 * positive resource id. While measuring, an icon with no positive width takes the row's fixed
 * height as its width.
 */
package com.open.androidtvwidget.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.resources.values.Ids;
import com.resources.values.Layouts;

public class OpenMenuItemView extends LinearLayout implements a_2 {

    private LayoutInflater inflater;
    /**
     * Null until setIcon gets a positive id, so onMeasure and setIcon check it before use.
     */
    private ImageView icon;
    // 标题
    private TextView title;

    public OpenMenuItemView(Context context) {
        this(context, null);
    }

    public OpenMenuItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OpenMenuItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFocusableInTouchMode(true);
        setFocusable(true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        title = (TextView) findViewById(Ids.title_tv);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 图标没有指定宽度时，宽度取item的高度。
        if (icon != null) {
            ViewGroup.LayoutParams layout = getLayoutParams();
            LinearLayout.LayoutParams iconLayout = (LinearLayout.LayoutParams) icon.getLayoutParams();
            // For example, a row 60 px high with an icon width of 0 or a negative value such as
            // wrap_content gets a 60 px wide, square icon. The change comes before super.onMeasure
            // so it counts in this same pass.
            if (layout.height > 0 && iconLayout.width <= 0) {
                iconLayout.width = layout.height;
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    private void addIconView() {
        ImageView iconView = (ImageView) getInflater().inflate(Layouts.list_menu_item_icon, this, false);
        // Index 0 puts the icon before any views already in the row, such as the title.
        addView(iconView, 0);
        icon = iconView;
    }

    private LayoutInflater getInflater() {
        if (inflater == null) {
            inflater = LayoutInflater.from(getContext());
        }
        return inflater;
    }

    public void setIcon(int iconResId) {
        // 没有添加图标，但是图标不显示。
        if (icon == null && iconResId <= 0) {
            return;
        }
        // 创建图标
        if (icon == null) {
            addIconView();
        }
        if (iconResId > 0) {
            Drawable ic = getContext().getResources().getDrawable(iconResId);
            icon.setImageDrawable(ic);
            if (icon.getVisibility() != View.VISIBLE) {
                icon.setVisibility(View.VISIBLE);
            }
        } else {
            // A non-positive id hides an existing icon with GONE, so it takes no space, but keeps
            // the view for later ids.
            icon.setVisibility(View.GONE);
        }
    }

    /**
     * 设置text的字体大小。
     */
    public void setTextSize(int unit) {
        // Sizes of zero or less are ignored. A positive value goes to TextView.setTextSize, which
        // reads it as scaled pixels.
        if (unit > 0) {
            title.setTextSize(unit);
        }
    }

    public void setTitle(CharSequence tt) {
        if (tt != null) {
            //标题
            title.setText(tt);
            if (title.getVisibility() != View.VISIBLE) {
                title.setVisibility(View.VISIBLE);
            }
        } else {
            if (title.getVisibility() != View.GONE) {
                title.setVisibility(View.GONE);
            }
        }
    }
}
