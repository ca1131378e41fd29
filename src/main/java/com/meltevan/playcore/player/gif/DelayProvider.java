/*
 * Supplies the wait, in milliseconds, before the next timed callback.
 */
package com.meltevan.playcore.player.gif;

public interface DelayProvider {
	int getDelay();
}
