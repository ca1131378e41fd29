/*
 * Plays a ripple transition over the outgoing snapshot by warping a downscaled copy of its pixels
 * on a worker thread and pushing each frame to an ImageView. createView() must run first: it sizes
 * the grid, fills sourcePixels and outputPixels, and creates the view. start() then places the
 * ripple centre in grid coordinates and launches run(). Each tick of run() widens and weakens the
 * wave and renders a frame through renderFrame(), which calls computeRipple() for every cell. It
 * then posts a bitmap built from outputPixels to the UI thread, and this repeats until the
 * amplitude fades out.
 */
package com.n.b.f.animation;

import static java.lang.Math.PI;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import com.app.ui.transition.BaseTransition;

public class RippleAnimation extends BaseTransition implements Runnable{
	private int[] sourcePixels;
	private int[] outputPixels;
	private int gridWidth;
	private int gridHeight;
	private float wavelength = 36.0f; // 波长   
	private float amplitude = 10.0f; // 振幅   
	private float phase = 0.0f; // 相位   
	private int rippleWidth = 5; // 波的宽度   
	private int centerX;
	private int centerY;
	private int radiusSquared = 0;
	private int alpha = 255;
	private boolean running = true;
	private int downscale = 3; // 网格缩放比例

	/**
	 * Writes into tmpArr the cell that grid cell (x, y) samples from, plus its integer distance
	 * from the centre, and returns whether the cell lies inside the current ripple radius; outside
	 * it, the cell samples itself.
	 */
	private boolean computeRipple(int x, int y, int[] tmpArr) {
		int deltaX = x - centerX;
		int deltaY = y - centerY;
		int distanceSquared = deltaX * deltaX + deltaY * deltaY;
		if (distanceSquared > radiusSquared) {
			tmpArr[0] = x;
			tmpArr[1] = y;
			tmpArr[2] = 0;
			return false;
		} else {
			float distance = (float) sqrt(distanceSquared);
			float amount = amplitude * (float) sin(distance / wavelength * 2 * PI - phase / PI / 2);
			// The sine is damped linearly by (rippleWidth - distance) / rippleWidth, which is 1 at
			// the centre and 0 at the edge, so the wave fades into the undisturbed area; the
			// offset scales deltaX and deltaY, moving the sample along the ray from the centre.
			amount *= (rippleWidth - distance) / rippleWidth;
			tmpArr[0] = (int) (x + deltaX * amount);
			tmpArr[1] = (int) (y + deltaY * amount);
			tmpArr[2] = (int) distance;	
			return true;
		}
	}

	private void renderFrame() {
		int[] tmpArr = new int[3];
		for (int x = 0; x < gridWidth; ++x) {
			for (int y = 0; y < gridHeight; ++y) {
				if (this.computeRipple(x, y, tmpArr)) {
					if (tmpArr[0] < gridWidth && tmpArr[1] < gridHeight && tmpArr[0] >= 0 && tmpArr[1] >= 0) {
						int pixColor = sourcePixels[tmpArr[1] * gridWidth + tmpArr[0]];
						// Keeps the source RGB but replaces its alpha byte with alpha, so the
						// rippled area grows more transparent as alpha falls each tick.
						int newRgb = (pixColor & 0x00ffffff) + (alpha << 24);
						outputPixels[y * gridWidth + x] = newRgb;
					} else {
						outputPixels[y * gridWidth + x] = Color.TRANSPARENT;
					}
				} else {
				//波浪外，显示原本图象....
					if (tmpArr[0] < gridWidth && tmpArr[1] < gridHeight && tmpArr[0] >= 0 && tmpArr[1] >= 0) {
						int pixColor = sourcePixels[tmpArr[1] * gridWidth + tmpArr[0]];
						outputPixels[y * gridWidth + x] = pixColor;
					} else {
						outputPixels[y * gridWidth + x] = Color.TRANSPARENT;
					}
				}
			}
		}
	}

	private void stop() {
		running = false;
		release();
	}

	@Override
	public View createView() {
		ImageView rt = new ImageView(context);
		Bitmap bitmap = fromSnapshot;
		// The grid is a third of the snapshot in each dimension, e.g. 1080x1920 gives 360x640
		// cells; both pixel arrays are row-major with index y * gridWidth + x.
		gridWidth = bitmap.getWidth() / downscale;
    	gridHeight = bitmap.getHeight() / downscale;
    	outputPixels = new int[gridWidth * gridHeight];
		sourcePixels = new int[gridWidth * gridHeight];
		bitmap = Bitmap.createScaledBitmap(bitmap, gridWidth, gridHeight, false);
		bitmap.getPixels(sourcePixels, 0, gridWidth, 0, 0, gridWidth, gridHeight);
		//初始outputPixels 为原图象
		for (int i = 0; i < gridWidth * gridHeight; i++) {
			outputPixels[i] = sourcePixels[i]; 
		}
		bitmap = Bitmap.createBitmap(outputPixels, 0, gridWidth, gridWidth, gridHeight, Bitmap.Config.ARGB_8888);
		rt.setImageBitmap(bitmap);
		view = rt;
		return view;
	}
	@Override
	public void start() {
		centerX = (fromSnapshot.getWidth() / 2) / downscale;
		centerY = (fromSnapshot.getHeight() / 2) / downscale;

		new Thread(this).start();
	}
	@Override
	public void run() {
		while (running) {
			try {
				Thread.sleep(30);
			} catch (Exception e) {

			}
			phase += 5.0f;
			rippleWidth += 5;
			// Amplitude falls from 10 by a factor of 1.12 per 30 ms tick and drops below 0.1 on
			// the 41st tick (10 / 1.12^41 ≈ 0.096), so 40 frames render, with the ripple radius
			// reaching 205 cells and alpha 55.
			amplitude /= 1.12;

			if (amplitude < 0.1) {
				this.stop();
				return;
			}
			// 波纹消失
			alpha = alpha > 0 ? alpha - 5 : 0;
	
			radiusSquared = rippleWidth * rippleWidth;
			long time = System.currentTimeMillis();
			renderFrame();

			// The bitmap is built on the UI thread from outputPixels as they stand when the posted
			// task runs.
			view.post(new Runnable() {
				public void run() {
					Bitmap outputBitmap = Bitmap.createBitmap(outputPixels, 0, gridWidth,
                            gridWidth, gridHeight, Bitmap.Config.ARGB_8888);
                    ((ImageView)view).setImageBitmap(outputBitmap);
				}
			});
			System.out.println("duration:" + (System.currentTimeMillis() - time));
			view.postInvalidate();
		}
	}
}
