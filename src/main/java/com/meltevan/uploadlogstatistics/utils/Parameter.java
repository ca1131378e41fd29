/*
 * Names the keys shared by request building and reply parsing. random, content, player and logs
 * are sent; status and message are read by DataCallback; old and new carry the id change.
 */
package com.meltevan.uploadlogstatistics.utils;

/**
 * 参数
 */
public class Parameter {
	public static final String RANDOM = "random";
	public static final String CONTENT = "content";
	public static final String PLAYER = "player";
	public static final String LOGS = "logs";
	public static final String STATUS = "status";
	public static final String MESSAGE = "message";
	public static final String OLD = "old";
	public static final String NEWID = "new";
}
