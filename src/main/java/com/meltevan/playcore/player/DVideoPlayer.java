/*
 * Embeds a video view in an inflated layout and drives it through the base player's init, prepare,
 * start, pause, stop and release hooks. The start hook and the video view's prepared callback
 * share two flags under a class-wide lock, so playback begins only once both a start request and
 * preparation have happened, in either order. A timer thread samples position every half second
 * and posts it to a handler that moves a percent-based seek bar. Swipes on the layout adjust
 * stream volume or seek by 15 seconds. A delayed runnable then hides the info text and seek bar
 * again.
 */
package com.meltevan.playcore.player;

import android.content.Context;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.m.player.BasePlayer;
import com.m.player.IdRes;
import com.m.player.LayoutRes;
import com.m.g.player.OnPlayerPositionListener2;
import com.m.g.player.Player2;
import com.m.g.player.XmlNode;

import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class DVideoPlayer extends BasePlayer {
    private Context context;
    private MediaPlayer mediaPlayer;
    private RelativeLayout rootLayout;
    private ScalableVideoView videoView;
    private Handler handler;
    private Timer timer;
    private TimerTask timerTask;
    private SeekBar seekBar;
    private TextView infoText;
    /**
     * Set on ACTION_DOWN and compared with the ACTION_UP position to classify a swipe.
     */
    private float touchStartX, touchStartY;
    private int loopMode;
    /**
     * -1 means no level was set, and mute then uses full gain; otherwise it is a 0–100 value that
     * mute scales to 0.0–1.0.
     */
    private int volume = -1;
    /**
     * Together with prepared, read and written under the DVideoPlayer.class lock, so whichever of
     * handleStart or onPrepared runs second starts the video.
     */
    private boolean playRequested = false;
    private boolean prepared = false;

    /**
     * Formats total duration in milliseconds as a GMT time of day, so it reads as elapsed time; a
     * negative or unknown duration shows as zero. For example, 125000 ms gives "02:05" and 3725000
     * ms gives 3725 s, hour 1, so "01:02:05".
     */
    private String getDurationText() {
        int totalDuration = videoView.getDuration();
        if (totalDuration <= 0) {
            totalDuration = 0;
        }
        long currentSeconds = (long) totalDuration / 1000;

        SimpleDateFormat formatter = null;
        long durationHour = currentSeconds / 3600;
        if (durationHour < 0 || durationHour == 0)
            formatter = new SimpleDateFormat("mm:ss");
        else
            formatter = new SimpleDateFormat("HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        String ft = formatter.format(totalDuration);
        return ft;
    }

    /**
     * Shows "position / duration" using the same hour-based pattern choice as getDurationText,
     * then restarts the two-second hide countdown.
     */
    private void showTimeInfo(int time) {
        long currentSeconds = (long) (time) / 1000;
        long durationHour = currentSeconds / 3600;
        SimpleDateFormat formatter = null;
        if (durationHour < 0 || durationHour == 0)
            formatter = new SimpleDateFormat("mm:ss");
        else
            formatter = new SimpleDateFormat("HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));

        String ft = formatter.format(time) + " / " + getDurationText();
        infoText.setVisibility(View.VISIBLE);
        infoText.setText(ft);
        Log.w("时间", time + "");
        // Removing before re-posting keeps only one pending hide, so repeated gestures extend the
        // display instead of stacking hides.
        if (hideTask != null) {
            handler.removeCallbacks(hideTask);
            handler.postDelayed(hideTask, 2000);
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
     * Created in handleInit, so messages are handled on that thread's looper; the timer thread
     * only sends messages and never touches views itself. What 1 carries duration and position,
     * and what 4 hides the overlay.
     */
    private class ProgressHandler extends Handler {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                int duration = msg.arg1;
                int position = msg.arg2;
                updateProgress(duration, position);
            } else if (msg.what == 4) {
                infoText.setVisibility(View.GONE);
                seekBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 更新进度条
     */
    public void updateProgress(int totalDuration, int currentPosition) {
        // Converts milliseconds to a 0–100 value matching the seek bar's max. For example, 30000
        // of 120000 ms gives 25.
        int progress = currentPosition * 100 / totalDuration;
        seekBar.setProgress(progress);
    }

    /**
     * Moves the music stream index by the given number of steps, clamped to 0..max, and shows the
     * result as a percentage. For example, index 7 with max 15 gives 700 / 15 = 46 in integer
     * math, displayed as "46.0%".
     */
    public void adjustVolume(boolean increase, int percent) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int original = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int index;
        if (increase) {
            index = original + percent;
            if (index > max)
                index = max;
        } else {
            index = original - percent;
            if (index < 0)
                index = 0;
        }
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, AudioManager.FLAG_SHOW_UI);

        infoText.setVisibility(View.VISIBLE);
        float minus = (float) Math.ceil(index * 100 / max);
        infoText.setText("音量:" + minus + "%");
        if (hideTask != null) {
            handler.removeCallbacks(hideTask);
            handler.postDelayed(hideTask, 2000);
        }
    }

    /**
     * Seeks relative to the current position by seekTime milliseconds. Only the displayed time is
     * clamped at zero: at 10000 ms, seeking back 15000 calls seekTo(-5000) and shows "00:00".
     */
    public void seekBy(boolean increase, int seekTime) {
        seekBar.setVisibility(View.VISIBLE);
        int tempTime = videoView.getCurrentPosition();
        if (increase)
            tempTime = tempTime + seekTime;
        else
            tempTime = tempTime - seekTime;
        videoView.seekTo(tempTime);
        int value = 0;
        if (tempTime < 0)
            value = 0;
        else
            value = tempTime;
        showTimeInfo(value);
    }

    /**
     * Sets the stream to its maximum index; the shown figure works out to "100.0%".
     */
    public void setMaxVolume() {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, max, AudioManager.FLAG_SHOW_UI);

        infoText.setVisibility(View.VISIBLE);
        float minus = (float) Math.ceil(max * 100 / max);
        infoText.setText("音量:" + minus + "%");
        if (hideTask != null) {
            handler.removeCallbacks(hideTask);
            handler.postDelayed(hideTask, 2000);
        }
    }

    /**
     * Sets the stream index to 0; the shown figure is "0.0%".
     */
    public void setMinVolume() {
        int index = 0;
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, AudioManager.FLAG_SHOW_UI);

        infoText.setVisibility(View.VISIBLE);
        float minus = (float) Math.ceil(index / max * 100);
        infoText.setText("音量:" + minus + "%");
        if (hideTask != null) {
            handler.removeCallbacks(hideTask);
            handler.postDelayed(hideTask, 2000);
        }
    }

    @Override
    public int getVolume() {
        Log.i("音量", "getVolume: -------------" + volume);
        return volume;
    }

    @Override
    public void setVolume(int volume) {
        Log.i("音量", "setVolume: -------------" + volume);
        this.volume = volume;
    }

    @Override
    public void enterDemand() {
        Log.i("DVideoPlayer", "enterDemand: ------------------------");
        super.enterDemand();
        if (videoView != null) {
            videoView.pause();
            if (videoView.isPlaying()) {
                Log.i("DVideoPlayer", "进入点播视频还在播放: ------------");
                mute(true);
                if (!getMute()) {
                    Log.i("DVideoPlayer", "进入点播视频未静音: ------------音量=" + getVolume());
                    mute(true);
                }
            }

        }
    }

    @Override
    public void exitDemand() {
        Log.i("DVideoPlayer", "exitDemand: ------------------------");
        super.exitDemand();
        // Resumes the video paused by enterDemand.
        if (videoView != null)
            videoView.start();
    }


    /**
     * Runs on the Timer's own thread and reports only while playing. Catching every exception here
     * keeps a thrown error from ending the Timer thread, which would stop all later updates.
     */
    private class ProgressTimerTask extends TimerTask {
        @Override
        public void run() {
            try {
                if (!videoView.isPlaying()) {
                    return;
                }
                int totalDuration = videoView.getDuration();
                int currentPosition = videoView.getCurrentPosition();
                Message message = new Message();
                message.what = 1;
                message.arg1 = totalDuration;
                message.arg2 = currentPosition;
                handler.sendMessage(message);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setDisplayMode(int mode) {
        super.setDisplayMode(mode);
        videoView.setDisplayMode(mode);
    }

    /**
     * Posts message 4 rather than changing views directly, so the hiding runs through
     * ProgressHandler.
     */
    private Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            Message message = new Message();
            message.what = 4;
            handler.sendMessage(message);
        }
    };

    @Override
    public void setFrame(int frame) {
        // Only value 1 has an effect: the surface is placed above other media surfaces and given a
        // transparent pixel format.
        if (frame == 1) {
            videoView.setZOrderMediaOverlay(true);
            videoView.getHolder().setFormat(PixelFormat.TRANSPARENT);
        }

    }

    @Override
    public void setLP(int mode) {
        // onCompletion compares this with -1 to replay from the start.
        loopMode = mode;
    }

    @Override
    protected void handleInit(Context context, String uri) {
        // The root layout found here is what getView returns to the caller.
        View view = LayoutInflater.from(context).inflate(LayoutRes.dianbo_video, null);
        this.context = context;
        rootLayout = (RelativeLayout) view.findViewById(IdRes.linear);
        videoView = new ScalableVideoView(context);
        seekBar = (SeekBar) rootLayout.findViewById(IdRes.id_seekbar);
        infoText = (TextView) rootLayout.findViewById(IdRes.id_textview);
        // A max of 100 makes progress a percentage, which updateProgress and the seek listener
        // both assume.
        seekBar.setMax(100);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Index 0 puts the video first among the layout's children, so it is drawn beneath the
        // seek bar and text.
        rootLayout.addView(videoView, 0, params);
        handler = new ProgressHandler();

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaPlayer = mp;
                // Applies the mute state that was saved before mediaPlayer existed, because mute
                // returns early while mediaPlayer is null.
                DVideoPlayer.this.mute(DVideoPlayer.this.mute);
                prepared = true;
                synchronized (DVideoPlayer.class) {
                    if (playRequested)
                        videoView.start();
                }
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.i("videoview", getFinishTime() + " " + mp.getDuration());
                // On completion it reloads the original init URI and starts again, looping
                // playback; any other mode leaves the video stopped.
                if (loopMode == -1) {
                    videoView.setVideoPath(DVideoPlayer.this.getInitString());
                    videoView.start();
                }

            }
        });

        videoView.setVideoPath(uri);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags update the preview; progress set by updateProgress is ignored
                // here.
                if (fromUser) {
                    double pro = 100.0;
                    double time = videoView.getDuration();
                    // Maps percent to milliseconds. For example, progress 50 of a 200000 ms video
                    // gives 100000 ms, below one hour, shown as "01:40".
                    double alltime = (progress / pro * time);
                    long currentSeconds = (long) (alltime);
                    // Divides by 3600000 because alltime is already in milliseconds, unlike the
                    // seconds-based checks elsewhere.
                    long durationHour = currentSeconds / 3600000;
                    SimpleDateFormat formatter = null;
                    if (durationHour < 0 || durationHour == 0)
                        formatter = new SimpleDateFormat("mm:ss");
                    else
                        formatter = new SimpleDateFormat("HH:mm:ss");
                    formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
                    String ft = formatter.format(alltime) + " / " + getDurationText();
                    infoText.setVisibility(View.VISIBLE);
                    infoText.setText(ft);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int seekBarProgress = seekBar.getProgress();
                // Seeking happens only on release, not while dragging. For example, 25 × 200000 /
                // 100 = 50000 ms.
                int videoProgress = seekBarProgress * videoView.getDuration() / 100;
                videoView.seekTo(videoProgress);
                if (hideTask != null) {
                    handler.removeCallbacks(hideTask);
                    handler.postDelayed(hideTask, 2000);
                }
            }
        });

        rootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Width in pixels sets the volume zone: on a 1080-pixel-wide display, only touches
                // starting beyond x = 810 count as volume swipes.
                int windowsWidth = context.getResources().getDisplayMetrics().widthPixels;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchStartX = event.getX();
                        touchStartY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        float endX = event.getX();
                        float endY = event.getY();
                        float diffX = endX - touchStartX;
                        float diffY = endY - touchStartY;

                        // A vertical swipe of more than 100 pixels, with under 50 pixels of
                        // sideways drift, in the right quarter changes volume by 5 stream steps.
                        // Downward lowers it and upward raises it.
                        if (touchStartX > windowsWidth * .75 && Math.abs(diffX) < 50 && diffY > 100)
                            adjustVolume(false, 5);
                        else if (touchStartX > windowsWidth * .75 && Math.abs(diffX) < 50 && diffY < -100)
                            adjustVolume(true, 5);

                        // Checked independently of the volume test: a horizontal swipe of more
                        // than 100 pixels with under 50 pixels of vertical drift seeks 15 seconds
                        // forward (right) or back (left).
                        if (Math.abs(diffY) < 50 && diffX > 100)
                            seekBy(true, 15 * 1000);
                        else if (Math.abs(diffY) < 50 && diffX < -100)
                            seekBy(false, 15 * 1000);

                        break;
                }
                // Consuming ACTION_DOWN is what makes Android deliver the later ACTION_UP to this
                // listener.
                return true;
            }
        });

    }

    @Override
    protected void handlePrepare() {
        ready();
        setOnPlayerPositionListener(new OnPlayerPositionListener2() {
            @Override
            public void onPlayerPosition(Player2 player2, long position, long max) {
            }
        });
    }

    /**
     * Records the start request first; if preparation has not finished, onPrepared starts the
     * video later. The view is restored to full size here because handlePause shrinks it to zero.
     */
    @Override
    protected void handleStart() {
        playRequested = true;
        synchronized (DVideoPlayer.class) {
            if (prepared) {
                videoView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                        , ViewGroup.LayoutParams.MATCH_PARENT));
                videoView.start();
            }
        }

        //添加计时器
        if (timer == null) {
            timerTask = new ProgressTimerTask();
            timer = new Timer();
            timer.schedule(timerTask, 500, 500);
        }
    }


    @Override
    protected long handlePause() {
        videoView.pause();
        // Shrinking the view to 0×0 hides it while paused; handleStart gives it back its full
        // size.
        videoView.setLayoutParams(new RelativeLayout.LayoutParams(0
                , 0));
        return 0;
    }

    @Override
    protected void handleStop() {
        // Resetting both flags makes the next start wait for a fresh onPrepared before playing.
        videoView.stopPlayback();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        prepared = false;
        playRequested= false;
    }

    @Override
    protected void handleRelease() {
        videoView.stopPlayback();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        prepared = false;
        playRequested= false;
    }

    @Override
    protected void handleOtherMsg(Message msg) {

    }

    @Override
    public void setArguments(XmlNode args) {

    }


    /**
     * The player gain is 0 when muted, 1.0 when no volume is set, and otherwise volume / 100 on
     * both channels; for example, 40 gives 0.4. Before preparation, only the base class records
     * the state.
     */
    @Override
    public void mute(boolean b) {
        super.mute(b);
        if (mediaPlayer == null)
            return;
        float mv;

        if (b)
            mv = 0;
        else if (volume == -1)
            mv = 1;
        else {
            Log.i("音量", "mute: ------------------------volume=" + volume);
            try {
                mediaPlayer.setVolume(volume / 100f, volume / 100f);

            } catch (Exception e) {
                Log.i("音量", "mute: ------------------------设置音量出现异常" + e.toString());
            }
            return;
        }
        mediaPlayer.setVolume(mv, mv);

    }

    @Override
    public void setLocation(String id, String pid, int x, int y, int width, int height) {
        super.setLocation(id, pid, x, y, width, height);
    }

}
