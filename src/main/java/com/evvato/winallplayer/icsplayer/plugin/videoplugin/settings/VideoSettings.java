/*
 * Holds the video plugin's parsed flags, item list and pixel size, and derives layout heights from
 * the total height and two ratios. In letterbox mode the height splits into video, gallery and
 * leftover gap; otherwise the video takes the full height. The margin, row, column and label
 * setters discard their arguments.
 */
package com.evvato.winallplayer.icsplayer.plugin.videoplugin.settings;

import com.evvato.winallplayer.project.Viewport;

import java.util.List;

public class VideoSettings {
	private int bottomGap;
	private int width;
	private int height;
	// 视频占比
	private float videoHeightRatio;
	// 略缩图背景区占比
	private float galleryRatio;
	private boolean stretch;
	private boolean mute;
	private boolean letterbox;
	private boolean cover;
	private List<Viewport> linkItems;

	public VideoSettings() {
		super();
	}

	/**
	 * Truncates toward zero and ignores the letterbox flag; ThumbnailHelper also uses it as the
	 * thumbnail side.
	 */
	public int getGalleryHeight() {
		return Float.valueOf(height * galleryRatio).intValue();
	}

	public void setGalleryRatio(float galleryRatio) {
		this.galleryRatio = galleryRatio;
	}

	public void setMargin(int m) {
	}

	public void setLinkItems(List<Viewport> linkItems) {
		this.linkItems = linkItems;
	}

	public void setStretch(boolean stretch) {
		this.stretch = stretch;
	}

	public List<Viewport> getLinkItems() {
		return linkItems;
	}

	public void setVideoHeightRatio(float videoHeightRatio) {
		this.videoHeightRatio = videoHeightRatio;
	}

	public void setColumns(int columns) {

	}

	// 视频区与缩略图区之外剩余的高度，不小于0
	public int getBottomGap() {
		// Example: height 1000 with ratios 0.5 and 0.25 gives 250; ratios summing past 1, such as
		// 0.7 and 0.4, give a negative value that is clamped to 0.
		if (letterbox) {
			bottomGap = Float.valueOf(height * (1 - (videoHeightRatio + galleryRatio)))
					.intValue();
			if (bottomGap < 0) {
				bottomGap = 0;
			}
			return bottomGap;
		}
		return 0;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setLabelVisible(boolean isl) {

	}

	public int getVideoHeight() {
		if (letterbox) {
			return Float.valueOf(height * videoHeightRatio).intValue();
		} else {
			return height;
		}
	}

	public void setRows(int rows) {

	}

	public void setLetterbox(boolean letterbox) {
		this.letterbox = letterbox;
	}

	public int getWidth() {
		return width;
	}

	public void setCover(boolean cover) {
		this.cover = cover;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public boolean isStretch() {
		return stretch;
	}

	public boolean isMute() {
		return mute;
	}

	public boolean isLetterbox() {
		return letterbox;
	}

	public boolean isCover() {
		return cover;
	}

	public void setMute(boolean mute) {
		this.mute = mute;
	}
}
