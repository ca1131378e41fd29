/*
 * Shows one fixed placeholder image, stretched to fill its view. handleInit creates the ImageView,
 * handlePrepare reports ready at once, and handleStart sets the image, so the view stays blank
 * until start. Volume, size, mute and arguments are ignored.
 */
package com.evvato.winallplayer.icsplayer.plugin.defaultplugin;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.m.g.player.XmlNode;
import com.evvato.winallplayer.resources.DrawableRes;
import com.evvato.winallplayer.icsplayer.player.Plugin;

public class DefaultPlugin extends Plugin {
	ImageView imageView;

	@Override
	protected void handleInit(Context activity, String path) {
		imageView = new ImageView(activity);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
	}

	@Override
	protected void handleStop() {

	}

	@Override
	protected long handlePause() {
		return 0;
	}

	@Override
	protected void handleStart() {
		imageView.setImageResource(DrawableRes.ics_default_images);
	}

	@Override
	protected void handlePrepare() {
		// Nothing loads in the background, so readiness is reported straight away.
		ready();
	}

	@Override
	public int getVolume() {
		return 0;
	}

	@Override
	protected void handleOtherMsg(Message msg) {

	}

	@Override
	public void setWH(int width, int height) {

	}

	@Override
	public View getView() {
		return imageView;
	}

	@Override
	public void mute(boolean m) {

	}

	@Override
	public void setVolume(int volume) {

	}

	@Override
	protected void handleRelease() {

	}

	@Override
	public void setArguments(XmlNode arguments) {
		
	}

}
