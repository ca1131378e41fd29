/*
 * Plays a network video through an IjkVideoView stacked in a RelativeLayout with a centered
 * loading spinner and a bottom progress bar. handleInit must run first because it creates the
 * layout and the video view; setRePath then prefixes the path with the stored "hls_server" value,
 * installs the player listeners and adds the views. The started, paused and prepared flags let the
 * prepared callback and handleStart agree on which of them begins playback. The base handler
 * carries message 100, a restart posted three seconds after an error, and message 112, a seek bar
 * refresh.
 */
package com.meltevan.ijkplayer.media.widget.media.player;

import android.content.Context;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.m.g.player.XmlNode;
import com.m.player.BasePlayer;
import com.meltevan.ijkplayer.media.widget.media.IjkVideoView;
import com.meltevan.preference.PreferenceStore;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class VideoPlayer extends BasePlayer {

	private Context context;
	private String realPath;
	private IjkVideoView videoView;
	private RelativeLayout rootLayout;
	private RelativeLayout.LayoutParams videoLayoutParams;
	private ProgressBar loadingBar;
	private ProgressBar seekBar;
	private IMediaPlayer mediaPlayer;
	/**
	 * Volume as a 0.0 to 1.0 fraction from setVolume; when muted is set, 0 is applied instead
	 * whenever volume reaches the player.
	 */
	private float volume = 0;
	private boolean muted;
	/**
	 * prepared is set by the prepared callback, started by handleStart and paused by handlePause;
	 * pause and stop clear started and prepared so the next handleStart takes the matching branch.
	 */
	private boolean prepared;
	private boolean started;
	private boolean paused;
	private boolean playbackStarted;


	/**
	 * The spinner is 50 by 50 pixels, centered and hidden until buffering starts; the horizontal
	 * bar spans the width, 40 pixels high at the bottom, and is filled by message 112. Both are
	 * added after the video view so they draw above it.
	 */
	private void initProgressBar(Context context) {
		Log.i("HitvManager",
				"initProgressBar: ---------------------------");

		loadingBar = new ProgressBar(context);
		loadingBar.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
		loadingBar.setVisibility(View.GONE);
		RelativeLayout.LayoutParams pb = new RelativeLayout.LayoutParams(50, 50);
		pb.addRule(RelativeLayout.CENTER_IN_PARENT);
		rootLayout.addView(loadingBar, pb);

		ProgressBar seekBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		this.seekBar = seekBar;
		RelativeLayout.LayoutParams pb2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 40);
		pb2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		rootLayout.addView(seekBar, pb2);
	}

	/* 快退 */
	public void rewind() {
		if (videoView != null && videoView.isPlaying() )
		{
			// Steps back 15 seconds in milliseconds and clamps at the start: from 10000 the target
			// is -5000, so it seeks to 0.
			int c = videoView.getCurrentPosition() - 1000 * 15 ;// 毫秒
			videoView.seekTo(c <= 0 ? 0 : c);
		}
	}

	/* 快进 */
	public void fastForward() {
		if (videoView != null && videoView.isPlaying())
		{
			int c = videoView.getCurrentPosition() + 1000 * 15 ;
			// Clamps to the end: with a 60000 ms duration and position 50000, the target 65000
			// becomes 60000.
			videoView.seekTo(videoView.getDuration() <= c ? videoView.getDuration() : c);
		}
	}

	@Override
	public View getView() {
		return rootLayout;
	}

	@Override
	protected void handleInit(Context context, String path) {
		this.context = context;
		rootLayout = new RelativeLayout(context);
		videoView = new IjkVideoView(context);
		videoLayoutParams = new RelativeLayout.LayoutParams(-1, -1);
		videoLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
	}

	@Override
	protected void handleOtherMsg(Message msg) {
		if (msg.what == 100) {
			if (videoView != null) {
				Log.i("VideoPlayer", "");
				// Message 100 is posted by the error listener; buffering end, render start, pause,
				// stop and release remove it.
				videoView.restart();
			}
		} else if (msg.what == 112) {
			if (videoView != null && seekBar != null) {
				// Both values are milliseconds, so the bar's scale follows the current duration on
				// every refresh.
				seekBar.setMax(videoView.getDuration());
				seekBar.setProgress(videoView.getCurrentPosition());
			}
		}
	}

	@Override
	public void setArguments(XmlNode node) {
	}

	@Override
	public void setRePath(String path) {
		// rootLayout and videoView come from handleInit, so that call must already have happened.
		this.realPath = PreferenceStore.getValue(context, "hls_server") + path;
		Log.i("VideoPlayer", path + "");
		videoView.setVideoPath(this.realPath);
		videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(IMediaPlayer mp) {
				// Kept so mute and handleStart can set the volume on the prepared player directly.
				VideoPlayer.this.mediaPlayer = mp;
				prepared = true;
				// Playback begins here only if handleStart asked for it before preparation
				// finished; otherwise handleStart starts it later.
				if (started && !videoView.isPlaying()) {
					mediaPlayer.setVolume(muted ? 0.0F : volume, muted ? 0.0F : volume);
					videoView.start();
					playbackStarted = true;

					Log.i("HitvManager",
							"onPrepared: -----------------getType()=" + getType());
					// The seek bar is shown only when getType() returns 4, the same case in which
					// the arrow keys seek.
					if (getType() !=4){
						seekBar.setVisibility(View.GONE);
					}else {
						seekBar.setVisibility(View.VISIBLE);
					}

					// refreshes the seek bar once a second while playing or paused (a resume does not
					// prepare again, so it has no new thread)
					new Thread(new Runnable() {
						@Override
						public void run() {
							while(videoView != null && (videoView.isPlaying() || paused)){
								getHandler().sendEmptyMessageDelayed(112, 1000);
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									return;
								}
							}
						}
					}).start();
				}
			}
		});
		videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(IMediaPlayer mp, int what, int extra) {
				// Every case ends in the same delayed restart; the switch only varies what is
				// logged.
				switch (extra) {
					case IMediaPlayer.MEDIA_ERROR_MALFORMED:
						break;
					case IMediaPlayer.MEDIA_ERROR_IO://流不存在
						Log.i("HLSPlayer", "流不存在，重新刷新");
						break;
					case IMediaPlayer.MEDIA_ERROR_TIMED_OUT:
					case IMediaPlayer.MEDIA_ERROR_UNKNOWN:
						Log.i("HLSPlayer", "");
						break;
					default:
						break;
				}
				// Returning true marks the error as handled; recovery relies on this delayed
				// restart.
				getHandler().sendEmptyMessageDelayed(100, 3000);
				return true;
			}
		});
		videoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(IMediaPlayer mp, int what, int extra) {
				if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {//buffering start
					Log.i("HLSPlayer", "");
					loadingBar.setVisibility(View.VISIBLE);
				} else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {//buffering end
					Log.i("HLSPlayer", "--MEDIA_INFO_BUFFERING_END--");
					Log.i("HLSPlayer", "--视频出来了。。。。--");
					// While playback is not running, the spinner stays visible and any pending
					// restart is kept.
					if (!videoView.isPlaying()) {
						return true;
					}
					loadingBar.setVisibility(View.GONE);
					getHandler().removeMessages(100);
				} else if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
					Log.i("HLSPlayer", "--MEDIA_INFO_VIDEO_RENDERING_START--");
					if (!videoView.isPlaying()) {
						return true;
					}
					loadingBar.setVisibility(View.GONE);
					getHandler().removeMessages(100);
				}
				return true;
			}
		});
		videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(IMediaPlayer mp) {
				// Forwards completion to the base class handler as message 1.
				getHandler().sendEmptyMessage(1);
			}
		});
		videoView.setAspectRatio(IjkVideoView.AR_MATCH_PARENT);
		try {
			rootLayout.addView(videoView, videoLayoutParams);
			initProgressBar(super.context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected long handlePause() {
		// Removing the pending restart keeps an earlier error from restarting a paused player.
		getHandler().removeMessages(100);
		paused = true;
		loadingBar.setVisibility(View.GONE);
		if (videoView != null) {
			videoView.pause();
			// A zero size hides the surface while the view stays attached, and handleStart
			// restores full size. Clearing started keeps a later prepared callback from starting
			// playback.
			videoView.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
			started = false;
			prepared = false;
		}
		return 0;
	}

	@Override
	protected void handlePrepare() {
		ready();
	}

	@Override
	protected void handleRelease() {
		// A null token removes every pending message, including queued 100 and 112.
		getHandler().removeCallbacksAndMessages(null);
		loadingBar.setVisibility(View.GONE);
		if (videoView != null) {
			videoView.stopPlayback();
			// Once the view is null, the refresh thread's loop ends and later null checks skip the
			// view.
			videoView = null;
			started = false;
			paused = false;
			prepared = false;
		}
	}

	@Override
	protected void handleStart() {
		Log.i("HitvManager",
				"handleStart: --------------------");
		started = true;
		if (paused) {
			// Resume path: restore full size and start; if the view does not report playing at
			// once, show the spinner and restart the stream. The early return skips installing the
			// key listener a second time.
			videoView.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
			videoView.start();
			if (!videoView.isPlaying()) {
				loadingBar.setVisibility(View.VISIBLE);
				videoView.restart();
			}
			paused = false;
			return;
		} else {
			// When not yet prepared, the spinner covers the wait, and the prepared callback,
			// seeing started set, applies the volume and starts playback.
			if (prepared) {
				mediaPlayer.setVolume(muted ? 0.0F : volume, muted ? 0.0F : volume);
				videoView.start();
			} else {
				loadingBar.setVisibility(View.VISIBLE);
				videoView.start();
			}
		}

		videoView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the first ACTION_DOWN of a press seeks, so holding an arrow key moves 15
				// seconds once; returning false passes the event on.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (event.getRepeatCount() == 0) {
						Log.i("HitvManager",
								"onKey: ---------------------getType()=" + getType());
						if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {// 左
							event.startTracking();
							Log.i("HitvManager",
									"");
							if (videoView.isPlaying() && getType() == 4) {
								rewind();
							}
							return false;
						} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {// 右
							Log.i("HitvManager",
									"");
							event.startTracking();
							if (videoView.isPlaying() && getType() == 4) {
								fastForward();
							}
						}
					}
				}
				return false;
			}
		});
	}

	@Override
	protected void handleStop() {
		getHandler().removeMessages(100);
		if (videoView != null) {
			videoView.stopPlayback();
		}
		// paused is left unchanged, so a stop that follows a pause still resumes through the
		// paused branch.
		started = false;
		prepared = false;
		loadingBar.setVisibility(View.GONE);
	}

	@Override
	public void mute(boolean toMute) {
		muted = toMute;
		// Without a prepared player the flag is only stored and applied at the next start.
		if (mediaPlayer != null) {
			mediaPlayer.setVolume(muted ? 0.0F : volume, toMute ? 0.0F : volume);
		}
	}

	@Override
	public void setVolume(int num) {
		// Maps 0 to 100 onto 0.0 to 1.0, e.g. 50 becomes 0.5; the value reaches the player only on
		// the next start or mute call.
		volume = (float) num / 100;
	}
}
