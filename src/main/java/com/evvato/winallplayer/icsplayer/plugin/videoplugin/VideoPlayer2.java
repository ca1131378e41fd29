/*
 * Plays the file at the inherited path through a ScalableVideoView inside a black, centred
 * RelativeLayout, with an optional touch-toggled controller. handleInit builds the views and fixes
 * the display mode from adaptiveMode. handlePrepare installs the listeners and gives the path to
 * the view, whose onPrepared applies the mute flag and calls ready(). handleStart builds the
 * controller, starts playback and shows the controller. Completion and errors both send message 1
 * to the handler; an error also stops playback and nulls the view, which the other methods check
 * first.
 */
package com.evvato.winallplayer.icsplayer.plugin.videoplugin;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.m.player.BasePlayer;
import com.m.g.player.XmlNode;
import com.evvato.winallplayer.icsplayer.plugin.videoplugin.view.MyMediaController;
import com.meltevan.playcore.player.ScalableVideoView;

public class VideoPlayer2 extends BasePlayer {
	private ScalableVideoView videoView; //自定义type,播放视图，
	private RelativeLayout layout;
	 //播放控制器
	private MyMediaController controller;
	/**
	 * Read only in onPrepared, so mute must be called before preparation finishes to have any
	 * effect.
	 */
	private boolean muted=false;
	/**
	 * Read by setupController during handleStart, so set it before starting.
	 */
	private boolean showController=true;// 是否显示播放器控制条,默认都显示
	/**
	 * Read once in createViews, where true selects display mode 0 and false selects mode 1, so set
	 * it before handleInit.
	 */
	private boolean adaptiveMode=true;//适应模式

	/**
	 * Builds a new controller and listener each time it runs. When showController is false,
	 * nothing is built, no touch listener is set and controller keeps its previous value.
	 */
	private void setupController() {
		if(showController){
		    controller = new MyMediaController(context);
		    //进度条元素监听
			MyMediaController.MediaPlayerControl controlListener = new MyMediaController.MediaPlayerControl() {
				
				@Override
				public void start() {
					if (videoView != null) {
						videoView.start();
					}
				}
				
				@Override
				public void seekTo(int pos) {
					if (videoView != null) {
						videoView.seekTo(pos);
					}
				}
				
				@Override
				public void pause() {
					if (videoView != null && videoView.isPlaying()) {
						videoView.pause();
					}
				}
				
				@Override
				public boolean isPlaying() {
					if (videoView != null) {
						return videoView.isPlaying();
					}
					return false;
				}
				
				@Override
				public int getDuration() {
					if (videoView != null) {
						return videoView.getDuration();
					}
					return 0;
				}
				
				@Override
				public int getCurrentPosition() {
					if (videoView != null) {
						return videoView.getCurrentPosition();
					}
					return 0;
				}
				
				@Override
				public int getBufferPercentage() {
			
					return 0;
				}
				
				@Override
				public boolean canSeekForward() {
					return true;
				}
				
				@Override
				public boolean canSeekBackward() {
					return true;
				}
				
				@Override
				public boolean canPause() {
					return true;
				}
			};
			//触摸屏幕时切换控制条的显示和隐藏
			layout.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Returning false leaves the touch unconsumed.
					if(controller.isShowing()){
						 controller.hide();
					}
					else{
						 controller.show();
					}
					
					return false;
				}
			});
		    controller.setMediaPlayer(controlListener);
		    
			//设置anchor，显示隐藏时候以此view为参考
			controller.setAnchorView(layout);
			//设置使能
			controller.setEnabled(true);
	   }
	}
	private void setupListeners() {
		// Stops playback and nulls videoView so that later calls skip it, then sends message 1,
		// the same message that completion sends.
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() { // 发生错误
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						Log.e(VideoPlayer.class.getSimpleName(), path
								+ "播放出错。。。。。。");
						videoView.stopPlayback();
						videoView = null;
						VideoPlayer2.this.getHandler().sendEmptyMessage(1);
						return true;
					}
				});
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() { // 播放完成
					@Override
					public void onCompletion(MediaPlayer player) {
						VideoPlayer2.this.getHandler().sendEmptyMessage(1);
					}
				});
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() { // 准备完成
					@Override
					public void onPrepared(MediaPlayer player) {
						// The volume is set on the underlying player here, because mute() only
						// records the flag.
						if(muted){//静音启动视频
							player.setVolume(0, 0);
						}
						VideoPlayer2.this.ready(); // 准备好
					}
				});
	}

	private void openVideo() {// 数据源设置
		try {
			// A failure here is printed, and the player then reports itself finished.
			videoView.setVideoPath(path);
		} catch (Exception e) {
			e.printStackTrace();
			getHandler().sendEmptyMessage(1);
		}
	}

	private void createViews() {
		layout = new RelativeLayout(context);
		videoView = new ScalableVideoView(context);
		layout.setGravity(Gravity.CENTER);//本身居中显示
		layout.setBackgroundColor(Color.BLACK);//黑色背景
		
		//视图播放模式
		if(adaptiveMode){
			Log.i(VideoPlayer.class.getSimpleName(), "设置视频画面自适应-->mode:0");
			videoView.setDisplayMode(0);//自适应
		} else {
			Log.i(VideoPlayer.class.getSimpleName(), "设置视频画面填充-->mode:1");
			videoView.setDisplayMode(1);//填充
		}
	}
	
	/**
	 * 设置播放模式
	 * @param adaptiveMode
	 */
	public void setAdaptiveMode(boolean adaptiveMode) {
		this.adaptiveMode = adaptiveMode;
	}
	
	/**
	 * 设置是否显示控制条
	 * @param showController
	 */
	public void setShowController(boolean showController) {
		this.showController = showController;
	}

	@Override
	public View getView() {  
		if (videoView != null) {
			if (videoView.getParent() == null) {
				
				// The parent check stops repeated calls from adding the view twice.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
				lp.gravity=Gravity.CENTER;
				layout.addView(videoView, lp);
				
			}
		}
		return layout;
	}

	@Override
	public int getVolume() {

		return 0;
	}

	@Override
	protected void handleInit(Context c, String state) {
		createViews();

	}

	@Override
	protected void handleOtherMsg(Message msg) {
	}

	@Override
	protected long handlePause() {
		if (videoView != null) {
			videoView.pause();
			// Returns the paused position in milliseconds, or 0 when the view is gone.
			return videoView.getCurrentPosition();
		} else {
			return 0;
		}
	}

	@Override
	protected void handlePrepare() {
		// The listeners are installed before the path is set, so onPrepared and onError are in
		// place when loading begins.
		setupListeners();
		openVideo();

	}

	@Override
	protected void handleRelease() {
		if (videoView != null) {
			// After release, getView returns null and the lifecycle methods do nothing.
			videoView.stopPlayback();
			videoView = null;
		}
		if (layout != null) {
			layout.removeAllViews();
		}
		videoView = null;
		layout = null;
	}

	@Override
	protected void handleStart() {
		
		// The controller is rebuilt on every start and shown only after playback begins.
		if (videoView != null) 
		{
			//播放控制器
			setupController();
		    videoView.start();
		   //显示控制条
			if(controller!=null){
				controller.show();
			}
		   Log.i("dev", "开始播放。。。。。");
		}
		
	}
 
	@Override
	protected void handleStop() {
		if (videoView != null) {
			
			videoView.stopPlayback();
		}
		//隐藏控制条
		if(controller!=null){
			controller.hide();
		}
	}

	@Override
	public void mute(boolean volumeOff) {
		// Only stores the flag, so a call after preparation does not change the current volume.
		this.muted=volumeOff;
		
	}

	@Override
	public void setArguments(XmlNode xml) {
		
	}

	@Override
	public void setVolume(int val) {
		
	}

	@Override
	public void setWH(int width, int height) {
		
	}
}
