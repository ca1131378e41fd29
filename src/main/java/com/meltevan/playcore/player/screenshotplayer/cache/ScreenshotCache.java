/*
 * Holds one screenshot both as a decoded Bitmap in memory and as a .png file under a "Cache"
 * subfolder of a root path. setImageName must come before initCachePath, because initCachePath
 * builds the file path from the sanitized image name and preloads the file if it already exists.
 * decodeAndSave then writes each new Base64 payload that decodes to a bitmap to that path. toXml
 * reports the page id, the escaped image name and the timestamp. getBitmap and decodeAndSave share
 * the bitmap under the instance lock.
 */
package com.meltevan.playcore.player.screenshotplayer.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ScreenshotCache {

	private String imageName;
	private int frameIndex;
	private int frameCount;
	private String cachePath;
	/**
	 * toXml uses this default until setTimestamp replaces it.
	 */
	private String timestamp = "1971-01-01 00:00:00";
	private Bitmap bitmap;

	private String pageId;

	// Strips characters that are not allowed in file names
	private String sanitizeFileName(String name) {
		// For example, "a:b/c?" becomes "abc". The name must be non-null by the time initCachePath
		// calls this.
		return name.replace(":", "").replace("/", "").replace("\\", "").replace("*", "")
				.replace("?", "").replace(">", "").replace("<", "").replace("|", "").replace("\"", "");
	}

	public synchronized Bitmap getBitmap() {
		return bitmap;
	}

	public void setFrameCount(int frameCount) {
		this.frameCount = frameCount;
	}

	/**
	 * The raw decoded bytes are written, not a re-encoded bitmap, so the file holds exactly the
	 * payload. The bitmap and the file change only when decoding succeeds; a null or undecodable
	 * payload leaves the previous ones in place and just logs.
	 */
	public synchronized void decodeAndSave(String imageStr) throws IOException {
		String logInfo = null;
		if (imageStr == null) {
			logInfo = "--------未解析到数据-------";
		} else {
			byte[] bufferByte = Base64.decode(imageStr, Base64.DEFAULT);
			Bitmap bitmap = BitmapFactory.decodeByteArray(bufferByte, 0,
					bufferByte.length);
			if (bitmap != null) {
				this.bitmap = bitmap;
				// cachePath is set only by initCachePath, which must have run first.
				File file = new File(cachePath);
				FileOutputStream out = new FileOutputStream(file);
				try {
					out.write(bufferByte, 0, bufferByte.length);
					out.flush();
				} finally {
					out.close();
				}
				logInfo = "---保存缓存文件:" + cachePath + "----";
			} else {
				logInfo = "---接收到数据,但数据为空----";
			}
		}
		Log.i("ScreenshotPlayer", logInfo);
	}

	public int getFrameCount() {
		return frameCount;
	}

	public void setFrameIndex(int frameIndex) {
		this.frameIndex = frameIndex;
	}

	public void initCachePath(String rootPath) {
		// For example, rootPath "/data/x" and imageName "a:b" give "/data/x/Cache/ab.png".
		cachePath = rootPath + File.separator + "Cache" + File.separator
				+ sanitizeFileName(imageName) + ".png";
		File file = new File(cachePath);
		if (file.exists()) {
			bitmap = BitmapFactory.decodeFile(cachePath);
		} else {
			// With no cached file the bitmap is cleared and the Cache folder is created, so a
			// later decodeAndSave can open the file.
			bitmap = null;
			File cacheDir = new File(rootPath + File.separator + "Cache");
			if (!cacheDir.exists()) {
				cacheDir.mkdirs();
			}
		}
	}
	
	public String toXml(){
		return "<xml><p v='" + pageId + "'/><img n='"
				+ escapeXmlAttr(imageName) + "' dt='" + timestamp + "'/></xml>";
	}

	// Escapes characters that would break a single-quoted XML attribute value
	private String escapeXmlAttr(String s) {
		// A null name passes through, and string concatenation in toXml then writes it as "null".
		if (s == null) {
			return null;
		}
		return s.replace("&", "&amp;").replace("'", "&apos;").replace("<", "&lt;")
				.replace("\"", "&quot;");
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public int getFrameIndex() {
		return frameIndex;
	}

	public void setPageId(String pageId) {
		this.pageId = pageId;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

}
