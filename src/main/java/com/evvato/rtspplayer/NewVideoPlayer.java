/*
 * Plays a single local media file, taken from the path given at init, through LibVLC onto a
 * SurfaceView inside a full-size RelativeLayout. Playback starts only when two things are true:
 * handleStart has asked for it and the surface has been created, and whichever happens second
 * calls playMedia. Pause shrinks the surface to zero size and playMedia restores it. Volume and
 * mute are stored and only pushed to the player while it is playing. When the clip ends, the
 * finish time from the base class decides between sending message 1 to the base handler and
 * restarting the clip.
 */
package com.evvato.rtspplayer;

import android.content.Context;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import java.io.File;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

import com.m.g.player.XmlNode;
import com.m.player.BasePlayer;

public class NewVideoPlayer extends BasePlayer {

	private MediaPlayer player;
    private LibVLC vlc;
    private IVLCVout vlcVout;
    private RelativeLayout container;
    private SurfaceView surfaceView;
	
    private String mediaPath;
    private int volume;
    private boolean muted;
    
    /**
     * Set in surfaceCreated and cleared only in handleRelease; together with playRequested it
     * decides whether handleStart or surfaceCreated starts playback.
     */
    private boolean surfaceReady = false; // 标志 SurfaceView 是否已创建
    /**
     * Set by handleStart and cleared by pause and stop, so a surface created after a pause or stop
     * does not start playback on its own.
     */
    private boolean playRequested = false; 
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
	protected void handleInit(Context context, String url) {
		mediaPath = url;

		// 创建容器 和 SurfaceView
		container = new RelativeLayout(context);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT); // 居中
		surfaceView = new SurfaceView(context);
 
		surfaceView.getHolder().addCallback( 
				new SurfaceHolder.Callback() {  
                    @Override
                    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

                    }
                    @Override
                    public void surfaceCreated(SurfaceHolder holder) {
                        // Surface 创建完成，标记为 true
                        surfaceReady = true;

                        // 只有在请求播放后，才开始播放
                        if (playRequested) {
                        	
                            playMedia();
                        }
                    }

                    @Override
                    public void surfaceDestroyed(SurfaceHolder holder) {
                    }
                }); 
		
		container.addView(surfaceView, params);  
		

        
        // A new library and player are built per init, and handleRelease frees both, so init must
        // run again before another start.
        vlc = new LibVLC();	
		
		player = new MediaPlayer(vlc);		
		
        vlcVout = player.getVLCVout();	
       

        player.setEventListener(new MediaPlayer.EventListener() {
			
			@Override
			public void onEvent(MediaPlayer.Event event) {
				switch (event.type) {
				case MediaPlayer.Event.Playing:  
					applyVolumeDelayed();					
					break;

				case MediaPlayer.Event.EndReached:            
					Log.d("NewVideoPlayer", "");   
					// Worked case: a finish time of 60000 and a length of 58000 give 2000, which
					// is below 3000, so message 1 goes to the base handler. A finish time of
					// 120000 gives 62000, so the clip is stopped and replayed. A finish time of -2
					// always takes the replay branch.
					if ( getFinishTime() - player.getLength() <3000 && getFinishTime()!=-2) {
						
						Log.d("NewVideoPlayer", "-----设置时长不大于视频时长，结束播放");   
						getHandler().sendEmptyMessage(1);		
					}else {	
						Log.d("NewVideoPlayer", "-----设置时长大于视频时长，循环播放-----");   
						player.stop();
						playMedia();
					}
					break;
				}
			}
		});
		
	}

	@Override
	protected void handleOtherMsg(Message message) {

	}

	@Override
	protected long handlePause() {    
        playRequested = false;
        if(player!=null && player.getMedia()!=null){
            // Zero-size params hide the video while paused; playMedia puts MATCH_PARENT back
            // before it resumes the existing media.
            surfaceView.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
            player.pause();      	
		}
		return 0L;
	}

	@Override
	protected void handlePrepare() {
		ready();
	}

	@Override
	protected void handleRelease() { 
		surfaceReady = false;   
		if (player != null) {
			// Views are detached first, then the media, the player and the library are released in
			// that order; nulling player makes the delayed volume runnable skip its work.
			player.getVLCVout().detachViews();
			if (player.getMedia()!=null) {   
				player.getMedia().release();
			} 
			player.stop();	
			player.release();  
			vlc.release();
		}		
		player = null;
	}

	@Override
	protected void handleStart() {
		// Views are attached once per player, so later starts reuse the attachment.
		if (vlcVout.areViewsAttached() == false) {
			vlcVout.setVideoView(surfaceView);
			vlcVout.attachViews();
		}
		playRequested = true;
        if(surfaceReady){
        	playMedia();
        }
		return;
	}
 
	@Override
	protected void handleStop() {
		playRequested = false;
		if(player != null){
			if (player.getMedia()!=null) {
				player.getMedia().release();
			}  
			player.stop(); 
		} 
		return;
	}

	@Override
	public void mute(boolean muted) {
		super.mute(muted);
		this.muted = muted;
		// Only a playing player gets the value now; otherwise it stays in muted and
		// applyVolumeDelayed applies it on the next Playing event.
		if (player != null && player.isPlaying()) {
			player.setVolume(muted ? 0 : volume); 
		}
		
		return;
	}

	@Override
	public void setArguments(XmlNode arguments) {
		
	}

	@Override
	public void setDisplayMode(int mode) {
		super.setDisplayMode(mode);   		
	}

	@Override
	public void setFrame(int frame) {
		super.setFrame(frame); 
		// Frame 1 moves the surface into the media overlay layer with a transparent format; other
		// values leave the surface as it is.
		if (frame == 1){   	
			surfaceView.setZOrderMediaOverlay(true);   		
			surfaceView.getHolder().setFormat(PixelFormat.TRANSPARENT); 		 
		}  
	}
 
	@Override
	public void setVolume(int volume) {
		this.volume = volume;
		Log.i("NewVideoPlayer", "-----------setVolume(int):" + volume + "-----------");
		if (player != null && player.isPlaying()) {
			player.setVolume(muted ? 0 : volume);
		}
	}

	private void playMedia(){
        // When media is already set, as after a pause, that media is resumed at full size; the
        // first call builds it from mediaPath as a file URI.
        if(player.getMedia() != null){
            surfaceView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)); 
        }else{ 
            Uri mediaUri = Uri.fromFile(new File(mediaPath)); 
            Media media = new Media(vlc, mediaUri);   
            player.setMedia(media); 
        }
        player.play(); 
	}  
 
	public void applyVolumeDelayed() {
	    // 延迟300ms再设置音量
	    new Handler().postDelayed(new Runnable() {
	        @Override
	        public void run() {
	            if (player != null) {
	            	Log.i("NewVideoPlayer", "-----------setVolume()-----------");
	                player.setVolume(muted ? 0 : volume);
	            }
	        }
	    }, 300);
	}
}
