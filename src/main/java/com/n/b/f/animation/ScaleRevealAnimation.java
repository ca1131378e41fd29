/*
 * Reveals the incoming snapshot through a star-shaped mask that grows from the centre over the
 * outgoing snapshot. createView() stacks an ImageView showing fromSnapshot under a RevealView, and
 * constructing RevealView sets targetScale, so start() depends on createView() having run. start()
 * posts a task that builds a message Handler on the same looper and starts a worker thread. The
 * worker raises currentScale in steps and sends message 101 to redraw the mask, then sends 102 to
 * detach the view and call release(). RevealView.onDraw() reads currentScale on each redraw.
 */
package com.n.b.f.animation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import com.evvato.winallplayer.resources.DrawableRes;
import com.app.ui.transition.BaseTransition;

public class ScaleRevealAnimation extends BaseTransition {
	private float currentScale = 0f;
	private float targetScale = 1.0f;
	private RevealView revealView;
	@Override
	public View createView() {
		view = new FrameLayout(context);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		revealView = new RevealView(context);

		ImageView imageView = new ImageView(context);
		imageView.setImageBitmap(fromSnapshot);

		((FrameLayout) view).addView(imageView, params);
		((FrameLayout) view).addView(revealView, params);
		
		return view;
	}
	@Override
	public void start() {
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				final Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						switch (msg.what) {
							case 101:
								revealView.invalidate();
								break;
							case 102:
								if (view.getParent() != null) {
									((ViewGroup) view.getParent()).removeView(view);
								}
								release();
								break;
							default:
								break;
						}
					}
				};

				new Thread(new Runnable() {
					public void run() {
						// Starts at a quarter of targetScale and adds 0.2 every 50 ms until it
						// passes targetScale; with targetScale 18.9 that takes 71 steps, about 3.5
						// s.
						currentScale = targetScale / 4f;
						while (currentScale <= targetScale) {
							currentScale += 0.2;
							try {
								Thread.sleep(50);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							handler.sendEmptyMessage(101);
						}
						handler.sendEmptyMessage(102);
					}
                }).start();
			}
		});
	}
	public class RevealView extends ImageView {
		private Bitmap bitmap;

		public RevealView(Context context) {
			super(context);
			int id;
			id = DrawableRes.star;
			Bitmap defaultBitmap = BitmapFactory.decodeResource(getResources(), id);
			toSnapshot.getHeight();
			toSnapshot.getWidth();
			// Picks the larger ratio so the star, scaled by targetScale, is at least 3.5 times the
			// snapshot's size in both dimensions, e.g. a 1080-wide snapshot and a 200-wide star
			// give 1080 / (200 / 3.5) ≈ 18.9.
			float fitWidth = toSnapshot.getWidth()/ (defaultBitmap.getWidth()/ 3.5f);
			float fitHeight = toSnapshot.getHeight()/ (defaultBitmap.getHeight() / 3.5f);
			if (fitWidth > fitHeight) {
				targetScale = fitWidth;
			} else {
				targetScale = fitHeight;
			}
			Log.i("test", "duration:" + targetScale);
			bitmap = defaultBitmap;
		}

		private Bitmap scaleBitmap(Bitmap oriBitmap, float scale) {
			// Returns null for a zero scale, so nothing is drawn before the worker first sets
			// currentScale; a size below one pixel is raised to 1.
			if (scale == 0) return null;
			int bmpHeight = oriBitmap.getHeight();
			int bmpWidth = oriBitmap.getWidth();
			if (bmpHeight < 1) bmpHeight = 1;
			if (bmpWidth < 1) bmpWidth = 1;
			Matrix matrix = new Matrix();
			matrix.setScale(scale, scale);
			return Bitmap.createBitmap(oriBitmap, 0, 0, bmpWidth, bmpHeight,  
                    matrix, false);  
		}

		@Override
		protected void onDraw(Canvas canvas) {
			Bitmap scaleBitmap = scaleBitmap(bitmap, currentScale);
			if(scaleBitmap != null) {
				Paint paint = new Paint();
				paint.setAntiAlias(true);
				paint.setFilterBitmap(false);
				int left = (toSnapshot.getWidth() - scaleBitmap.getWidth()) / 2;
				int top = (toSnapshot.getHeight() - scaleBitmap.getHeight()) / 2;
				// The layer spans only the scaled star's rectangle, centred on the snapshot.
				// toSnapshot is drawn into it, and the star drawn with DST_IN then keeps
				// toSnapshot pixels only where the star is opaque. Restoring composites that
				// masked region over the fromSnapshot ImageView below.
				int saved = canvas.saveLayer(left, top, left + scaleBitmap.getWidth(), top + scaleBitmap.getHeight(), null, Canvas.ALL_SAVE_FLAG);
				canvas.drawBitmap(toSnapshot, 0, 0, paint);
				PorterDuffXfermode xfermode=new PorterDuffXfermode(PorterDuff.Mode.DST_IN);  
				paint.setXfermode(xfermode);
				canvas.drawBitmap(scaleBitmap, left, top, paint);
				paint.setXfermode(null);
				canvas.restoreToCount(saved);
			}
		}
	}
}
