package com.evvato.winallplayer.icsplayer.plugin.photoflowplugin.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evvato.winallplayer.resources.StyleableRes;

/**
 * CoverFlow: 当前图片居中放大并带倒影, 两侧各显示若干张逐级缩小的图片; 左右滑动切换, 首尾循环.
 * 布局属性: visibleImage(可见张数, 奇数), reflectionHeight(倒影占高度的百分比), reflectionGap(倒影间隙).
 */
public class CoverFlowView<A extends CoverFlowAdapter> extends View {
	private static final float SIDE_SCALE = 0.75f;

	private A adapter;
	private int visibleImage = 3;
	private int reflectionHeight = 20;
	private int reflectionGap = 4;
	/** 当前偏移, 以图片为单位, 整数时某张图片居中 */
	private float offset = 0;
	private float downX;
	private float downOffset;
	private ValueAnimator animator;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

	public CoverFlowView(Context context) {
		super(context);
	}

	public CoverFlowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, StyleableRes.PhotoFlowView);
		visibleImage = a.getInt(StyleableRes.PhotoFlowView_visibleImage, visibleImage);
		reflectionHeight = a.getInt(StyleableRes.PhotoFlowView_reflectionHeight, reflectionHeight);
		reflectionGap = a.getDimensionPixelSize(StyleableRes.PhotoFlowView_reflectionGap, reflectionGap);
		a.recycle();
	}

	public void setAdapter(A adapter) {
		this.adapter = adapter;
		offset = 0;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null || adapter.getCount() == 0) {
			return;
		}
		int count = adapter.getCount();
		int side = visibleImage / 2;
		int center = Math.round(offset);
		// 先画远处的, 最后画居中的
		for (int d = side; d >= 0; d--) {
			drawAt(canvas, center - d, count);
			if (d != 0) {
				drawAt(canvas, center + d, count);
			}
		}
	}

	private void drawAt(Canvas canvas, int index, int count) {
		Bitmap bitmap = adapter.getImage(((index % count) + count) % count);
		float distance = index - offset;
		float slotHeight = getHeight() * 100f / (100 + reflectionHeight);
		float scale = (float) Math.pow(SIDE_SCALE, Math.abs(distance));
		float h = slotHeight * scale;
		float w = h * bitmap.getWidth() / bitmap.getHeight();
		float cx = getWidth() / 2f + distance * getWidth() / (visibleImage + 1);
		float top = (slotHeight - h) / 2;
		RectF dst = new RectF(cx - w / 2, top, cx + w / 2, top + h);
		canvas.drawBitmap(bitmap, null, dst, paint);
		if (reflectionHeight > 0) {
			drawReflection(canvas, bitmap, dst);
		}
	}

	private void drawReflection(Canvas canvas, Bitmap bitmap, RectF image) {
		float rh = image.height() * reflectionHeight / 100f;
		RectF dst = new RectF(image.left, image.bottom + reflectionGap, image.right,
				image.bottom + reflectionGap + rh);
		int saved = canvas.saveLayer(dst, null);
		Matrix m = new Matrix();
		m.setScale(image.width() / bitmap.getWidth(), -image.height() / bitmap.getHeight());
		m.postTranslate(image.left, image.bottom + reflectionGap + image.height());
		canvas.drawBitmap(bitmap, m, paint);
		Paint fade = new Paint();
		fade.setShader(new LinearGradient(0, dst.top, 0, dst.bottom, 0x70ffffff, 0x00ffffff,
				Shader.TileMode.CLAMP));
		fade.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawRect(dst, fade);
		canvas.restoreToCount(saved);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null || getWidth() == 0) {
			return false;
		}
		float step = getWidth() / (visibleImage + 1f);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (animator != null) {
				animator.cancel();
			}
			downX = event.getX();
			downOffset = offset;
			return true;
		case MotionEvent.ACTION_MOVE:
			offset = downOffset - (event.getX() - downX) / step;
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			settle(Math.round(offset));
			return true;
		}
		return super.onTouchEvent(event);
	}

	private void settle(float target) {
		animator = ValueAnimator.ofFloat(offset, target);
		animator.setDuration(200);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				offset = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.start();
	}
}
