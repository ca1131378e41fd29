/*
 * Plays one video file on a SurfaceView, placed by margins and size inside a FrameLayout, with a
 * poster ImageView that fills the frame and is added over it. createView builds the views and the
 * MediaPlayer, so it must run before pause, resume or release. Each playback start runs on a
 * PlayThread, which resets, loads and prepares the player while holding the SingleView lock. A
 * SeekOnPreparedListener then seeks to the requested position and starts the player. savedPosition
 * carries the position across a pause or the loss of the surface, completion restarts from 0, and
 * playing keeps resume from starting a second thread.
 */
package com.evvato.winallplayer.icsplayer.plugin.interceptionplugin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class SingleView {

	private MediaPlayer mediaPlayer;
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	/**
	 * The position in milliseconds to resume from. pause and surfaceDestroyed set it, and
	 * surfaceCreated clears it after using it.
	 */
	private int savedPosition;
	/**
	 * Set to true by resume, and cleared by pause, by the loss of the surface and by a failed
	 * start.
	 */
	public boolean playing;
	private String dataSource;
	private Context context;
	private String tag = "SingleView";
	private FrameLayout frameLayout;

	private String posterPath;
	private ImageView imageView;

	private int topMargin;
	private int leftMargin;
	private int videoWidth;
	private int videoHeight;

	public SingleView(Context context, String dataSource, String posterPath,
			int width, int height, int top, int left, int videoWidth,
			int videoHeight, int maskTop, int maskLeft, int maskWidth,
			int maskHeight) {
		this.context = context;
		this.dataSource = dataSource;
		this.posterPath = posterPath;

		this.topMargin = top;
		this.leftMargin = left;
		this.videoWidth = videoWidth;
		this.videoHeight = videoHeight;

		frameLayout = new FrameLayout(this.context);

	}

	private void buildLayout() {
		surfaceView = new SurfaceView(context);
		RelativeLayout relativeLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		relativeLayout.setLayoutParams(rlp);

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Margins inside the RelativeLayout place the video rectangle; for example, top 100, left
		// 50 and size 640x360 put the video's corner at (50,100).
		lp.height = videoHeight;
		lp.width = videoWidth;
		lp.topMargin = topMargin;
		lp.leftMargin = leftMargin;
		surfaceView.setLayoutParams(lp);
		relativeLayout.addView(surfaceView);

		imageView = new ImageView(context);
		FrameLayout.LayoutParams imgLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		imageView.setLayoutParams(imgLp);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		// decodeFile returns null for a missing or undecodable file, which leaves the ImageView
		// empty.
		Bitmap loadBitmap = BitmapFactory.decodeFile(posterPath);

		imageView.setImageBitmap(loadBitmap);

		mediaPlayer = new MediaPlayer();
		surfaceHolder = surfaceView.getHolder();
		// Push buffers are required on older Android versions for MediaPlayer output, and newer
		// versions ignore this setting.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceHolder.setKeepScreenOn(true);
		surfaceHolder.addCallback(new SurfaceCallback());

		// The image is added second, so it is drawn over the video.
		frameLayout.addView(relativeLayout);
		frameLayout.addView(imageView);
	}

	private void setListeners() {
		mediaPlayer
		.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
			}
		});
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				Log.i("test", "播放完毕,重新开始");
				// Completion starts a new thread from position 0, so the video loops.
				new PlayThread(0).start();
			}
		});
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
			}
		});
	}

	public View createView() {
		buildLayout();
		setListeners();
		return frameLayout;
	}

	public void pause() {
		// The position is saved only while the player is playing, so pausing a stopped player
		// keeps the position saved earlier.
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();// 停止播放
			savedPosition = mediaPlayer.getCurrentPosition();
			Log.i(tag, "已经暂停,postSize=" + savedPosition);
			playing = false;
		}
	}

	public void resume() {
		// playing is set before the thread starts, so a second resume does nothing until pause or
		// a failure clears it.
		if (!playing) {
			playing = true;
			new PlayThread(savedPosition).start();
		}
	}

	/**
	 * This method uses the same lock as PlayThread, so release waits for any prepare in progress.
	 * Afterwards mediaPlayer is null, so pause, release and any later PlayThread must not run.
	 */
	public synchronized void release() {
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
		mediaPlayer.release();
		mediaPlayer = null;
	}

	private class SurfaceCallback implements SurfaceHolder.Callback {
		@Override
		public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2,
				int arg3) {
		}

		@Override
		public void surfaceCreated(SurfaceHolder arg0) {
			// Playback restarts only when a position was saved, for example by surfaceDestroyed. A
			// new surface with savedPosition 0 waits for resume.
			if (savedPosition > 0 && null != dataSource) {
				Log.i(tag, "暂停之后再次播放啦,postSize=" + savedPosition);
				new PlayThread(savedPosition).start();
				// Clearing the position keeps a later surface event from seeking to it again.
				savedPosition = 0;
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder arg0) {

			// Saving the position before stopping lets surfaceCreated continue from the same point
			// when the surface comes back.
			if (null != mediaPlayer && mediaPlayer.isPlaying()) {
				savedPosition = mediaPlayer.getCurrentPosition();
				mediaPlayer.stop();
				playing = false;
			}
		}
	}

	class SeekOnPreparedListener implements MediaPlayer.OnPreparedListener {
		int seekPosition;

		public SeekOnPreparedListener(int postSize) {
			this.seekPosition = postSize;
		}

		@Override
		public void onPrepared(MediaPlayer mp) {
			Log.i(tag, "准备中,postSize=" + seekPosition);
			// If the player was released while it was preparing, nothing starts.
			if (null != mediaPlayer) {
				if (seekPosition > 0) {
					Log.i(tag, "开始播放跳转--->" + seekPosition);
					// seekTo runs before start, so playback begins at the saved point, for example
					// 42000 ms, instead of the beginning.
					mediaPlayer.seekTo(seekPosition);
				}
				mediaPlayer.start();
			}
		}
	}

	class PlayThread extends Thread {
		int startPosition = 0;

		public PlayThread(int msec) {
			this.startPosition = msec;
		}

		@Override
		public void run() {
			// Holding the SingleView lock keeps release from freeing the player between reset and
			// prepare.
			synchronized (SingleView.this) {
			try {
				Log.i(tag, "启动播放线程,postSize=" + startPosition);
				// 重置多媒体
				mediaPlayer.reset();
				// 设置播放的视频源
				mediaPlayer.setDataSource(dataSource);
				// 设置显示视频的SurfaceHolder
				mediaPlayer.setDisplay(surfaceView.getHolder());
				// 给播放器添加一个监听器
				mediaPlayer.setOnPreparedListener(new SeekOnPreparedListener(
						startPosition));
				// prepare blocks this worker thread, not the UI thread, until the file is ready to
				// play.
				mediaPlayer.prepare();
			} catch (Exception e) {
				// Any failure, such as a bad path or an I/O error, is logged, playback does not
				// start, and playing is cleared so a later resume can try again.
				Log.e("hck", e.toString());
				playing = false;
			}
			}
			super.run();
		}
	}
}
