/*
 * Describes one item placed on a page: its plugin type, integer position and size, opacity, and
 * the parsed tree of its Param element.
 */
package com.evvato.winallplayer.project;

import com.m.g.player.XmlNode;

public class PageItem {

	/**
	 * Null when the item had no Param child.
	 */
	private XmlNode params;
	private String pluginType;
	private int left;
	private int height;
	private int top;
	private int width;
	/**
	 * Fully opaque by default; the parser overrides this only when an Alpha attribute is present.
	 */
	private float alpha = 1.0f;

	public float getAlpha() {
		return alpha;
	}
	public void setAlpha(float alpha) {
		this.alpha = alpha;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	public void setParams(XmlNode params) {
		this.params = params;
	}
	public void setPluginType(String pluginType) {
		this.pluginType = pluginType;
	}
	public XmlNode getParams() {
		return params;
	}
	public void setLeft(int left) {
		this.left = left;
	}
	public int getHeight() {
		return height;
	}
	public void setTop(int top) {
		this.top = top;
	}
	public int getLeft() {
		return left;
	}
	public void setWidth(int width) {
		this.width = width;
	}
	public int getTop() {
		return top;
	}
	public String getPluginType() {
		return pluginType;
	}
	
	public int getWidth() {
		return width;
	}
}
