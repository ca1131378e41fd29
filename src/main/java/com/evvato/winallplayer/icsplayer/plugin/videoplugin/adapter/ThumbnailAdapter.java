/*
 * Serves prebuilt thumbnail views to the gallery by position; the array is shared with
 * VideoPlugin, so selection changes made there show directly.
 */
package com.evvato.winallplayer.icsplayer.plugin.videoplugin.adapter;

import android.view.View;

import com.app.base.common.adapter.ViewAdapter;
import com.evvato.winallplayer.icsplayer.plugin.videoplugin.view.MyImageView1;

public class ThumbnailAdapter extends ViewAdapter {

	MyImageView1[] views;

	public ThumbnailAdapter(MyImageView1[] views) {
		super();
		this.views = views;
	}

	@Override
	public View getView(int position) {
		return views[position];
	}

	@Override
	public int getCount() {
		return views.length;
	}

}
