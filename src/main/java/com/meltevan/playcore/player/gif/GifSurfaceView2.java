/*
 * Shows an animated GIF on a SurfaceView: a GifDecoder is given the shared frame sequence, and a
 * FrameTimer calls back into getDelay on every tick, which advances one frame, scales it to the
 * view and draws it. Drawing waits until the surface exists, and the view size is refreshed
 * whenever the surface changes. Callers set the source, then prepare, then start.
 */
package com.meltevan.playcore.player.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * 显示gif的view 首先需要setGifImage prepare start
 * */
public class GifSurfaceView2 extends SurfaceView implements
		SurfaceHolder.Callback, DelayProvider {
	private SurfaceHolder holder;
	private FrameTimer timer;

	private FrameSequence frames;
	private Bitmap currentFrame;
	private Matrix matrix;
	/**
	 * Set by start and cleared once stopTimer cancels, so repeated stops cancel only once.
	 */
	private boolean needsStart = true;
	private boolean disabled = false;
	// 0: fit center, 1: stretch
	private int displayMode = 0;
	private StatusListener listener;
	private GifDecoder decoder;

	// the size of the view in screen pixel
	private int viewWidth, viewHeight;
	private boolean surfaceReady = false;

	public GifSurfaceView2(Context context, StatusListener listener) {
		super(context);
		this.listener = listener;
		this.init();
	}

	/**
	 * Advances the sequence and remembers its bitmap; returns the frame delay, or -1 once frames
	 * is released, which stops the timer.
	 */
	private int getCurrentFrame() {
		if (frames != null) {
			Frame frame = frames.nextFrame();
			if (frame == null) {
				return -1;
			}

			if (frame.bitmap != null) {
				currentFrame = frame.bitmap;
			}

			return frame.delay;
		} else {
			return -1;
		}
	}

	private void drawFrame() {

		synchronized (holder) {
			try {

				Canvas cv = holder.lockCanvas();
				// lockCanvas returns null while no surface is available, so that frame is skipped.
				if (cv != null) {
					cv.drawBitmap(currentFrame, matrix, null);
					holder.unlockCanvasAndPost(cv);
				}
			} catch (Exception e) {
				Log.i("GifSurfaceView", "exception:" + e);
			}
		}
	}

	private void updateFrame() {
		if (!surfaceReady) {
			return;
		}

		switch (displayMode) {
		case 0:
			fitCenter();
			break;
		case 1:
			fitStretch();
			break;
		}
		drawFrame();
	}

	private void init() {
		holder = this.getHolder();
		holder.setFormat(PixelFormat.TRANSPARENT);
		holder.addCallback(this);

		frames = new FrameSequence();
		timer = new FrameTimer();
		timer.setDelayProvider(this);

		// Both are zero before layout; surfaceChanged sets the real size.
		viewHeight = this.getHeight();
		viewWidth = this.getWidth();

		decoder = new GifDecoder(listener, frames);
	}

	private void fitStretch() {
		int w = currentFrame.getWidth();
		int h = currentFrame.getHeight();

		matrix = new Matrix();
		// Axes scale independently, so the aspect ratio may change.
		float scale_width = (float) viewWidth / w;
		float scale_height = (float) viewHeight / h;
		matrix.postScale(scale_width, scale_height);
	}

	private void fitCenter() {
		int w = currentFrame.getWidth();
		int h = currentFrame.getHeight();

		matrix = new Matrix();

		float scale_width = (float) viewWidth / w;
		float scale_height = (float) viewHeight / h;

		// Takes the smaller scale so the whole image fits. Example: view 400x300, image 200x200
		// gives scales 2 and 1.5, so scale 1.5 and an x offset of (400-300)/2 = 50.
		float scale = scale_width > scale_height ? scale_height : scale_width;
		if (scale_width > scale_height) {
			matrix.postScale(scale, scale);
			matrix.postTranslate((viewWidth - (w * scale)) / 2, 0);
		} else {
			matrix.postScale(scale, scale);
			matrix.postTranslate(0, (viewHeight - (h * scale)) / 2);
		}
	}

	private void stopTimer() {
		if (disabled) {
			return;
		}

		if (needsStart) {
			timer.cancel();
			needsStart = false;
		}
	}

	@Override
	public int getDelay() {
		// Advance first so the new bitmap is the one drawn.
		int delay = this.getCurrentFrame();
		this.updateFrame();

		return delay;
	}

	public void pause() {
		if (disabled) {
			return;
		}
		timer.pause();
		Log.i("GifSurfaceView", "pauseGifAnimation");
	}

	public void prepare() {
		decoder.decode();
	}

	public void release() {
		this.stopTimer();

		frames = null;

		timer.release();
		timer = null;

		this.releaseDecoder();
	}

	public void releaseDecoder() {
		if (decoder != null) {
			decoder.release();
			decoder = null;
		}
	}

	public void start() {
		if (disabled) {
			return;
		}
		timer.resume();
		needsStart = true;
		Log.i("GifSurfaceView", "StartGifAnimation");
	}

	public void stop() {
		this.pause();
		// Rewinds so the next start begins at the first frame.
		frames.reset();
	}

	public void setDisplayMode(int dispMode) {
		this.displayMode = dispMode;
	}

	public void setGifImage(String gifPath) {
		decoder.setSource(gifPath);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		viewHeight = this.getHeight();
		viewWidth = this.getWidth();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Until this is set updateFrame draws nothing.
		surfaceReady = true;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Stops ticking because drawing is impossible without a surface.
		this.stopTimer();
		surfaceReady = false;
	}
}
