/*
 * Callback through which an integer decode status is reported.
 */
package com.meltevan.playcore.player.gif;

public interface StatusListener {
	public void onDecodeStatus(int status);
}
