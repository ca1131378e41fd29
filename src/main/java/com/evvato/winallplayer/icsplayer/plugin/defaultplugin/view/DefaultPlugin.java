/*
 * Cycles four fixed image files through a TransitionView with a split transition. handleInit loads
 * each file into its own ImageView once. handleStart schedules a Timer whose background thread
 * only posts message 100 to the plugin's handler. handleOtherMsg ignores the message code, plays
 * the transition to the current image and advances the index. handleStop and handleRelease cancel
 * the timer, and handleRelease also empties the carousel.
 */
package com.evvato.winallplayer.icsplayer.plugin.defaultplugin.view;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.m.g.player.XmlNode;
import com.io.util.cache.BitmapUtils;
import com.app.ui.transition.BaseTransition;
import com.app.ui.transition.TransitionView;
import com.evvato.winallplayer.icsplayer.player.Plugin;

import java.util.Timer;
import java.util.TimerTask;

public class DefaultPlugin extends Plugin {
	TransitionView carousel;
	ImageView[] images;
	String[] imagePaths = new String[] {
			"/mnt/sdcard/Mediabox/resource/TouchSystem/BING_001017.jpg",
			"/mnt/sdcard/Mediabox/resource/TouchSystem/3CFDC3FB5_1080X1920-金盒.jpg",
			"/mnt/sdcard/Mediabox/resource/TouchSystem/3CFDC3FB5_1080X1920-生肖.jpg",
			"/mnt/sdcard/Mediabox/resource/TouchSystem/3CFCEC3FB5_百名中医.jpg" };
	/**
	 * The index of the next image to show; handleOtherMsg keeps it in the range 0 to length-1.
	 */
	int i = 0;
	Timer timer;

	private void cancelTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	@Override
	protected void handleInit(Context activity, String path) {
		images = new ImageView[imagePaths.length];
		for (int i = 0; i < imagePaths.length; i++) {
			ImageView imge = new ImageView(activity);
			imge.setScaleType(ImageView.ScaleType.FIT_XY);
			imge.setImageBitmap(BitmapUtils.loadBitmap(imagePaths[i]));
			images[i] = imge;
		}
		carousel = new TransitionView(activity);
	}

	@Override
	protected void handleStop() {
		cancelTimer();
	}

	@Override
	protected long handlePause() {
		return 0;
	}

	@Override
	protected void handleStart() {
		// Cancelling first means a repeated start never leaves two timers posting ticks.
		cancelTimer();
		timer = new Timer();
		// A delay of 0 shows the first image at once, and the period of 5000 ms sets how often the
		// image changes after that.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				getHandler().sendEmptyMessage(100);
			}
		}, 0, 5000);
	}

	@Override
	protected void handlePrepare() {
		ready();
	}

	@Override
	public int getVolume() {
		return 0;
	}

	@Override
	protected void handleOtherMsg(Message msg) {
		carousel.playTransition(images[i], BaseTransition.TransitionType.SPLIT);
		// With four paths the index runs 0, 1, 2, 3, 0, and so on.
		i++;
		i = i % imagePaths.length;
	}

	@Override
	public void setWH(int width, int height) {

	}

	@Override
	public View getView() {
		return carousel;
	}

	@Override
	public void mute(boolean m) {

	}

	@Override
	public void setVolume(int volume) {

	}

	@Override
	protected void handleRelease() {
		cancelTimer();
		carousel.removeAllViews();
	}

	@Override
	public void setArguments(XmlNode arguments) {
		
	}

}
