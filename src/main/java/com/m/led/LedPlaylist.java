/*
 * Holds the settings of one LED playlist entry read from XML: the markup text plus integer repeat,
 * scroll-speed and scroll-effect values, which the packet builder turns into frame bytes.
 */
package com.m.led;

public class LedPlaylist {

	/**
	 * Only the setter and toString touch this field; no getter exists, so it never reaches a
	 * packet.
	 */
	private int repeatType;

	private String htmlText;

	// 滚动速度
	private int scrollSpeed;

	// 播放特效
	private int scrollEffect;

	public String getHtmlText() {
		return htmlText;
	}

	public void setRepeatType(int repeatType) {
		this.repeatType = repeatType;
	}

	public void setHtmlText(String htmlText) {
		this.htmlText = htmlText;
	}

	public int getScrollEffect() {
		return scrollEffect;
	}

	public void setScrollEffect(int scrollEffect) {
		this.scrollEffect = scrollEffect;
	}

	public int getScrollSpeed() {
		return scrollSpeed;
	}

	public void setScrollSpeed(int scrollSpeed) {
		this.scrollSpeed = scrollSpeed;
	}

	@Override
	public String toString() {
		return "LedPlaylist [htmlText=" + htmlText + ", ledRepeatType=" + repeatType + ", ledScrollSpeed=" + scrollSpeed + ", ledScrollEffect="
				+ scrollEffect + "]";
	}

}
