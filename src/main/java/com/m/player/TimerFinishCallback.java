/*
 * When the countdown ends, posts the finish message so PlayerEventHandler.onFinished runs on the
 * handler's thread.
 */
package com.m.player;

import com.m.g.timer.FinishCallback;

class TimerFinishCallback implements FinishCallback {

	final PlayerState playerState;

	TimerFinishCallback(PlayerState playerState) {
		this.playerState = playerState;
	}

	@Override
	public void onFinish() {
		playerState.basePlayer.playerHandler.sendFinish();
	}
}
