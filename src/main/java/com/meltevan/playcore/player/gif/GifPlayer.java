/*
 * Adapts the surface-based GIF view to the player base class: init builds the view and sets its
 * source, prepare starts decoding, and the decode status callback reports readiness through
 * ready(). Start and pause toggle the view's visibility around the timer, and release stops
 * playback before freeing the view.
 */
package com.meltevan.playcore.player.gif;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import com.m.player.BasePlayer;
import com.m.g.player.XmlNode;

public class GifPlayer extends BasePlayer implements StatusListener {
	private GifSurfaceView2 view;

	@Override
	public int getFrame() {
		return 0;
	}

	@Override
	public int getVolume() {
		return 0;
	}

	@Override
	public View getView() {
		return view;
	}

	@Override
	public View getView2() {
		// No second view exists for this player.
		return null;
	}

	@Override
	public void mute(boolean isMute) {

	}

	@Override
	public void onDecodeStatus(int status) {
		// Only statuses 2 and 4 are acted on; any other code is ignored.
		switch (status) {
		case 2:// 解码完成
			Log.i("GifPlayer", "gif解码完成");
			// Frees the decoder once it has reported completion, before signalling ready.
			view.releaseDecoder();
			ready();
			break;
		case 4:// 解码错误
			// Logged, and ready() is still called so the caller does not wait indefinitely.
			Log.i("GifPlayer", "解码错误");
			ready();
			break;
		}
	}

	@Override
	protected void handleInit(Context context, String gifPath) {
		view = new GifSurfaceView2(context, this);
		view.setGifImage(gifPath);
		Log.i("GifPlayer", "---------GifPlayer初始化-------");
	}

	@Override
	protected void handleOtherMsg(Message msg) {
	}

	@Override
	protected long handlePause() {
		view.pause();
		view.setVisibility(View.INVISIBLE);
		Log.i("GifPlayer", "---------GifPlayer暂停-------");
		return 0;
	}

	@Override
	protected void handlePrepare() {
		Log.i("GifPlayer", "---------GifPlayer准备-------");
		view.prepare();
	}

	@Override
	protected void handleRelease() {
		Log.i("GifPlayer", "---------GifPlayer释放-------");
		stop();
		// The null check makes a second release harmless.
		if (view != null) {
			view.release();
			view = null;
		}
	}

	@Override
	protected void handleStart() {
		// Made visible again because handlePause hides it.
		view.setVisibility(View.VISIBLE);
		view.start();
		Log.i("GifPlayer", "---------GifPlayer开始-------");
	}

	@Override
	protected void handleStop() {
		view.stop();
		Log.i("GifPlayer", "---------GifPlayer停止-------");
	}

	@Override
	public void setArguments(XmlNode node) {

	}

	@Override
	public void setDisplayMode(int fillMode) {
		view.setDisplayMode(fillMode);
	}

	@Override
	public void setFrame(int frame) {
		// Value 1 puts the surface above the window with a transparent pixel format; other values
		// change nothing.
		if (frame == 1) {
			view.setZOrderOnTop(true);
			SurfaceHolder holder = view.getHolder();
			holder.setFormat(PixelFormat.TRANSPARENT);
		}
	}

	@Override
	public void setLocation(String bgColor, String bgImage, int x, int y,
			int width, int height) {
		super.setLocation(bgColor, bgImage, x, y, width, height);
	}

	@Override
	public void setLP(int lp) {

	}

	@Override
	public void setVolume(int volume) {

	}

	@Override
	public void setWH(int width, int height) {

	}
}
