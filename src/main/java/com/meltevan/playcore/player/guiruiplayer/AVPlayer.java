/*
 * Shows a TV-input feed from TVDecoder on a SurfaceView inside a RelativeLayout, driven by the
 * BasePlayer lifecycle callbacks. Decoding begins only when handleStart has set started and the
 * surface callback has set surfaceReady, and whichever of the two comes second runs the connect,
 * preview and start sequence. While playing, a runnable reposted on the base handler keeps the
 * audio mode at MODE_IN_CALL. Pause and release cancel that runnable and put the mode back to
 * MODE_NORMAL. handleInit must run first, because it creates the audio manager, decoder and views
 * that every other method uses.
 */
package com.meltevan.playcore.player.guiruiplayer;

import android.content.Context;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Message;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import com.m.player.BasePlayer;
import com.m.g.player.XmlNode;

import softwinner.tv.TVDecoder;

public class AVPlayer extends BasePlayer {

	private AudioManager audioManager;

	private TVDecoder decoder;

	private RelativeLayout container;

	private SurfaceView surfaceView;

	private boolean started, surfaceReady;

	private SurfaceHolder surfaceHolder = null;

	private int mode;

	/**
	 * Kept in a field so that this exact instance can be removed from the handler before each
	 * repost and again on pause or release.
	 */
	private final Runnable refreshRunnable = new Runnable() {

		@Override
		public void run() {
			refreshAudioMode();
		}
	};

	/**
	 * Stores the current mode in the shared field and calls setMode only when the mode is not
	 * already MODE_NORMAL.
	 */
	private void resetAudioMode() {
		mode = audioManager.getMode();
		Log.d("AudioModeLog",
				"===============================TVIN--------mode !!!!!" + mode);
		if (mode != AudioManager.MODE_NORMAL) {
			Log.d("AudioModeLog",
					"===============================TVIN set autio mode 0");
			audioManager.setMode(AudioManager.MODE_NORMAL);
		}
	}

	/**
	 * Forces MODE_IN_CALL, then reposts itself every 15 * 60 * 1000 = 900000 ms. The chain ends
	 * when handlePause or handleRelease removes the pending callback.
	 */
	public void refreshAudioMode() {
		mode = audioManager.getMode();
		Log.d("AudioModeLog", "===============================TVIN mode !!!!!" + mode);
		if (mode != AudioManager.MODE_IN_CALL) {
			Log.d("AudioModeLog",
					"===============================TVIN set autio mode 2");
			audioManager.setMode(AudioManager.MODE_IN_CALL);
		}
		// 每15分钟重新检查一次音频模式
		getHandler().removeCallbacks(refreshRunnable);
		// The removeCallbacks just above leaves at most one refresh pending, so repeated
		// handleStart calls cannot stack several 900000 ms chains.
		getHandler().postDelayed(refreshRunnable, 15 * 60 * 1000);

	}

	@Override
	public void setArguments(XmlNode node) {

	}

	@Override
	public void setLP(int q) {

	}

	@Override
	public View getView() {
		return container;
	}

	@Override
	protected void handleStart() {
		refreshAudioMode();
		// Set before checking surfaceReady, so that a surface created later can finish the start
		// from surfaceCreated.
		started = true;
		// Restores full size after handlePause shrank the view to 0x0.
		surfaceView.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		if (surfaceReady) {
			// The order is connect, attach the holder's surface, start decoding, then setColor.
			// surfaceCreated repeats the same sequence, so any change here must be made in both
			// places.
			decoder.connect(0, 0, 1, 0);
			surfaceView.invalidate();
			surfaceView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
			Surface surface = surfaceHolder.getSurface();
			decoder.setPreviewDisplay(surface);
			decoder.startDecoder();
			decoder.setColor(50, 50, 50, 50);
		}
	}

	@Override
	protected void handleStop() {

	}

	@Override
	protected void handleInit(Context context, String arg1) {
		audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		decoder = new TVDecoder();
		container = new RelativeLayout(context);
		surfaceView = new SurfaceView(context);
		container.addView(surfaceView);
		surfaceView.getHolder().setFormat(PixelFormat.TRANSPARENT);
		surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {
				Log.i("AVPlayer", "------surfaceChanged-----");
			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				Log.i("AVPlayer", "------surfaceCreated-----");
				// surfaceHolder is stored because handleStart reads its surface when the surface
				// came up first.
				surfaceReady = true;
				surfaceHolder = holder;
				if (started) {
					decoder.connect(0, 0, 1, 0);
					surfaceView.invalidate();
					surfaceView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
					Surface surface = holder.getSurface();
					decoder.setPreviewDisplay(surface);
					decoder.startDecoder();
					decoder.setColor(50, 50, 50, 50);
				}

			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				Log.i("AVPlayer", "------surfaceDestroyed-----");
				// Only the flag is cleared here. If started is still true, a later surfaceCreated
				// runs the start sequence again.
				surfaceReady = false;
			}
		});
	}

	@Override
	protected void handleOtherMsg(Message msg) {

	}

	@Override
	protected long handlePause() {
		surfaceView.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
		// The refresh is cancelled before the mode reset, so a pending run cannot switch the mode
		// back to MODE_IN_CALL.
		getHandler().removeCallbacks(refreshRunnable);
		if (decoder != null) {
			resetAudioMode();
			decoder.disconnect();
			decoder.stopDecoder();
		}
		return 0;
	}

	@Override
	protected void handlePrepare() {
		ready();
	}

	@Override
	protected void handleRelease() {
		if (decoder != null) {
			decoder.disconnect();
			decoder.stopDecoder();
		}
		// A null token clears every pending callback and message on the base handler, including
		// the audio refresh.
		getHandler().removeCallbacksAndMessages(null);
		resetAudioMode();
		// Both flags are cleared so that a later surfaceCreated does not restart decoding.
		started = false;
		surfaceReady = false;
	}

}
