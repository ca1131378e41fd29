/*
 * Contract for a focus highlight drawer bound to a MainUpView: attaching and setting that view,
 * drawing the highlight onto a canvas, animating a view's scale, and configuring a focus drawable
 * and an under drawable with their margin and padding rectangles.
 */
package com.calrilor.ui.focus;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.open.androidtvwidget.view.MainUpView;

public abstract class FocusDrawerBase {

    public abstract void animateFocusScale(View view, float scaleX, float scaleY);

    public abstract void attachMainUpView(MainUpView mainUpView);

    public abstract boolean drawFocus(Canvas canvas);

    public abstract Drawable getFocusDrawable();

    public abstract RectF getFocusMargin();

    public abstract RectF getFocusPadding();

    public abstract Drawable getUnderDrawable();

    public abstract void setFocusDrawable(Drawable drawable);

    public abstract void setFocusDrawableId(int resId);

    public abstract void setFocusMargin(RectF focusMargin);

    /**
     * Integer-rect form of setFocusMargin, for callers that hold a Rect.
     */
    public abstract void setFocusMarginRect(Rect focusMargin);

    public abstract void setFocusPadding(Rect focusPadding);

    public abstract void setMainUpView(MainUpView mainUpView);

    public abstract void setUnderDrawable(Drawable d);

    public abstract void setUnderDrawableId(int resId);
}
