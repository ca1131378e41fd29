/*
 * Plays a list of video paths back to back on one SurfaceView using two MediaPlayers:
 * currentPlayer plays while nextPlayer already holds the following item, prepared. setArguments
 * fills the list and handlePrepare prepares the item at playIndex. handleStart or surfaceCreated
 * then attaches the surface, starts playback and preloads the next item. On completion the
 * preloaded player is swapped in and another is prepared, wrapping around the list. The playing
 * flag and surfaceHolder split the start work between handleStart and the surface callback, since
 * either may come first.
 */
package com.meltevan.playcore.player;

import android.content.Context;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import com.m.player.BasePlayer;
import com.m.player.IdRes;
import com.m.player.LayoutRes;
import com.m.g.player.XmlNode;
import com.meltevan.preference.StoragePaths;

import java.io.IOException;
import java.util.ArrayList;

public class MapVideoPlayer extends BasePlayer {

	/**
	 * Only grows between stops. Each preload takes it modulo the list size, and handleStop sets it
	 * back to 0.
	 */
	private int playIndex;
	private java.util.ArrayList<String> playlist;

	private RelativeLayout container;
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;

	private MediaPlayer currentPlayer;
	private MediaPlayer nextPlayer;
	private boolean wasPaused;
	private boolean playing;
	private int volume;

	/**
	 * Detaches and releases the finished player, then promotes the preloaded one. If preloading
	 * failed, nextPlayer is null, currentPlayer becomes null and the list stops. With five items,
	 * when the player for index 4 takes over, playIndex goes to 5 and 5 % 5 preloads item 0.
	 */
	private void onPlaylistItemCompleted(MediaPlayer player){

		Log.i("ListVideoPlayer", "onVideoPlayCompleted");

		player.setDisplay(null);

		currentPlayer.release();
		currentPlayer = null;
		currentPlayer = nextPlayer;

		// switch to the preloaded player and preload the following item
		if(currentPlayer != null){
			nextPlayer = null;
			currentPlayer.setDisplay(surfaceHolder);
			currentPlayer.start();
			nextPlayer = createPlayer( ++playIndex % playlist.size() );
		}
	}

	/**
	 * Builds a player for one list entry and prepares it synchronously, applying the mute state
	 * and stored volume. It returns null if the file cannot be read, and callers then treat it as
	 * having no item.
	 */
	private MediaPlayer createPlayer(int playIndex){
		MediaPlayer player = new MediaPlayer();
		try {
			player.setDataSource(playlist.get(playIndex));
			player.setVolume(mute ? 0 : volume, mute ? 0 : volume);
			player.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					onPlaylistItemCompleted(mp);
				}
			});
			player.prepare();

			return player;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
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
		Log.i("MapVideoPlayer", "handleInit");
		View view = LayoutInflater.from(context).inflate(LayoutRes.list_video_player, null);
		container = (RelativeLayout) view.findViewById(IdRes.linear);
		surfaceView = (SurfaceView) view.findViewById(IdRes.surfaceView);

		surfaceView.getHolder().addCallback(new Callback() {
			@Override
			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {
			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				surfaceHolder = holder;
				// playing is set by handleStart; if that ran before the surface existed, playback
				// starts here instead.
				if(playing) {
					currentPlayer.setDisplay(holder);
					currentPlayer.start();
					if(nextPlayer == null) {
						nextPlayer = createPlayer( ++playIndex % playlist.size() );
					}
				}
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				surfaceHolder = null;
			}
		});			
	}

	@Override
	protected void handleOtherMsg(Message msg) {

	}

	@Override
	protected long handlePause() {
		Log.i("MapVideoPlayer", "handlePause");
		if(currentPlayer!=null){
			// Lets the next handleStart resume this player.
			wasPaused = true;
			currentPlayer.pause();
		}		
		return 0;
	}

	@Override
	protected void handlePrepare() {
		Log.i("MapVideoPlayer", "handlePrepare");
		currentPlayer = createPlayer(playIndex);
		ready();
	}

	@Override
	protected void handleRelease() {
		Log.i("MapVideoPlayer", "handleRelease");
		if(currentPlayer!=null){
			currentPlayer.stop();
			currentPlayer.reset();
			currentPlayer.release();
			currentPlayer = null;
		}
		if(nextPlayer!=null){
			nextPlayer.stop();
			nextPlayer.reset();
			nextPlayer.release();
			nextPlayer = null;
		}
		playing = false;
		surfaceHolder = null;
		surfaceView = null;
	}

	@Override
	protected void handleStart() {
		Log.i("MapVideoPlayer", "handleStart");
		if(currentPlayer == null) {
			return;
		}
		playing = true;
		if(wasPaused) {
			currentPlayer.start();
			wasPaused = false;
		}

		// The next item is preloaded only once a surface is present, and only if none is waiting
		// already.
		if(surfaceHolder!=null){
			currentPlayer.setDisplay(surfaceHolder);
			currentPlayer.start();
			if(nextPlayer == null) {
				nextPlayer = createPlayer( ++playIndex % playlist.size() );
			}
		}				
	}

	@Override
	protected void handleStop() {
		Log.i("MapVideoPlayer", "handleStop");
		if(currentPlayer!=null){
			currentPlayer.stop();
			currentPlayer.reset();
			// Rewinds to the first list entry on the same player and drops any preloaded player,
			// so a new start begins at item 0.
			playIndex = 0;
			try {
				currentPlayer.setDataSource(playlist.get(playIndex));
				currentPlayer.setVolume(mute ? 0 : volume, mute ? 0 : volume);
				currentPlayer.prepare();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if(nextPlayer!=null){
			nextPlayer.stop();
			nextPlayer.release();
			nextPlayer = null;
		}
		wasPaused = false;
	}

	@Override
	public void mute(boolean mute) {
		super.mute(mute);
		if(currentPlayer!=null){
			// Applies the new mute state to both players, so the preloaded item matches when it
			// takes over.
			currentPlayer.setVolume(this.mute ? 0 : volume, this.mute ? 0 : volume);
		}
		if(nextPlayer!=null){
			nextPlayer.setVolume(this.mute ? 0 : volume, this.mute ? 0 : volume);
		}
	}

	@Override
	public void setArguments(XmlNode arguments) {
		// Builds a fixed list of five paths under external storage; the arguments are not read.
		playlist = new ArrayList<String>();
		playlist.add(StoragePaths.getExternalStorage() + "/Admin/video/mp4/1080p/google.mp4");
		playlist.add(StoragePaths.getExternalStorage() + "/Admin/video/mp4/1080p/交银理财45.mp4");
		playlist.add(StoragePaths.getExternalStorage() + "/Admin/video/mp4/1080p/积木篇.mp4");
		playlist.add(StoragePaths.getExternalStorage() + "/Admin/video/mp4/1080p/google.mp4");
		playlist.add(StoragePaths.getExternalStorage() + "/Admin/video/mp4/1080p/交银理财45.mp4");
	}

	@Override
	public void setFrame(int frame) {
		super.setFrame(frame);
		if(frame == 1){
			// Frame 1 puts the surface in the media overlay layer with a transparent format, so it
			// can sit above another video surface.
			surfaceView.setZOrderMediaOverlay(true);
			surfaceView.getHolder().setFormat(PixelFormat.TRANSPARENT);
		}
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
		// Stored for players created or prepared later and for mute; the running player is not
		// changed here.
		this.volume = volume;
	}
}
