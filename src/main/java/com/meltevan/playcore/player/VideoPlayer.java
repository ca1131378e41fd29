/*
 * Plays a video file in a ScalableVideoView that fills a RelativeLayout, and when the clip ends
 * either loops it or sends a message to the base handler. The video view prepares asynchronously,
 * so handleStart and the prepared listener each set a flag, and whichever runs second starts
 * playback. Mute and volume act on the MediaPlayer handed over in the prepared callback, so calls
 * made before then only record state. Entering on-demand mode pauses and mutes; leaving it resumes
 * at the play timer's elapsed time.
 */
package com.meltevan.playcore.player;

import android.content.Context;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.m.player.BasePlayer;
import com.m.g.player.XmlNode;

/// <summary>
/// 视频播放控件
/// 播放视频;
/// </summary>
public class VideoPlayer extends BasePlayer {
    /**
     * Set only in onPrepared; it is null until the first preparation finishes, and until then mute
     * only records the flag.
     */
    private MediaPlayer mediaPlayer;
    private RelativeLayout rootLayout;
    private ScalableVideoView videoView;
    // 单独记录volume值
    private int volume = -1;//没有设音量，音量为-1，用系统默认的音量，设过就用getVolume的音量值
    /**
     * Handshake flags between handleStart and onPrepared; stop and release clear both.
     */
    private boolean started = false;
    private boolean prepared = false;

    @Override
    public void enterDemand() {

        Log.i(VideoPlayer.class.getSimpleName(),"enterDemand: ------------------------");
        super.enterDemand();
        if (videoView != null) {
            videoView.pause();
            // Checked after pause: if the view still reports playing, it is muted, and muted again
            // if getMute still reads false.
            if (videoView.isPlaying()) {
                Log.i(VideoPlayer.class.getSimpleName(),"进入点播视频还在播放: ------------");
                mute(true);
                if (!getMute()){
                    Log.i(VideoPlayer.class.getSimpleName(),"进入点播视频未静音: ------------音量="+getVolume());
                    mute(true);
                }
            }
        }
    }

    @Override
    public void exitDemand() {

        Log.i(VideoPlayer.class.getSimpleName(),"exitDemand: ------------------------");

        super.exitDemand();
        if (videoView != null) {
            videoView.start();
            // Seeks to the play timer's elapsed value cast to int, not back to the position where
            // playback paused.
            if (playerTimer != null) {
                videoView.seekTo((int) playerTimer.getElapsed());
            }
            if (videoView.isPlaying()) {
                mute(false);
            }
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

    @Override
    public int getVolume() {
        Log.i("音量", "getVolume: -------------"+volume);
        return volume;
    }

    @Override
    protected void handleInit(Context context, String path) {//视频用的是videoview
        rootLayout = new RelativeLayout(context);

        videoView = new ScalableVideoView(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        rootLayout.addView(videoView, params);

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaPlayer = mp;
                // 设置静音
                mute(VideoPlayer.this.mute);
                prepared = true;
                synchronized (VideoPlayer.class) {
                    // Starts here only if handleStart already ran; otherwise handleStart starts
                    // playback when it runs. The check uses the same class-wide lock as
                    // handleStart.
                    if (started) {
                        videoView.start();
                    }
                }

            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {//loopclip，循环播放的方式
                Log.i("videoview", getFinishTime() + " " + mp.getDuration());
                // Example: a finish time of 10000 and a duration of 8000 differ by 2000, which is
                // under 3000, so message 1 goes to the base handler. A finish time of 60000 with
                // the same clip reloads the initial path and plays again. A finish time of -2
                // always loops.
                if (getFinishTime() - mp.getDuration() < 3000L
                        && getFinishTime() != -2L) {
                    getHandler().sendEmptyMessage(1);
                } else {
                    videoView.setVideoPath(getInitString());
                    videoView.start();
                }

            }
        });

        // 设置视频路径
        videoView.setVideoPath(path);
    }

    @Override
    protected void handleOtherMsg(Message msg) {
    }

    @Override
    protected long handlePause() {
        videoView.pause();
        // Pausing also shrinks the view to 0×0; handleStart restores full size only once the video
        // is prepared.
        videoView.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
        return 0;
    }

    @Override
    protected void handlePrepare() {
        // Reports ready at once without waiting for onPrepared; the prepared check in handleStart
        // covers the gap.
        ready();

    }

    @Override
    protected void handleRelease() {
        this.videoView.stopPlayback();
        prepared = false;
        started = false;
    }

    @Override
    protected void handleStart() {
        // 确保准备完成后再start
        started = true;
        synchronized (VideoPlayer.class) {
            if (prepared) {
                videoView.setLayoutParams(new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

                videoView.start();
            }
        }

    }

    @Override
    protected void handleStop() {
        videoView.stopPlayback();
        prepared = false;
        started = false;
        // Reloads the initial path so the view prepares again and onPrepared can later set
        // prepared.
        videoView.setVideoPath(getInitString());
    }

    @Override
    public void mute(boolean mute) {
        super.mute(mute);
        if (mediaPlayer == null) {
            return;
        }
        if (mute) {
            mediaPlayer.setVolume(0, 0);
        } else {
            //设置过音量则使用该音量, 否则默认为1的音量
            if (volume != -1) {
                Log.i("音量", "mute: ------------------------volume="+volume);
                try {
                    mediaPlayer.setVolume(volume/100f, volume/100f);
                }catch (Exception e){
                    Log.i("音量", "mute: ------------------------设置音量出现异常"+e.toString());
                }

            } else {
                mediaPlayer.setVolume(1, 1);
            }
        }
    }


    @Override
    public void setArguments(XmlNode xmlNode) {
    }

    @Override
    public void setDisplayMode(int mode) {
        super.setDisplayMode(mode);

        videoView.setDisplayMode(mode);
    }

    @Override
    public void setFrame(int frame) {
        // Frame 1 puts the surface in the media overlay layer with a transparent format; any other
        // value changes nothing.
        if (frame == 1) {//表示在其他播放器之上
            videoView.setZOrderMediaOverlay(true);
            videoView.getHolder().setFormat(PixelFormat.TRANSPARENT);//设置透明

        }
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
        Log.i("音量", "setVolume: -------------"+volume);
        // Only stored here; it reaches the MediaPlayer on the next mute(false).
        this.volume = volume;

    }


}
