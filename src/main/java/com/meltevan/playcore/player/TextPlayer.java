/*
 * Shows a text caption and scrolls it endlessly, either right to left in a single-line strip or
 * bottom to top in a full-size scroll view. handleInit builds both views. setArguments reads
 * colours, size, speed and mode from an XML node, and for font-type paths it also reads the
 * caption. Otherwise handlePrepare loads the caption from the file at path, then posts a message
 * that calls ready(). handleStart puts the caption into the view for the current mode, and the
 * layout pass that follows fires a global layout listener, which starts the animation once the
 * text has a size. Pause, stop and release cancel the animation and clear the scrolling flag.
 */
package com.meltevan.playcore.player;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.io.util.HexUtils;
import com.m.player.BasePlayer;
import com.m.g.player.XmlNode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/// <summary>
/// 字幕播放控件
/// </summary>
@Deprecated
public class TextPlayer extends BasePlayer {

    /**
     * The style, display and start code treat every mode other than 0 and 2 as this left-scrolling
     * mode.
     */
    private static final int SCROLL_MOVEMODE_LEFT = 1;    //左移
    /**
     * Divisor in scrollDuration, so the text always moves speed × 33 pixels per second whatever
     * its length.
     */
    private static final int FRAME_PACE = 33;

    private RelativeLayout rootLayout;
    private HorizontalScrollView horizontalScroll;
    private ScrollView verticalScroll;
    private TextView horizontalText;
    private TextView verticalText;
    // caption
    private String caption;
    // 移动模式
    private int moveMode = SCROLL_MOVEMODE_LEFT;
    private Animation scrollAnimation;
    /**
     * Multiplier in scrollDuration, so doubling it halves the duration of each pass; setArguments
     * stores the mapped value here.
     */
    private int speed = 1;
    // 文字颜色
    private int textColor = Color.BLACK;
    // 背景颜色
    private int backgroundColor = Color.WHITE;
    /**
     * Passed to TextView.setTextSize, which reads it as scaled pixels.
     */
    private int textSize = 16;
    ViewTreeObserver horizontalObserver;
    ViewTreeObserver verticalObserver;
    /**
     * Last measured text sizes, written by the layout listeners and read by startAutoScroll as the
     * distance the text must travel past the container edge.
     */
    int horizontalWidth, horizontalHeight;
    int verticalWidth, verticalHeight;
    /**
     * Written by isFontSubtitle from the file type of path.
     */
    String subtitleType;

    private void log(String str) {
    }

    /**
     * Returns the file's bytes decoded as GBK; when the file cannot be opened or read, it returns
     * an error message string instead, which then becomes the displayed caption.
     */
    private String readFile(String path) {
        File file = new File(path);
        String content = null;
        FileInputStream is = null;
        try {
            is = new FileInputStream(file);
            // The buffer is sized from available() and filled by a single read call.
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            content = new String(buffer, "GBK");
        } catch (FileNotFoundException e) {
            content = "文件不存在..";
            e.printStackTrace();
        } catch (IOException e) {
            content = "I/O异常";
            e.printStackTrace();
        } finally {
            // Close failures are ignored, so the decoded content or the error text is still
            // returned.
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }
        }
        return content;
    }

    /**
     * Font subtitles take their caption from the XML caption attribute in setArguments instead of
     * from a file; path must already be set by handleInit.
     */
    private boolean isFontSubtitle() {
        subtitleType = HexUtils.getFileType(path);
        return "font".equals(subtitleType);
    }

    /**
     * Global layout fires on every layout pass. Scrolling starts only while the player is started
     * (state 3) and once the text has a non-zero size. The scrolling flag in startAutoScroll stops
     * later passes from restarting the animation.
     */
    private void registerLayoutListeners() {
        horizontalObserver = horizontalText.getViewTreeObserver();
        horizontalObserver
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // Sizes are stored on every pass, even when not started, so the latest
                        // values are ready when scrolling begins.
                        horizontalWidth = horizontalText.getWidth();
                        horizontalHeight = horizontalText.getHeight();

                        log(">>>");
                        log("tvHorizontal onGlobalLayout: " + horizontalWidth
                                + "/" + horizontalHeight);
                        if (horizontalWidth > 0 && horizontalHeight > 0 && getState() == 3) {
                            startAutoScroll();
                        }
                    }
                });

        verticalObserver = verticalText.getViewTreeObserver();
        verticalObserver
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        verticalWidth = verticalText.getWidth();
                        verticalHeight = verticalText.getHeight();

                        log(">>>");
                        log("tvVertical onGlobalLayout: " + verticalWidth + "/"
                                + verticalHeight);
                        if (verticalWidth > 0 && verticalHeight > 0 && getState() == 3) {
                            startAutoScroll();
                        }
                    }
                });
    }

    /**
     * Styles only the view in use: modes 0 and 2 use the vertical text and every other mode the
     * horizontal one; it returns quietly if createViews has not run yet.
     */
    private void applyStyle() {
        if (moveMode != 2 && moveMode != 0) {
            if (horizontalText == null) {
                return;
            }
            horizontalText.setTextColor(textColor);
            // The background goes on the scroll container, so it covers the whole strip rather
            // than just the width of the text.
            horizontalScroll.setBackgroundColor(backgroundColor);
            horizontalText.setTextSize(textSize);
            log("tvHorizontal set:\n" +
                    "textColor: " + textColor + "\n" +
                    "backgroundColor: " + backgroundColor + "\n" +
                    "textSize: " + textSize + "\n");
        } else {// 模式 0 或 2 使用纵向文本
            if (verticalText == null) {
                return;
            }
            verticalText.setTextColor(textColor);
            verticalScroll.setBackgroundColor(backgroundColor);
            verticalText.setTextSize(textSize);
            log("tvVertical set:\n" +
                    "textColor: " + textColor + "\n" +
                    "backgroundColor: " + backgroundColor + "\n" +
                    "textSize: " + textSize + "\n");
        }
    }

    /**
     * Builds a RelativeLayout holding a full-size vertical ScrollView and a full-width,
     * content-height HorizontalScrollView centred vertically; the horizontal one is added last, so
     * it draws above the other.
     */
    private void createViews() {
        // RelativeLayout
        rootLayout = new RelativeLayout(context);

        // verticalScroll
        verticalScroll = new ScrollView(context);
        RelativeLayout.LayoutParams vsParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        verticalScroll.setLayoutParams(vsParams);
        // verticalText
        verticalText = new TextView(context);
        // Text views wrap their content, so their measured width or height equals the extent the
        // animation must move past the edge.
        ActionBar.LayoutParams vtParams = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
        verticalText.setLayoutParams(vtParams);
        verticalScroll.addView(verticalText);
        rootLayout.addView(verticalScroll);

        // horizontalScroll
        horizontalScroll = new HorizontalScrollView(context);
        RelativeLayout.LayoutParams hsParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        hsParams.addRule(RelativeLayout.CENTER_VERTICAL);
        horizontalScroll.setLayoutParams(hsParams);
        // horizontalText
        horizontalText = new TextView(context);
        ActionBar.LayoutParams htParams = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
        horizontalText.setSingleLine();// 单行, 否则就不是水平滚动了
        horizontalText.setLayoutParams(htParams);
        horizontalScroll.addView(horizontalText);
        rootLayout.addView(horizontalScroll);

        // With scroll bars hidden and focus disabled, the containers only act as clipping frames
        // for the animated text.
        horizontalScroll.setHorizontalScrollBarEnabled(false);
        verticalScroll.setVerticalScrollBarEnabled(false);

        rootLayout.setFocusableInTouchMode(false);
        rootLayout.setFocusable(false);
        horizontalScroll.setFocusableInTouchMode(false);
        horizontalScroll.setFocusable(false);
        verticalScroll.setFocusableInTouchMode(false);
        verticalScroll.setFocusable(false);

        // 注册事件
        registerLayoutListeners();
    }

    /**
     * Example: a 400 px strip and 260 px of text give sum 660, and at speed 3 that is 660 × 1000 /
     * 99 = 6666 ms per pass after integer division.
     */
    private long scrollDuration(int moveMode, int sum) {
        // 单位: ms
        return sum * 1000 / (speed * FRAME_PACE);
    }

    /**
     * Built with the no-argument constructor, so it handles messages on the looper of the thread
     * that creates the player; message 0 from handlePrepare makes ready() run on a later turn of
     * that loop.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                ready();
            }
        }
    };

    /**
     * Ensures only one animation is started. Pause, stop and release clear it so the next layout
     * pass after a start can start a new one.
     */
    private boolean scrolling = false;

    private void startAutoScroll() {
        if (!scrolling) {
            scrolling = true;

            log(">>>startAutoScroll");
            Animation anim;
            // Only mode 2 animates the vertical text; mode 0 and every other mode run the
            // horizontal animation.
            if (moveMode == 2) {// 从下自上滚动
                int toYDelta = verticalScroll.getHeight();
                long duration = scrollDuration(2, verticalHeight
                        + toYDelta);
                // Moves from one container height down to minus the text height, so the text
                // enters at the bottom edge and leaves fully past the top; the duration covers
                // that same distance.
                anim = new TranslateAnimation(0, 0, toYDelta, -verticalHeight);
                anim.setInterpolator(new LinearInterpolator());
                anim.setDuration(duration);
                anim.setRepeatCount(Animation.INFINITE);
                scrollAnimation = anim;
                verticalText.startAnimation(anim);
            } else {// 从右向左
                // Starts one container width to the right and ends at minus the text width, so the
                // text enters from the right edge and is fully hidden on the left before each
                // repeat.
                int toXDelta = horizontalScroll.getWidth();
                long duration = scrollDuration(1, horizontalWidth
                        + toXDelta);
                scrollAnimation = new TranslateAnimation(toXDelta,
                        -horizontalWidth, 0, 0);
                scrollAnimation.setInterpolator(new LinearInterpolator());
                scrollAnimation.setDuration(duration);
                // Repeats without end until a pause, stop or release cancels it.
                scrollAnimation.setRepeatCount(Animation.INFINITE);
                horizontalText.startAnimation(scrollAnimation);
            }
        }
    }

    /**
     * Clears the hidden view's text and puts the caption in the visible one, so only that view has
     * content to measure. verticalScroll and horizontalScroll are used without null checks, so a
     * call before createViews throws; setDisplayMode catches that exception.
     */
    protected void applyDisplayMode(int mode) {
        moveMode = mode;
        if (mode != 2 && mode != 0) {
            if (verticalText != null) {
                verticalText.setText("");
            }
            verticalScroll.setVisibility(View.INVISIBLE);

            horizontalScroll.setVisibility(View.VISIBLE);
            horizontalText.setText(caption);
        } else {// 模式 0 或 2 使用纵向文本
            if (horizontalText != null) {
                horizontalText.setText("");
            }
            horizontalScroll.setVisibility(View.INVISIBLE);

            verticalScroll.setVisibility(View.VISIBLE);
            verticalText.setText(caption);
        }
        applyStyle();
    }

    @Override
    public int getFrame() {
        return 0;
    }

    @Override
    public View getView() {
        return rootLayout;
    }

    @Override
    public View getView2() {
        return null;
    }

    @Override
    public int getVolume() {
        return 0;
    }

    @Override
    protected void handleInit(Context context, String path) {
        this.context = context;
        this.path = path;
        createViews();
    }

    @Override
    protected void handleOtherMsg(Message msg) {
    }

    @Override
    protected long handlePause() {
        if (scrollAnimation != null)
            scrollAnimation.cancel();
        // Clearing the flag lets the next layout pass after a start build a new animation from the
        // current sizes.
        scrolling = false;
        return 0;
    }

    @Override
    protected void handlePrepare() {
        // For font subtitles the caption must already have come from setArguments; for other types
        // it is loaded from the file at path.
        if (!isFontSubtitle()) {
            this.caption = readFile(path);
        } else {
            log("临时字幕: " + this.caption);
        }

        Message msg = handler.obtainMessage();
        msg.what = 0;
        msg.sendToTarget();
    }

    @Override
    protected void handleRelease() {
        if (scrollAnimation != null)
            scrollAnimation.cancel();
        scrolling = false;
    }

    @Override
    protected void handleStart() {
        // This method starts no animation itself: setting the text requests a layout, and the
        // layout listener starts scrolling from there.
        if (moveMode != 2 && moveMode != 0) {
            horizontalText.setText(caption);
            verticalText.setText(null);
        } else {// 模式 0 或 2 使用纵向文本
            verticalText.setText(caption);
            horizontalText.setText(null);
        }
        applyStyle();
    }

    @Override
    protected void handleStop() {
        if (scrollAnimation != null)
            scrollAnimation.cancel();
        scrolling = false;
    }

    @Override
    public void mute(boolean mute) {
    }

    @Override
    public void setArguments(XmlNode xmlNode) {
        // 设置背景色
        String bgcolor = (String) xmlNode.getAttributes().get("bgcolor");
        // An empty or missing bgcolor gives 0, which is fully transparent in ARGB.
        backgroundColor = (bgcolor == null || bgcolor.equals("")) ? 0
                : Color.parseColor((String) xmlNode.getAttributes().get("bgcolor"));
        // 设置文字色, 文字大小
        textColor = Color.parseColor((String) xmlNode.getAttributes().get("color"));
        textSize = Integer.parseInt((String) xmlNode.getAttributes().get("fsize"));

        // 设置移动速度: 1->3; 11->2; 21->1
        speed = Integer.parseInt((String) xmlNode.getAttributes().get("speed"));
        switch (speed) {
            case 1:
                speed = 3;
                break;
            case 11:
                speed = 2;
                break;
            case 21:
                speed = 1;
                break;
        }

        // 获得临时字幕的显示内容
        if (isFontSubtitle()) {
            // A missing caption attribute is replaced by a placeholder text, so the view still has
            // something to show.
            this.caption = (String) xmlNode.getAttributes().get("caption");
            if (caption == null) {
                caption = "获得临时字幕为空";
            }
        }

        int movemode = Integer.parseInt((String) xmlNode.getAttributes().get("movemode"));
        if (movemode == 1) {
            moveMode = SCROLL_MOVEMODE_LEFT;
        } else if (movemode == 2) {
            moveMode = 2;
        }

        // The value read again here replaces whatever the if-chain above set, so any integer mode
        // is kept and passed on to setDisplayMode.
        moveMode = Integer.parseInt((String) xmlNode.getAttributes().get("movemode"));
        setDisplayMode(moveMode);

        // setDisplayMode already styles the views through applyDisplayMode; this call still
        // applies the style when that path threw before reaching applyStyle.
        applyStyle();
    }

    @Override
    public void setDisplayMode(int mode) {
        // Exceptions from applyDisplayMode are printed and swallowed, so the mode stays recorded
        // even when the views cannot be updated.
        this.moveMode = mode;
        try {
            applyDisplayMode(mode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setFrame(int frame) {
    }

    @Override
    public void setLP(int lp) {
    }

    @Override
    public void setLocation(String screenInnerX, String screenInnerY, int x,
                            int y, int width, int height) {
        super.setLocation(screenInnerX, screenInnerY, x, y, width, height);
    }

    @Override
    public void setVolume(int volume) {
    }

    @Override
    public void setWH(int width, int height) {
    }

}
