/*
 * Each instance pairs a millisecond timestamp string with a content value that Md5Utils derives
 * from that timestamp followed by the fixed key.
 */
package com.meltevan.uploadlogstatistics.utils;

/**
 * 获取到随机数和content
 */
public class VerifyData {
	private String random;
	private String content;
	private final static String key = "YOUR_VERIFY_KEY";

	public VerifyData(){
		// Both values are fixed at construction. The setters replace them without recomputing
		// content, so the pair no longer matches after a set.
		this.random = "" + System.currentTimeMillis();
		this.content = Md5Utils.createMD5And2HexString(random + key, "UTF-8" );
	}

	public String getContent() {
		return content;
	}

	public String getRandom() {
		return random;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setRandom(String random) {
		this.random = random;
	}
}
