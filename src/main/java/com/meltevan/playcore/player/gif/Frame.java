/*
 * Pairs one decoded bitmap with how long it stays on screen.
 */
package com.meltevan.playcore.player.gif;

import android.graphics.Bitmap;

public class Frame {
	public Bitmap bitmap;
	public int delay;

	public Frame(Bitmap bitmap, int delay) {
		this.bitmap = bitmap;
		this.delay = delay;
	}
}
