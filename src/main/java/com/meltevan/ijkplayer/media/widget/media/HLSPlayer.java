/*
 * Plays a live HLS stream through an IjkVideoView inside a RelativeLayout that also holds a
 * loading spinner, and switches to a list of locally stored gasket videos when the stream fails.
 * Stream errors and 15-second buffering stalls post handler message 100 after five seconds. Each
 * such message reloads the stream and counts a retry, and after more than three retries a
 * ListVideoPlayer is placed over it. When the stream starts rendering or ends buffering while
 * playing, message 101 tears the fallback down and restores the stream's view. A broadcast
 * receiver switches to the fallback at once when no network is connected, reloads the stream when
 * one returns, and adds gasket files announced by GasketPlayer to the playlist.
 */
package com.meltevan.ijkplayer.media.widget.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import app.dinus.com.loadingdrawable.LoadingView;

import com.media.R;
import com.m.player.BasePlayer;
import com.m.g.player.OnPlayerPrepareListener2;
import com.m.g.player.Player2;
import com.m.g.player.XmlNode;
import com.meltevan.preference.StoragePaths;
import com.evvato.rtspplayer.ListVideoPlayer;

import tv.danmaku.ijk.media.player.IMediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 播放HLS直播流，直播不可用时切换到垫片播放
 */
public class HLSPlayer extends BasePlayer {
    protected final String tag = HLSPlayer.class.getSimpleName();
    private String videoPath;

    /**
     * Failed reload attempts since the last reset; it is reset in removeListPlayer, in
     * handleRelease and when the network drops.
     */
    private int bufferRetryCount;

    /**
     * Player handed over in onPrepared; volume and mute changes reach the stream only after that.
     */
    private IMediaPlayer mediaPlayer;
    // 标记进入后台与退入前台
    private boolean pausedByHost;
    // 标记是否需要播放状态
    private boolean wantPlaying;
    // 标记是否准备完毕
    private boolean prepared;
    // 是否静音
    private boolean muted;
    // 调节音量
    private float volume;
    // 素材播放时窗口显示比例
    private int frame;
    /**
     * Spinner added in setup on top of the video view; it shows while waiting on the stream and
     * hides once either player shows frames.
     */
    private LoadingView loadingView;

    private Context context;

    private IjkVideoView videoView;

    private RelativeLayout container;

    private NetWorkBroadcast networkReceiver;

    // 默认垫片视频
    final String defaultVideoPath = StoragePaths.getGasketSubdir() + "/default.mp4";

    /**
     * Fallback player, non-null from startListPlayer until removeListPlayer clears it.
     */
    private ListVideoPlayer listPlayer;
    /**
     * Fallback playlist, filled in handlePrepare and extended by gasket broadcasts; the default
     * video is dropped as soon as any other entry is added.
     */
    private List<String> playlist = new ArrayList<>();

    /**
     * Posted when buffering starts. If buffering hasn't ended within 15 seconds, it calls the
     * video view's error listener with codes that match none of its cases, so the stall takes the
     * same delayed-retry path as a real error.
     */
    private Runnable bufferTimeout = new Runnable() {
        @Override
        public void run() {
            if (videoView != null) {
                Log.i(tag, "time out for error listener");
                videoView.getmOnErrorListener().onError(null, -192, -192);
            }
        }
    };

    /**
     * Monitor taken by startListPlayer and removeListPlayer, so building and tearing down the
     * fallback do not interleave.
     */
    private final Object lock;

    public HLSPlayer() {
        lock = "";
    }

    private void cancelBufferTimeout() {
        Log.i(tag, "cancelTimeOutBuffer");
        // removeCallbacks drops every pending post of bufferTimeout, so one buffering end cancels
        // timeouts from several buffering starts.
        getHandler().removeCallbacks(bufferTimeout);
    }

    private void addLoadingView(Context context) {
        // Inflated against container only for its layout params, then added explicitly at a fixed
        // 100x100 size, centered; container must already exist.
        View v = LayoutInflater.from(context).inflate(R.layout.activity_circle_rotate, container, false);
        loadingView = (LoadingView) v.findViewById(R.id.material_view);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(100, 100);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        container.addView(v, layoutParams);
    }

    // 播放垫片
    private void startListPlayer() {
        // Only one fallback exists at a time: later calls while listPlayer is set, e.g. on retries
        // five and six, do nothing. The new player copies the current frame, volume (0.5 converted
        // back to 50) and mute state, and uses the base class's context field.
        synchronized (lock) {
            Log.i(tag, "加载垫片播放器");
            if (listPlayer == null) {
                listPlayer = new ListVideoPlayer();
                listPlayer.init(super.context, null);
                listPlayer.setHlsList(playlist);
                listPlayer.setFrame(frame);
                listPlayer.setDisplayMode(1);
                listPlayer.setVolume((int) (volume * 100));
                listPlayer.mute(muted);
                listPlayer.setOnPlayerPrepareListener(new OnPlayerPrepareListener2() {
                    @Override
                    public void onPlayerPrepared(Player2 player2) {
                        try {
                            // The view is added only once the fallback is prepared; the HLS view
                            // then shrinks to 0x0 so the fallback fills the container while stream
                            // reloads continue behind it.
                            container.addView(listPlayer.getView(), new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        listPlayer.start();
                        // 隐藏hls播放器
                        videoView.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
                        loadingView.setVisibility(View.GONE);
                    }
                });
                listPlayer.prepare();
            }
        }
    }

    private void setup(Context context) {
        addLoadingView(context);
        registerNetworkReceiver();
    }

    private void registerNetworkReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction("com.meltevan.ijkplayer.GasketPlayer");
        networkReceiver = new NetWorkBroadcast();
        // Only senders holding com.permission.MyBroadcast (this app, the system) reach this receiver.
        context.registerReceiver(networkReceiver, intentFilter, "com.permission.MyBroadcast", null);
    }

    // 移除垫片
    private void removeListPlayer() {
        synchronized (lock) {
            Log.i(tag, "移除垫片播放器");
            // Resetting here means that after a stream recovery, three new failures again come
            // before the fallback.
            bufferRetryCount = 0;
            loadingView.setVisibility(View.GONE);
            if (listPlayer != null) {
                listPlayer.stop();
                listPlayer.setOnPlayerEndListener(null);
                try {
                    container.removeView(listPlayer.getView());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // 显示hls播放器
                videoView.setLayoutParams(new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                listPlayer.release();
                listPlayer = null;
            }
        }
    }

    private void startBufferTimeout() {
        Log.i(tag, "startTimeOutBuffer");
        // 10 * 1500 ms = 15,000 ms.
        getHandler().postDelayed(bufferTimeout, 10 * 1500 /*15 sec*/);
    }

    private void unregisterNetworkReceiver() {
        if (networkReceiver != null) {
            context.unregisterReceiver(networkReceiver);
        }
    }

    @Override
    public View getView() {
        return container;
    }

    @Override
    public void setArguments(XmlNode xmlNode) {
    }

    @Override
    public void setDisplayMode(int displayMode) {
        super.setDisplayMode(displayMode);
    }

    @Override
    public void setFrame(int frame) {
        // Needs videoView, so it is valid only after handleInit. The value 1 crops the stream to
        // fill, and the stored value is handed to the fallback when that is built.
        this.frame = frame;
        if (frame == 1) {
            videoView.getmRenderView().cropToFill();
        }
    }

    @Override
    protected void handleInit(Context context, String path) {
        // Nothing plays yet; onPrepared starts the stream only after handleStart has set
        // wantPlaying.
        videoPath = path;
        this.context = context;
        container = new RelativeLayout(context);
        videoView = new IjkVideoView(context);
        videoView.setVideoPath(videoPath);
        Log.i(tag, "pathUrl: " + videoPath);
        videoView.setmIsLive(false);
        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                Log.i(tag, "直播准备完成");
                mediaPlayer = mp;
                prepared = true;
                // Preparation may finish before or after handleStart. If the start came first,
                // wantPlaying is already set and playback begins here; otherwise handleStart
                // starts it because prepared is now true.
                if (wantPlaying && !videoView.isPlaying()) {
                    videoView.start();
                    if (mediaPlayer != null)
                        mediaPlayer.setVolume(muted ? 0 : volume, muted ? 0 : volume);
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
        videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int i, int i1) {
                // The switch only logs the extra code. Every error, whatever its code, ends in the
                // same reconnect scheduling below, and returning true marks it as handled.
                switch (i1) {
                    case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                        Log.i(tag, "MEDIA_ERROR_UNKNOWN");
                        break;
                    case MediaPlayer.MEDIA_ERROR_IO:
                        Log.i(tag, "流不存在，重新刷新");
                        break;
                    case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                        Log.i(tag, "MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK");
                        break;
                    case MediaPlayer.MEDIA_ERROR_MALFORMED:
                        Log.i(tag, "MEDIA_ERROR_MALFORMED");
                        break;
                    case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                        Log.i(tag, "MEDIA_ERROR_UNSUPPORTED");
                        break;
                    case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                        Log.i(tag, "网络超时，重新刷新");
                        break;
                }
                // Removing a pending 100 first collapses bursts: errors at 0 s and 2 s give one
                // reload at 7 s rather than two.
                getHandler().removeMessages(100);
                getHandler().sendEmptyMessageDelayed(100, 5 * 1000);
                return true;
            }
        });
        videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                // A finished live stream is reloaded instead of being left stopped.
                if (!mp.isPlaying()) {
                    Log.i(tag, "直播流播放完毕");
                    videoView.restart();
                }
            }
        });
        videoView.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(IMediaPlayer mp, int i) {
            }
        });
        videoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                Log.i(tag, IjkVideoView.infoMessages.get(what));
                switch (what) {
                    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                        Log.i(tag, "直播正在缓冲......");
                        loadingView.setVisibility(View.VISIBLE);
                        // Starting the timeout here and cancelling it on buffering end limits a
                        // stall to 15 seconds before a retry is scheduled.
                        startBufferTimeout();
                        break;
                    case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                        // Only while actually playing: live frames cancel any pending reconnect
                        // and remove the fallback through message 101.
                        if (videoView.isPlaying()) {
                            // 直播开始渲染就移除垫片
                            getHandler().removeMessages(100);
                            getHandler().sendEmptyMessage(101);
                        }
                        break;
                    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                        Log.i(tag, "直播缓冲出来了");
                        cancelBufferTimeout();
                        if (videoView.isPlaying()) {
                            // 有视频在缓冲就移除垫片
                            getHandler().removeMessages(100);
                            getHandler().sendEmptyMessage(101);
                        }
                        break;
                }
                return false;
            }
        });
        videoView.setAspectRatio(IjkVideoView.AR_MATCH_PARENT);
        // Added before setup runs, so the spinner, which is added later, draws on top.
        container.addView(videoView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        setup(context);
    }

    @Override
    protected void handleOtherMsg(Message msg) {
        // After handleRelease sets videoView to null, late messages are ignored.
        if (videoView == null)
            return;
        switch (msg.what) {
            // Counts only while wantPlaying. The fourth failure (count 4 > 3) builds the fallback,
            // and later failures keep reloading the stream behind it.
            case 100:
                // 重连hls流
                if (wantPlaying) {
                    // 重新加载视频流
                    videoView.restart();
                    if (listPlayer == null) {
                        // 显示缓冲动画
                        loadingView.setVisibility(View.VISIBLE);
                    }
                    // hls流重连超过3次播放垫片
                    if (++bufferRetryCount > 3)
                        startListPlayer();
                    Log.i(tag, "直播流加载失败" + bufferRetryCount + "次");
                }
                break;
            case 101:
                removeListPlayer();
                break;
            default:
                break;
        }
    }

    @Override
    protected long handlePause() {
        Log.i(tag, "上层调用暂停");
        // Marks the pause so that the next handleStart reloads the stream instead of resuming a
        // stopped one.
        pausedByHost = true;
        wantPlaying = false;
        loadingView.setVisibility(View.GONE);

        if (listPlayer != null) {
            listPlayer.pause();
            // 隐藏垫片播放器
            listPlayer.getView().setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
        }

        if (videoView != null) {
            videoView.stopPlayback();
            videoView.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
            wantPlaying = false;
            prepared = false;
        }

        // Clears pending reconnects and the buffering timeout so that nothing restarts the stream
        // while paused.
        getHandler().removeMessages(100);

        cancelBufferTimeout();
        return 0;
    }

    @Override
    protected void handlePrepare() {
        Log.i(tag, "垫片保存路径:" + defaultVideoPath);
        // The bundled raw video is copied out only when no file exists at the default path.
        if (!(new File(defaultVideoPath).exists()))
            RawFileUtils.copyRawFile(context, R.raw.abcd, defaultVideoPath);

        // 初始化播放垫片列表
        playlist.add(defaultVideoPath);
        // Local gasket videos replace the default: for videos A and B the list goes [default],
        // [default, A], [A], [A, B]. If none exist, the default stays the only entry.
        List<String> gasketPaths = GasketPlayer.listLocalVideos();
        if (gasketPaths != null && gasketPaths.size() > 0)
            for (String path : gasketPaths) {
                playlist.add(path);
                if (playlist.contains(defaultVideoPath))
                    playlist.remove(defaultVideoPath);
            }
        ready();
    }

    @Override
    protected void handleRelease() {
        Log.i(tag, "上层调用释放");
        // The receiver is removed first so no broadcast reloads the stream during teardown; then
        // pending reconnects, the fallback and the stream go, and the flags are reset.
        unregisterNetworkReceiver();
        getHandler().removeMessages(100);
        removeListPlayer();
        if (videoView != null) {
            videoView.stopPlayback();
            videoView.release(true);
            videoView = null;
            wantPlaying = false;
            pausedByHost = false;
            prepared = false;
            bufferRetryCount = 0;
        }
        loadingView.setVisibility(View.GONE);
        cancelBufferTimeout();
    }

    @Override
    protected void handleStart() {
        Log.i(tag, "上层调用开始");
        wantPlaying = true;
        if (pausedByHost) {
            // Resume after a host pause. With a fallback active, it resumes and re-shows the
            // fallback, reloads the stream behind it, and returns with pausedByHost still set.
            // Otherwise it restores the stream view and reloads the stream with the spinner
            // showing.
            if (listPlayer != null) {
                listPlayer.start();
                listPlayer.getView().setLayoutParams(new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                videoView.restart();
                return;
            } else {
                // 显示hls
                videoView.setLayoutParams(new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                loadingView.setVisibility(View.VISIBLE);
                videoView.restart();
            }
            pausedByHost = false;
        } else {
            // First start: play at once if already prepared; otherwise show the spinner and let
            // onPrepared begin playback.
            if (prepared)
                videoView.start();
            else
                loadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void handleStop() {
        // Unlike pause, stop leaves the views, layout sizes and flags as they are, including
        // wantPlaying.
        Log.i(tag, "上层调用停止");
        loadingView.setVisibility(View.GONE);
        getHandler().removeMessages(100);
        if (videoView != null) {
            videoView.stopPlayback();
        }
        if (listPlayer != null)
            listPlayer.stop();
        cancelBufferTimeout();
    }

    @Override
    public void setVolume(int volume) {
        // Divides by 100 for the stream player, e.g. 50 becomes 0.5f; the fallback gets the
        // integer unchanged.
        this.volume = volume / 100F;
        if (mediaPlayer != null)
            mediaPlayer.setVolume(muted ? 0 : this.volume, muted ? 0 : this.volume);
        if (listPlayer != null)
            listPlayer.setVolume(volume);
    }

    @Override
    public void mute(boolean isMute) {
        // Muting sends 0 to both channels but keeps the stored volume, so unmuting restores it.
        muted = isMute;
        if (mediaPlayer != null)
            mediaPlayer.setVolume(muted ? 0 : volume, muted ? 0 : volume);
        if (listPlayer != null)
            listPlayer.mute(muted);
    }

    public class NetWorkBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Paths from GasketPlayer join the playlist and push out the default video, and a
            // running fallback gets the updated list; a broadcast without the extra is ignored.
            if (intent.getAction().equals("com.meltevan.ijkplayer.GasketPlayer")) {
                String path = intent.getStringExtra("gasket");
                if (path == null)
                    return;
                playlist.add(path);
                if (playlist.contains(defaultVideoPath))
                    playlist.remove(defaultVideoPath);
                if (listPlayer != null)
                    listPlayer.setHlsList(playlist);
            } else {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivityManager != null) {
                    // Any single CONNECTED network counts as online: if playback is wanted, the
                    // stream view is restored and reloaded, and the method returns either way.
                    NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
                    for (int i = 0; i < info.length; i++) {
                        NetworkInfo.State state = info[i].getState();
                        if (NetworkInfo.State.CONNECTED == state) {
                            if (videoView != null && wantPlaying) {
                                Log.i(tag, "网络恢复了，刷新直播");
                                videoView.setLayoutParams(new RelativeLayout.LayoutParams(
                                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                                videoView.restart();
                            }
                            return;
                        }
                    }
                    // No network is connected: unless playback is unwanted (paused or not yet
                    // started), hide and stop the stream, reset retries, and start the fallback
                    // right away instead of waiting for three retries.
                    if (!wantPlaying)
                        return;
                    loadingView.setVisibility(View.VISIBLE);
                    if (videoView != null) {
                        cancelBufferTimeout();
                        // 隐藏hls
                        videoView.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
                        // 停止播放hls流
                        videoView.stopPlayback();
                        bufferRetryCount = 0;
                    }
                    Log.i(tag, "网络连接中断，加载垫片播放器");
                    startListPlayer();
                }
            }
        }
    }
}
