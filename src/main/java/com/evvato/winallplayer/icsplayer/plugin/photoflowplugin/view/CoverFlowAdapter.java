package com.evvato.winallplayer.icsplayer.plugin.photoflowplugin.view;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * CoverFlow 的图片数据
 */
public class CoverFlowAdapter {
	private ArrayList<Bitmap> images;

	public CoverFlowAdapter(ArrayList<Bitmap> images) {
		this.images = images;
	}

	public int getCount() {
		return images.size();
	}

	public Bitmap getImage(int position) {
		return images.get(position);
	}
}
