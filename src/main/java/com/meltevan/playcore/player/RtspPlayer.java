/*
 * Plays a list of RTSP channels in a MediaPlayer drawn on a SurfaceView, and switches channels in
 * response to key codes that arrive as broadcasts. setArguments turns an XML node into Channel
 * objects sorted by number, and every switch passes a position in that sorted list to playChannel.
 * Playback begins only once started, argumentsSet and surfaceReady are all true, whichever of
 * handleStart, setArguments or surfaceChanged comes last. After each switch, key input is blocked
 * for five seconds. When a stream completes without one of the two checked errors, a TickTimer
 * posts ticks to tickHandler, which replays the current channel once a network is available.
 */
package com.meltevan.playcore.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvato.rtspplayer.ChannelSaver;
import com.io.util.Logger;
import com.m.player.BasePlayer;
import com.m.g.player.XmlNode;
import com.pelrenia.timer.CountdownTimer;
import com.pelrenia.timer.TickTimer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RtspPlayer extends BasePlayer {

    /**
     * Created anew in handleCompletion, where its ticks are posted to tickHandler;
     * restartPlayback, handleCompletion and handleRelease cancel it.
     */
    TickTimer timer;
    MediaPlayer mediaPlayer;
    SurfaceHolder surfaceHolder;
    protected long duration;

    /**
     * channels maps a channel number to its Channel, while channelNumbers holds the same numbers
     * in ascending order; an index into channelNumbers is what playChannel takes and what
     * ChannelSaver stores.
     */
    HashMap<Integer, Channel> channels;
    ArrayList<Integer> channelNumbers;

    /** 布局 */
    private RelativeLayout rootLayout;
    private SurfaceView surfaceView;
    private TextView infoText;
    private FrameLayout container;

    /** 当前播放索引 */
    private int currentIndex = 0;

    /** 播放状态 */
    int savedIndex = 0;
    /**
     * Three gates for starting playback: handleStart sets started, setArguments sets argumentsSet,
     * and surfaceCreated sets surfaceReady; handleRelease clears all three.
     */
    boolean started = false;
    boolean argumentsSet = false;
    boolean surfaceReady = false;

    /** 正在数字频道号  */
    int firstDigit = -1;
    /**
     * firstDigit at -1 means no digit is pending; a two-digit entry fills secondDigit and
     * typedChannel.
     */
    int secondDigit = -1;
    int typedChannel = -1;

    /**
     * Set in onPrepared and not cleared in this class, so after the first successful prepare, a
     * new setArguments call starts playback at once.
     */
    boolean prepared = false;

    /**
     * onCompletion restarts the player only when this is not -1; handleRelease resets it to -1.
     */
    protected long resumePosition = -1;

    /**
     * Cleared by every playChannel call and set again by inputTimer five seconds later;
     * handleKeyCode ignores keys while it is false.
     */
    boolean inputEnabled = false;

    BroadcastReceiver keyReceiver;

    CountdownTimer inputTimer;

    CountdownTimer overlayTimer;

    /**
     * Handler() binds to the looper of the thread that builds the player; message 2 hides the
     * overlay there, and message 1 does nothing.
     */
    Handler overlayHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    break;
                case 2:
                    hideOverlay();
                    break;
            }
        }

    };

    /**
     * Counted up in onTick and reset by resetTickState once tickHandler finds it above tickLimit.
     */
    int elapsedTicks = 0;

    /**
     * Holds the last "what" reported by ErrorListener; playChannel resets it to -1 for each new
     * MediaPlayer, and handleCompletion reads it.
     */
    int errorCode = -1;

    /**
     * Passed as the second TickTimer argument in handleCompletion.
     */
    long switchTimeout = 10000;

    long tickLimit = 1000;

    boolean timedOut = false;

    /**
     * createViews must run before setupSurface, because setupSurface attaches the views created
     * there to rootLayout.
     */
    @Override
    protected void handleInit(Context context, String obj) {
        this.context = context;
        createViews();
        registerKeyReceiver();
        setupSurface();
    }

    /**
     * Builds the layouts and the overlay text but attaches nothing; setupSurface adds container,
     * surfaceView and infoText to the tree.
     */
    private void createViews() {
        rootLayout = new RelativeLayout(context);

        container = new FrameLayout(context);

        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        container.setLayoutParams(rl);

        // 显示频道号及提示信息
        infoText = new TextView(context);
        infoText.setTextColor(Color.GREEN);
        infoText.setText("00");
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Places the channel-number overlay at the right edge of the frame; it stays invisible
        // until showOverlay runs.
        fl.gravity = Gravity.RIGHT;
        infoText.setLayoutParams(fl);
        infoText.setTextSize((float) 32);
        infoText.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void handleOtherMsg(Message msg) {

    }

    /**
     * Without a ready surface this only records started, and surfaceChanged begins playback later;
     * a stored last channel, when restore is enabled, takes precedence over savedIndex.
     */
    @Override
    protected void handleStart() {
        started = true;
        if (!argumentsSet)
            return;
        if (surfaceReady) {
            if (restoreSavedChannel())
                return;
            playChannel(savedIndex);
            debugLog("start: " + savedIndex);
        }
    }

    /**
     * reset leaves the player idle; the next playChannel call replaces it with a new instance
     * anyway.
     */
    @Override
    protected void handleStop() {
        started = false;
        if (mediaPlayer != null)
            mediaPlayer.reset();
    }

    @Override
    protected void handlePrepare() {
        ready();
    }

    @Override
    protected long handlePause() {
        handleStop();
        return 0;
    }

    /**
     * Clears the start gates and the timers so that a later init and start begin from scratch.
     */
    @Override
    protected void handleRelease() {
        resumePosition = -1;

        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (overlayTimer != null) {
            overlayTimer.cancel();
        }
        if (inputTimer != null)
            inputTimer.cancel();
        cancelTimer();
        argumentsSet = false;
        started = false;
        surfaceReady = false;
        unregisterKeyReceiver();
    }

    @Override
    public void mute(boolean mute) {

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
    public void setFrame(int keyFrame) {

    }

    @Override
    public int getFrame() {
        return 0;
    }

    @Override
    public int getVolume() {
        return 0;
    }

    @Override
    public void setVolume(int volume) {

    }

    @Override
    public void setLP(int lp) {

    }

    @Override
    public void setLocation(String _id, String _type, int _top, int _left,
                            int _width, int _height) {

        super.setLocation(_id, _type, _top, _left, _width, _height);

    }

    @Override
    public void setWH(int width, int height) {

    }

    /**
     * Each child must carry a numeric channelNo, since Integer.parseInt throws on a missing or
     * non-numeric value. Each call replaces the channel tables. Example: numbers 5, 2 and 9 with 9
     * as the default sort to 2, 5, 9, so savedIndex becomes 2 unless a stored last index above -1
     * replaces it.
     */
    @Override
    public void setArguments(XmlNode ch) {
        ArrayList<Channel> chs = new ArrayList<>();
        channels = new HashMap<>();
        channelNumbers = new ArrayList<>();
        for (XmlNode child : ch.getChildren()) {
            Map<String, String> attributes = child.getAttributes();
            Channel channel = new Channel();
            channel.number = Integer.parseInt(attributes.get("channelNo"));
            channel.name = attributes.get("name");
            channel.address = attributes.get("address");
            channel.isDefault = "1".equals(attributes.get("isDefaultChannel"));
            chs.add(channel);
        }
        registerChannels(chs);

        argumentsSet = true;
        if (ChannelSaver.getInstance(context).restoreEnabled) {
            int lastIndex = ChannelSaver.getInstance(context).getLastChannel();
            if (lastIndex > -1)
                savedIndex = lastIndex;
        }
        // Does not check surfaceReady; playChannel attaches the display only if the surface
        // exists, and surfaceCreated attaches it otherwise.
        if (prepared || started) {
            playChannel(savedIndex);
            debugLog("setAppending>>>播放器已经开始播放,播放列表默认频道索引: " + savedIndex + "" + channelNumbers.toString());
        }
    }

    /**
     * 注册频道播放列表
     *
     */
    private void registerChannels(ArrayList<Channel> chs) {
        // Sorting first makes list positions follow channel numbers. A duplicate number overwrites
        // the map entry but appears twice in the list. When several channels are marked default,
        // the last one in sorted order sets savedIndex.
        Collections.sort(chs);
        for (Channel channel : chs) {
            channels.put(channel.number, channel);
            channelNumbers.add(channel.number);
            if (channel.isDefault)
                savedIndex = channelNumbers.size() - 1;
        }
    }

    class Channel implements Comparable<Channel> {

        public int number;

        public String name;

        public String address;

        /** 默认频道 */
        public boolean isDefault;

        @Override
        public int compareTo(Channel another) {
            // Subtraction gives ascending order by number.
            return number - another.number;
        }

    }


    private void debugLog(String msg) {
        Log.d("rtspdebug", msg);
    }


    /**
     * 显示频道信息
     * @param text 显示提示信息
     */
    private void showOverlay(String text) {
        if (overlayTimer != null) {
            overlayTimer.cancel();
        }
        infoText.setText(text);
        infoText.setVisibility(View.VISIBLE);
        overlayTimer = new CountdownTimer(5000) {

            @Override
            public void onFinish() {
                overlayHandler.obtainMessage(2).sendToTarget();
            }
        };
        overlayTimer.start();
    }

    private void showToast(String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }


    /**
     * Returns false when there is no context or no active network.
     */
    private boolean isNetworkAvailable() {
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isAvailable();
        }
        return false;
    }

    private void disableInput() {
        inputEnabled = false;
    }

    private void enableInput() {
        inputEnabled = true;
    }

    /**
     * 根据频道号播放频道
     *
     * @param number 频道号
     */
    private void tuneToChannel(int number) {
        Channel channel = channels.get(number);
        int index = 0;
        if (channel == null) {
            showToast("频道号内容为空: " + number);
        } else {
            index = channelNumbers.indexOf(number);
        }
        playChannel(index);
    }


    /**
     * 隐藏频道号
     */
    private void hideOverlay() {
        infoText.setVisibility(View.INVISIBLE);
        firstDigit = -1;

    }

    /**
     * 按键处理
     * @param keyCode
     */
    private void handleKeyCode(int keyCode) {
        if (!inputEnabled) {
            Logger.log(context, "");
            return;
        }
        Logger.log(context, "" + (keyCode - 7));
        if (keyCode > 6 && keyCode < 17) {
            // 数字按键处理
            if (firstDigit == -1) {
                // first digit
                firstDigit = keyCode - 7;
                showOverlay("" + firstDigit);
            } else {
                // second digit
                secondDigit = keyCode - 7;
                typedChannel = firstDigit * 10 + secondDigit;
                showOverlay(firstDigit + "" + secondDigit);
                if (typedChannel <= 0) {
                    // if 0 inputted
                    Toast.makeText(context, "请输入正确的频道号", Toast.LENGTH_SHORT).show();
                } else {
                    tuneToChannel(typedChannel);
                    // clear first digit field
                    firstDigit = -1;
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_PAGE_DOWN) {
            nextChannel();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_PAGE_UP) {
            previousChannel();
        }
    }

    /**
     * 下一频道
     */
    private void nextChannel() {
        if (channelNumbers.size() <= 1) {
            return;
        }
        currentIndex = currentIndex == channelNumbers.size() - 1 ? 0 : currentIndex + 1;
        playChannel(currentIndex);
        debugLog("next: " + savedIndex);
    }

    /**
     * 播放频道
     *
     * @param index 频道索引
     */
    private void playChannel(int index) {
        disableInput();
        startInputTimer();
        collectGarbage();
        if (channelNumbers == null)
            return;
        if (channelNumbers.size() < 1)
            return;
        if (index < 0) {
            showToast("请输入正确的频道号");
            return;
        }
        if (index > channelNumbers.size() - 1) {
            showToast("不能跳转到频道指针" + index + ", 频道数目为：" + channelNumbers.size());
            return;
        }

        Channel channel = channels.get(channelNumbers.get(index));
        Uri uri = Uri.parse(channel.address);
        currentIndex = index;
        showToast("" + channel.number);

        ChannelSaver.getInstance(context).saveChannel(index);

        if (mediaPlayer != null)
            mediaPlayer.release();
        mediaPlayer = new MediaPlayer();
        errorCode = -1;
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer arg0) {
                // handleCompletion returns true for the two error codes it checks, which prevents
                // a restart.
                boolean shouldPause = handleCompletion();
                // if a resume position is set, resume play.
                if (resumePosition != -1 && !shouldPause) {
                    mediaPlayer.start();
                }
            }
        });
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                // The player starts itself once it is prepared; no separate start call is needed.
                duration = mp.getDuration();
                mediaPlayer.start();
                prepared = true;
            }
        });

        mediaPlayer.setOnErrorListener(new ErrorListener());

        mediaPlayer.setOnBufferingUpdateListener(new BufferingUpdateListener());

        // If the surface does not exist yet, surfaceCreated attaches the display later.
        if (surfaceReady) {
            mediaPlayer.setDisplay(surfaceHolder);
        }
        try {
            // Failures are only printed; the new player is left unprepared, and input still
            // unlocks when the timer ends.
            mediaPlayer.setDataSource(context, uri);
            mediaPlayer.prepareAsync();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 前一频道
     */
    private void previousChannel() {
        if (channelNumbers.size() <= 1) {
            return;
        }
        int step = currentIndex == 0 ? channelNumbers.size() : currentIndex;
        step--;
        currentIndex = step;
        playChannel(currentIndex);
        debugLog("prev: " + savedIndex);
    }

    private void resetTickState() {
        elapsedTicks = 0;
        timedOut = false;
    }

    /**
     * 记录播放器错误码
     */
    class ErrorListener implements MediaPlayer.OnErrorListener {

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            String msg = "mp.onError: errorCode-" + what + ", extra-" + extra;
            errorCode = what;
            return false;
        }

    }

    class BufferingUpdateListener implements MediaPlayer.OnBufferingUpdateListener {

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {

        }
    }

    /**
     * 频道切换
     */
    private void restartPlayback() {
        playChannel(currentIndex);
        debugLog("restart: " + currentIndex);
        resetTimeout();
    }

    /**
     * Returns true only when restore is enabled and a stored index above -1 was passed to
     * playChannel.
     */
    private boolean restoreSavedChannel() {
        if (ChannelSaver.getInstance(context).restoreEnabled) {
            int lastIndex = ChannelSaver.getInstance(context).getLastChannel();
            if (lastIndex > -1) {
                playChannel(lastIndex);
                return true;
            }
        }
        return false;
    }

    /**
     * The permission argument limits delivery to senders that hold it; with a null scheduler,
     * onReceive runs on the main thread.
     */
    private void registerKeyReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.meltevan.playcore");
        keyReceiver = new KeyReceiver();
        context.registerReceiver(keyReceiver, intentFilter, "com.permission.MyBroadcast", null);
    }

    class KeyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra gives 0, which matches no branch in handleKeyCode.
            int keyCode = intent.getIntExtra("KEY_CODE", 0);
            handleKeyCode(keyCode);
        }
    }

    /**
     * infoText is added after surfaceView so that it is drawn above the video.
     */
    private void setupSurface() {
        surfaceView = new SurfaceView(context);
        rootLayout.setGravity(Gravity.CENTER);
        rootLayout.addView(container);
        container.addView(surfaceView);
        container.addView(infoText);

        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.setFormat(PixelFormat.RGBA_8888);
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {

            @Override
            public void surfaceDestroyed(SurfaceHolder arg0) {
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {

                surfaceReady = true;
                if (mediaPlayer != null) {
                    mediaPlayer.setDisplay(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                if (mediaPlayer != null) {
                    mediaPlayer.setDisplay(holder);
                }
                // Playback starts here when handleStart ran before the surface existed; each
                // further surfaceChanged while started begins playback again.
                if (started) {
                    if (restoreSavedChannel())
                        return;
                    playChannel(savedIndex);
                    debugLog("surfacechanged: " + savedIndex);
                }
            }
        });

    }

    /**
     * Any earlier countdown is cancelled, so input unlocks five seconds after the most recent
     * channel switch.
     */
    private void startInputTimer() {
        if (inputTimer != null)
            inputTimer.cancel();

        inputTimer = new CountdownTimer(5000) {
            @Override
            public void onFinish() {
                enableInput();
            }

        };
        inputTimer.start();
    }

    private void resetTimeout() {
        timedOut = false;
        if (timer != null) {
            timer.cancel();
        }
    }

    private void cancelTimer() {
        if (timer != null)
            timer.cancel();
    }

    private void collectGarbage() {
        java.lang.System.gc();
    }

    /**
     * With a network, the first tick replays the channel and stops the timer through
     * restartPlayback; without one, it only counts.
     */
    private void onTick() {
        elapsedTicks++;

        if (isNetworkAvailable()) {
            restartPlayback();
            return;
        }
    }

    /**
     * Any running timer is stopped first, so only one tick timer exists at a time.
     * MEDIA_ERROR_UNKNOWN or -38 ends the retry path and returns true; otherwise a new timer is
     * started and false is returned.
     */
    private boolean handleCompletion() {
        if (timer != null) {
            timer.cancel();
        }

        if (errorCode == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
            cancelTimer();
            return true;
        }
        if (errorCode == -38) {
            cancelTimer();
            return true;
        }

        // 设置定时
        timer = new TickTimer(0, switchTimeout) {

            @Override
            public void onTick() {
                tickHandler.obtainMessage().sendToTarget();
            }

        };
        timer.start();
        return false;
    }

    /**
     * Once elapsedTicks exceeds tickLimit or timedOut is set, the timer is cancelled and the
     * counters reset, but onTick still runs for that message.
     */
    private Handler tickHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (elapsedTicks > tickLimit || timedOut) {
                timer.cancel();
                resetTickState();
            }
            onTick();
        }

    };

    /**
     * The receiver field is not cleared after unregistering.
     */
    private void unregisterKeyReceiver() {
        if (keyReceiver != null) {
            context.unregisterReceiver(keyReceiver);
        }
    }

}
