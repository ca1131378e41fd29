/*
 * Turns the player's handler messages into player actions: prepared calls the prepare listener,
 * finished stops the player and may call the end listener, and other messages go to
 * handleOtherMsg.
 */
package com.m.player;

import android.os.Message;

class PlayerEventHandler extends PlayerHandler {

	final PlayerState playerState;

	PlayerEventHandler(PlayerState playerState) {
		super();
		this.playerState = playerState;
	}

	@Override
	public void onOtherMessage(Message msg) {
		playerState.basePlayer.handleOtherMsg(msg);
	}

	@Override
	public void onFinished() {
		// 停止前记录状态是否为 3，只有此时才回调结束监听
		boolean playend = playerState.getState() == 3;
		playerState.basePlayer.stop();

		if (null != playerState.basePlayer.endListener && playend) {
			playerState.basePlayer.endListener.onPlayerEnd(playerState.basePlayer);
		}
	}

	@Override
	public void onPrepared() {
		playerState.basePlayer.prepareListener.onPlayerPrepared(playerState.basePlayer);
	}
}
