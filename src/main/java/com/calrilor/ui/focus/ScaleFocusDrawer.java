/*
 * Animates the focused view's scale and paints the focus and under drawables; in drawFocus,
 * focusOnTop decides whether a scaled copy of the focused view may be painted over them.
 */
package com.calrilor.ui.focus;

import android.graphics.Canvas;
import android.view.View;

import com.open.androidtvwidget.view.MainUpView;

public class ScaleFocusDrawer extends FocusDrawer {

    private int animDuration = 300;
    private boolean animateScale = true;
    private View focusedView;
    private boolean focusOnTop = true;
    private boolean showFocused = false;

    public void drawFocusedView(Canvas canvas) {
        View v = this.focusedView;
        canvas.save();
        // Scales the view to fill the MainUpView: a 100x50 view in a 120x60 MainUpView is drawn at
        // 1.2 on both axes.
        canvas.scale(((float) getMainUpView().getWidth()) / ((float) v.getWidth()), ((float) getMainUpView().getHeight()) / ((float) v.getHeight()));
        v.draw(canvas);
        canvas.restore();
    }

    @Override
    public void animateFocusScale(View view, float scaleX, float scaleY) {
        // Does nothing when animateScale is false or view is null; otherwise it animates over
        // animDuration milliseconds.
        if (this.animateScale) {
            if (view != null) {
                view.animate().scaleX(scaleX).scaleY(scaleY).setDuration((long) this.animDuration).start();
            }
        }
    }

    @Override
    public void attachMainUpView(MainUpView mainUpView) {
        super.attachMainUpView(mainUpView);
        // The MainUpView starts invisible once attached.
        mainUpView.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean drawFocus(Canvas canvas) {
        canvas.save();
        if (!this.focusOnTop) {
            drawFocusDrawable(canvas);
            drawUnderDrawable(canvas);
        }
        // The focused view is painted over the drawables only when focus is not on top, a view is
        // set and showFocused is true.
        if (!(this.focusedView == null || this.focusOnTop)) {
            if (this.showFocused) {
                drawFocusedView(canvas);
            }
        }
        if (this.focusOnTop) {
            drawFocusDrawable(canvas);
            drawUnderDrawable(canvas);
        }
        canvas.restore();
        return true;
    }
}
