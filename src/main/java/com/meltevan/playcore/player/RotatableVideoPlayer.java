/*
 * Plays one video file on a TextureView inside a RelativeLayout. The MediaPlayer is created only
 * once the texture becomes available, so handlePrepare just sizes the view and calls ready. At
 * completion the clip either plays again or hands off to the handler, depending on the finish
 * time. Volume is kept as an int, divided by 100 when applied through mute. enterDemand and
 * exitDemand also use mute to silence and restore sound around a pause.
 */
package com.meltevan.playcore.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Message;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.m.player.BasePlayer;
import com.m.g.player.XmlNode;

import java.io.IOException;

public class RotatableVideoPlayer extends BasePlayer {

	private RelativeLayout container;

	private TextureView textureView;
	private MediaPlayer mediaPlayer;
	private Surface surface;
	private String path;
	private int videoWidth;
	private int videoHeight;
	private int displayMode = 1;
	/**
	 * -1 means no volume was set, and unmuting then uses full volume.
	 */
	private int volume = -1;
	private boolean prepared;
	
	/**
	 * Uses videoWidth and videoHeight as the area. A 1280x720 video in a 400x400 area has a ratio
	 * of 0.5625, which is not above 1, so the view fills the width and is 225 high.
	 */
	private void adjustVideoSize(int width, int height){		
		// only display mode 0 keeps the video's aspect ratio
		if(displayMode != 0 || mediaPlayer == null)
			return;
		
		LayoutParams params;
		float vr_surface = (float)mediaPlayer.getVideoHeight() / (float)mediaPlayer.getVideoWidth();
		if(vr_surface > (float)height / (float)width)
			params = new  android.widget.RelativeLayout.LayoutParams((int)(height / vr_surface), LayoutParams.MATCH_PARENT);
		else params = new  android.widget.RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)(width * vr_surface));						
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		textureView.setLayoutParams(params);
	}

	private void preparePlayer() {

		// Runs from onSurfaceTextureAvailable, so a new player is created each time the texture
		// becomes available.
		mediaPlayer = new MediaPlayer();

		mediaPlayer.setOnPreparedListener(new OnPreparedListener(){
			@Override
			public void onPrepared(MediaPlayer mp) {
				// Playback starts from this listener once the player reports prepared, independent
				// of handleStart.
				if(mp != null) mp.start();
				prepared = true;
			}
		});
		try {
			mediaPlayer.setDataSource(path);
			mediaPlayer.prepare();			
		} catch (IOException e) {
			e.printStackTrace();
			// On a read failure the player is released and cleared, so every null check in the
			// other methods skips it.
			mediaPlayer.release();
			mediaPlayer = null;
			return;
		}

		// The surface wraps the texture and is kept in a field, so onSurfaceTextureDestroyed can
		// detach and release it.
		surface = new Surface(textureView.getSurfaceTexture());
		mediaPlayer.setSurface(surface);
		mediaPlayer.setOnCompletionListener(new OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				//如果定时结束的时候，刚好视频播放完毕，
				if(Math.abs(getFinishTime() - mp.getDuration()) < 3000  && getFinishTime()!=-2) { //小幅调整
					getHandler().sendEmptyMessage(1); //等待定时结束，
				}else {
					mp.start();
				}

			}
		});
	}
	
	@Override
	public void enterDemand() {
		Log.i("VideoPlayer", "enterDemand: ------------------------");
		super.enterDemand();
		if(textureView!=null && mediaPlayer!=null){
			// Pauses first; if the player still reports playing, it is muted so that no sound
			// comes through.
			mediaPlayer.pause();
			if(mediaPlayer.isPlaying()){
				Log.i("VideoPlayer", "进入点播视频还在播放: ------------");
				this.mute(true);
				if(!getMute()){
					Log.i("VideoPlayer", "进入点播视频未静音: ------------音量="+getVolume());
					this.mute(true);
				}
			}
		}
	}
	
	@Override
	public void exitDemand() {
		Log.i("VideoPlayer", "exitDemand: ------------------------");
		super.exitDemand();
		if(textureView!=null && mediaPlayer!=null){
			mediaPlayer.start();
			if(playerTimer!=null){ //快进到准确的位置
				// Seeks to the base timer's elapsed value, used as milliseconds, so playback lines
				// up with the timer after the pause.
				mediaPlayer.seekTo((int)(playerTimer.getElapsed()));
			}
			if(mediaPlayer.isPlaying()){
				this.mute(false); //恢复音量
			}
		}
	}

	@Override
	public View getView() {
		return container;
	}

	@Override
	public int getVolume() {
		return volume;
	}

	@Override
	protected void handleInit(Context context, String path) {
		this.path = path;

		container = new RelativeLayout(context);

		textureView = new TextureView(context);
		textureView.setKeepScreenOn(true);  
		textureView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);  
		LayoutParams params = new  android.widget.RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);      
		params.addRule(RelativeLayout.CENTER_IN_PARENT);  
		container.addView(textureView, params);                           		             

		textureView.setSurfaceTextureListener(new TextureListener());
	}

	@Override
	protected void handleOtherMsg(Message msg) {
		
	}

	@Override
	protected long handlePause() {
		if(mediaPlayer!=null){
			mediaPlayer.pause();
		}		
		return 0;
	}

	@Override
	protected void handlePrepare() {
		// Only sizes the view; the player itself is prepared from the texture listener.
		adjustVideoSize(videoWidth, videoHeight);		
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
		textureView = null;
	}

	@Override
	protected void handleStart() {
		if(mediaPlayer!=null && textureView!=null){			
			mediaPlayer.start();
		}
	}

	@Override
	protected void handleStop() {
		// Unlike the other players, stop pauses and rewinds so the source stays prepared.
		if(mediaPlayer!=null){
			if(mediaPlayer.isPlaying()){
				mediaPlayer.pause();
			}
			mediaPlayer.seekTo(0);
		}
	}

	@Override
	public void mute(boolean mute) {
		super.mute(mute);
		if(mediaPlayer == null){
			return;
		}
		
		if(mute){
			mediaPlayer.setVolume(0,0);
		}else{
			if(volume != -1){
				Log.i("音量", "mute: ------------------------volume="+volume);
				try{					
					// The stored volume is divided by 100, so 40 becomes 0.4 on both channels.
					mediaPlayer.setVolume(((float)volume/100),((float)volume/100));
				}catch (Exception e) {
					Log.i("音量", "mute: ------------------------设置音量出现异常"+e.toString());
				}						
			}else{
				mediaPlayer.setVolume(1,1);
			}
		}
		
	}

	@Override
	public void setArguments(XmlNode arguments) {

	}

	@Override
	public void setDisplayMode(int displayMode) {
		this.displayMode = displayMode;
	}

	@Override
	public void setLP(int layer) {

	}

	@Override
	public void setLocation(String holder, String id, int x, int y, int width,
			int height) {
		super.setLocation(holder, id, x, y, width, height);
		// The x and y values become the area size that adjustVideoSize fits the video into.
		this.videoWidth = x;
		this.videoHeight = y;
		
		adjustVideoSize(videoWidth, videoHeight);
	}

	@Override
	public void setVolume(int volume) {
		this.volume = volume;
	}

	private class TextureListener implements TextureView.SurfaceTextureListener{

		@Override
		public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
			preparePlayer();
		}

		@Override
		public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
			
		}

		@Override
		public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
			// Returning true lets the TextureView release the SurfaceTexture.
			if(mediaPlayer != null){
				// Detaches the player before the surface is released, so it does not keep
				// rendering into a released surface.
				mediaPlayer.setSurface(null);
			}
			if(RotatableVideoPlayer.this.surface != null){
				RotatableVideoPlayer.this.surface.release();
				RotatableVideoPlayer.this.surface = null;
			}
			return true;
		}

		@Override
		public void onSurfaceTextureUpdated(SurfaceTexture surface) {

		}
	}
}
