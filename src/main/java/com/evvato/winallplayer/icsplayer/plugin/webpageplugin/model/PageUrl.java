/*
 * Mutable holder for the page address decoded in WebpagePlugin.setArguments.
 */
package com.evvato.winallplayer.icsplayer.plugin.webpageplugin.model;

public class PageUrl {
	private String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	
}
