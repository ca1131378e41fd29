/*
 * Runs a player's handlePrepare on the shared pool thread for PlayerState.doPrepare.
 */
package com.m.player;

class PrepareTask implements Runnable {

	final PlayerState playerState;

	PrepareTask(PlayerState playerState) {
		this.playerState = playerState;
	}

	@Override
	public void run() {
		playerState.basePlayer.handlePrepare();
	}
}
