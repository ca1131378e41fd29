/*
 * Draws a line or block of text on a transparent SurfaceView and, depending on orientation,
 * scrolls it on a worker thread. Orientation 0 draws once when the surface is created. Orientation
 * 1 moves one line from right to left. Orientation 2 moves a wrapped StaticLayout upward.
 * surfaceCreated picks the start offset and calls startScroll, whose thread runs run(); run()
 * calls draw() every speed milliseconds while looping is true. Each draw() paints one frame, then
 * advances offsetX or offsetY, pausing at a rest point and reporting each wrap to LoopCallback.
 * Style fields set by the setters are read again on every frame.
 */
package com.evvato.winallplayer.icsplayer.plugin.rssplugin.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint.FontMetrics;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.evvato.winallplayer.icsplayer.plugin.rssplugin.ui.PopupWindowManager;

public class TextSurfaceView extends SurfaceView implements SurfaceHolder.Callback,
        Runnable {
	private SurfaceHolder holder;
	/**
	 * Holds the canvas locked for the current frame; draw() replaces it on every call.
	 */
	Canvas canvas;

	 /**
	  * 0 draws once without moving, 1 scrolls horizontally and 2 scrolls vertically; any other
	  * value redraws one line every frame without moving it.
	  */
	 private int orientation = 1; // 滚动条模式
	    /**
	     * Milliseconds run() sleeps between frames, so with distance 1 the default of 10 moves the
	     * text at most about 100 pixels a second.
	     */
	    private long speed = 10L; // 滚动速度
	    /**
	     * Seconds to pause at each rest point; draw() multiplies it by 1000 for Thread.sleep.
	     */
	    private int stopTimes = 5; // 停顿时间
	    private int distance = 1; // 滚动距离
	    private int bgColor = Color.WHITE ; // 背景颜色
	    /**
	     * Alpha from 0 to 255 for the background drawable, so 60 leaves it mostly see-through.
	     */
	    private int bgAlpha = 60 ; // 背景透明度
	    private int fontColor = Color.WHITE; // 字体颜色
	    private int fontAlpha = 255 ; // 字体透明度
	    private int fontSize = 28; // 字体大小
	    private boolean boldEnabled = false; // 是否加粗
	    /**
	     * draw() treats this as a flag: zero keeps the text upright, and any other value is
	     * written back as -0.5 and used as the paint skew, which slants the glyphs like italic.
	     */
	    private float textSkewX; // 是否倾斜，非0倾斜，0不倾斜
	    private boolean underlined = false; // 是否加下划线
	    private boolean looping = true; // 循环标志
	    /** 文字内容 */
	    String content;
	    
	    /**
	     * An int flag where 0 means off and any other value means on; draw() reads it on the next
	     * frame.
	     */
	    private int underlineText ; // 是否下划线
	    private int boldText ; // 文字是否加粗
	
	/**
	 * Left edge of the single line; it starts at the view width and drops by distance each frame.
	 */
	private float offsetX = 0.0F; // x坐标，即文字滚动的偏移量
	/**
	 * Vertical shift of the wrapped block in orientation 2; it starts at the view height and moves
	 * up.
	 */
	private float offsetY = 0F; // y坐标，即文字滚动的偏移量
	/**
	 * Rebuilt on every vertical frame from the current content and width, and its height also sets
	 * where the vertical scroll wraps.
	 */
	StaticLayout layout; // 当文字上下滚动时使用的对象

	/**
	 * Counts the wraps already reported and only grows while a callback is set, so the first
	 * onLoopEnd call receives 0.
	 */
	private int loopCount = 0; // 循环滚动次数

	private LoopCallback callback;

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public TextSurfaceView(Context context) {
		super(context);
		holder = getHolder();
		holder.addCallback(this);
		// Putting the surface on top with a transparent pixel format lets the cleared parts of
		// each frame show what lies behind the view.
		setZOrderOnTop(true);
		holder.setFormat(PixelFormat.TRANSPARENT);
		// 设置背景及透明度
		this.setBackgroundColor(bgColor);
		// The alpha is applied after the color, because the color call supplies the background
		// drawable that gets faded.
		this.getBackground().setAlpha(bgAlpha);

	}

	public TextSurfaceView(Context context, int orientation) {
		// The mode must be set before the surface is created, because surfaceCreated chooses the
		// start offset from it.
		this(context);
		this.orientation = orientation;
	}

	/**
	 * 绘制
	 */
	private void draw() {
		// A null canvas, for example when the surface is not ready, skips the frame without moving
		// the text.
		canvas = holder.lockCanvas();
		if ((holder == null) || (canvas == null)) {
			return;
		}
		// A fresh paint is built for each frame, so any style setter takes effect on the next
		// draw.
		TextPaint paint = new TextPaint();

		// 清除背景
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		paint.setAntiAlias(true); // 设置为抗锯齿
		paint.setTypeface(Typeface.SANS_SERIF); // 字体的样式
		paint.setTextSize(fontSize); // 字体大小
		paint.setColor(fontColor); // 字体颜色
		paint.setAlpha(fontAlpha); // 透明度
		 if (this.getTextSkewX() == 0) {
	            
	              textSkewX = 0.f;
	        } else {
	             textSkewX = -0.5f;
	        }
		    // boldText and underlineText are int flags where 0 is off and anything else is on;
		    // they become booleans for the paint on every frame.
		    if (this.getBoldText() == 0) {
               
	              boldEnabled = false;
					} else {
						boldEnabled = true;
					}
		    if (this.getUndeurlineText() == 0) {
               
		    	underlined = false;
				} else {
					underlined = true;
				}
		 paint.setFakeBoldText(boldEnabled); // 是否加粗
		 paint.setTextSkewX(textSkewX); // 是否倾斜
		 paint.setUnderlineText(underlined);//是否设置下划线
		if (this.orientation != 2) {
			// The baseline sits 10 pixels below the vertical centre, using integer division; for
			// example, a height of 60 puts it at y 40.
			canvas.drawText(this.content, offsetX, this.getHeight() / 2 + 10,
					paint);
		} else {
			if (canvas != null) {
				// The text wraps to the view width with 1.5 line spacing, and the canvas is then
				// shifted by offsetY so the whole block moves together.
				layout = new StaticLayout(getContent(), paint, this.getWidth(),
						Layout.Alignment.ALIGN_NORMAL, 1.5F, 0.0F, false);
				canvas.translate(0, offsetY);
				layout.draw(canvas);
			}
		}
		// Width and metrics are read before reset() so they still reflect the size and style used
		// for this frame.
		float textWidth = paint.measureText(this.content); // 获取文字长度
		FontMetrics fontMetrics = paint.getFontMetrics();
		paint.reset(); // 重置
		// The frame is posted before any pause below, so the text at a rest point stays on screen
		// while the thread sleeps.
		holder.unlockCanvasAndPost(canvas); // 完成绘制

		if (this.orientation == 0) { // 单行显示，直接返回
			return;
		}

		int width = getWidth(); // 组件的宽
		if (orientation == 1) { // 横向
			// Scrolling advances only while PopupWindowManager.hidden is true; otherwise looping
			// is cleared and run() leaves its loop after its next sleep.
			if(PopupWindowManager.hidden)//是否隐藏
			{
				this.orientation = 1;
				// 停顿处理
				if ((offsetX == 0.0F) || (offsetX == 1.0F) || (offsetX == 2.0F)) {
					// A rest point is offsetX exactly 0, 1 or 2. With distance 1 and a
					// whole-number width the offset steps through all three, so each pass pauses
					// three times in a row, 15 seconds at the defaults.
					try {
						Thread.sleep(stopTimes * 1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				// The line wraps once its left edge passes twice the text width plus 80; for
				// example, textWidth 300 wraps when offsetX drops below -680, and the line then
				// restarts at the right edge.
				if (offsetX < -(textWidth + textWidth + 80.0F)) {
					// 判断是否超出循环范围
					if (callback != null) {
						callback.onLoopEnd(loopCount);
						loopCount += 1;
					}
					offsetX = width;
				} else {
					offsetX -= distance;
				}
			}
			else
			{
				setLoop(false);
			}
		} else if (orientation == 2) { // 纵向
			if(PopupWindowManager.hidden) {
				// fontHeight is the ceiling of descent minus top, plus 2, and defaultY centres it
				// above a 10 pixel margin; for example, height 200 with fontHeight 36 gives
				// defaultY 77, so an offsetY of 76, 77 or 78 triggers the pause.
				int fontHeight = (int) (Math.ceil(fontMetrics.descent
						- fontMetrics.top) + 2);
				int defaultY = (this.getHeight() - fontHeight - 10) / 2;
				if ((offsetY == defaultY) || (offsetY == defaultY - 1)
						|| (offsetY == defaultY + 1)) {
					try {
						Thread.sleep(stopTimes * 1000);
						this.orientation = 2;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				// The block wraps when it is below the view, or when its top reaches minus its
				// height plus 100, which leaves its last 100 pixels showing; it then restarts at
				// the bottom.
				if ((offsetY > this.getHeight())
						|| (offsetY <= -layout.getHeight() + 100)) {
					// 判断是否超出循环范围
					if (callback != null) {
						callback.onLoopEnd(loopCount);
						loopCount += 1;
					}

					offsetY = this.getHeight();
				} else {
					offsetY -= distance;
				}
			}
			else
			{
				setLoop(false);
			}
		}
	}

	private int getOrientation() {
		return orientation;
	}

	private long getSpeed() {
		return speed;
	}

	/**
	 * Each call with true starts a new thread running run(); false does nothing.
	 */
	public void startScroll(boolean enable) {
		if (enable) {
			new Thread(this).start();
		}
	}

	public int getBoldText() {
		return boldText;
	}

	public String getContent() {
		return content;
	}

	public float getTextSkewX() {
		return textSkewX;
	}

	public int getUndeurlineText() {
		return underlineText;
	}

	/**
	 * looping is read again inside the lock on holder, so a stop that lands just before a frame
	 * skips that frame.
	 */
	@Override
	public void run() {
		while (looping) {
			synchronized (holder) {
				if(looping){
					draw();
				}
			}
			try {
				Thread.sleep(speed);
			} catch (InterruptedException e) {
				Log.e(TextSurfaceView.class.getSimpleName(), e.getMessage()
						+ "\n" + e);
			}
		}
	}

	/**
	 * 设置背景颜色
	 * 
	 * @param bgColor
	 */
	public void setBgColor(int bgColor) {
		// bgAlpha is applied again after the new color so that the stored transparency carries
		// over.
		this.bgColor = bgColor;
		this.setBackgroundColor(bgColor);
		this.getBackground().setAlpha(bgAlpha);

	}

	/**
	 * 设置背景透明度
	 * 
	 * @param bgAlpha
	 */
	public void setBgalpha(int bgAlpha) {
		this.bgAlpha = bgAlpha;
		// Unlike the font setters, this changes the background at once instead of on the next
		// frame.
		this.getBackground().setAlpha(bgAlpha);
	}

	/**
	 * 设置文字是否加粗
	 * 
	 * @param boldEnabled
	 */
	public void setBoldText(int boldEnabled) {
		this.boldText = boldEnabled;
	}

	public void setCallBack(LoopCallback callback) {
		this.callback = callback;
	}

	/**
	 * 设置文字内容
	 * 
	 * @param content
	 */
	public void setContent(String content) {
		// Every frame reads this, and drawText and measureText need it non-null, so set it before
		// the surface is created.
		this.content = content;
	}

	/**
	 * 设置移动距离
	 * 
	 * @param distance
	 */
	public void setDistant(int distance) {
		// Pixels moved per frame; it also decides which rest points are hit, since a pause needs
		// an exact offset.
		this.distance = distance;
	}

	/**
	 * 设置字体透明度
	 * 
	 * @param fontAlpha
	 */
	public void setFontAlpha(int fontAlpha) {
		this.fontAlpha = fontAlpha;
	}

	/**
	 * 设置字体颜色
	 * 
	 * @param fontColor
	 */
	public void setFontColor(int fontColor) {
		this.fontColor = fontColor;
	}

	/**
	 * 设置字体大小
	 * 
	 * @param fontSize
	 */
	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	/**
	 * 设置是否循环
	 * 
	 * @param isLoop
	 */
	public void setLoop(boolean isLoop) {
		// Clearing the flag ends run() after its current sleep, and surfaceCreated sets it to true
		// again.
		this.looping = isLoop;
	}

	/**
	 * 设置滚动模式
	 * 
	 * @param orientation
	 */
	public void setOrientation(int orientation)
	{
		// Drawing follows the new value from the next frame, but the start offset is chosen only
		// in surfaceCreated.
		this.orientation = orientation;
	}

	/**
	 * 设置滚动速度
	 * 
	 * @param speed
	 */
	public void setSpeed(long speed) {
		this.speed = speed;
	}

	/**
	 * 设置停顿时长
	 * 
	 * @param stopTimes
	 */
	public void setStoptimes(int stopTimes) {
		this.stopTimes = stopTimes;
	}

	/**
	 * 设置字体是否倾斜
	 * @param textSkewX
	 */
	public void setTextSkewX(float textSkewX) {
		 // Only zero versus nonzero matters, because draw() turns any nonzero value into -0.5.
		 this.textSkewX = textSkewX;
	}
	
	/**
	 * 设置文字是否加下划线
	 * 
	 * @param UnderlineText
	 */
	public void setUndeurlineText(int UnderlineText) {
		this.underlineText = UnderlineText;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder arg0) {
		// The view size is known by now, so a scrolling mode starts off-screen: at the right edge
		// for 1 and at the bottom for 2.
		Log.d("WIDTH:", getWidth() + "");
		if (orientation != 0) {
			if (orientation == 1) {
				offsetX = this.getWidth();
			} else if (orientation == 2) {
				offsetX = 0;
				offsetY = this.getHeight();
			}
			looping = true;
			startScroll(true);
		} else {
			// Orientation 0 paints once here and starts no thread.
			draw();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {
		// The scroll thread leaves its loop after its current sleep.
		looping = false;
	}

	/**
	 * Called each time the scrolling text wraps, with the number of wraps reported before it.
	 */
	public interface LoopCallback {
		public void onLoopEnd(int loopCount);
	}
}
