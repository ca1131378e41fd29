/*
 * Base for views drawn on a transparent surface placed above the window. Construction puts the
 * surface on top, makes its pixel format translucent, and registers the view itself for surface
 * lifecycle callbacks, which subclasses implement. An optional animator listener is stored for
 * subclasses to use.
 */
package com.app.base.widget.surface;

import android.animation.Animator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * 自定义一个在SurfaceView之上绘制的自定义View
 */

public abstract class OverlaySurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    protected SurfaceHolder holder;
    protected Animator.AnimatorListener animatorListener;

    public OverlaySurfaceView(Context context) {
        super(context);
        initHolder();
    }

    private void initHolder() {
        holder = getHolder();
        setZOrderOnTop(true); // 使surface view放在最顶端
        holder.setFormat(PixelFormat.TRANSLUCENT); // 设置surface为透明
        // Callbacks start arriving only after registration, so the format and z-order are set
        // before the surface is created.
        holder.addCallback(this);
    }

    public void setAnimatorListener(Animator.AnimatorListener l) {
        this.animatorListener = l;
    }

}
