/*
 * Pairs a photo album view with a scale value, so the load queue's worker can later apply that
 * scale to the view on its own thread.
 */
package com.evvato.winallplayer.icsplayer.plugin.photoplugin.model;

import com.evvato.winallplayer.icsplayer.plugin.photoplugin.view.LocalPhotoAlbumView;

import java.io.Serializable;

public class ViewTask implements Serializable {
	private LocalPhotoAlbumView view;
	private float scale;

	public ViewTask(LocalPhotoAlbumView view, float scale) {
		this.view = view;
		this.scale = scale;
	}

	public float getScale() {
		return scale;
	}

	public LocalPhotoAlbumView getView() {
		return view;
	}

}
