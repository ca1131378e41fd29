package com.evvato.winallplayer.icsplayer.plugin.videoplugin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evvato.winallplayer.resources.DrawableRes;
import com.evvato.winallplayer.resources.IdRes;
import com.evvato.winallplayer.resources.LayoutRes;

import java.util.Locale;

/**
 * 视频播放控制条: 播放/暂停, 快进, 快退, 进度条和时间. 显示在 anchor 底部, 3 秒无操作自动隐藏.
 */
public class MyMediaController extends FrameLayout {

	public interface MediaPlayerControl {
		void start();

		void pause();

		int getDuration();

		int getCurrentPosition();

		void seekTo(int pos);

		boolean isPlaying();

		int getBufferPercentage();

		boolean canPause();

		boolean canSeekBackward();

		boolean canSeekForward();
	}

	private static final int TIMEOUT = 3000;

	private MediaPlayerControl player;
	private RelativeLayout anchor;
	private boolean showing;
	private boolean dragging;
	private ImageView pauseButton;
	private View ffwdButton;
	private View rewButton;
	private SeekBar progress;
	private TextView endTime;
	private TextView currentTime;

	private final Runnable fadeOut = new Runnable() {
		@Override
		public void run() {
			hide();
		}
	};

	private final Runnable showProgress = new Runnable() {
		@Override
		public void run() {
			int pos = setProgress();
			if (!dragging && showing && player != null && player.isPlaying()) {
				postDelayed(showProgress, 1000 - (pos % 1000));
			}
		}
	};

	public MyMediaController(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(LayoutRes.video_media_controller, this);
		pauseButton = (ImageView) findViewById(IdRes.pause);
		ffwdButton = findViewById(IdRes.ffwd);
		rewButton = findViewById(IdRes.rew);
		progress = (SeekBar) findViewById(IdRes.mediacontroller_progress);
		endTime = (TextView) findViewById(IdRes.time);
		currentTime = (TextView) findViewById(IdRes.time_current);
		findViewById(IdRes.next).setVisibility(View.GONE);
		findViewById(IdRes.prev).setVisibility(View.GONE);

		pauseButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (player.isPlaying()) {
					player.pause();
				} else {
					player.start();
				}
				updatePausePlay();
				show();
			}
		});
		ffwdButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				player.seekTo(player.getCurrentPosition() + 15000);
				setProgress();
				show();
			}
		});
		rewButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				player.seekTo(player.getCurrentPosition() - 5000);
				setProgress();
				show();
			}
		});
		progress.setMax(1000);
		progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStartTrackingTouch(SeekBar bar) {
				dragging = true;
				removeCallbacks(fadeOut);
				removeCallbacks(showProgress);
			}

			@Override
			public void onProgressChanged(SeekBar bar, int value, boolean fromUser) {
				if (!fromUser) {
					return;
				}
				long newPosition = (long) player.getDuration() * value / 1000L;
				player.seekTo((int) newPosition);
				currentTime.setText(formatTime((int) newPosition));
			}

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
				dragging = false;
				setProgress();
				updatePausePlay();
				show();
			}
		});
	}

	public void setMediaPlayer(MediaPlayerControl player) {
		this.player = player;
		updatePausePlay();
	}

	/**
	 * 控制条显示在这个布局的底部
	 */
	public void setAnchorView(RelativeLayout view) {
		anchor = view;
	}

	public boolean isShowing() {
		return showing;
	}

	/**
	 * 显示控制条, 3 秒后自动隐藏
	 */
	public void show() {
		if (!showing && anchor != null) {
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			anchor.addView(this, lp);
			showing = true;
		}
		setProgress();
		updatePausePlay();
		post(showProgress);
		removeCallbacks(fadeOut);
		postDelayed(fadeOut, TIMEOUT);
	}

	public void hide() {
		removeCallbacks(showProgress);
		removeCallbacks(fadeOut);
		if (showing && anchor != null) {
			anchor.removeView(this);
		}
		showing = false;
	}

	@Override
	public void setEnabled(boolean enabled) {
		pauseButton.setEnabled(enabled);
		ffwdButton.setEnabled(enabled);
		rewButton.setEnabled(enabled);
		progress.setEnabled(enabled);
		super.setEnabled(enabled);
	}

	private int setProgress() {
		if (player == null || dragging) {
			return 0;
		}
		int position = player.getCurrentPosition();
		int duration = player.getDuration();
		if (duration > 0) {
			progress.setProgress((int) (1000L * position / duration));
		}
		progress.setSecondaryProgress(player.getBufferPercentage() * 10);
		endTime.setText(formatTime(duration));
		currentTime.setText(formatTime(position));
		return position;
	}

	private void updatePausePlay() {
		if (player == null) {
			return;
		}
		pauseButton.setImageResource(player.isPlaying() ? DrawableRes.video_ic_media_pause
				: DrawableRes.video_ic_media_play);
	}

	private static String formatTime(int ms) {
		int totalSeconds = ms / 1000;
		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;
		if (hours > 0) {
			return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
		}
		return String.format(Locale.US, "%02d:%02d", minutes, seconds);
	}
}
