package com.evvato.winallplayer.icsplayer.plugin.videoplugin.view;

import android.content.Context;
import android.widget.ImageView;

import com.evvato.winallplayer.resources.DrawableRes;

/**
 * 视频缩略图: 选中与未选中用不同的背景框.
 */
public class MyImageView1 extends ImageView {

	public MyImageView1(Context context) {
		super(context);
		setScaleType(ScaleType.CENTER_CROP);
		setPadding(3, 3, 3, 3);
		setSelect(false);
	}

	public void setSelect(boolean selected) {
		setBackgroundResource(selected ? DrawableRes.video_item_bg_selected
				: DrawableRes.video_item_bg_unselected);
	}
}
