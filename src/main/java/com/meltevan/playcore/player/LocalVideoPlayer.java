/*
 * Plays one video file from path on a SurfaceView inside a RelativeLayout. handleInit builds the
 * views and creates the MediaPlayer with its completion and surface callbacks, and handlePrepare
 * then loads and prepares the source synchronously. Playback needs both the prepared flag and a
 * surface holder, so whichever of handleStart or surfaceCreated runs last starts it. When the clip
 * ends it either plays again or hands off to the handler, depending on the finish time from the
 * base class.
 */
package com.meltevan.playcore.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.m.player.BasePlayer;
import com.m.g.player.XmlNode;

public class LocalVideoPlayer extends BasePlayer {

	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;

	RelativeLayout container;

	MediaPlayer mediaPlayer;
	private int videoWidth;
	private int videoHeight;
	private int displayMode = 1;
	private boolean prepared;

	/**
	 * Fits the surface inside a width by height area while keeping the video's ratio. For a
	 * 1920x1080 video in an 800x600 area, the ratio 0.5625 is not above 0.75, so the surface fills
	 * the width and is 450 high. A 1080x1920 video gives a ratio of about 1.78, so the surface is
	 * 337 wide and fills the height.
	 */
	private void adjustVideoSize(int width, int height) {
		// only display mode 0 keeps the video's aspect ratio
		if (displayMode != 0) {
			return;
		}

		LayoutParams params;
		float vr_surface = (float) mediaPlayer.getVideoHeight()
				/ mediaPlayer.getVideoWidth();
		if (vr_surface > (float) height / (float) width)
			params = new android.widget.RelativeLayout.LayoutParams(
					(int) (height / vr_surface), LayoutParams.MATCH_PARENT);
		else
			params = new android.widget.RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, (int) (width * vr_surface));
		
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		surfaceView.setLayoutParams(params);

	}

	private void preparePlayer() {
		try {
			mediaPlayer.setDataSource(path);
			mediaPlayer.prepare();
			// prepared gates both start paths and is set only here, so if loading the source fails
			// the video is never started.
			prepared = true;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		adjustVideoSize(videoWidth, videoHeight);
	}

	private void initListeners() {
		mediaPlayer = new MediaPlayer();
		mediaPlayer
		.setOnCompletionListener(new OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				Log.i("localVideoPlayer", getFinishTime() + " "+ mp.getDuration()+ " 播放完成");
				//如果定时结束的时候，刚好视频播放完毕，
				if(Math.abs(getFinishTime() - mp.getDuration())<3000  && getFinishTime()!=-2) { //小幅调整
					getHandler().sendEmptyMessage(1); //等待定时结束，
				}else {
					mp.start();
				}				
			}
		});

		surfaceView.getHolder().addCallback(new Callback() {
			@Override
			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {
			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				if (mediaPlayer == null)
					return;

				// Attaches the new surface, and starts playback only if the base state is 3 and
				// the source is prepared. This covers a start that was requested before the
				// surface existed.
				mediaPlayer.setDisplay(holder);
				surfaceHolder = holder;
				if(getState() == 3 && prepared){
					mediaPlayer.start();
				}
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				surfaceHolder = null;
			}
		});
	}	

	@Override
	public int getFrame() {
		return 0;
	}

	@Override
	public View getView() {
		return container;
	}

	@Override
	public View getView2() {
		return null;
	}

	@Override
	public int getVolume() {
		return 0;
	}

	@Override
	protected void handleInit(Context context, String path) {
		this.context = context;
		this.container = new RelativeLayout(context);
		this.path = path;			
		surfaceView = new SurfaceView(context);
		this.container.addView(surfaceView, new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		initListeners();

	}

	@Override
	protected void handleOtherMsg(Message msg) {

	}

	@Override
	protected long handlePause() {
		if (mediaPlayer != null) {
			mediaPlayer.pause();
		}		
		return 0;
	}

	@Override
	protected void handlePrepare() {
		preparePlayer();
		ready();
	}

	@Override
	protected void handleRelease() {
		if(mediaPlayer!=null){
			mediaPlayer.stop();
			mediaPlayer.reset();
			mediaPlayer.release();
		}
		mediaPlayer = null;
		surfaceView = null;
	}

	@Override
	protected void handleStart() {
		// Without a surface the start is skipped here, and surfaceCreated starts playback once the
		// surface arrives.
		if(mediaPlayer!=null && surfaceHolder!=null && prepared){
			mediaPlayer.start();
		}
	}

	@Override
	protected void handleStop() {
		try{
			if(mediaPlayer!=null) {
				mediaPlayer.stop();
				// Loads and prepares the same source again, so a later start plays from the
				// beginning without another prepare step.
				mediaPlayer.reset();
				mediaPlayer.setDataSource(path);
				mediaPlayer.prepare();
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}		
	}

	@Override
	public void mute(boolean mute) {
		super.mute(mute);
		mediaPlayer.setVolume(mute ? 0 : 1,mute ? 0 : 1);
	}

	@Override
	public void setArguments(XmlNode arguments) {

	}

	@Override
	public void setDisplayMode(int displayMode) {
		this.displayMode = displayMode;
	}

	@Override
	public void setFrame(int frame) {

	}

	@Override
	public void setLP(int layer) {

	}

	@Override
	public void setLocation(String holder, String id, int x, int y, int width,
			int height) {
		super.setLocation(holder, id, x, y, width, height);
	}

	@Override
	public void setVolume(int volume) {

	}

	@Override
	public void setWH(int width, int height) {
		this.videoWidth = width;
		this.videoHeight = height;
		
		adjustVideoSize(videoWidth, videoHeight);
	}
}
