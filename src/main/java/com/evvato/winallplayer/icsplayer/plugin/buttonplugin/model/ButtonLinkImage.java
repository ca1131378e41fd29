/*
 * Pairs one button's Viewport link with the Bitmap drawn on it; ButtonTableLayout tags the button
 * with the link and uses a default drawable when the bitmap is null.
 */
package com.evvato.winallplayer.icsplayer.plugin.buttonplugin.model;

import android.graphics.Bitmap;

import com.evvato.winallplayer.project.Viewport;

/**
 * 按钮与图片绑定实体类
 */
public class ButtonLinkImage {

	private Viewport link;
	private Bitmap bitmap;

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public void setLink(Viewport link) {
		this.link = link;
	}

	public Viewport getLink() {
		return link;
	}

}
