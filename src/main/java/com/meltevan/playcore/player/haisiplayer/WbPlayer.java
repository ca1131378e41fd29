/*
 * Shows an external input source through the HitvManager picture API inside a window rectangle,
 * with a placeholder image when no source exists. handleInit picks the first available source, or
 * -1, and stacks the views. handlePrepare starts SourceMonitor polling, whose callbacks switch the
 * source or show the placeholder. handleStart selects the source and applies rectInfo2; the first
 * time, this is deferred by 1000 ms through message 0x64. Pause and stop deselect the current
 * source. setLocation turns layout coordinates into rectInfo2 according to the
 * persist.sys.hwrotation property.
 */
package com.meltevan.playcore.player.haisiplayer;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.selnelor.android.tvapi.HitvManager;
import com.selnelor.android.tvapi.callback2.RectInfo2;
import com.m.player.BasePlayer;
import com.m.player.DrawableRes;
import com.m.g.player.XmlNode;

import java.util.ArrayList;

public class WbPlayer extends BasePlayer implements SourceMonitor.SourceListener {
	FrameLayout rootLayout;
	ImageView placeholderImage;
	SurfaceView surfaceView;
	/**
	 * Becomes true once the first start has queued the delayed message. Until then, setLocation
	 * only stores the rectangle.
	 */
	private boolean delayElapsed;
	/**
	 * -1 means no source was available at init.
	 */
	int sourceId;
	RectInfo2 rectInfo2;
	private long monitorTime = 2000;
	/**
	 * Remembered so that setVolume writes 0 while muted.
	 */
	boolean muted;

	/**
	 * Posted to the handler because monitor callbacks arrive on the timer thread. The current
	 * source is deselected before the new one is selected and the rectangle applied.
	 */
	private void showSource(final int currentSource) {
		getHandler().post(new Runnable() {

			@Override
			public void run() { // 开辟通道，初始化相关图层,
				if (surfaceView != null) {
					surfaceView.setVisibility(View.VISIBLE);
				}
				if (placeholderImage != null) {
					placeholderImage.setVisibility(View.GONE);
				}
				sourceId = currentSource;
				HitvManager
						.getInstance()
						.getPicture()
						.deselectSource(HitvManager.getInstance().getPicture()
								.getCurSourceId(0), true);
				HitvManager.getInstance().getPicture()
						.selectSource(currentSource, 0);
				HitvManager.getInstance().getPicture()
						.setWindowRect(rectInfo2, 0);
			}
		});
	}

	@Override
	public void setLocation(String centerX, String centerY, int w, int h,
			int xOff, int yOff) {
		super.setLocation(centerX, centerY, w, h, xOff, yOff);
		// A new rectangle is built on each call, and later selects read the latest one.
		rectInfo2 = new RectInfo2();
		String hwrotation = SystemPropertyReader.getSystemProperty("persist.sys.hwrotation", "0");
		// 按屏幕旋转角度换算窗口位置和大小
		int y;
		// For 90, the axes are swapped. For example, w=400, h=300, xOff=100, yOff=200 gives
		// x=1920-300-200=1420, y=100, and after the swap w=300, h=400.
		if ("90".equals(hwrotation)) {
			int x = 1920 - h - yOff;
			if (x < 0) {
				x = 0;
			}
			if (x + h > 1920) {
				h = 1920 - x;
			}
			if (xOff + w > 1080) {
				w = 1080 - xOff;
			}
			y = xOff;
			xOff = x;
			int tmp = h;
			h = w;
			w = tmp;
		}else if ("270".equals(hwrotation)){
			// For 270 with the same input, y=1080-400-100=580 and xOff=200, giving a rectangle of
			// (200,580) with size 300x400.
			y = 1080 - w - xOff;
			int clampedY = yOff < 0 ? 0 : yOff;
			if (clampedY + h > 1920) {
				h = 1920 - clampedY;
			}
			if (y + w > 1080) {
				w = 1080 - clampedY;
			}
			xOff = clampedY;
			int tmp = h;
			h = w;
			w = tmp;
		}else if ("180".equals(hwrotation)){
			// For 180, both axes are mirrored. For example, xOff=100, w=400 gives 1420, and
			// yOff=200, h=300 gives y=580.
			xOff = 1920 - xOff - w;
			if (xOff < 0) {
				xOff = 0;
			}
			if (xOff + w > 1920) {
				w = 1920 - xOff;
			}

			y = 1080 - yOff - h;
			if (y < 0) {
				y = 0;
			}
			if ((y + h) > 1080) {
				h = 1080 - y;
			}
		} else {
			// For "0" or any other value, the coordinates pass through unchanged.
			y = yOff;
		}
		rectInfo2.setX(xOff);
		rectInfo2.setY(y);
		rectInfo2.setW(w);
		rectInfo2.setH(h);
		if (delayElapsed) {
			HitvManager
					.getInstance()
					.getPicture()
					.setWindowRect(rectInfo2,
							0);
		}
	}

	@Override
	public void onSourceChanged(int source) {
		Log.i("WbPlayer", "当前source= " + sourceId);
		Log.i("WbPlayer", "检测回调source= " + source);
		SurfaceView view = surfaceView;
		// The source is reshown only when it changed, the surface is hidden, or the placeholder
		// shows. Otherwise each poll does nothing.
		if (view != null && (sourceId != source || view.getVisibility() == View.INVISIBLE
				|| placeholderImage.getVisibility() == View.VISIBLE)) {
			showSource(source);
		}
	}

	@Override
	public void onSourceLost() {
		// Posted because the callback runs on the timer thread.
		getHandler().post(new Runnable() {

			@Override
			public void run() {
				if (surfaceView != null) {
					surfaceView.setVisibility(View.INVISIBLE);
				}
				if (placeholderImage != null) {
					placeholderImage.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public void setArguments(XmlNode args) {

	}

	@Override
	public void setLP(int q) {
	}

	@Override
	public View getView() {
		return rootLayout;
	}

	@Override
	public int getVolume() {
		return HitvManager.getInstance().getAudio()
				.getVolume(sourceId);
	}

	@Override
	public void mute(boolean status) {
		muted = status;
		HitvManager.getInstance().getAudio()
				.setMute(sourceId, status);
	}

	@Override
	public void setVolume(int volume) {
		// While muted, the volume written is 0 whatever value is passed.
		HitvManager.getInstance().getAudio()
				.setVolume(sourceId, muted ? 0 : volume);
	}

	@Override
	protected void handleInit(Context context, String arg1) {
		rootLayout = new FrameLayout(context);
		placeholderImage = new ImageView(context);
		placeholderImage.setImageResource(DrawableRes.timg);
		placeholderImage.setScaleType(ImageView.ScaleType.FIT_XY);
		surfaceView = new SurfaceView(context);
		surfaceView.getHolder().setFormat(PixelFormat.TRANSPARENT);

		// The first available source becomes sourceId, or -1 if the list is null or empty.
		ArrayList<Integer> arrayList = HitvManager.getInstance().getPicture().getAvailSourceList();
		String str = "外部通道不为空";
		if (null != arrayList && arrayList.size() > 0) {
			sourceId = arrayList.get(0);
		} else {
			sourceId = -1;
			str = "外部通道为空";
		}
		Log.i("WbPlayer", str);
		Log.i("WbPlayer", "source= " + sourceId);

		// The placeholder is added first, so the surface added after it draws on top.
		rootLayout.addView(placeholderImage, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		rootLayout.addView(surfaceView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		placeholderImage.setVisibility(View.GONE);
		surfaceView.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void handleOtherMsg(Message msg) {
		// 0x64 is the message that handleStart sends on the first start.
		if (msg.what == 0x64) {
			if (surfaceView != null)
				surfaceView.setVisibility(View.VISIBLE);
			HitvManager.getInstance().getPicture()
					.selectSource(sourceId, 0);
			HitvManager.getInstance().getPicture()
					.setWindowRect(rectInfo2, 0);
		}
	}

	@Override
	protected long handlePause() {
		surfaceView.setVisibility(View.INVISIBLE);
		HitvManager
				.getInstance()
				.getPicture()
				.deselectSource(HitvManager.getInstance().getPicture()
						.getCurSourceId(0), true);
		return 0;
	}

	@Override
	protected void handlePrepare() {
		this.ready();
		// Polling starts with no delay, so a source callback can arrive right after ready.
		SourceMonitor.startMonitor(this, monitorTime);
	}

	@Override
	protected void handleRelease() {
		SourceMonitor.stopMonitor();
		HitvManager
				.getInstance()
				.getPicture()
				.deselectSource(HitvManager.getInstance().getPicture()
						.getCurSourceId(0), true);
		// Release selects sourceId again, or 13 when no source was found.
		if (sourceId != -1) {
			Log.d("SourceLog", "handleRelease: currentSourceId = " + HitvManager.getInstance().getPicture().getCurSourceId(0) + "source = " + sourceId);
			HitvManager.getInstance().getPicture().selectSource(sourceId, 0);
		} else {
			HitvManager.getInstance().getPicture().selectSource(13, 0);
		}
		// Nulling the view makes later posted runnables and monitor callbacks skip their view
		// updates.
		surfaceView = null;
	}

	@Override
	protected void handleStart() {
		if (sourceId == -1) { // 没有HDMI通道
			surfaceView.setVisibility(View.INVISIBLE);
			placeholderImage.setVisibility(View.VISIBLE);
		} else {
			// Only the first start is delayed. Later starts select the source at once.
			if (!delayElapsed) {
				// 首次启动时延迟1秒再显示通道
				getHandler().sendEmptyMessageDelayed(0x64, 1000);
				delayElapsed = true;
			} else {
				surfaceView.setVisibility(View.VISIBLE);
				HitvManager
						.getInstance()
						.getPicture()
						.selectSource(sourceId, 0);
				HitvManager
						.getInstance()
						.getPicture()
						.setWindowRect(rectInfo2, 0);
			}
		}
	}

	@Override
	protected void handleStop() {
		// Stopping the monitor keeps poll callbacks from showing the source again while stopped.
		SourceMonitor.stopMonitor();
		surfaceView.setVisibility(View.INVISIBLE);
		HitvManager
				.getInstance()
				.getPicture()
				.deselectSource(HitvManager.getInstance().getPicture()
						.getCurSourceId(0), true);
	}
}
