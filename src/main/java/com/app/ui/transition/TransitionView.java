package com.app.ui.transition;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.n.b.f.animation.RippleAnimation;
import com.n.b.f.animation.ScaleRevealAnimation;
import com.n.b.f.animation.WipeAnimation;

/**
 * 播放页面切换的容器: 新页面替换旧页面, 中间用 com.n.b.f.animation 的动画过渡.
 * 没有对应动画的类型直接切换.
 */
public class TransitionView extends FrameLayout {
	private int width;
	private int height;
	private BaseTransition.OnTransitionEndListener listener;

	public TransitionView(Context context) {
		super(context);
	}

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void setOnAnimationEndListener(BaseTransition.OnTransitionEndListener listener) {
		this.listener = listener;
	}

	/**
	 * 显示 next, 旧页面(第一个子 View)用 type 对应的动画过渡掉; 结束后回调监听者.
	 */
	public void playTransition(View next, BaseTransition.TransitionType type) {
		View old = getChildCount() > 0 ? getChildAt(0) : null;
		int w = width > 0 ? width : getWidth();
		int h = height > 0 ? height : getHeight();
		BaseTransition transition = createTransition(type);
		Bitmap from = null;
		Bitmap to = null;
		if (transition != null && old != null && old != next && w > 0 && h > 0) {
			from = snapshot(old, w, h);
			to = snapshot(next, w, h);
		}
		removeAllViews();
		if (next.getParent() != null) {
			((ViewGroup) next.getParent()).removeView(next);
		}
		addView(next, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		if (from == null) {
			if (listener != null) {
				listener.onTransitionEnd(next);
			}
			return;
		}
		transition.setup(getContext(), from, to, next, listener);
		addView(transition.createView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		transition.start();
	}

	private BaseTransition createTransition(BaseTransition.TransitionType type) {
		switch (type) {
		case VERTICALWIPE:
			return new WipeAnimation();
		case BLUR:
			return new RippleAnimation();
		case SPLIT:
			return new ScaleRevealAnimation();
		default:
			return null;
		}
	}

	private static Bitmap snapshot(View v, int w, int h) {
		if (v.getWidth() != w || v.getHeight() != h) {
			v.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
			v.layout(0, 0, w, h);
		}
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b;
	}
}
