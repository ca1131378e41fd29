/*
 * Pairs one bitmap with an int delay; the fields are package-private, so classes in this package
 * can also set them directly.
 */
package com.meltevan.playcore.player.screenshotplayer.cache;

import android.graphics.Bitmap;

public class ScreenshotFrame {
	Bitmap bitmap;
	int delay;

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setDelay(int delay) {
		this.delay = delay;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public int getDelay() {
		return delay;
	}

}
