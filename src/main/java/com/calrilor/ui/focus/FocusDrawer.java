/*
 * Holds a focus drawable and an under drawable and paints each one stretched over the MainUpView's
 * current size. Each is grown outward by the drawable's own padding plus a per-side extension:
 * focusPadding for the focus drawable and focusMargin for the under drawable. attachMainUpView
 * supplies the Context used to load drawables by resource id, and setMainUpView supplies the view
 * that gives the size. Both must be called before those loads and draws. Subclasses add drawFocus
 * and animateFocusScale.
 */
package com.calrilor.ui.focus;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.open.androidtvwidget.view.MainUpView;

public abstract class FocusDrawer extends FocusDrawerBase {

    private Context context;
    private Drawable focusDrawable;
    /**
     * The setters update both rects in place, so getFocusMargin and getFocusPadding return the
     * live objects, and changes made through them affect the next draw.
     */
    private RectF focusMargin = new RectF(0.0f, 0.0f, 0.0f, 0.0f);
    private RectF focusPadding = new RectF(0.0f, 0.0f, 0.0f, 0.0f);
    private MainUpView mainUpView;
    private Drawable underDrawable;

    public void drawFocusDrawable(Canvas canvas) {
        Drawable d = getFocusDrawable();
        if (d != null) {
            RectF extf = getFocusPadding();
            // Read on each draw, so the box follows the view's current size.
            int w = getMainUpView().getWidth();
            int h = getMainUpView().getHeight();
            Rect pr = new Rect();
            d.getPadding(pr);
            int left = (int) Math.rint((double) extf.left);
            int right = (int) Math.rint((double) extf.right);
            int bottom = (int) Math.rint((double) extf.bottom);
            int top = (int) Math.rint((double) extf.top);
            // Example: a 200x100 view with drawable padding 10 per side and an extension of 5.4
            // per side (rounded to 5) gives bounds (-15, -15, 215, 115).
            d.setBounds(-pr.left - left, -pr.top - top, pr.right + w + right, pr.bottom + h + bottom);
            d.draw(canvas);
        }
    }

    public MainUpView getMainUpView() {
        return this.mainUpView;
    }

    public void drawUnderDrawable(Canvas canvas) {
        Drawable d = getUnderDrawable();
        if (d != null) {
            // Same sizing as drawFocusDrawable, but the margin rect is the extension.
            RectF extf = getFocusMargin();
            int w = getMainUpView().getWidth();
            int h = getMainUpView().getHeight();
            Rect pr = new Rect();
            d.getPadding(pr);
            int left = (int) Math.rint((double) extf.left);
            int right = (int) Math.rint((double) extf.right);
            int bottom = (int) Math.rint((double) extf.bottom);
            int top = (int) Math.rint((double) extf.top);
            d.setBounds(-pr.left - left, -pr.top - top, pr.right + w + right, pr.bottom + h + bottom);
            d.draw(canvas);
        }
    }

    @Override
    public void setMainUpView(MainUpView mainUpView) {
        this.mainUpView = mainUpView;
    }

    @Override
    public Drawable getUnderDrawable() {
        return this.underDrawable;
    }

    @Override
    public void setUnderDrawable(Drawable underDrawable) {
        this.underDrawable = underDrawable;
    }

    @Override
    public void setFocusMarginRect(Rect r) {
        this.focusMargin.set(r);
    }

    @Override
    public RectF getFocusMargin() {
        return this.focusMargin;
    }

    @Override
    public void setFocusMargin(RectF focusMargin) {
        this.focusMargin.set(focusMargin);
    }

    @Override
    public void setFocusPadding(Rect r) {
        this.focusPadding.set(r);
    }

    @Override
    public RectF getFocusPadding() {
        return this.focusPadding;
    }

    @Override
    public void setFocusDrawable(Drawable focusDrawable) {
        this.focusDrawable = focusDrawable;
    }

    @Override
    public Drawable getFocusDrawable() {
        return this.focusDrawable;
    }

    @Override
    public void setFocusDrawableId(int resId) {
        try {
            // Before attachMainUpView the context is null, so the call throws and the catch clears
            // the focus drawable.
            this.focusDrawable = this.context.getResources().getDrawable(resId);
        } catch (Exception e) {
            this.focusDrawable = null;
            e.printStackTrace();
        }
    }

    @Override
    public void setUnderDrawableId(int resId) {
        try {
            this.underDrawable = this.context.getResources().getDrawable(resId);
        } catch (Exception e) {
            // Unlike setFocusDrawableId, a failed load keeps the previous under drawable.
            e.printStackTrace();
        }
    }

    @Override
    public void attachMainUpView(MainUpView mainUpView) {
        this.context = mainUpView.getContext();
    }
}
