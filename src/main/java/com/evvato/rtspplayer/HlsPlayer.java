/*
 * Plays a live stream through libVLC inside a view tree built here, and lets a remote key
 * broadcast switch channels by number or step through them. setArguments fills the channel table,
 * handleStart creates a fresh libVLC player, and playback begins from whichever of setArguments,
 * handleStart or surfaceChanged finds the needed flags already set. Every channel change goes
 * through playIndex, which also reopens digit entry after five seconds and records the position
 * with ChannelSaver. Player events and a connectivity receiver both call playIndex again to reload
 * the current channel after stalls, errors or a restored network.
 */
package com.evvato.rtspplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

import com.m.player.BasePlayer;
import com.m.g.player.XmlNode;
import com.core.timer.TimeoutTimer;

public class HlsPlayer extends BasePlayer {

    /**
     * Any network in the CONNECTED state counts as online. Coming back online replays the current
     * channel only while the surface exists and the player is active. Going offline shows a notice
     * over the video and hides the loading spinner.
     */
    public class NetWorkBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            boolean connected = false;
            if (connectivityManager != null) {
                NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
                // One connected entry is enough, so the loop stops at the first one.
                for (int i = 0; i < info.length; i++) {
                    NetworkInfo.State state = info[i].getState();
                    if (NetworkInfo.State.CONNECTED == state) {
                        connected = true;
                        break;
                    }
                }

            }
            if (connected) {
                if (surfaceReady && active) {
                    networkStatusView.setVisibility(View.INVISIBLE);
                    Log.i("RTSPPlayer", "");
                    showToast("");
                    playIndex(currentIndex);
                }
            } else {
                Log.i("RTSPPlayer", "网络连接断开");
                networkStatusView.setText("当前网络不可用");
                networkStatusView.setVisibility(View.VISIBLE);
                loadingBar.setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * Receives the key broadcasts registered in registerKeyReceiver; a missing KEY_CODE extra
     * reads as 0, which matches none of the codes handleKeyCode acts on.
     */
    class KeyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int keyCode = intent.getIntExtra("KEY_CODE", 0);
            handleKeyCode(keyCode);
        }
    }

    /**
     * One playable entry; ordering is by channel number, so sorting a list puts the lowest number
     * first.
     */
    class Channel implements Comparable<Channel> {
        public int number;
        public String name;
        public String url;
        public boolean isDefault;

        @Override
        public int compareTo(Channel channel) {
            return number - channel.number;
        }
    }

    /**
     * Channel number to entry, filled alongside channelIds in loadChannels.
     */
    HashMap<Integer, Channel> channelMap;
    /**
     * Channel numbers in ascending order; every index used by playIndex, currentIndex,
     * defaultIndex and ChannelSaver is a position in this list, not a channel number.
     */
    ArrayList<Integer> channelIds;
    /**
     * Set by handlePause so that the next playIndex seeks back to seekPosition once, then cleared.
     */
    private boolean seekOnResume;
    private float seekPosition;//播放进度
    private TextView networkStatusView;
    private ProgressBar loadingBar;
    /**
     * URL played when the channel list is empty.
     */
    String streamUrl = "";
    private RelativeLayout rootLayout;
    private FrameLayout contentLayout;
    private int volume;
    /**
     * Starts at 0, so the first stall or error always reloads at once instead of scheduling a
     * check.
     */
    private long lastReloadTime = 0;//直播流上一次重新加载的时间
    private SurfaceView surfaceView;
    LibVLC libVlc;
    MediaPlayer mediaPlayer;
    Media media;
    private TextView channelNumberView;
    private ReloadTask reloadTask;
    private Timer reloadTimer;
    NetWorkBroadcast networkReceiver;
    BroadcastReceiver keyReceiver;
    /**
     * Position in channelIds of the channel now playing.
     */
    private int currentIndex = 0;
    int defaultIndex = 0;
    /**
     * True between a start that found the arguments set and the next stop; gates reloads, network
     * recovery and playback from surfaceChanged.
     */
    boolean active = false;
    /**
     * Set once setArguments has built the channel list; handleStart waits for it.
     */
    boolean started = false;
    /**
     * Set when the surface is created and cleared only by handleRelease.
     */
    boolean surfaceReady = false;
    SurfaceHolder surfaceHolder;
    /**
     * Set by handleStart so that a later setArguments starts playback itself.
     */
    boolean autoPlay = false;
    private void logDebug(String msg){

        Log.d("rtspdebug",msg);
    }

    /**
     * Sorts the entries by number and appends them to channelMap and channelIds, so a position in
     * the sorted list equals the position in channelIds. If several entries are marked default,
     * the last one wins. Nothing is cleared first, so callers start from empty collections as
     * setArguments does.
     */
    private void loadChannels(ArrayList<Channel> channels) {
        Collections.sort(channels);//保证按照频道号排序
        for (int i = 0; i < channels.size(); i++) {
            Channel channel = channels.get(i);
            channelMap.put(channel.number, channel);
            channelIds.add(channel.number);
            if (channel.isDefault) {
                this.defaultIndex = i;
                Log.i("RTSPPlayer", "默认的频道号为" + channel.number + ", 在有效频道号中排列" + i);
            }
        }
        Log.i("RTSPPlayer", "频道处理完成, 结果为: \n " + channelIds.toString());
    }

    //osd
    TimeoutTimer osdTimer;

    /**
     * Each call cancels the previous timer so only the latest text stays for the full five
     * seconds. The hide is posted through hideHandler so the view changes on that handler's
     * thread, and it also resets the pending tens digit.
     */
    private void showOsd(String text) {
        if (osdTimer != null) {
            osdTimer.cancel();
        }
        channelNumberView.setText(text);
        channelNumberView.setVisibility(View.VISIBLE);
        osdTimer = new TimeoutTimer(5000) {
            @Override
            public void onTimeout() {
                hideHandler.obtainMessage(2).sendToTarget();
            }
        };
        osdTimer.start();
    }

    /**
     * Digit and step keys are ignored while false; playIndex closes it and the input timer reopens
     * it five seconds later.
     */
    boolean channelInputOpen = false;

    private void closeChannelInput() {
        channelInputOpen = false;
    }

    private void showToast(String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    private void openChannelInput() {
        this.channelInputOpen = true;
    }

    private void hideChannelNumber() {
        channelNumberView.setVisibility(View.INVISIBLE);
        channelDigitTens = -1;
    }

    /**
     * An unknown number shows a toast and falls back to the first position instead of aborting.
     */
    private void playChannelNumber(int number) {
        int index;
        Channel channel = channelMap.get(number);
        if (channel == null) {
            showToast("频道号内容为空: " + number);
            index = 0;
        } else {
            index = channelIds.indexOf(number);
        }
        playIndex(index);
    }

    /**
     * Steps forward with wrap-around: with 3 channels, index 2 goes to 0. With one channel or none
     * nothing happens.
     */
    private void nextChannel() {
        if (channelIds.size() <= 1) {
            return;
        }

        currentIndex = (currentIndex == channelIds.size() - 1) ? (0) : (currentIndex + 1);
        playIndex(currentIndex);
        logDebug("next: " + defaultIndex);

    }


    /**
     * Pending first digit of a two-digit entry, -1 when none is pending.
     */
    int channelDigitTens = -1;
    int channelDigitOnes = -1;


    int typedChannel = -1;

    /**
     * Builds a two-digit channel number from successive digit keys: keys 8 then 12 give digits 1
     * and 5, so channel 15 is played. Codes 20/93 step forward and 19/92 step back.
     */
    private void handleKeyCode(int keyCode) {
        if (!channelInputOpen) {
            com.io.util.Logger.log(context, "");
            return;
        }


        // key codes 7..16 are the digit keys 0..9
        com.io.util.Logger.log(context, "" + (keyCode - 7));

        if (keyCode > 6 && keyCode < 17) {
            if (channelDigitTens == -1) {
                channelDigitTens = keyCode - 7;
                showOsd("" + channelDigitTens);
            } else {
                channelDigitOnes = keyCode - 7;
                typedChannel = channelDigitTens * 10 + channelDigitOnes;
                showOsd("" + channelDigitTens + channelDigitOnes);
                // A result of 0, from two zero digits, keeps the tens digit, so the next digit
                // forms a new number with tens 0.
                if (typedChannel > 0) {
                    playChannelNumber(typedChannel);
                    channelDigitTens = -1;
                } else {
                    Toast.makeText(context, "请输入正确的频道号", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        } else if (keyCode == 20 || keyCode == 93) {
            nextChannel();
        } else if (keyCode == 19 || keyCode == 92) {
            previousChannel();
        }

    }

    /**
     * Steps back with wrap-around: with 3 channels, index 0 becomes 3 and then 2, the last
     * position.
     */
    private void previousChannel() {
        if (channelIds.size() <= 1) {
            return;
        }
        int index = (currentIndex == 0) ? (channelIds.size()) : currentIndex;
        currentIndex = index - 1;
        playIndex(currentIndex);
        logDebug("prev: " + defaultIndex);


    }

    /**
     * Switches to the given position in channelIds, or to streamUrl when there are no channels.
     * Out-of-range positions only show a toast and leave the current stream playing. Digit input
     * closes here and startInputTimeout reopens it five seconds later, so keys pressed right after
     * a change are dropped.
     */
    private void playIndex(int index) {
        closeChannelInput();
        startInputTimeout();
        runGc();
        Uri uri;
        if (channelIds != null && channelIds.size() >= 1) {
            if (index < 0) {
                showToast("请输入正确的频道号");
                return;
            }

            if (index > channelIds.size() - 1) {
                showToast("不能跳转到频道指针" + index + ", 频道数目为：" + channelIds.size());
                return;
            }


            Channel channel = channelMap.get(channelIds.get(index));
            uri = Uri.parse(channel.url);
            currentIndex = index;
            showToast("" + (channel.number));
            // Persists the position, not the channel number; restoreSavedChannel and setArguments
            // read it back as a position.
            ChannelSaver.getInstance(context).saveChannel(index);
        } else {
            showToast("频道数目为0，播放默认直播流地址");
            uri = Uri.parse(streamUrl);
        }


        // Releases the outgoing media before the new one replaces it.
        if (mediaPlayer.getMedia() != null) {
            mediaPlayer.getMedia().release();
        }
        // The spinner stays up until player event 260 hides it.
        loadingBar.setVisibility(View.VISIBLE);
        media = new Media(libVlc, uri);
        mediaPlayer.setMedia(media);
        mediaPlayer.play();

        // The seek runs after play, to the fraction saved by handlePause.
        if (seekOnResume && mediaPlayer != null) {
            Log.i("position", seekPosition + "");
            mediaPlayer.setPosition(seekPosition);
            seekOnResume = false;
        }
    }

    /**
     * Built at construction with no Looper argument, so it runs on the constructing thread;
     * message 2 comes from showOsd's timer.
     */
    Handler hideHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (message.what == 2) {
                hideChannelNumber();
            }
        }
    };

    TimeoutTimer inputTimeout;


    private void registerNetworkReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        networkReceiver = new NetWorkBroadcast();
        context.registerReceiver(networkReceiver, filter);

    }

    /**
     * Plays the saved position when restoring is enabled and a position was saved (greater than
     * -1). Returns true whenever it called playIndex, even if playIndex rejected the position, and
     * the callers then skip the default channel.
     */
    private boolean restoreSavedChannel() {
        if (ChannelSaver.getInstance(context).restoreEnabled) {
            int lastChannel = ChannelSaver.getInstance(context).getLastChannel();
            if (lastChannel > -1) {
                playIndex(lastChannel);
                return true;
            }

        }
        return false;
    }

    /**
     * Applies the volume, or 0 when muted, after 100 ms on a new Handler bound to the calling
     * thread; playback start, mute and setVolume all go through here.
     */
    private void restoreVolumeLater() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mediaPlayer != null)
                    mediaPlayer.setVolume(mute ? 0 : volume);
            }
        }, 100);
    }

    private void registerKeyReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.meltevan.playcore");
        keyReceiver = new KeyReceiver();
        // Only senders holding com.permission.MyBroadcast (KeyBroadcaster's) reach this receiver.
        context.registerReceiver(keyReceiver, filter, "com.permission.MyBroadcast", null);
    }

    /**
     * Nests the content frame in the root and stacks surface, number view, spinner and network
     * notice in that order, later ones drawn on top. createViews must run first because its views
     * are added here. surfaceDestroyed leaves surfaceReady set.
     */
    private void setupSurface() {
        surfaceView = new SurfaceView(context);
        rootLayout.setGravity(Gravity.CENTER);
        rootLayout.addView(contentLayout);
        contentLayout.addView(surfaceView);
        contentLayout.addView(channelNumberView);
        contentLayout.addView(loadingBar);
        contentLayout.addView(networkStatusView);
        surfaceHolder = surfaceView.getHolder();

        surfaceHolder.setFormat(PixelFormat.RGBA_8888);
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                if (active) {
                    if(restoreSavedChannel()){
                        return ;
                    }

                    playIndex(defaultIndex);
                    logDebug("surfacechanged: " + defaultIndex);

                }
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {

                surfaceReady = true;

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });
    }

    /**
     * Each start gets a new library and player attached to the surface. Event 260 hides the
     * spinner, cancels a pending reload check and reapplies volume. Events 261, 262 and 266 while
     * active reload the channel at most once per three seconds; inside that window one check is
     * scheduled ten seconds ahead instead, replacing any earlier one. Example: a reload at t=0 and
     * another event at t=1 s schedule ReloadTask for t=11 s.
     */
    private void initVlc() {
        if (mediaPlayer != null) {
            // the player and library of the previous start
            mediaPlayer.release();
            libVlc.release();
        }
        libVlc = new LibVLC();
        mediaPlayer = new MediaPlayer(libVlc);
        final IVLCVout vlcOut = mediaPlayer.getVLCVout();
        vlcOut.setVideoView(surfaceView);
        vlcOut.attachViews();
        mediaPlayer.setEventListener(new MediaPlayer.EventListener() {
            @Override
            public void onEvent(MediaPlayer.Event event) {
                if (event.type == 260) {
                    loadingBar.setVisibility(View.INVISIBLE);
                    Log.i("RTSPPlayer", "画面出来了！");
                    if (reloadTimer != null) {
                        reloadTimer.cancel();
                        reloadTimer = null;
                    }
                    restoreVolumeLater();
                }
                if (active && (event.type == 261 || event.type == 262 || event.type == 266)) {
                    if (System.currentTimeMillis() - lastReloadTime > 3000) {
                        mediaPlayer.stop();
                        playIndex(currentIndex);
                        Log.i("RTSPPlayer", "重新加载当前频道");
                        // Taken after playIndex so the three-second window counts from the reload.
                        lastReloadTime = System.currentTimeMillis();
                    } else {
                        if (reloadTimer != null) {
                            reloadTimer.cancel();
                        }
                        reloadTimer = new Timer();
                        reloadTask = new ReloadTask();
                        reloadTimer.schedule(reloadTask, 10000);
                        Log.i("RTSPPlayer", "刚刷新不够三秒钟，10秒再检测");
                    }


                }
            }
        });
    }

    /**
     * Creates the layouts and overlay views without nesting them; setupSurface adds them. The
     * number view is green, size 32, at the right; spinner and network notice are centered, and
     * all three start hidden.
     */
    private void createViews() {
        rootLayout = new RelativeLayout(context);
        contentLayout = new FrameLayout(context);
        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        contentLayout.setLayoutParams(rllp);
        channelNumberView = new TextView(context);
        channelNumberView.setTextColor(0xff00ff00);
        channelNumberView.setText("00");
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.RIGHT;
        channelNumberView.setLayoutParams(lp);
        channelNumberView.setTextSize(32);
        channelNumberView.setVisibility(View.INVISIBLE);


        this.loadingBar = new ProgressBar(context);

        this.loadingBar.setScrollBarStyle(ProgressBar.SCROLLBARS_OUTSIDE_INSET);
        lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        loadingBar.setLayoutParams(lp);
        loadingBar.setVisibility(View.INVISIBLE);
        networkStatusView = new TextView(context);
        networkStatusView.setTextSize(20.0F);
        networkStatusView.setTextColor(0xffffffff);
        lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        networkStatusView.setLayoutParams(lp);
        networkStatusView.setVisibility(View.INVISIBLE);
    }

    /**
     * Restarts a five-second timer that reopens digit input, so each channel change pushes the
     * reopening back.
     */
    private void startInputTimeout() {
        if (inputTimeout != null) {
            inputTimeout.cancel();
        }
        inputTimeout = new TimeoutTimer(5000) {
            @Override
            public void onTimeout() {
                openChannelInput();
            }
        };
        inputTimeout.start();
    }

    private void runGc() {
        java.lang.System.gc();
    }

    private void unregisterKeyReceiver() {
        // Skips unregistering when no receiver was created.
        if (keyReceiver != null) {
            context.unregisterReceiver(keyReceiver);
        }
    }

    private void unregisterNetworkReceiver() {
        if (networkReceiver != null) {
            context.unregisterReceiver(networkReceiver);

        }
    }

    @Override
    public View getView() {
        return rootLayout;
    }

    @Override
    public View getView2() {

        return null;
    }

    /**
     * Reports 0 whatever setVolume stored.
     */
    @Override
    public int getVolume() {
        return 0;
    }

    /**
     * Views are created before setupSurface adds them. Both receivers go live here before any
     * player exists, and stay harmless until then because channelInputOpen and active start false.
     */
    @Override
    protected void handleInit(Context context, String path) {
        this.path = path;
        this.context = context;
        createViews();
        registerKeyReceiver();
        registerNetworkReceiver();
        setupSurface();

    }

    @Override
    protected void handleOtherMsg(Message msg) {
        // Message 100 comes from ReloadTask, so the reload runs on the base player's handler
        // instead of the timer thread.
        if (msg.what == 100) {
            playIndex(currentIndex);
        }
    }

    /**
     * Saves the position and marks a seek for the next playIndex, hides the surface, then does a
     * full stop; handleStart shows the surface again.
     */
    @Override
    protected long handlePause() {
        Log.i("RTSPPlayer", "---->handlePause");
        seekOnResume = true;
        seekPosition = mediaPlayer.getPosition();
        if (surfaceView != null) {
            surfaceView.setVisibility(View.INVISIBLE);
        }
        Log.i("handlePause", seekPosition + "");

        handleStop();

        return 0;
    }

    @Override
    protected void handlePrepare() {
        ready();
    }

    /**
     * Tears down player and library, cancels the timers and unregisters both receivers. With
     * started and surfaceReady cleared, playback needs a new setArguments and a new surface.
     */
    @Override
    protected void handleRelease() {
        if (mediaPlayer != null) {
            IVLCVout vlcOut = mediaPlayer.getVLCVout();
            vlcOut.detachViews();
            if (mediaPlayer.getMedia() != null) {
                mediaPlayer.getMedia().release();
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            libVlc.release();
            mediaPlayer = null;
        }

        if (reloadTimer != null) {
            reloadTimer.cancel();
            reloadTimer = null;
        }

        if (osdTimer != null) {
            osdTimer.cancel();
        }

        started = false;
        surfaceReady = false;

        unregisterKeyReceiver();
        unregisterNetworkReceiver();

        Log.i("RTSPPlayer", "--->handleRelease");
    }

    /**
     * Builds a fresh player and sets autoPlay each time. Playback starts here only if setArguments
     * already ran and the surface exists, preferring the saved channel over defaultIndex;
     * otherwise setArguments or surfaceChanged starts it later.
     */
    @Override
    protected void handleStart() {
        contentLayout.setVisibility(View.VISIBLE);

        Log.i("RTSPPlayer", "");

        initVlc();

        surfaceView.setVisibility(View.VISIBLE);
        autoPlay = true;

        if(!started){
            return;
        }
        active = true;
        if (surfaceReady) {
            if(restoreSavedChannel()){
                return ;
            }
            playIndex(defaultIndex);
            logDebug("start: " + defaultIndex);

        }
    }

    /**
     * Clears active first, so events raised by the stop below do not trigger a reload. The content
     * frame is hidden only when media was loaded.
     */
    @Override
    protected void handleStop() {
        active = false;
        autoPlay = false;
        if (mediaPlayer != null) {
            IVLCVout vlcOut = mediaPlayer.getVLCVout();
            vlcOut.detachViews();
            if (mediaPlayer.getMedia() != null) {
                mediaPlayer.getMedia().release();
                mediaPlayer.stop();
                contentLayout.setVisibility(View.GONE);
            }
        }


        Log.i("RTSPPlayer", "---->handleStop");
    }

    @Override
    public void mute(boolean mute) {
        Log.i("mute", mute + "");
        this.mute = mute;
        restoreVolumeLater();
    }

    /**
     * Ignores the node and builds a one-entry list whose single channel, number 1, plays the path
     * from handleInit, so the step keys do nothing. With restoring enabled, defaultIndex becomes
     * the saved position, or 0 when none is saved. If handleStart already ran, playback starts
     * here.
     */
    @Override
    public void setArguments(XmlNode node) {
        Channel c;
        ArrayList<Channel> channels = new ArrayList<Channel>();
        channelMap = new HashMap<Integer, Channel>();
        channelIds = new ArrayList<Integer>();
        c = new Channel();
        c.number = 1;
        c.name = "defautl";
        c.url = path;
        c.isDefault = true;

        channels.add(c);

        loadChannels(channels);

        started = true;
        if (ChannelSaver.getInstance(context).restoreEnabled) {
            defaultIndex = ChannelSaver.getInstance(context).getLastChannel();
            if (defaultIndex == -1) {
                defaultIndex = 0;
            }
        }

        if(autoPlay){
            active = true;
            playIndex(defaultIndex);
            logDebug("setAppending>>>播放器已经开始播放,播放列表默认频道索引: " + defaultIndex+""+channelIds.toString());
        }


    }

    /**
     * Only zIndex 1 changes anything: the surface moves to the media overlay layer with a
     * transparent format.
     */
    @Override
    public void setFrame(int zIndex) {
        if (zIndex == 1) {

            surfaceView.setZOrderMediaOverlay(true);
            surfaceView.getHolder().setFormat(PixelFormat.TRANSPARENT);
        }
    }

    /**
     * Stores the level and applies it after 100 ms unless muted.
     */
    @Override
    public void setVolume(int volume) {
        Log.i("volume", volume + "");
        this.volume = volume;
        restoreVolumeLater();

    }

    @Override
    public void setWH(int w, int h) {

    }

    /**
     * Runs on the Timer thread ten seconds after a suppressed reload; if the player is still
     * active and not playing, it asks the base handler through message 100 to replay the current
     * channel.
     */
    class ReloadTask extends TimerTask {
        @Override
        public void run() {
            if (active && !mediaPlayer.isPlaying()) {
                Log.i("RTSPPlayer", "10秒了直播还没有播放，再重新加载");
                getHandler().sendEmptyMessage(100);
            }
        }
    }
}
