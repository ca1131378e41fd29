/*
 * Tests whether a string exactly equals one of a fixed list of video extensions; matching is
 * case-sensitive, so "MP4" or "a.mp4" fails.
 */
package com.evvato.playzone;

import java.util.ArrayList;

public class VideoFormats {
	private static final ArrayList<String> EXTENSIONS = new ArrayList<String>() {
		{
			add("mp4");
			add("flv");
			add("avi");
			add("mov");
			add("mkv");
			add("rmvb");
			add("wmv");
			add("mpg");
			add("3gp");
			add("ts");
			add("rtsp2");
		}
	};

	public static boolean isVideoFormat(String name) {
		return EXTENSIONS.contains(name);
	}
}
