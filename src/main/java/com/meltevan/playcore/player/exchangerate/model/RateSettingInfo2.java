/*
 * Serializable settings for fetching and showing exchange rates. RateServices receives it as an
 * Intent extra, and RateManager2 reads it to build the request URL and the request XML. The
 * numeric fields start with defaults that hold until a setter overrides them: refresh 600000 ms,
 * spacing 10000, font 12, buffer 256, one page and black text. The group ID, HTTP address, port
 * and protocol number start null.
 */
package com.meltevan.playcore.player.exchangerate.model;

import android.graphics.Color;

import java.io.Serializable;

/**
 * 汇率具体的设置项
 * 
 */
public class RateSettingInfo2 implements Serializable  {

	private String groupId;//组ID
	/**
	 * 600000 ms is ten minutes. RateServices uses this value as the delay before each reload, so 0
	 * makes the next reload follow at once.
	 */
	private int refreshInterval  = 600000;//刷新间隔，毫秒
	private int spacing = 10000;
	private int fontSize = 12;// 字体大小
	private String httpIp;
	private String httpPort;

	private int bufferSize = 256;
	private int pageCount = 1;

	private String protocolNo;// 协议号

	/**
	 * Stored as an Android ARGB color int, not as a resource ID.
	 */
	private int textColor = Color.BLACK;// 字体颜色

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}


	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}


	public int getBufferSize() {
		return bufferSize;
	}

	public void setBufferSize(int bufferSize) {
		this.bufferSize = bufferSize;
	}

	public void setHttpIp(String httpIp) {
		this.httpIp = httpIp;
	}


	public int getFontSize() {
		return fontSize;
	}

	public void setHttpPort(String httpPort) {
		this.httpPort = httpPort;
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setProtocolNo(String proNo) {
		this.protocolNo = proNo;
	}


	public void setSpacing(int spacing) {
		this.spacing = spacing;
	}


	public String getHttpIp() {
		return httpIp;
	}

	public void setRefreshInterval(int refreshInterval) {
		this.refreshInterval = refreshInterval;
	}


	public String getHttpPort() {
		return httpPort;
	}


	public int getSpacing() {
		return spacing;
	}

	public String getProtocolNo() {
		return protocolNo;
	}


	public int getRefreshInterval() {
		return refreshInterval;
	}

	public String buildGetterUrl() {
		String url = "http://" + getHttpIp() + ":" + getHttpPort() + "/geter/";

		return url;
	}

	@Override
	public String toString() {
		// Only the values of groupId, refreshInterval, fontSize, httpIp, httpPort and protocolNo
		// are printed. Labels such as rowNumber, columnNumber and linkable are printed with
		// nothing after them.
		return "RateSettingInfo [groupId=" + groupId + ", rowNumber="
				+ ", columnNumber=" + ", switchInterval="
				+ "refreshInterval=" + refreshInterval + ", spacing="
				+ ", fontSize=" + fontSize + ", linkable="
				+ ", pageLinkable=" + ", isShowPageButton="
				+ ", http_ip=" + httpIp + ", http_port="
				+ httpPort + ", protolcolNo=" + protocolNo + "]";
	}

}
