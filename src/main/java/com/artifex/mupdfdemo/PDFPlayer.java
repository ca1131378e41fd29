/*
 * Plays a PDF as a slide show. handleInit opens the document in a MuPDFCore and binds it to a
 * reader view. Once started, a delayed message 52 on the player's handler moves to the next page
 * and reposts itself every timeSpan milliseconds, wrapping to the first page. A touch stops the
 * cycle, and an idle thread restarts it after a few seconds without touches. Stop, pause and
 * release remove pending message 52 and cancel the idle thread; release also frees page bitmaps
 * and destroys the core after a delay.
 */
package com.artifex.mupdfdemo;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.m.g.player.XmlNode;
import com.m.player.BasePlayer;

/**
 * 自动轮播-PDF
 *
 * @参数 IdleTime 轮播间隔，默认10秒，单位s
 *
 */

public class PDFPlayer extends BasePlayer {
    private static final String TAG = "PDFPlayer-----------";
    private MuPDFCore core;
    private MuPDFPageAdapter adapter;
    private PDFthread pdfthread;
    long idleTime;
    private static final int limit = 10;
    private MuPDFReaderView mDocView;
    private int mCurrent;
    private long timeSpan;

    /**
     * The new core is attached to the view and started before the old one is stopped and
     * destroyed; if opening fails, nothing changes.
     */
    private void create() {
        MuPDFCore core = null;
        try {
            core = new MuPDFCore(context, path);
            Log.d(TAG, "create: create-------MuPDFCore");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (core == null)
            return;

        mDocView.setAdapter(new MuPDFPageAdapter(context, core));

        core.startAlerts();

        if (this.core != null) {
            this.core.stopAlerts();
            this.core.onDestroy();
        }

        this.core = core;
    }

    public long getTimeSpan() {
        return timeSpan;
    }

    @Override
    public View getView() {
        return mDocView;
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
    protected void handleInit(Context context, String uri) {
        // The field is set only when the constructor succeeds, so a failure keeps any core from an
        // earlier init. The method stops before touching the view only when there is no core at
        // all.
        try {
            core = new MuPDFCore(context, uri);
            Log.i(TAG, "handleInit: 初始化MuPDFCore");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (core == null)
            return;
        if (mDocView == null) {
            Log.d(TAG, "handleInit: 重新创建了mDocView--------------");
            mDocView = new MuPDFReaderView(context);
        }

        adapter = new MuPDFPageAdapter(context, core);
        mDocView.setAdapter(adapter);

    }

    @Override
    protected void handleOtherMsg(Message msg) {
        // Each message advances one page and schedules the next, forming a loop that runs until
        // stopAuto removes message 52.
        if (msg.what == 52) {
            Log.d(TAG, "handleOtherMsg: handleOtherMsg 当前播放器是" + this + "--------------getTimeSpan() = " + getTimeSpan());
            move();
            getHandler().sendEmptyMessageDelayed(52, getTimeSpan());
        }
    }

    @Override
    protected long handlePause() {
        stopAuto();
        cancelIdle();
        return 0;
    }

    @Override
    protected void handlePrepare() {
        ready();
    }

    @Override
    protected void handleRelease() {

        Log.d(TAG, "handleRelease: 释放内存 core置空");

        if (mDocView != null)
            mDocView.applyToChildren(new ReaderView.ViewMapper() {
                @Override
                void applyToView(View view) {
                    ((MuPDFView) view).releaseBitmaps();
                }
            });
        Log.d(TAG, "handleRelease: core = " + core);

        if (core != null) {
            core.setIsDestroying(true);
            stopAuto();
        }


        cancelIdle();
        final MuPDFCore releasing = core;
        // The native core is destroyed 2000 ms later on this thread's looper. The field is cleared
        // only if no newer core has replaced it by then.
        new Handler().postDelayed(new Runnable() {

            @SuppressWarnings("null")
            @Override
            public void run() {
                if (releasing != null)
                    releasing.onDestroy();
                if (core == releasing)
                    core = null;
            }
        }, 2000);//2000ms延迟

    }


    @Override
    protected void handleStart() {
        if (mDocView == null)
            return;
        starAuto();
        // Returning false leaves each event to the view for its own paging. A touch down stops the
        // cycle, and a touch up starts or restarts the idle countdown.
        mDocView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        stopAuto();
                        break;
                    case MotionEvent.ACTION_UP:
                        if (pdfthread != null && pdfthread.isAlive()) {
                            pdfthread.reset();
                        } else {
                            pdfthread = new PDFthread();
                            pdfthread.start();
                        }
                        break;
                }
                return false;
            }
        });

        if (core != null) {
            core.startAlerts();
        }

    }

    @Override
    protected void handleStop() {
        stopAuto();
        cancelIdle();
        if (core != null) {
            core.stopAlerts();
        }
    }

    public void move() {

        // Example with three pages: index 0 goes to 1, 1 to 2, and 2 back to 0.
        mCurrent = mDocView.getDisplayedViewIndex();
        if (mCurrent < mDocView.getAdapter().getCount() - 1)
            mDocView.moveToNext();
        else
            mDocView.setDisplayedViewIndex(0);
    }

    @Override
    public void mute(boolean mute) {

    }

    @Override
    public void setArguments(XmlNode config) {
        // IdleTime is in seconds and defaults to 10, giving 10000 ms; a non-numeric value makes
        // parseInt throw NumberFormatException.
        idleTime = Integer.parseInt(config.getAttributes().get("IdleTime") == null ? "10" : (String) config.getAttributes().get("IdleTime"));
        Log.d(TAG, "setArguments: idleTime = " + idleTime);
        setTimeSpan(idleTime * 1000);
    }

    public void setTimeSpan(long timeSpan) {
        this.timeSpan = timeSpan;
    }

    @Override
    public void setVolume(int volume) {

    }

    public void starAuto() {
        Log.d(TAG, "starAuto: starAuto = 开始播报pdf,timeSpan = " + timeSpan);
        // A single-page document is never scheduled. The idle thread also calls this from a
        // background thread, which Handler posting accepts.
        if (mDocView.getAdapter().getCount() > 1) {
            getHandler().sendEmptyMessageDelayed(52, getTimeSpan());

        }

    }

    public void stopAuto() {
        getHandler().removeMessages(52);
        Log.d(TAG, "stopAuto: stopAuto = 停止播报pdf");
    }

    private void cancelIdle() {
        if (pdfthread != null) {
            pdfthread.cancel();
            pdfthread = null;
        }
    }

    private class PDFthread extends Thread {
        int count = 0;
        volatile boolean cancelled;

        public void reset() {
            count = 0;
        }

        /**
         * Only sets the flag: the thread still finishes its sleeps but then skips restarting the
         * cycle.
         */
        public void cancel() {
            cancelled = true;
        }

        @Override
        public void run() {
            // limit / 3 is 3 in integer division, and count++ <= 3 holds for 0 to 3, so four
            // one-second sleeps pass before restarting. reset sets count to 0, which starts the
            // wait over.
            while (count++ <= limit / 3)
                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                }
            if (!cancelled)
                starAuto();
        }
    }
}
