/*
 * Shows a TV hardware input inside the player framework by handing the input to a
 * SurfaceView-backed view instead of decoding media. handleInit registers a receiver for signal
 * broadcasts, builds the view tree around a TvSubView2 and picks a starting input index from the
 * source-state array. handleStart switches to that input and sizes the video window to the view
 * after a delay. handleStop and handleRelease take the window down, and handleRelease also
 * unregisters the receiver. The lifecycle methods and the receiver share currentSourceIndex and
 * mSourceStatus, and handleInit must run before handleStart because the views and the index it
 * sets are used there.
 */
package com.meltevan.playcore.player.mstar358;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.m.player.BasePlayer;
import com.m.g.player.XmlNode;
import com.telteren.android.tvcommon.TvCommonManager2;
import com.telteren.android.tvapi.common.TvManager;
import com.telteren.android.tvapi.common.exception.TvApiException;
import com.telteren.android.tvapi.common.vo.i;
import com.meltevan.preference.PreferenceStore;

public class AVPlayer extends BasePlayer {
    private RelativeLayout rootLayout;
    private FrameLayout videoContainer;
    private ProgressBar progressBar;
    private TvSubView2 subView;

    /**
     * Builds rootLayout holding videoContainer, which holds subView and progressBar. subView is
     * added as it is, so it must already exist, which is why handleInit creates it just before
     * calling this.
     */
    private void initViews() {
        // 1、创建根布局
        rootLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(params);     // 给根布局设置布局参数

        // 2、创建视频布局
        videoContainer = new FrameLayout(context);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        videoContainer.setLayoutParams(params1);
        progressBar = new ProgressBar(context);
        progressBar.setScrollBarStyle(ProgressBar.SCROLLBARS_INSIDE_INSET);
        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams
                (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params2.gravity = Gravity.CENTER;
        progressBar.setLayoutParams(params2);
        // Stays hidden until handleStart shows it for the one-second wait before the video window
        // is placed.
        progressBar.setVisibility(View.GONE);
        rootLayout.addView(videoContainer);
        videoContainer.addView(subView);
        videoContainer.addView(progressBar);
    }

    @Override
    public void setArguments(XmlNode xmlNode) {

    }

    @Override
    public View getView() {
        // Returns null before handleInit has built the layout and again after handleRelease clears
        // it.
        return rootLayout;
    }

    @Override
    public void setLP(int i) {
    }

    @Override
    protected void handleInit(Context context, String s) {
        signalReceiver = new SignalReceiver();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.telteren.tv.service.COMMON_EVENT_SIGNAL_STATUS_UPDATE");
        intentFilter.addAction("com.telteren.tv.service.COMMON_EVENT_SIGNAL_AUTO_SWITCH");
        intentFilter.addAction("com.telteren.tv.service.COMMON_EVENT_SIGNAL_PLUG_OUT");

        // The permission argument limits delivery to broadcasters that hold that permission. The
        // null handler makes onReceive run on the main thread, the same thread the view calls use.
        context.registerReceiver(signalReceiver, intentFilter, "com.permission.MyBroadcast", null);

        Log.i("AVPlayer", "handleInit: ");

        subView = new TvSubView2(context);

        initViews();

        // The value saved by handleRelease is only logged here; the starting input comes from the
        // source-state scan below.
        String str = PreferenceStore.getValue(context, "last_signal");
        Log.i("mstar", "handleInit: last_signal = " + str);
        int currentTvInputSource = TvCommonManager2.getInstance().getCurrentInputSource();
        Log.d("mstar", "handleInit: currentTvInputSource = " + currentTvInputSource);

        //判断信号源是否正常
        mSourceStatus = TvCommonManager2.getInstance().getSourceStates();
        // Scans for true entries. Indexes 0, 23 and 1 are taken and stop the scan. Index 2 is
        // taken but the scan goes on. Any other index is taken only while the current pick is not
        // 2, so among those the last one wins. Example: states true at 2, 5 and 23 give 2, then
        // keep 2 at 5, then take 23 and stop. With a null array or no true entry the field keeps
        // its previous value, which is 0 on a fresh instance.
        if (mSourceStatus != null) {
            for (int i = 0; i < mSourceStatus.length; i++) {
                if (mSourceStatus[i] == true) {
                    if (i == 0) {
                        Log.d("AVPlayer", "handleInit: i = " + i + ",VGA------");
                        currentSourceIndex = i;
                        break;
                    } else if (i == 23) {
                        Log.d("AVPlayer", "handleInit: i = " + i + ",HDMI------");
                        currentSourceIndex = i;
                        break;
                    } else if (i == 2) {
                        Log.d("AVPlayer", "handleInit: i = " + i + ",CVBS------");
                        currentSourceIndex = i;
                    } else if (i == 1) {
                        Log.d("AVPlayer", "handleInit: i = " + i + ",ATV-----");
                        currentSourceIndex = i;
                        break;
                    } else {
                        Log.i("AVPlayer", "handleInit: i = " + i + ",INPUT_SOURCE_STORAGE----");
                        if (currentSourceIndex != 2) {
                            currentSourceIndex = i;
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void handleOtherMsg(Message message) {

    }

    @Override
    protected long handlePause() {
        // Only hides the surface; the input source and the video window are left as they are.
        if (subView != null) {
            subView.setVisibility(View.INVISIBLE);
        }
        return 0;
    }

    @Override
    protected void handlePrepare() {
        // There is nothing to load for a hardware input, so preparation completes at once.
        ready();
        Log.d("AVPlayer", "handlePrepare: 准备完成---");
    }

    @Override
    protected void handleRelease() {
        if (subView != null) {
            subView.removeWindowView();
        }

        if (signalReceiver != null) {
            context.unregisterReceiver(signalReceiver);
        }

        int currentTvInputSource = TvCommonManager2.getInstance().getCurrentInputSource();
        Log.d("mstar", "handleRelease: 释放时，获取当前的currentTvInputSource = " + currentTvInputSource);
        // Stores the input in effect at release under last_signal, the key handleInit reads back.
        PreferenceStore.setValue(context,"last_signal",String.valueOf(currentTvInputSource));

        if (rootLayout != null) {
            rootLayout = null;
        }
    }

    @Override
    protected void handleStart() {
        Log.i("mstar", "-----------getCurrentTvInputSource"+TvCommonManager2.getInstance().getCurrentInputSource());
        // Indexes 34 and 38 are left out of the manual switch; the receiver excludes the same
        // values.
        if (currentSourceIndex != 34 && currentSourceIndex != 38) {
            //手动设置信号源
            TvCommonManager2.getInstance().setInputSource(currentSourceIndex);
        }

        // The progress bar covers the delay before the window is sized. subView is made visible
        // again after handlePause hid it, and attachView then sets up its surface.
        progressBar.setVisibility(View.VISIBLE);
        subView.setVisibility(View.VISIBLE);
        subView.attachView(true);
        try {
            // Called with true here. setVideoRectangleByView issues the same call with true and
            // then false around its window change.
            TvManager.getInstance().a(true, i.E_BLACK, 0, TvManager.getSourceManager().getCurrentInputSource());

            // Runs one second later on the player's handler so the view has been laid out first.
            // getLocationOnScreen and getWidth or getHeight report zero before layout.
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    subView.setVideoRectangleByView();
                    progressBar.setVisibility(View.GONE);
                }
            }, 1000);

        } catch (TvApiException e) {
            // If the call throws, no delayed task is posted, so the progress bar stays visible.
            e.printStackTrace();
        }
    }

    @Override
    protected void handleStop() {
        if (subView != null) {
            subView.removeWindowView();
        }
        // Leaves the hardware on input 34 after stopping, the same value handleStart declines to
        // switch to.
        TvCommonManager2.getInstance().setInputSource(34);
    }

    /**
     * Reacts to signal broadcasts. It switches to the reported input when that input is 0, 23 or 2
     * and its state is true; otherwise it switches to the first true index other than 34, 38 and
     * 44.
     */
    private class SignalReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("com.telteren.tv.service.COMMON_EVENT_SIGNAL_STATUS_UPDATE")
                    || intent.getAction().equals("com.telteren.tv.service.COMMON_EVENT_SIGNAL_AUTO_SWITCH")
                    || intent.getAction().equals("com.telteren.tv.service.COMMON_EVENT_SIGNAL_PLUG_OUT")) {

                // A missing extra yields 44, which fails the 0, 23 or 2 test below, so the event
                // is ignored.
                int iCurSrc = intent.getIntExtra("SwitchSourceIndex", 44);
                Log.d("AVPlayer", "onReceive=========>Source :" + iCurSrc);

                // Example: an event for 23 with states[23] true switches to 23 and sends the
                // broadcast below. With states[23] false and only states[1] true, it switches to 1
                // and sends no broadcast.
                if (iCurSrc == 0 || 23 == iCurSrc || 2 == iCurSrc) {
                    mSourceStatus = TvCommonManager2.getInstance().getSourceStates();
                    if (mSourceStatus != null) {
                        Log.d("AVPlayer", "onReceive=========>mSourceStatus :" + mSourceStatus[iCurSrc]);
                        if (mSourceStatus[iCurSrc] && 44 != iCurSrc && 34 != iCurSrc && 38 != iCurSrc) {
                            try {
                                TvManager.getInstance().a(true, i.E_BLUE, 0, TvManager.getSourceManager().getCurrentInputSource());
                            } catch (TvApiException e) {
                                e.printStackTrace();
                            }
                            currentSourceIndex = iCurSrc;
                            TvCommonManager2.getInstance().setInputSource(iCurSrc);
                            subView.setVideoRectangleByView();
                            // Sent with the same permission the receiver requires. Only the direct
                            // switch sends it; the fallback loop below does not.
                            Intent intent1 = new Intent("com.android.ation.stopPictrueChangeActivity");
                            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.sendBroadcast(intent1, "com.permission.MyBroadcast");
                        } else {
                            // fall back to the first available source
                            for (int index = 0; index < mSourceStatus.length; index++) {
                                if (mSourceStatus[index] == true && 44 != index && 34 != index && 38 != index) {
                                    try {
                                        TvManager.getInstance().a(true, i.E_BLUE, 0, TvManager.getSourceManager().getCurrentInputSource());
                                    } catch (TvApiException e) {
                                        e.printStackTrace();
                                    }
                                    currentSourceIndex = index;
                                    TvCommonManager2.getInstance().setInputSource(index);
                                    subView.setVideoRectangleByView();
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Input index chosen by handleInit or the receiver and applied by handleStart; both run on the
     * main thread.
     */
    private int currentSourceIndex;
    /**
     * Latest source-state array, indexed by input number, refreshed in handleInit and on each
     * broadcast that passes the index test.
     */
    private boolean[] mSourceStatus = null;
    private SignalReceiver signalReceiver = null;
}
