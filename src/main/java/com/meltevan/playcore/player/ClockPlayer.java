/*
 * Shows the current date and time in a TextOverlayView inside a transparent LinearLayout.
 * handleInit creates the views, and setArguments, which needs them, adds the clock to the
 * container and reads color, font size and a date format code from the XmlNode attributes.
 * handlePrepare copies the size given by setWH and starts a TickTimer whose ticks post messages,
 * so updateTime formats and draws the time on the handler's thread. handleStart and handleStop
 * resume and pause that timer, and handlePause also hides the clock.
 */
package com.meltevan.playcore.player;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.io.util.HexUtils;
import com.m.g.player.XmlNode;
import com.m.player.BasePlayer;
import com.pelrenia.timer.TickTimer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ClockPlayer extends BasePlayer {

    private LinearLayout container;
    private TextOverlayView clockView;
    private int textColor = Color.BLACK;
    private int textSize = 28;
    private TickTimer timer;
    /**
     * Built without a Looper argument, the handler binds to the looper of the thread that
     * constructs the player, so redraws happen there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            updateTime();
        }
    };
    private String dateFormat = "yyyy-MM-dd E HH:mm:ss";
    private String dateFormatType;

    private boolean showSeconds = true;
    private int containerWidth = 0;
    private int containerHeight = 0;
    private int clockWidth = 0;
    private int clockHeight = 0;

    /**
     * Order matters: longer runs are replaced before the single characters are stripped; if a lone
     * "月" were removed first, "月月" would vanish instead of becoming "MM".
     */
    private String convertPattern(String pattern) {
        // 自定义格式以重复的汉字表示位数，如 "年年年年-月月-日日 时时:分分:秒秒"，多余的单字去掉
        pattern = pattern.replaceAll("年年年年", "yyyy").replaceAll("年年", "yy").replaceAll("月月", "MM").replaceAll("月", "").replaceAll("日日", "dd").replaceAll("日", "").replaceAll("时时", "HH").replaceAll("时", "")
                .replaceAll("分分", "mm").replaceAll("分", "").replaceAll("秒秒", "ss").replaceAll("秒", "").replaceAll("年", "").replaceAll("星期", "");
        return pattern;
    }

    private void applyStyle() {
        if (clockView == null)
            return;
        clockView.setTextColor(textColor);
        clockView.setTextSize(textSize);
    }

    private void startTimer() {
        if (timer != null)
            timer.cancel();

        timer = new TickTimer(0, 500) {
            @Override
            public void onTick() {
                // Posts a message instead of drawing, so updateTime always runs on the handler's
                // thread rather than the timer's.
                handler.obtainMessage().sendToTarget();
            }
        };
    }

    private void updateTime() {
        Date date = new Date();
        // A new formatter is built on every tick; with the Chinese locale, E yields a Chinese
        // weekday name.
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.CHINA);
        String text = sdf.format(date).replaceAll("", "");
        if (clockView != null) {
            // 末尾 8 个字符为时间 (HH:mm:ss)，更短的文本整体作为时间显示
            int split = Math.max(0, text.length() - 8);
            clockView.setTexts(text.substring(0, split), text.substring(split), clockWidth, clockHeight, showSeconds);
        }
    }

    @Override
    protected void handleStart() {
        clockView.setVisibility(View.VISIBLE);
        if (timer != null)
            timer.resume();
    }

    @Override
    protected void handleStop() {
        if (timer != null)
            timer.pause();
    }

    @Override
    protected void handleInit(Context context, String path) {
        container = new LinearLayout(context);
        clockView = new TextOverlayView(context);
        clockView.setBackgroundColor(Color.TRANSPARENT);
        applyStyle();
    }

    @Override
    public void setArguments(XmlNode node) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        container.addView(clockView, lp);
        container.setBackgroundColor(Color.TRANSPARENT);
        try {
            // color is parsed before fsize in one try block, so an invalid color also leaves the
            // text size at its previous value; either failure is ignored.
            textColor = Color.parseColor(node.getAttributes().get("color"));
            textSize = Integer.parseInt(node.getAttributes().get("fsize"));
        } catch (Exception e) {
        }

        // Seconds are turned off when the box is taller than twice the font size, e.g. height 80
        // with size 28 (80 > 56); nothing here turns them back on.
        if (containerHeight > textSize * 2) {
            showSeconds = false;
        }

        // Codes 0 or empty, 1, 2 and 4 pick fixed patterns, 3 converts the customerFormat
        // attribute, and any other value keeps the current pattern.
        dateFormatType = node.getAttributes().get("datefotmat");

        if (HexUtils.isEmpty(dateFormatType) || "0".equals(dateFormatType)) {
            dateFormat = "yyyy-MM-dd E HH:mm:ss";
        } else if ("1".equals(dateFormatType)) {
            dateFormat = "yyyy年MM月dd日 E HH:mm:ss";
        } else if ("2".equals(dateFormatType)) {
            dateFormat = "yyyy年MM月dd日 HH:mm:ss";
        } else if ("4".equals(dateFormatType)) {
            dateFormat = "MM月dd日 E HH:mm:ss";
        } else if ("3".equals(dateFormatType)) {
            String f = node.getAttributes().get("customerFormat");
            if (HexUtils.isEmpty(f)) {
                dateFormat = "yyyy-MM-dd E HH:mm:ss";
            } else {
                dateFormat = convertPattern(f);
            }
        }

        // Applied again because color and size may have changed since handleInit styled the view.
        applyStyle();
    }

    @Override
    public void setVolume(int value) {
    }

    @Override
    public int getVolume() {
        return 0;
    }

    @Override
    protected void handleRelease() {
        if (timer != null)
            timer.cancel();
        clockView = null;
    }

    @Override
    protected void handleOtherMsg(Message msg) {
    }

    @Override
    public void mute(boolean isMute) {
    }

    @Override
    protected long handlePause() {
        clockView.setVisibility(View.INVISIBLE);
        if (timer != null)
            timer.pause();
        return 0;
    }

    @Override
    protected void handlePrepare() {
        clockWidth = containerWidth;
        // The size copied here is what updateTime passes to the overlay view, and it repeats the
        // seconds check with the final size.
        clockHeight = containerHeight;

        if (containerHeight > textSize * 2) {
            showSeconds = false;
        }
        startTimer();
        ready();
    }

    @Override
    public int getFrame() {
        return 0;
    }

    @Override
    public View getView() {
        return container;
    }

    @Override
    public void setLP(int counts) {

    }

    @Override
    public void setFrame(int count) {

    }

    @Override
    public void setLocation(String direction, String showdirection, int x,
                            int y, int w, int h) {
        super.setLocation(direction, showdirection, x, y, w, h);
    }

    @Override
    public void setWH(int w, int h) {
        // Called before handlePrepare so the seconds check and the overlay see the box size.
        containerWidth = w;
        containerHeight = h;
        clockWidth = containerWidth;
        clockHeight = containerHeight;
    }
}
