/*
 * Shows a digital clock by loading a bundled HTML page into a transparent WebView that ignores
 * touch. handleInit builds and configures the view, handleStart loads the page, and handleStop and
 * handlePause blank or halt it. handleRelease destroys the view, so no other lifecycle call may
 * run after it. There is no frame, volume or argument handling, so those overrides do nothing or
 * return 0.
 */
package com.meltevan.playcore.player.clock;

import android.content.Context;
import android.graphics.Color;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.m.player.BasePlayer;
import com.m.g.player.XmlNode;

public class ClockPlayer extends BasePlayer {
    private WebView webView;

    @Override
    public int getFrame() {
        // There is no frame position for a clock page, so 0 is returned.
        return 0;
    }

    @Override
    public View getView() {
        return webView;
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
    public void mute(boolean mute) {

    }

    @Override
    protected void handleInit(Context context, String area) {

        webView = new WebView(context);
        WebSettings webSetting = webView.getSettings();

        webSetting.setJavaScriptEnabled(true);// html中的脚本有效
        webSetting.setAllowFileAccess(true);// 有权限访问文件资源
        webSetting.setBuiltInZoomControls(false);// 隐藏缩放控制器
        webSetting.setDomStorageEnabled(true);// 启用DOM存储
        webSetting.setUseWideViewPort(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setSavePassword(false);// 不保存密码
        webView.setHorizontalScrollBarEnabled(false);// 禁用水平滚动栏
        webView.setVerticalScrollBarEnabled(false);// 禁用竖直滚动栏

        webView.setBackgroundColor(Color.TRANSPARENT);// 背景透明
        // The listener returns true, which consumes every touch, so the clock page cannot be
        // scrolled, zoomed or clicked.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    @Override
    protected void handleOtherMsg(Message msg) {

    }

    @Override
    protected long handlePause() {
        webView.stopLoading();
        return 0;
    }

    @Override
    protected void handlePrepare() {
        ready();
    }

    @Override
    protected void handleRelease() {
        webView.destroy();
    }

    @Override
    protected void handleStart() {
        // The load is posted to the view's message queue so that it runs on the thread that owns
        // the WebView.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("file:///android_asset/DigitalClock.html");
            }
        });
    }

    @Override
    protected void handleStop() {
        // Loading an empty URL replaces the clock page so that it stops showing once the player is
        // stopped.
        webView.loadUrl("");
    }

    @Override
    public void setArguments(XmlNode params) {

    }

    @Override
    public void setFrame(int frame) {

    }

    @Override
    public void setLP(int flag) {

    }

    @Override
    public void setLocation(String sid, String gid, int row, int column, int width, int height){
        super.setLocation(sid, gid, row, column, width, height);
    }

    @Override
    public void setVolume(int volume) {

    }
}
