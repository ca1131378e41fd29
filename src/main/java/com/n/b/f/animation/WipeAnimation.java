/*
 * Wipes the incoming snapshot down over the outgoing one on an overlay surface. Once the surface
 * is created, a linear ValueAnimator runs from 0 to 1 over duration milliseconds, and each update
 * redraws a frame. start() installs a listener whose end callback removes the view from its parent
 * and calls release().
 */
package com.n.b.f.animation;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import com.app.ui.transition.BaseTransition;
import com.app.base.widget.surface.OverlaySurfaceView;

public class WipeAnimation extends BaseTransition {
	private int duration = 800;
	@Override
	public View createView() {
		view = new WipeSurfaceView(context);
		return view;
	}
	@Override
	public void start() {
		((WipeSurfaceView)view).setAnimatorListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationCancel(Animator paramAnimator) {}

			@Override
			public void onAnimationEnd(Animator paramAnimator) {
				if (view.getParent() != null) {
					((ViewGroup) view.getParent()).removeView(view);
				}
				release();
			}

			@Override
			public void onAnimationRepeat(Animator paramAnimator) {}

			@Override
			public void onAnimationStart(Animator paramAnimator) {}
		});
	}
	private class WipeSurfaceView extends OverlaySurfaceView {
		public WipeSurfaceView(Context context) {
			super(context);
		}
		private void initHolder() {
			ValueAnimator animator = ValueAnimator.ofFloat(new float[]{0f, 1f});
			animator.setDuration(duration);
	        animator.setInterpolator(new LinearInterpolator());
	        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float fraction = (Float)animation.getAnimatedValue();
					// Counts the rows revealed so far, truncated toward zero: with a
					// 1920-pixel-high toSnapshot, a fraction of 0.5 gives 960, so rows 0 to 959
					// show the new image.
					int topDiff = Float.valueOf(toSnapshot.getHeight() * fraction).intValue();
					drawFrame(topDiff);
				}
	        });
	        animator.addListener(animatorListener);
	        animator.start();
		}
		private void drawFrame(int topDiff) {
			Canvas canvas = null;
			try {
				canvas = holder.lockCanvas();
				if (canvas != null) {
					// Clears the previous frame first, then paints fromSnapshot whole and copies
					// the same top rectangle of toSnapshot onto it, so the boundary moves down on
					// each frame.
					canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		            Paint paint = new Paint();
		            paint.setAntiAlias(true);
		            canvas.drawBitmap(fromSnapshot, 0, 0, paint);
		            Rect rect = new Rect();
		            rect.set(0, 0, toSnapshot.getWidth(), topDiff);
		            canvas.drawBitmap(toSnapshot, rect, rect, paint);
				}
			 } catch (Exception e) {
				 e.printStackTrace();
			 } finally {
				 // lockCanvas() can return null, so the canvas is posted only when it was actually
				 // locked, even if drawing threw.
				 if (canvas != null) {
					 holder.unlockCanvasAndPost(canvas);
				 }
			 }
		}
		@Override
		public void surfaceChanged(SurfaceHolder paramSurfaceHolder, int paramInt1,
				int paramInt2, int paramInt3) {
			
		}
		@Override
		public void surfaceCreated(SurfaceHolder paramSurfaceHolder) {
			// The animation starts only once the surface exists, since drawFrame() needs a
			// lockable canvas from holder.
			initHolder();
		}
		@Override
		public void surfaceDestroyed(SurfaceHolder paramSurfaceHolder) {
			
		}
	}
}
