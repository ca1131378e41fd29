/*
 * Callback registered through Player2.setOnPlayerSwitchPlayerListener; it receives only an integer
 * type and no player.
 */
package com.m.g.player;

public interface OnPlayerSwitchPlayerListener2 {
    void onPlayerSwitchPlayer(int type);
}
