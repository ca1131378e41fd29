package com;

/**
 * 节目单加载完成标志：开始更新时为 false，加载回调后为 true
 */
public class SessionState {
	public static boolean active;
}
