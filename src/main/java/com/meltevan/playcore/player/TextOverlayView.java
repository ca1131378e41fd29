package com.meltevan.playcore.player;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * 时钟文字控件：日期一行、时间一行，在给定区域内居中绘制
 */
public class TextOverlayView extends View {
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String dateText = "";
    private String timeText = "";
    private int areaWidth;
    private int areaHeight;

    public TextOverlayView(Context context) {
        super(context);
        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTextColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setTextSize(int size) {
        paint.setTextSize(size);
        invalidate();
    }

    /**
     * @param date        日期部分
     * @param time        时间部分 HH:mm:ss
     * @param w           区域宽
     * @param h           区域高
     * @param showSeconds 为 false 时只显示 HH:mm
     */
    public void setTexts(String date, String time, int w, int h, boolean showSeconds) {
        this.dateText = date.trim();
        this.timeText = showSeconds || time.length() < 5 ? time : time.substring(0, 5);
        this.areaWidth = w;
        this.areaHeight = h;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = areaWidth > 0 ? areaWidth : getWidth();
        int h = areaHeight > 0 ? areaHeight : getHeight();
        float lineHeight = paint.getFontSpacing();
        float top = (h - lineHeight * 2) / 2 - paint.ascent();
        canvas.drawText(dateText, w / 2f, top, paint);
        canvas.drawText(timeText, w / 2f, top + lineHeight, paint);
    }
}
