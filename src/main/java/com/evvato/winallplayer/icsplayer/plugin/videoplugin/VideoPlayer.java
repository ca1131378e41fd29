/*
 * Plays the file at the inherited path with a MediaPlayer that draws into a SurfaceView inside a
 * black, centred RelativeLayout. handleInit builds the views and the player with its listeners.
 * getView attaches the surface, and when the surface is created its holder is handed to the
 * player. handlePrepare sets the source and prepares asynchronously, and onPrepared calls ready().
 * handleStart fits the surface to the video's aspect ratio inside the box from setWH, builds the
 * touch-toggled controller and starts playback. Completion and errors both send message 1 to the
 * handler; an error also releases and nulls the player, which the other methods check first.
 */
package com.evvato.winallplayer.icsplayer.plugin.videoplugin;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import com.m.player.BasePlayer;
import com.m.g.player.XmlNode;
import com.evvato.winallplayer.icsplayer.plugin.videoplugin.view.MyMediaController;

public class VideoPlayer extends BasePlayer{
	private RelativeLayout layout;
	private SurfaceView surfaceView;
	private MediaPlayer mediaPlayer;
	/**
	 * videoWidth and videoHeight hold the box from setWH, and handleStart overwrites one of them
	 * with the aspect-fitted size.
	 */
	private int videoWidth; // 视频显示的宽
	private int videoHeight;// 视频显示的高
	private MyMediaController controller; //进度条显示
	private MyMediaController.MediaPlayerControl controlListener; //进度条元素监听


	private boolean showController=true;// 是否显示播放器控制条,默认都显示
	/**
	 * When true, handleStart resizes the surface to the video's ratio; otherwise it keeps the
	 * fill-parent size that getView gave it.
	 */
	private boolean scaleToFit=true ; // 是否按视频比例调整显示大小

	private void createPlayer() {
		mediaPlayer = new MediaPlayer();
		// Returning true marks the error as handled, so MediaPlayer does not also call the
		// completion listener and message 1 is sent once. The player is released and nulled so
		// that later calls skip it.
		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() { // 发生错误
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						Log.e(VideoPlayer.class.getSimpleName(), path
								+ "播放出错。。。。。。");
						mediaPlayer.release();
						mediaPlayer = null;
						VideoPlayer.this.getHandler().sendEmptyMessage(1);
						return true;
					}
				});
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() { // 播放完成
					@Override
					public void onCompletion(MediaPlayer player) {
						// The handler gets the same message for a finished video as for a failed
						// one.
						VideoPlayer.this.getHandler().sendEmptyMessage(1);
					}
				});
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() { // 准备完成
					@Override
					public void onPrepared(MediaPlayer player) {
						// Fires when prepareAsync finishes, leaving the player in the prepared
						// state that start() needs.
						VideoPlayer.this.ready(); // 准备好
					}
				});
		surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
					@Override
					public void surfaceDestroyed(SurfaceHolder holder) {		
					}
                    

					@Override
					public void surfaceCreated(SurfaceHolder holder) {
						// The surface may be created after the player, so the display is attached
						// here; a player already released by an error is skipped.
						if (mediaPlayer != null) {
							mediaPlayer.setDisplay(holder);
						}
					}


					@Override
					public void surfaceChanged(SurfaceHolder holder, int format,
							int width, int height) {

					}
				});
		
	}

	private void openVideo() {// 数据源设置
		try {
			// A failure here is printed and ends playback with message 1; ready() is then never called.
			mediaPlayer.setDataSource(path);
			// prepareAsync returns at once, so the log below only confirms that the source was
			// accepted, not that the video is prepared.
			mediaPlayer.prepareAsync(); // 异步准备
			Log.i(VideoPlayer.class.getSimpleName(), "视频读取成功");

		} catch (Exception e) {
			e.printStackTrace();
			VideoPlayer.this.getHandler().sendEmptyMessage(1);
		}
	}

	/**
	 * Only builds the views; getView adds the surface to the layout later.
	 */
	private void createViews() {
		layout = new RelativeLayout(context);
		surfaceView = new SurfaceView(context);
		layout.setGravity(Gravity.CENTER);
		layout.setBackgroundColor(Color.BLACK);//黑色背景
		
	}

	@Override
	public View getView() {  
		if (surfaceView != null) {
			// The parent check stops repeated getView calls from adding the surface twice, which
			// addView would reject.
			if (surfaceView.getParent() == null) {
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
				surfaceView.setLayoutParams(lp);
				layout.addView(surfaceView);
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
		createPlayer();

	}

	@Override
	protected void handleOtherMsg(Message msg) {
		// Message code 100 adds the surface view to the layout; other codes are ignored.
		if (msg.what == 100) {
			if (surfaceView != null) {
				layout.addView(surfaceView);
			}
		}
	}

	@Override
	protected long handlePause() {
		if (mediaPlayer != null) {
			mediaPlayer.pause();
			// Returns the paused position in milliseconds, or 0 when no player is left.
			return mediaPlayer.getCurrentPosition();
		} else {
			return 0;
		}
	}

	@Override
	protected void handlePrepare() {
		openVideo();

	}

	@Override
	protected void handleRelease() {
		// Frees the native player and drops the views; after this, getView returns null and start,
		// pause and stop do nothing.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (layout != null) {
			layout.removeAllViews();
		}
		surfaceView = null;
		layout = null;
	}

	@Override
	protected void handleStart() {
		if (mediaPlayer != null) {
			//重置大小
			if (scaleToFit && mediaPlayer.getVideoWidth() > 0 && mediaPlayer.getVideoHeight() > 0) {  //按视频比例调整，留黑边
				int vWidth = mediaPlayer.getVideoWidth();
				int vHeight = mediaPlayer.getVideoHeight();
				//按配置宽度和视频比例计算出的高度,向上取整
				int  toW = (int) Math.ceil(videoWidth * (vHeight / (float) vWidth));//向上取整
				if (toW < videoHeight) { // 高度足够，按比例缩小高度
					// The fitted size replaces the stored box, so a later start fits inside this
					// smaller box unless setWH is called again.
					videoHeight = toW;
				}else { //高度不足，按比例缩小宽度
					// Otherwise the width is fitted to the box height; for example, a 1920x1080
					// box with 1440x1440 video gives toW 1920, so the width becomes 1080 and the
					// surface is 1080x1080.
					videoWidth = (int) Math.ceil(videoHeight
							* (vWidth / (float) vHeight));
				}
				
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(videoWidth, videoHeight);
				surfaceView.setLayoutParams(lp);
			}
			//播放控制器
			if(showController){
				 // A new controller and listener are built on every start. The listener checks
				 // mediaPlayer for null because an error can release it while the controller is
				 // still showing.
				 controller = new MyMediaController(context);
				    //进度条元素监听
					controlListener = new MyMediaController.MediaPlayerControl() {
						
						@Override
						public void start() {
							if (mediaPlayer != null) {
								mediaPlayer.start();
							}
						}
						
						@Override
						public void seekTo(int pos) {
							if (mediaPlayer != null) {
								mediaPlayer.seekTo(pos);
							}
						}
						
						@Override
						public void pause() {
							if (mediaPlayer != null && mediaPlayer.isPlaying()) {
								mediaPlayer.pause();
							}
						}
						
						@Override
						public boolean isPlaying() {
							if (mediaPlayer != null) {
								return mediaPlayer.isPlaying();
							}
							return false;
						}
						
						@Override
						public int getDuration() {
							if (mediaPlayer != null) {
								return mediaPlayer.getDuration();
							}
							return 0;
						}
						
						@Override
						public int getCurrentPosition() {
							if (mediaPlayer != null) {
								return mediaPlayer.getCurrentPosition();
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
							// Returning false leaves the touch unconsumed, so the layout's own
							// touch handling still runs.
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
					//显示控制条
					controller.show();
		    }
		   mediaPlayer.start();
		}
		
	}

	@Override
	protected void handleStop() {
		if (mediaPlayer != null) {
			
			// After stop() the player must be prepared again before another start; handleRelease
			// still frees it.
			mediaPlayer.stop();
		}
		//隐藏控制条
		if(controller!=null){
			controller.hide();
		}
	}

	@Override
	public void mute(boolean volumeOff) {
		// Acts only on a live player and stores nothing, so a call before createPlayer or after an
		// error is dropped.
		if (mediaPlayer != null) {
			if (volumeOff) {
				// Passing false restores the player's default full volume.
				mediaPlayer.setVolume(0, 0);
			} else {
				mediaPlayer.setVolume(1.0f, 1.0f);
			}
		}
	}

	@Override
	public void setArguments(XmlNode xml) {
	}

	@Override
	public void setVolume(int val) {
		
	}

	@Override
	public void setWH(int width, int height) {
		// Stores the box that handleStart fits the video into, so it must arrive before
		// handleStart to have any effect.
		this.videoWidth = width;
		this.videoHeight = height;

	}

}
