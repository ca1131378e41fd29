/*
 * Relays each timer tick to the player's position listener with the timer's progress and duration,
 * skipping it when the listener was set to null.
 */
package com.m.player;

import com.m.g.timer.ProgressListener;

class TimerTickCallback implements ProgressListener {

	final PlayerState playerState;

	TimerTickCallback(PlayerState playerState) {
		this.playerState = playerState;
	}

	@Override
	public void onProgress(long progress, long duration) {
		if (playerState.basePlayer.positionListener != null) {
			playerState.basePlayer.positionListener.onPlayerPosition(playerState.basePlayer, progress, duration);
		}
	}
}
