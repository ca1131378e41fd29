/*
 * Draws one text string on a translucent SurfaceView that sits above other views, in one of three
 * modes: still and centered, one line moving right to left, or a centered multi-line block moving
 * upward. When the surface is created it builds the TextPaint from the font fields and sets the
 * start position. It then either draws once or starts a thread whose run loop calls draw() and
 * sleeps speed milliseconds. Each draw() locks the canvas, clears it, fills bgColor, paints the
 * text, posts the frame and then moves the position with setMove. Font fields are read only when
 * the paint is built at surface creation, while orientation, text, distance and speed are read on
 * every frame.
 */
package com.meltevan.playcore.player.txt;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Description: text显示
 */
public class TextSurfaceView2 extends SurfaceView implements SurfaceHolder.Callback, Runnable {

    private static String TAG = "TextSurfaceView";
    /**
     * Any value other than 1 or 2 is drawn as a still block, centered vertically; only 1 and 2
     * move in setMove.
     */
    private int orientation=2; //0:不滚动,1:横向滚动,2:竖向滚动
    /**
     * 背景颜色
     */
    private int bgColor = 0;
    /**
     * 滚动起始位置x,y
     */
    private float moveX = 0;
    /**
     * Vertical offset used to translate the canvas for orientation 2. It starts at the view
     * height, so the text enters from the bottom edge.
     */
    private float moveY = 0;
    /**
     * 字体大小，默认28
     */
    private int fontSize = 28;
    /**
     * 字体颜色
     */
    private int fontColor = Color.BLACK;
    /**
     * 字体透明度
     */
    private int fontAlpha = 255;
    /**
     * 是否加粗
     */
    private boolean boldEnabled = false;
    /**
     * Flag: any nonzero value turns on fake bold when the paint is built.
     */
    private int boldText;
    /**
     * Any nonzero value becomes a fixed slant of -0.5 in getTextPaint, so the amount given to the
     * setter does not matter.
     */
    private float textSkewX;
    /**
     * Flag: any nonzero value turns on underlining when the paint is built.
     */
    private int underlineText;
    /**
     * 是否下划线
     */
    private boolean underlineEnabled = false;

    /**
     * 滚动速度
     */
    private long speed = 10;
    /**
     * 滚动距离
     */
    private float distance = 1.0f;
    /**
     * 内容
     */
    private String text;

    /**
     * 画笔
     */
    private TextPaint paint;

    /**
     * 画布
     */
    private Canvas canvas;
    /**
     * 静态文本布局
     */
    private StaticLayout layout;
    /**
     * 循环滚动
     */
    private volatile boolean looping=true;
    /**
     * A new thread is made on each start(); surfaceDestroyed stops and joins the latest one.
     */
    private Thread thread;
    /**
     * Set by setfont; when present it replaces the sans-serif face in getTextPaint.
     */
    private Typeface typeface;


    public TextSurfaceView2(Context context) {
        super(context);
        getHolder().addCallback(this);
        // Placing the surface above the window and using a translucent format lets pixels cleared
        // in draw() show the views behind it.
        setZOrderOnTop(true);// 使TextSurfaceView置于所有视图之上
        getHolder().setFormat(PixelFormat.TRANSLUCENT);// 像素模式，这里是半透明模式
    }
    public TextSurfaceView2(Context context,int orientation) {
        this(context);
        this.orientation=orientation;
        // A still display needs no loop, so looping is turned off for orientation 0 only.
        setLoop(orientation==0?false:true);
    }



    /**
     * 获取文件，并去除每行首尾空白
     *
     * @param fileName
     * @return
     */
    public static String readFile(String fileName) {
        // Every line is trimmed and ended with CRLF, so "  a \nb" gives "a\r\nb\r\n". If the file
        // cannot be opened the result is empty; a read error returns the lines read so far.
        StringBuffer strBuffer = new StringBuffer();
        try {
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader
                    (new FileInputStream(fileName), detectCharset(fileName)));
            try {
                String line = null;
                while ((line = bufferedReader.readLine()) != null) {
                    strBuffer.append(line.trim() + "\r\n");
                }
            } finally {
                bufferedReader.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return strBuffer.toString();
    }

    /**
     * 读取文件编码格式
     *
     * @param fileName
     * @return
     */
    public static String detectCharset(String fileName) {
        // GBK is used when no known byte order mark is found. If the file is shorter than three
        // bytes, the unread slots stay 0 and match nothing.
        String charset = "GBK";
        try {
            InputStream bufferedInputStream = new FileInputStream(fileName);
            try {
                byte[] head = new byte[3];
                bufferedInputStream.read(head);
                // Bytes are signed in Java, so -1,-2 is FF FE and -17,-69,-65 is EF BB BF, the
                // UTF-8 byte order mark.
                if (head[0] == -1 && head[1] == -2)
                    charset = "UTF-16";
                else if (head[0] == -2 && head[1] == -1)
                    charset = "Unicode";
                else if (head[0] == -17 && head[1] == -69 && head[2] == -65)
                    charset = "UTF-8";
            } finally {
                bufferedInputStream.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return charset;
    }

    /**
     * Canvas手动绘制
     */
    private synchronized void draw() {
        // Synchronized with release() so the paint cannot be cleared while a frame is drawn.
        SurfaceHolder holder = getHolder();// 取得holder
        if (holder == null) {
            return;
        }
        // lockCanvas gives null when the surface is not ready; returning here also skips the
        // position update, so the text does not move while no frame is shown.
        canvas = holder.lockCanvas();// 获得canvas对象
        if (canvas == null) {
            return;
        }
        // The clear comes first because drawColor(bgColor) blends over what is there; without it a
        // translucent background would build up frame after frame.
        canvas.drawColor(Color.TRANSPARENT,PorterDuff.Mode.CLEAR);//清屏
        canvas.drawColor(bgColor);
        if (paint != null) {
            drawText();
        }
        if (holder != null) {
            try {
                holder.unlockCanvasAndPost(canvas);
            } catch (IllegalStateException e) {
                Log.i(TAG, "draw: 解锁出现了异常------------");
                e.printStackTrace();
            }
        }
        // The position moves after the frame is posted, so each frame shows the position that was
        // computed before it.
        if (paint != null)
            setMove(paint);  //更新滚动位置
    }
    /**
     * 绘制文字，整个绘图的关键
     */
    private void drawText() {
        // Horizontal mode: baseline = (height - bottom + top)/2 - top. For example, height 100,
        // top -30 and bottom 8 give (92-30)/2+30 = 61, so the glyphs span about 31 to 69, around
        // the middle.
        if (orientation==1) {
            Paint.FontMetricsInt fontMetricsInt=paint.getFontMetricsInt();
            int iHeight=getMeasuredHeight()-fontMetricsInt.bottom;
            int top=fontMetricsInt.top;
            //通过FontMetricsInt的top属性计算基线y，使文字垂直居中
            canvas.drawText(text, moveX, (iHeight+top)/2-top, paint);
        } else {
            if (orientation==2) {
                // The layout is rebuilt every frame at the current width with centered lines and
                // 1.5 line spacing; setMove then reads its height to know when the block has left
                // the top.
                layout = new StaticLayout(text, paint, getWidth(), Layout.Alignment.ALIGN_CENTER, 1.5f, 0.0f, false);//创建一个指定宽度的StaticLayout
                canvas.translate(0, moveY);
            } else {
                layout = new StaticLayout(text, paint, getWidth(), Layout.Alignment.ALIGN_CENTER, 1.5f, 0.0f, false);
                // Estimated height = first baseline × 1.5 × line count. For example, baseline 30
                // and 3 lines give 135; in a 300-pixel view the block is moved down by 82.5.
                float lineHeight = layout.getLineBaseline(0) * 1.5f;
                int lineCount = layout.getLineCount();
                float TextH = lineHeight * lineCount;
                canvas.translate(0, (getHeight()-TextH)/2);
            }
            layout.draw(canvas);//StaticLayout是不能直接显示到屏幕上的，需要借助Canvas来完成绘制
        }
    }


    /**
     * 返回当时方向
     *
     * @return
     */
    private int getOrientation() {
        return orientation;
    }

    /**
     * 返回当时速度
     *
     * @return
     */
    private long getSpeed() {
        return speed;
    }
    /**
     * 设置画笔
     */
    @NonNull
    private TextPaint getTextPaint() {
        paint = new TextPaint();
        paint.setAntiAlias(true);
        paint.setTypeface(Typeface.SANS_SERIF);
        paint.setTextSize(fontSize);
        paint.setColor(fontColor);
        paint.setAlpha(fontAlpha);

        // The fields are overwritten with their normalized values, so a skew of 0.2 becomes -0.5
        // for later calls.
        textSkewX=(getTextSkewX()!=0.0f)?-0.5f:0.0f;
        boldEnabled=(getBoldText()==0)?false:true;
        underlineEnabled=(getUndeurlineText()==0)?false:true;

        //设置粗体，默认false
        paint.setFakeBoldText(boldEnabled);
        //设置文字倾斜  默认0
        paint.setTextSkewX(textSkewX);
        //设置下划线 默认false
        paint.setUnderlineText(underlineEnabled);

        //设置字体样式
        if(typeface != null)
            paint.setTypeface(typeface);

        return paint;
    }

    /**
     * 设置滚动位置及判断
     *
     * @param paint 画笔
     */
    private void setMove(TextPaint paint) {
        if (paint != null) {

            if(orientation==0)
                return;
            // The width is measured from the current text on each frame, so new content changes
            // the wrap point at once.
            float textWidth = paint.measureText(text);
            int width = getWidth();
            if (orientation==1) {
                //横向滚动判定
                if (moveX < -textWidth) {
                    moveX = width;
                }else{
                    moveX -= distance;
                }
            }
            else if (orientation==2) {
                //竖着滚动判定
                moveY = !(moveY>getHeight())&&!(moveY<=-layout.getHeight()+20)?moveY-distance:getHeight();
            }
        }
    }

    /**
     * 资源清理
     */
    public synchronized void release() {
        // Once paint is null, draw() only clears and fills the background and stops moving the
        // text, until surfaceCreated builds a new paint.
        if (paint != null) {
            paint.reset();
            paint = null;
        }
        if (canvas != null) {
            canvas = null;
        }
        if (layout != null) {
            layout = null;
        }
    }

    /**
     * 开始滚动
     */
    public void start() {
        // Each call makes and starts a new thread running run(); a thread already running is not
        // stopped here.
        thread = new Thread(this);
        thread.start();
    }

    /**************************************set、get*****************************************/

    /**
     * 获取背景颜色
     *
     * @return
     */
    public int getBgColor() {
        return bgColor;
    }

    public int getBoldText() {
        return boldText;
    }

    public float getMove_x() {
        return moveX;
    }

    public float getMove_y() {
        return moveY;
    }

    public float getTextSkewX() {
        return textSkewX;
    }

    public int getUndeurlineText() {
        return underlineText;
    }

    /**
     * 线程运行
     */
    @Override
    public void run() {
        // looping is volatile, so a false value set from another thread is seen at the next check.
        // An interrupt is logged and the loop keeps going.
        while (looping) {
            draw();
            try {
                Thread.sleep(speed);
            } catch (InterruptedException e) {
                Log.e("TextSurfaceView", e.getMessage() + "\n" + e);
            }
        }
    }

    /**
     * 设置背景颜色
     *
     * @param bgColor
     */
    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public void setBgalpha(int bgalpha) {
    }

    public void setBoldText(int boldText) {
        this.boldText = boldText;
    }

    /**
     * 设置内容
     *
     * @param content
     */
    public void setContent(String content) {
        // Read on each frame, so new content shows at the next draw without restarting.
        this.text = content;
    }

    /**
     * 设置距离
     *
     * @param distant 距离
     */
    public void setDistant(float distant) {
        // Pixels moved per frame; with speed, this sets the scrolling rate.
        this.distance = distant;
    }

    /**
     * 设置透明度
     * @param alpha
     */
    public void setFontAlpha(int alpha) {
        this.fontAlpha = alpha;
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
     * @param fontSize 文字大小
     */
    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    /**
     * 循环滚动
     */
    public void setLoop(boolean loop) {
        this.looping = loop;
    }

    public void setMove(boolean move) {
    }

    public void setMove_x(float move_x) {
        this.moveX = move_x;
    }

    public void setMove_y(float move_y) {
        this.moveY = move_y;
    }

    /**
     * 设置方向
     *
     * @param orientation
     */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /**
     * 设置速度
     *
     * @param speed 速度
     */
    public void setSpeed(long speed) {
        // Milliseconds slept between frames; time spent drawing comes on top of this.
        this.speed = speed;
    }

    public void setTextSkewX(float textSkewX) {
        this.textSkewX = textSkewX;
    }

    public void setUndeurlineText(int underlineText) {
        this.underlineText = underlineText;
    }

    /**
     * The typeface is used only when the paint is next built at surface creation. A missing file
     * keeps the previous typeface.
     */
    public void setfont(File font) {
        if(font != null && font.exists())
            typeface = Typeface.createFromFile(font);
    }
    /**
     * SurfaceView生命周期
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {

    }

    /**
     * SurfaceView生命周期
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d("WIDTH:","" + getWidth());
        // The paint is built here, so font settings made before this point take effect.
        this.paint = getTextPaint();
        if (orientation!=0) {
            int width = getWidth();
            if (orientation==1) {
                // Starts just past the right edge, so the text slides in from the right.
                moveX = getWidth();
            } else if(orientation==2){
                moveX = 0;
                moveY = getHeight();
            }
            looping = true;
            start();
        } else {
            // Still mode draws one frame on the calling thread and starts no loop.
            draw();
        }
    }

    /**
     * SurfaceView生命周期
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The thread leaves at its next loop check, after any frame and sleep already in progress,
        // and the callback waits for it to finish.
        looping = false;
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                // The interrupt flag is set again so the caller can still see the interrupt.
                Thread.currentThread().interrupt();
            }
        }
    }
}
