package com.meltevan.playcore.player.screenshotplayer.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.util.Log;
import android.widget.ImageView.ScaleType;
import android.widget.Toast;

import com.m.player.DrawableRes;
import com.m.g.player.XmlNode;
import com.meltevan.playcore.player.screenshotplayer.cache.ScreenshotCache;
import com.meltevan.playcore.player.screenshotplayer.cache.ScreenshotFrame;
import com.meltevan.preference.PreferenceStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps one ScreenshotCache per config child, fetches their images on FetchThread and returns them
 * in turn through nextFrame. parseConfig must run before initStorage, which walks items.
 */
public class ScreenshotLoader {
	String baseUrl;
	List<ScreenshotCache> items;
	private Thread fetchThread;
	boolean stopped = false;
	Object lock;
	private Bitmap defaultBitmap;
	Bitmap lastBitmap;

	public ScreenshotLoader(XmlNode config, Context context, ScaleTypeCallback callback) {
		parseConfig(config, callback, context);
		initStorage(context);
		startFetching();
	}

	private void initStorage(Context context) {
		Log.i("ScreenshotPlayer", "---初始化开始----");
		String storagePath = null;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// 获取根目录
			storagePath = Environment.getExternalStorageDirectory() + File.separator + "meltevan";
		} else {
			// 获取主存根目录
			storagePath = context.getFilesDir().getAbsolutePath();
		}
		storagePath += File.separator + "screenshot";
		for (ScreenshotCache item : items) {
			item.initCachePath(storagePath);
			item.setPageId("1157");
		}
		File defaultImageCacheFile = new File(storagePath + File.separator + "download_default.jpg");
		// A download_default.jpg in the cache directory takes the place of the bundled default
		// image.
		defaultBitmap = defaultImageCacheFile.exists() ? BitmapFactory.decodeFile(storagePath + File.separator + "download_default.jpg")
				: ((BitmapDrawable) context.getResources().getDrawable(DrawableRes.download_default)).getBitmap();
		
		if (items.size() == 0) {
			Toast toast = Toast.makeText(context, "未读到节目单或者节目单为空", Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	/**
	 * With no items no lock or thread is created, and release then skips the notify.
	 */
	private void startFetching() {
		if (items.size() == 0) {
			return;
		}
		lock = new Object();
		fetchThread = new FetchThread(this);
		fetchThread.start();
	}

	int currentIndex = 0;
	int repeatCount = 1;

	/**
	 * Each item is shown for len ms in steps of refreshInterval. Example: len 25000 and interval
	 * 10000 give delays of 10000, 10000, then 5000 before moving to the next item.
	 */
	public ScreenshotFrame nextFrame() {
		ScreenshotFrame mailInfo = new ScreenshotFrame();
		Bitmap bitmap = defaultBitmap;
		// With no items, the default image is shown and checked again after one minute.
		int delay = 1000 * 60;
		if (items.size() != 0) {
			int length = items.size();
			ScreenshotCache item = items.get(currentIndex);
			// Scans from currentIndex, wrapping around, for the first item with a bitmap. If none
			// has one, the default is shown and the item at currentIndex still sets the timing.
			for (int i = currentIndex; i < currentIndex + length; i++) {
				ScreenshotCache cache = items.get(i % length);
				Bitmap bitmap2 = cache.getBitmap();
				if (bitmap2 != null) {
					currentIndex = i % length;
					bitmap = bitmap2;
					item = cache;
					break;
				}
			}
			int idleTime = item.getFrameIndex();
			int playTime = item.getFrameCount();
			// Stay on this item one refresh interval at a time until its length is used up, then move on
			if (playTime >= idleTime * repeatCount) {
				repeatCount++;
				delay = idleTime;
			} else {
				delay = playTime - idleTime * (repeatCount - 1);
				repeatCount = 1;
				currentIndex++;
				currentIndex = currentIndex % length;
			}
		}
		// Compared by reference. A repeat of the last bitmap is returned as null so the player can
		// skip redrawing.
		if (bitmap != lastBitmap) {
			mailInfo.setBitmap(bitmap);
			lastBitmap = bitmap;
		} else {
			mailInfo.setBitmap(null);
		}
		mailInfo.setDelay(delay);
		return mailInfo;
	}

	public void parseConfig(XmlNode config, ScaleTypeCallback callback, Context context) {
		Log.i("ScreenshotPlayer", "---条件解析开始----");
		items = new ArrayList<ScreenshotCache>();
		String ip = PreferenceStore.getValue(context, "rtda_ip");
		String port = PreferenceStore.getValue(context, "rtda_port");
		// baseUrl stays null when either preference is missing.
		if (ip != null && port != null) {
			baseUrl = "http://" + ip + ":" + port + "/getimage/";
		}
		
		String scaleType = config.getAttribute("scaleType");
		// "1" to "4" give FIT_CENTER, FIT_XY, MATRIX and CENTER; any other non-empty value gives
		// FIT_XY. An absent or empty attribute leaves the player's type unchanged.
		if (scaleType != null && !scaleType.isEmpty()) {
			ScaleType tempType = ScaleType.FIT_XY;
			if ("1".equals(scaleType)) {
				tempType = ScaleType.FIT_CENTER;
			} else if ("2".equals(scaleType)) {
				tempType = ScaleType.FIT_XY;
			} else if ("3".equals(scaleType)) {
				tempType = ScaleType.MATRIX;
			} else if ("4".equals(scaleType)) {
				tempType = ScaleType.CENTER;
			}
			if (tempType != null && callback != null) {
				callback.onScaleTypeParsed(tempType);
			}
		}
		List<XmlNode> menus = config.getChildren();
		for (XmlNode menu : menus) {
			ScreenshotCache item = new ScreenshotCache();
			// len and refreshInterval are milliseconds. A missing or non-numeric value throws
			// NumberFormatException and stops construction.
			item.setFrameCount(Integer.valueOf(menu.getAttribute("len")));
			item.setImageName(menu.getAttribute("name"));
			item.setFrameIndex(Integer.valueOf(menu.getAttribute("refreshInterval")));
			items.add(item);
		}
		Log.i("ScreenshotPlayer", "---条件解析结束----");
	}

	public static interface ScaleTypeCallback {
		public void onScaleTypeParsed(ScaleType scaleType);
	}

	/**
	 * Wakes FetchThread from its wait, so it stops without waiting out the current item's len.
	 */
	public void release() {
		Log.i("ScreenshotPlayer", "---开始释放资源----");
		stopped = true;
		if (null != lock) {
			synchronized (lock) {
				lock.notify();
			}
		}
		Log.i("ScreenshotPlayer", "---释放资源结束----");
	}
}
