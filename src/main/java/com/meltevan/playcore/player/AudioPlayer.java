/*
 * Plays audio from path with an Android MediaPlayer and offers no view. handleInit creates the
 * player once and sets its data source, handlePrepare prepares it synchronously, and start, pause,
 * stop and release map onto the matching MediaPlayer calls. Each of these returns early once
 * release has cleared the player.
 */
package com.meltevan.playcore.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Message;
import android.view.View;

import com.m.g.player.XmlNode;
import com.m.player.BasePlayer;

import java.io.IOException;

public class AudioPlayer extends BasePlayer {

	private MediaPlayer mediaPlayer ;

	@Override
	protected void handleStart() {
		if (mediaPlayer == null)
			return;
		mediaPlayer.start();
	}

	@Override
	protected void handleStop() {
		if (mediaPlayer == null)
			return;
		mediaPlayer.stop();
		// stop followed by reset returns the player to the idle state, so the source must be set
		// and prepared again before it can start.
		mediaPlayer.reset();
		handleInit(context,path);
		try {
			mediaPlayer.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void handleInit(Context context, String path) {
		// context and path are stored only when the player is created; handleStop later reuses
		// them to set the same source again.
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			this.context = context;
			this.path = path;
		}
		try {
			mediaPlayer.setDataSource(path);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setArguments(XmlNode node) {
	}

	@Override
	public void setVolume(int value) {
		if (mediaPlayer != null)
			mediaPlayer.setVolume(value, value);
	}

	@Override
	public int getVolume() {
		return 0;
	}

	@Override
	protected void handleRelease() {
		if (mediaPlayer == null){
			return;
		}
		mediaPlayer.release();
		mediaPlayer = null;
	}

	@Override
	protected void handleOtherMsg(Message msg) {
	}

	@Override
	public void mute(boolean isMute) {
	}

	@Override
	protected long handlePause() {
		if (mediaPlayer == null){
			return 0;
		}
		mediaPlayer.pause();
		// Returns the position, in milliseconds, at which playback paused.
		long time = mediaPlayer.getCurrentPosition();
		return time;
	}

	@Override
	protected void handlePrepare() {
		if (mediaPlayer == null){
			return;
		}
		try {
			mediaPlayer.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// ready() is reported even if prepare threw, because the exceptions are only printed.
		ready();
	}

	@Override
	public int getFrame() {
		return 0;
	}

	@Override
	public View getView() {
		return null;
	}

	@Override
	public View getView2() {
		return null;
	}

	@Override
	public void setLP(int counts) {

	}

	@Override
	public void setFrame(int count) {

	}

	@Override
	public void setDisplayMode(int mode) {
		
	}

	@Override
	public void setWH(int w, int h) {
		
	}
	
}
