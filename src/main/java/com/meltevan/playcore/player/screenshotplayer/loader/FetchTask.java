package com.meltevan.playcore.player.screenshotplayer.loader;

import android.util.Log;
import android.util.Xml;

import com.meltevan.playcore.player.screenshotplayer.cache.ScreenshotCache;
import com.evvato.winallplayer.http.HttpPoster;

import java.io.IOException;
import java.io.InputStream;
import java.util.TimerTask;

import org.xmlpull.v1.XmlPullParser;

/**
 * Polling task for one item visit. It posts the item's XML to baseUrl and stores the image only
 * when its timestamp changed.
 */
class FetchTask extends TimerTask {
	final FetchThread thread;
	final String data;
	final int period;
	ScreenshotCache item;

	FetchTask(FetchThread thread, String data, int period) {
		super();
		this.thread = thread;
		this.data = data;
		this.period = period;
	}

	@Override
	public void run() {
		// The first run has zero delay and happens while FetchThread waits on this item, so
		// thread.index still names it.
		if (item == null) {
			item = thread.loader.items.get(thread.index);
		}
		Log.i("ScreenshotPlayer", "---------url:" + thread.loader.baseUrl + "-----------");
		Log.i("ScreenshotPlayer", "---------data:" + data + "-----------");
		InputStream ins = HttpPoster.post(thread.loader.baseUrl, data, "utf-16le");
		String base64Str = null;
		if (ins != null) {
			Log.i("ScreenshotPlayer", "---------收到Post输入量正在解析-----------");
			XmlPullParser parser = Xml.newPullParser();
			try {
				parser.setInput(ins, "utf-16le");
				int type = parser.getEventType();
				String name = null;
				String dt = null;
				String newDt = null;
				while (type != XmlPullParser.END_DOCUMENT) {
					if (type == XmlPullParser.START_TAG) {
						name = parser.getName();
						if ("img".equals(name)) {
							dt = parser.getAttributeValue(null, "dt");
							// An img whose dt matches the stored timestamp is skipped. Otherwise
							// the new timestamp is kept and stored once the image is saved, and
							// the last changed img wins.
							if (dt.equals(newDt != null ? newDt : item.getTimestamp())) {
								type = parser.next();
								continue;
							} else {
								newDt = dt;
							}
							base64Str = parser.getAttributeValue(null, "c");
						}
					}
					type = parser.next();
				}
				// An exception while parsing or saving is only logged; the next timer run tries
				// again.
				item.decodeAndSave(base64Str);
				if (newDt != null) {
					item.setTimestamp(newDt);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					ins.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else {
			Log.i("ScreenshotPlayer", "---------收到的输入流为空-----------");
		}
		Log.i("ScreenshotPlayer", "---" + period + "毫秒后重新发起请求----");
	}
}
