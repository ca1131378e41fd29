/*
 * Draws one line of subtitle text on a SurfaceView and scrolls it by redrawing every 50 ms on a
 * Handler. Setup is driven by surface creation: surfaceCreated copies the style into fields,
 * shrinks the text to fit the view height, computes the start and end positions for the direction,
 * then posts itself. Each run draws a frame and posts itself again. start, pause, stop and rewind
 * add or remove that callback, and the first three do nothing before the surface has created the
 * handler.
 */
package com.meltevan.playcore.player.subtitle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff.Mode;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.meltevan.playcore.player.subtitle.SubtitleStyle.FontStyle;
import com.meltevan.playcore.player.subtitle.SubtitleStyle.TextDirection;

public class SubtitleView2 extends SurfaceView implements SurfaceHolder.Callback,
		Runnable {

	/**
	 * Static, so a size shrunk by one view's fitting loop is shared by all instances until the
	 * next loadStyle sets it again.
	 */
	private static int textSize;
	private int textColor;
	private int backgroundColor = Color.TRANSPARENT;
	private int textWidth;
	private int startX;
	private int endX;
	private int x;
	private static int screenWidth;
	private static int screenHeight;
	private int baseline;
	private String text;
	private int step;
	private boolean fitted = false;
	private int textHeight;
	private Paint paint;
	private FontMetrics fontMetrics;
	private SurfaceHolder surfaceHolder;
	private Handler handler;
	private SubtitleStyle style;
	private TextDirection direction;
	private FontStyle fontStyle;
	private boolean underline;

	public SubtitleView2(Context context, SubtitleStyle style) {
		super(context);
		surfaceHolder = getHolder();
		surfaceHolder.addCallback(this);
		this.style = style;
		// A transparent background puts the surface on top with a translucent format, so what lies
		// beneath shows through around the text.
		if (this.style.getBackgroundColor() == Color.TRANSPARENT) {
			setZOrderOnTop(true);
			surfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
		}
	}
	
	/**
	 * Wraps x back to startX once it has passed endX, then moves it one step and draws. For
	 * example, with LTR, a width of 800 and text 200 wide, x runs from -200 past 800 and then
	 * starts again. Drawing errors are swallowed, and the canvas is posted only if it was locked.
	 */
	private void drawFrame() {
		Canvas c = null;
		try {
			c = surfaceHolder.lockCanvas();
			switch (direction) {
			case DIRECTION_LTR:
				if (x > endX) {
					x = startX;
				}
				break;
			case DIRECTION_RTL:
				if (x < endX) {
					x = startX;
				}
				break;
			case DIRECTION_STATIC: {
				break;
			}
			default:
				break;
			}

			// The step is added after the wrap check, so the first frame is drawn at startX +
			// step.
			x += step;

			if (backgroundColor == Color.TRANSPARENT) {
				// Mode.CLEAR wipes the last frame's pixels; a plain transparent drawColor would
				// leave the old text visible.
				c.drawColor(Color.TRANSPARENT, Mode.CLEAR);
			} else {
				c.drawColor(backgroundColor);
			}
			c.drawText(text, x, baseline, paint);
		} catch (Exception e) {
		} finally {
			if(c != null) {
				surfaceHolder.unlockCanvasAndPost(c);
			}
		}
	}
	
	private void initPaint() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(textSize);
		paint.setColor(textColor);
		paint.setUnderlineText(underline);
		switch (fontStyle) {
		case NORMAL:
			paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
			break;
		case BOLD:
			paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
			break;
		case ITALIC:
			paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.ITALIC));
			// The skew slants the glyphs whether or not the typeface has an italic form.
			paint.setTextSkewX(-0.2f);
			break;
		case BOLD_ITALIC:
			paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC));
			paint.setTextSkewX(-0.2f);
			break;
		default:
			break;
		}

		// The view size is read here, so this must run once the surface exists, as it does from
		// surfaceCreated.
		screenWidth = getWidth();
		screenHeight = getHeight();
		// Shrink the text until its line height fits into the view
		fitted = false;
		while (!fitted) {
			// Line height is taken as 1.175 × textSize. With a height of 50, size 50 gives 58.75,
			// so the size shrinks to 42 (49.35). fitted is reset first, so this shrinking runs
			// on each initPaint.
			if ((float) ((double) textSize * 1.175) > screenHeight) {
				textSize--;
			} else {
				fitted = true;
			}
		}

		paint.setTextSize(textSize);
		fontMetrics = paint.getFontMetrics();
		
		textWidth = (int) paint.measureText(text);
		textHeight = (int) Math.ceil(fontMetrics.bottom - fontMetrics.top);
		// Centres the text box vertically. For example, a height of 50, a textHeight of 40 and an
		// ascent of -30 give 5 + 30 = 35.
		baseline = (int) ((screenHeight - textHeight) / 2 - fontMetrics.ascent);
		switch (direction) {
		case DIRECTION_LTR:
			endX = screenWidth;
			startX = -textWidth;
			x = startX;
			break;
		case DIRECTION_RTL:
			endX = -textWidth;
			startX = screenWidth;
			x = startX;
			// Negating the step makes x decrease, which is why the RTL wrap test in drawFrame is x
			// < endX.
			step = -step;
			break;
		case DIRECTION_STATIC:
			endX = startX = x = step = 0;
			break;
		default:
			break;
		}
	}
	
	private void loadStyle() {
		text = style.getText();
		step = style.getMoveSpeed();
		direction = style.getDirection();
		style.getFont();
		textSize = style.getFontSize();
		textColor = style.getColor();
		fontStyle = style.getFontStyle();
		underline = style.isUnderline();
		backgroundColor = style.getBackgroundColor();
		// Text longer than 1500 characters is cut to its first 1500.
		if (text.length() > 1500) {
			text = text.substring(0, 1500);
		}
	}
	
	/**
	 * Removes every pending callback and message, while pause removes only this runnable.
	 */
	public void stop() {
		if(handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}
	
	public void pause() {
		if(handler != null) {
			handler.removeCallbacks(this);
		}
	}

	public void start() {
		if(handler != null) {
			handler.post(this);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder arg0) {
		loadStyle();
		initPaint();
		handler = new Handler();
		start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {
		stop();
	}

	@Override
	public void run() {
		drawFrame();
		// Reposting keeps the 50 ms loop going until pause or stop removes it.
		handler.postDelayed(this, 50);
	}
	
	public void rewind() {
		// Backs x off by two steps. For example, with LTR, startX -200 and step 1, x becomes -202,
		// so the next frame draws at -201. The short sleep comes before pause removes the pending
		// redraw.
		x = startX - 2 * step;
		try {
			Thread.sleep(10);
			pause();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

}
