/*
 * Holds the values buildRequest sends; unset fields keep their defaults: protocol 2001, uscont 0,
 * empty pid and preurl, null gc and null preIds.
 */
package com.evvato.winallplayer.download;

import java.util.List;

public class RequestParams {

	/**
	 * usCont and pid have no setters, so requests built from this class carry 0 and an empty
	 * string for them.
	 */
	private int usCont = 0;
	private String gc = null;
	private int protocol = 2001;
	private String pid = "";
	private String preUrl = "";

	public String getGc() {
		return gc;
	}

	
	public RequestParams() {
		super();
	}

	

	public void setProtocol(int protocol) {
		this.protocol = protocol;
	}

	public void setGc(String gc) {
		this.gc = gc;
	}


	public void setPreIds(List<Integer> preIds) {
		this.preIds = preIds;
	}

	private List<Integer> preIds;

	public String getPid() {
		return pid;
	}

	public void setPreUrl(String preUrl) {
		this.preUrl = preUrl;
	}

	public List<Integer> getPreIds() {
		return preIds;
	}

	public String getPreUrl() {
		return preUrl;
	}

	public int getProtocol() {
		return protocol;
	}

	public int getUsCont() {
		return usCont;
	}
	
	
}
