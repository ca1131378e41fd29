package com.meltevan.playcore.player.screenshotplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ViewSwitcher.ViewFactory;

import com.m.player.AnimRes;
import com.m.player.BasePlayer;
import com.m.g.player.XmlNode;
import com.meltevan.playcore.player.screenshotplayer.cache.ScreenshotFrame;
import com.meltevan.playcore.player.screenshotplayer.loader.ScreenshotLoader;
import com.meltevan.playcore.player.screenshotplayer.loader.ScreenshotLoader.ScaleTypeCallback;

/**
 * Shows ScreenshotLoader frames in an ImageSwitcher that fades between images. The views are built
 * in setArguments, not handleInit, so setArguments must run before getView or start.
 */
public class ScreenshotPlayer extends BasePlayer implements ViewFactory {
	private ImageSwitcher imageSwitcher;
	private ScreenshotLoader loader;
	private volatile boolean released = false;
	private volatile Thread refreshThread;
    Context context;
    ScaleType scaleType;

	public ScreenshotPlayer() {
		Log.i("ScreenshotPlayer", "---扩展版网页截屏播放器版本00701----");
	}

    /**
     * Each start creates a new thread. The thread pulls frames until handleRelease sets released
     * or handleStop or a later start replaces it, sleeping each frame's delay between pulls.
     */
    private void startRefreshThread() {
		refreshThread = new Thread() {

			@Override
			public void run() {
				while (!released && refreshThread == this) {
					Log.i("ScreenshotPlayer", "----刷新界面开始-----");
					ScreenshotFrame frame = loader.nextFrame();
					int delay = frame.getDelay();
					// The bitmap is null when the frame has not changed, and onPostExecute then
					// skips the update so the same image is not faded in again. onPostExecute runs
					// on the UI thread, where the switcher may be touched.
					new BitmapUpdateTask().execute(frame.getBitmap());
					Log.i("ScreenshotPlayer", "----" + delay + "毫秒后重新刷新界面-----");
					try {
						Thread.sleep(delay);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		refreshThread.start();
    }

	@Override
	public int getVolume() {
		return 0;
	}

	@Override
	public void setVolume(int progress) {
	}

	@Override
	public View getView() {
        return imageSwitcher;
	}

	@Override
	public void setLP(int exifOrientation) {
	}

	@Override
	protected void handleInit(Context context, String id) {
	}

	@Override
	protected long handlePause() {
		return 0;
	}

	@Override
	protected void handleRelease() {
        // The refresh loop stops after its current sleep. loader.release wakes the fetch thread.
        released = true;
        loader.release();
	}

	@Override
	protected void handlePrepare() {
		ready();
	}

	@Override
	protected void handleStart() {
		startRefreshThread();
	}

	@Override
	protected void handleStop() {
		refreshThread = null;
	}

	@Override
	protected void handleOtherMsg(Message msg) {
	}

	/**
	 * ImageSwitcher calls this from setFactory to build its child views, using scaleType as it is
	 * at that moment.
	 */
	@Override
	public View makeView() {
		ImageView img = new ImageView(context);
		img.setScaleType(scaleType);
		img.setLayoutParams(new ImageSwitcher.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		return img;
	}

	private final class BitmapUpdateTask extends AsyncTask<Bitmap, Integer, Bitmap> {
		protected Bitmap doInBackground(Bitmap... bs) {
			return bs[0];
		}

		protected void onPostExecute(Bitmap result) {
			if (result != null && null != imageSwitcher) {
				Drawable drawable = new BitmapDrawable(context.getResources(), result);
				imageSwitcher.setImageDrawable(drawable);
			}
		}
	}

	@Override
	public void setArguments(XmlNode root) {
        // context must be set before setFactory, because makeView uses it.
        context = super.context;
        scaleType = ScaleType.FIT_XY;
        ScaleTypeCallback callback = new ScaleTypeCallback() {
            @Override
            public void onScaleTypeParsed(ScaleType scaleType) {
                ScreenshotPlayer.this.scaleType = scaleType;
            }
        };
        // The constructor parses the config, reports the scale type through the callback, and
        // starts background fetching.
        loader = new ScreenshotLoader(root, context, callback);
        imageSwitcher = new ImageSwitcher(context);
        imageSwitcher.setFactory(this);
        imageSwitcher.setInAnimation(context, AnimRes.in_alpha);
        imageSwitcher.setOutAnimation(context, AnimRes.out_alpha);
        imageSwitcher.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
    }

	@Override
	public View getView2() {
		return null;
	}

	@Override
	public void mute(boolean isMute) {
	}

	@Override
	public void setWH(int width, int height) {
	}

	@Override
	public void setFrame(int frame) {
	}

	@Override
	public int getFrame() {
		return 0;
	}

	@Override
	public void setLocation(String id, String localId, int left, int top, int width, int height) {
		super.setLocation(id, localId, left, top, width, height);
	}

}
