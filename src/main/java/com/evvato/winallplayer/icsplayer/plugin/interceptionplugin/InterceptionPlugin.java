/*
 * Plays a video file in a positioned rectangle with a poster image drawn on top of it, configured
 * from XML arguments. setArguments reads the attributes of the first item under the first child
 * node. The bt, bl, bw and bh values become the video's top and left margins and its width and
 * height in SingleView. The t, l, w and h values are stored and passed along. The f and if values
 * name the video and the image, relative to external storage. handleInit keeps the context and
 * setWH builds the SingleView, so handleInit must come before setWH, and setWH before getView,
 * handlePause or handleRelease.
 */
package com.evvato.winallplayer.icsplayer.plugin.interceptionplugin;

import android.content.Context;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.m.g.player.XmlNode;
import com.meltevan.preference.StoragePaths;
import com.evvato.winallplayer.download.PathUtil;
import com.evvato.winallplayer.icsplayer.player.Plugin;

import java.util.List;
import java.util.Map;

public class InterceptionPlugin extends Plugin {

	private String tag = "VideoMaskPlugin";
	private XmlNode arguments;

	private int borderTop;
	private int borderLeft;
	private int borderWidth;
	private int borderHeight;
	private int top;
	private int left;
	private int width;
	private int height;

	private String filePath;
	private String imagePath;

	private SingleView singleView;

	@Override
	public void setArguments(XmlNode arguments) {
		this.arguments = arguments;
		loadConfig();
	}

	private void loadConfig() {
		String externalStorage = StoragePaths.getExternalStorage();

		XmlNode root = arguments;
		if (null != root) {
			List<XmlNode> PageXmlNodes = root.getChildren();
			if (null != PageXmlNodes && PageXmlNodes.size() > 0) {
				XmlNode pageXmlNode = PageXmlNodes.get(0);
				if (null != pageXmlNode) {
					List<XmlNode> items = pageXmlNode.getChildren();
					if (null != items && items.size() > 0) {
						XmlNode item = items.get(0);
						if (null != item) {
							Map<String, String> attributes = item
									.getAttributes();
							if (null != attributes) {

								// Each value is parsed as a double and truncated, so "12.7"
								// becomes 12. A missing or non-numeric attribute makes
								// Double.valueOf throw.
								borderTop = Double.valueOf(
										attributes.get("bt")).intValue();
								borderLeft = Double.valueOf(
										attributes.get("bl")).intValue();
								borderWidth = Double.valueOf(
										attributes.get("bw")).intValue();
								borderHeight = Double.valueOf(
										attributes.get("bh")).intValue();
								top = Double.valueOf(attributes.get("t"))
										.intValue();
								left = Double.valueOf(attributes.get("l"))
										.intValue();
								width = Double.valueOf(attributes.get("w"))
										.intValue();
								height = Double.valueOf(attributes.get("h"))
										.intValue();
								filePath = attributes.get("f");
								imagePath = attributes.get("if");

							}
						}
					}
				}
			}
		}

		// The configured paths are relative to external storage; after joining, each one goes
		// through PathUtil.normalizeSeparators.
		filePath = externalStorage + "/" + filePath;
		filePath = PathUtil.normalizeSeparators(filePath);

		imagePath = externalStorage + "/" + imagePath;
		imagePath = PathUtil.normalizeSeparators(imagePath);

		Log.i(tag, borderTop + "-" + borderLeft + "-" + borderWidth + "-"
				+ filePath+ "-"+ imagePath);
	}

	@Override
	protected void handleInit(Context activity, String path) {
		this.context = activity;
	}

	@Override
	protected void handleStop() {

	}

	@Override
	protected long handlePause() {
		singleView.pause();
		return 0;
	}

	@Override
	protected void handlePrepare() {
		this.ready();
	}

	@Override
	protected void handleStart() {
		// Posts message 99. When handleOtherMsg receives that code, it resumes the view, and it
		// does nothing if setWH has not built the view yet.
		getHandler().sendEmptyMessage(99);
	}

	@Override
	public int getVolume() {
		return 0;
	}

	@Override
	protected void handleOtherMsg(Message msg) {
		if (msg.what == 99) {
			if (null != singleView) {
				singleView.resume();
			}

		}
	}

	@Override
	public void setWH(int width, int height) {
		if (null != context) {
			singleView = new SingleView(context, filePath, imagePath,
					width, height, borderTop, borderLeft, borderWidth,
					borderHeight, top, left, this.width, this.height);
		}
	}

	@Override
	public View getView() {
		// Each call builds a new layout and a new MediaPlayer inside the SingleView.
		return singleView.createView();
	}

	@Override
	public void mute(boolean m) {

	}

	@Override
	public void setVolume(int volume) {

	}

	@Override
	protected void handleRelease() {
		singleView.release();
	}

}
