/*
 * Shows a bitmap under a draggable image matrix that returns to the untransformed view after 30
 * seconds or on a double tap. setImageBitmap stores the bitmap, applies the stored scale through
 * zoom, which also sets the lower drag bounds, and starts a java.util.Timer whose task calls
 * resetImage. onTouchEvent saves the matrix on finger down, clamps one-finger moves between the
 * min and max bounds, and on finger up restarts the timer or resets at once. resetImage posts its
 * work to the view because timer tasks run on the Timer's own thread.
 */
package com.evvato.winallplayer.icsplayer.plugin.photoalbumplugin.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.Timer;
import java.util.TimerTask;

public class ScaleImageView1 extends ImageView {
	private Bitmap bitmap;
	
	/**
	 * 点击的次数
	 */
	private int clickCount = 0; 
	/**
	 * 记录上一次点击的事件
	 */
	private long lastClickTime = System.currentTimeMillis();
	/**
	 * 记录图片的缩放比例
	 */
	private float scale=0;
	/**
	 * 事件的类型
	 */
	private int touchMode = 0;
	/**
	 * 最小在X轴上的偏移值 记录图片偏移像素，偏出控件时无法拖动
	 */
	private float minTransX = 0;
	/**
	 * 最小在Y轴上的偏移值 记录图片偏移像素，偏出控件时无法拖动
	 */
	private float minTransY = 0;
	
	/**
	 * Upper drag bounds; nothing here moves them from 0, so a drag never makes the translation
	 * positive.
	 */
	private float maxTransX = 0;
	private float maxTransY = 0;
	/**
	 * 记录上一次的点
	 */
	private PointF lastTouch = new PointF();
	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	private Timer timer;
	
	OnResetListener onResetListener;
	
	private float oldDistance;

	public ScaleImageView1(Context context) {
		super(context);
		init();
	}

	public ScaleImageView1(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ScaleImageView1(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	/**
	 * 计算两指之间的距离
	 */
	private float spacing(MotionEvent event) {
	    float x = event.getX(1) - event.getX(0);
	    float y = event.getY(1) - event.getY(0);
	    return (float) Math.sqrt(x * x + y * y);
	}
	
	/**
	 * 图片缩放
	 */
	private void zoom(float s){
		if (null != bitmap){
			float[] values;
			matrix.set(savedMatrix);
			// Starts from savedMatrix, so repeated calls do not compound on the current matrix.
			matrix.postScale(s, s, 
					this.getX()+bitmap.getWidth()/2,
					this.getY()+bitmap.getHeight()/2);
			this.setImageMatrix(matrix);
			values = new float[9];
			matrix.getValues(values);
			/**
			 * 记录偏移量  x方向和y方向
			 */
			minTransX = values[Matrix.MTRANS_X];
			minTransY = values[Matrix.MTRANS_Y];
			// Scaling by s about pivot p gives translation p - s*p, e.g. s=2, p=100 gives -100,
			// doubled to a minTransX of -200, so a drag can move the image left by up to 200.
			minTransX *= 2;
			minTransY *= 2;
		}
	}
	
	/**
	 * 计算两指的中点
	 */
	private PointF midPoint(MotionEvent event) {
	    float x = (event.getX(1) + event.getX(0)) / 2;
	    float y = (event.getY(1) + event.getY(0)) / 2;
	    return new PointF(x, y);
	}
	
	private void init() {
		super.setScaleType(ScaleType.MATRIX);
		timer = new Timer();
	}
	
	public void resetImage() {
		            this.post(new Runnable() {
		    		    		
					@Override
					public void run() {
						savedMatrix.reset();
						// Clearing savedMatrix makes the next drag start from identity; dropping
						// the bitmap makes zoom do nothing until setImageBitmap runs again.
						ScaleImageView1.this.setImageMatrix(new Matrix());
						
						ScaleImageView1.this.bitmap = null;
						
						if (null != onResetListener) {
							onResetListener.onReset();
						}
					}
				});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// A cancelled Timer takes no new tasks, which is why ACTION_UP builds a new one.
			timer.cancel();
		    touchMode = 1;
		    savedMatrix.set(this.getImageMatrix());
		    lastTouch.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			touchMode = 2;
			// The second pointer exists here; under 10 px the saved matrix is left as it was.
			oldDistance = spacing(event);
			if (oldDistance > 10f) {
		        midPoint(event);
		        savedMatrix.set(this.getImageMatrix());
		    }
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaX = event.getX() - lastTouch.x;// x轴距离 
            float deltaY = event.getY() - lastTouch.y;// y轴距离 
            float[] values;
            // Only mode 1 moves the image; after a second finger goes down, POINTER_UP sets mode
            // 0, so moves are ignored until the next ACTION_DOWN.
            if (touchMode == 1) {
            	matrix.set(savedMatrix);
				values = new float[9];
				matrix.getValues(values);
				float transX = values[Matrix.MTRANS_X];
				float transY = values[Matrix.MTRANS_Y];
				/**
				 * 偏移算法
				 */
				if (transY+deltaY > maxTransY) {
					deltaY = maxTransY - transY;
				}else if (transY+deltaY < minTransY){
					deltaY = minTransY - transY;
				}
				if (transX+deltaX > maxTransX) {
					deltaX = maxTransX - transX;
				}else if (transX+deltaX < minTransX){
					deltaX = minTransX - transX;
				}
				matrix.postTranslate(deltaX,deltaY);
		        this.setImageMatrix(matrix); // display the transformation
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			touchMode = 0;
			break;
		case MotionEvent.ACTION_UP:
			// lastClickTime is set only on a first tap, so a second tap within 300 ms of it
			// resets, and later taps inside that window do nothing.
			if (System.currentTimeMillis() - lastClickTime > 300){//设置双击的响应时间
				clickCount = 0;
			}
			clickCount++;
			if (clickCount == 1){
				lastClickTime = System.currentTimeMillis();
				//30秒后返回原始大小
				if (null != timer){
					timer = new Timer();
					timer.schedule(new TimerTask() {
						
						@Override
						public void run() {							
							ScaleImageView1.this.resetImage();	
						}
					}, 30 * 1000);
				}
			}else if (clickCount == 2){
				this.resetImage();
			}
			break;
		}
		return true;
	}
	
	/**
	 * 设置需要显示的位图
	 */
	@Override
	public void setImageBitmap(Bitmap bitmap){
		super.setImageBitmap(bitmap);
		this.bitmap = bitmap;
		// Uses the scale from setScale, or 0 if it never got a value above 1.
		zoom(scale);//缩放
		if (null != timer){
			timer.cancel();
			timer = new Timer();
			timer.schedule(new TimerTask() {
				
				@Override
				public void run() {							
					ScaleImageView1.this.resetImage();	
				}
			}, 30 * 1000);
		}
	}


	@Override 
	public void setScaleType(ScaleType scaleType) {
		// 忽略外部设置，始终使用 MATRIX
	}
	
	
	public void setScale(float s){
		// Values of 1 or less are ignored and the previous scale is kept.
		if (s > 1){
			scale = s;
		}
	}
	
	public void setOnResetListener(OnResetListener onResetListener) {
		this.onResetListener = onResetListener;
	}


	public interface OnResetListener {
		public void onReset();
	}
}
