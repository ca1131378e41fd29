/*
 * Holds the cut-in mode from setSpotEffect and applies it to the regular player: 4 stops it, 2
 * mutes it, 3 leaves it, and any other value, including the initial 0, pauses it.
 */
package com.evvato.playroot;

import android.util.Log;

import com.m.g.player.Player2;

/** 用于切换时控制播放器的状态 */
public class PlayerSwitcher {
	
	private int mode;
	
	public void setMode(int mode) {
		this.mode = mode;
	}
	
	public void applyModeTo(Player2 targetPlayer) {
		if (targetPlayer == null) {
			return;
		}
		Log.i("switchPlayer", mode+"");
		switch(mode) {
		case 4:
			targetPlayer.stop();
			break;
		case 2:
			targetPlayer.mute(true);
			break;
		case 3:
			// 保持播放器当前状态
			break;
		default:
			targetPlayer.pause();
			break;
		}
	}

}
