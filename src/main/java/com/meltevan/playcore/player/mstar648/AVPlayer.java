/*
 * Plays an external TV input inside the player framework. handleInit registers a receiver for
 * three signal broadcasts, builds the view tree around a TvSubView2 and picks a starting input
 * index from the state array TvCommonManager2 returns. handleStart switches to that index, sets up
 * the sub view and, one second later on the player's handler, fits the video to the view and hides
 * the spinner. SignalReceiver shares sourceIndex and sourceStatus with these methods and can
 * switch inputs during playback, while handleRelease unregisters it and stores the input then
 * current under the last_signal preference key.
 */
package com.meltevan.playcore.player.mstar648;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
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

    private TvSubView2 subView;   //AV视频显示组件
    private RelativeLayout rootLayout;
    private FrameLayout videoContainer;
    private ProgressBar progressBar;
    /**
     * Index passed to setInputSource by handleStart and by SignalReceiver; it stays 0 when
     * handleInit finds no available input.
     */
    private int sourceIndex;
    /**
     * Holds the latest array from TvCommonManager2.getInstance().getSourceStates(). If it is null, handleInit leaves sourceIndex
     * unchanged.
     */
    private boolean[] sourceStatus = null;
    /**
     * Created and registered in handleInit; handleRelease unregisters it only when it is non-null.
     */
    private SignalReceiver receiver = null;

    /**
     * Needs subView already assigned, which is why handleInit creates it first. The spinner sits
     * above the video in the same FrameLayout and starts hidden.
     */
    private void initViews() {
        rootLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams rootLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(rootLayoutParam);

        videoContainer = new FrameLayout(context);
        RelativeLayout.LayoutParams videoContainerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        videoContainer.setLayoutParams(videoContainerParams);

        progressBar = new ProgressBar(context);
        progressBar.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);

        FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        progressParams.gravity = Gravity.CENTER;
        progressBar.setLayoutParams(progressParams);
        progressBar.setVisibility(View.GONE);

        rootLayout.addView(videoContainer);

        videoContainer.addView(subView);
        videoContainer.addView(progressBar);
    }

    @Override
    public View getView() {
        // Null before handleInit and after handleRelease, which clears rootLayout.
        return rootLayout;
    }

    @Override
    protected void handleInit(Context context, String source) {

        receiver = new SignalReceiver();
        IntentFilter signalreceivfilter = new IntentFilter();
        signalreceivfilter.addAction("com.telteren.tv.service.COMMON_EVENT_SIGNAL_STATUS_UPDATE");
        signalreceivfilter.addAction("com.telteren.tv.service.COMMON_EVENT_SIGNAL_AUTO_SWITCH");
        signalreceivfilter.addAction("com.telteren.tv.service.COMMON_EVENT_SIGNAL_PLUG_OUT");
        // Only senders holding com.permission.MyBroadcast can reach this receiver; the null
        // scheduler makes onReceive run on the main thread.
        context.registerReceiver(receiver, signalreceivfilter, "com.permission.MyBroadcast", null);


        Log.i("AVPlayer", "handleInit: ");
        subView = new TvSubView2(context);
        initViews();
        Log.i("mstar", "handleInit: last_signal = " + PreferenceStore.getValue(context, "last_signal"));
        Log.d("mstar", "handleInit: currentTvInputSource = " + TvCommonManager2.getInstance().getCurrentInputSource());
        sourceStatus = TvCommonManager2.getInstance().getSourceStates();
        // Scans ascending: an available 0, 23 or 1 stops the loop, 2 is kept but scanning goes on,
        // and any other available index wins only while sourceIndex is not 2. Example: true at 5
        // and 23 gives 5, then 23 and a break; true at 2 and 7 gives 2.
        if (sourceStatus != null)
            for (int i = 0; i < sourceStatus.length; i++) {
                if (sourceStatus[i]) {

                    if (i == 0) {
                        Log.d("AVPlayer", "handleInit: i = " + i + ",VGA------");
                        sourceIndex = i;
                        break;

                    }
                    if (i == 23) {
                        Log.d("AVPlayer", "handleInit: i = " + i + ",HDMI------");
                        sourceIndex = i;
                        break;

                    }
                    // No break here, so only a later available 23 can still replace index 2.
                    if (i == 2) {
                        Log.d("AVPlayer", "handleInit: i = " + i + ",CVBS------");
                        sourceIndex = i;
                    } else if (i == 1) {
                        Log.d("AVPlayer", "handleInit: i = " + i + ",ATV-----");
                        sourceIndex = i;
                        break;
                    } else {
                        Log.i("AVPlayer", "handleInit: i = " + i + ",INPUT_SOURCE_STORAGE----");
                        // Before 2 is chosen, each later available index overwrites the earlier
                        // one.
                        if (sourceIndex != 2)
                            sourceIndex = i;
                    }
                }


            }
    }

    @Override
    protected void handleOtherMsg(Message message) {

    }

    @Override
    protected void handlePrepare() {
        // Reports ready at once; all hardware work waits for handleStart.
        ready();
        Log.d("AVPlayer", "handlePrepare: 准备完成---");
    }

    @Override
    protected void handleStart() {

        int currentTvInputSource = TvCommonManager2.getInstance().getCurrentInputSource();
        Log.i("mstar", "-----------getCurrentTvInputSource" + currentTvInputSource);
        // 34 and 38 are never passed to TvCommonManager2.getInstance().setInputSource(int) here; handleStop passes 34 itself.
        if (sourceIndex != 34
                && sourceIndex != 38)
            TvCommonManager2.getInstance().setInputSource(sourceIndex);

        progressBar.setVisibility(View.VISIBLE);
        subView.setVisibility(View.VISIBLE);
        // The single-argument constructor puts subView in surface mode, so this only registers its
        // SurfaceHolder callback.
        subView.setupDisplay(true);
        try {
            // If this throws TvApiException, the delayed runnable is not posted and the spinner
            // stays visible.
            TvManager.getInstance().a(true, i.E_BLACK, 0, TvManager.getSourceManager().getCurrentInputSource());
            // syncVideoWithView reads the view's screen position and size, which are zero until
            // layout has run.
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    subView.syncVideoWithView();
                    progressBar.setVisibility(View.GONE);
                }
            }, 1000);
        } catch (TvApiException e) {
            e.printStackTrace();
        }


    }

    @Override
    protected long handlePause() {
        // Hides the video but keeps the input selected; 0 is always returned.
        if (subView != null) {
            subView.setVisibility(View.INVISIBLE);
        }
        return 0;
    }

    @Override
    protected void handleStop() {
        // In surface mode, which the constructor used by handleInit sets, removeWindowView does
        // nothing.
        if (subView != null) {
            subView.removeWindowView();
        }
        // handleStart never passes 34. TvSubView2.surfaceCreated skips audio setup while
        // TvCommonManager2.getInstance().getCurrentInputSource() returns 34.
        TvCommonManager2.getInstance().setInputSource(34);
    }

    @Override
    protected void handleRelease() {
        if (subView != null) {
            subView.removeWindowView();
        }
        // Uses the BasePlayer context field, which has to be the context handleInit registered the
        // receiver with.
        if (receiver != null)
            context.unregisterReceiver(receiver);

        int currentTvInputSource = TvCommonManager2.getInstance().getCurrentInputSource();
        Log.d("mstar", "handleRelease: 释放时，获取当前的currentTvInputSource = " + currentTvInputSource);
        // Stores the input active at release, not sourceIndex, as a decimal string; handleInit
        // only logs it back.
        PreferenceStore.setValue(context, "last_signal", currentTvInputSource + "");
        if (rootLayout != null) {
            rootLayout = null;
        }
    }

    @Override
    public void setArguments(XmlNode xmlNode) {

    }

    @Override
    public void setLP(int lp) {

    }

    private class SignalReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (intent.getAction().equals("com.telteren.tv.service.COMMON_EVENT_SIGNAL_STATUS_UPDATE")
                    || intent.getAction().equals("com.telteren.tv.service.COMMON_EVENT_SIGNAL_AUTO_SWITCH")
                    || intent.getAction().equals("com.telteren.tv.service.COMMON_EVENT_SIGNAL_PLUG_OUT")) {

                // A broadcast without this extra gets 44, which the check below ignores.
                int mSourceIndex = intent.getIntExtra("SwitchSourceIndex", 44);
                Log.d("AVPlayer", "onReceive=========>Source :" + mSourceIndex);
                // Only reports about 0, 23 or 2 lead to a switch; others are logged and dropped.
                if (mSourceIndex == 0 || 23 == mSourceIndex
                        || 2 == mSourceIndex) {
                    // Re-read on each matching broadcast, replacing the array handleInit stored.
                    sourceStatus = TvCommonManager2.getInstance().getSourceStates();
                    if (sourceStatus != null) {
                        Log.d("AVPlayer", "onReceive=========>mSourceStatus :" + sourceStatus[mSourceIndex]);
                        // The reported input is gone, so fall back to the lowest available index
                        // other than 44, 34 and 38. Example: a report for 23 with only 1 and 5
                        // available switches to 1; with nothing eligible, nothing changes.
                        if (!sourceStatus[mSourceIndex]) {
                            for (int index = 0; index < sourceStatus.length; index++) {
                                if (sourceStatus[index] && 44 != index &&
                                        34 != index
                                        && 38 != index) {
                                    try {
                                        TvManager.getInstance().a(true, i.E_BLUE, 0, TvManager.getSourceManager().getCurrentInputSource());
                                    } catch (TvApiException e) {
                                        e.printStackTrace();
                                    }
                                    // Updating sourceIndex makes a later handleStart reapply this
                                    // choice.
                                    sourceIndex = index;
                                    TvCommonManager2.getInstance().setInputSource(sourceIndex);
                                    subView.syncVideoWithView();
                                    break;
                                }
                            }
                        } else {
                            if (44 != mSourceIndex &&
                                    34 != mSourceIndex
                                    && 38 != mSourceIndex) {
                                try {
                                    TvManager.getInstance().a(true, i.E_BLUE, 0, TvManager.getSourceManager().getCurrentInputSource());
                                } catch (TvApiException e) {
                                    e.printStackTrace();
                                }
                                // The reported input is available, so switch straight to it.
                                sourceIndex = mSourceIndex;
                                TvCommonManager2.getInstance().setInputSource(sourceIndex);
                                subView.syncVideoWithView();

                                // Only a direct switch sends this broadcast, under the same
                                // permission the receiver uses; the fallback path sends none.
                                Intent mIntent = new Intent("com.android.ation.stopPictrueChangeActivity");
                                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.sendBroadcast(mIntent, "com.permission.MyBroadcast");
                            }
                        }

                    }
                }
            }

        }
    }
}
