/*
 * Callback registered through Player2.setOnPlayerPrepareListener; receives the player that invokes
 * it.
 */
package com.m.g.player;

public interface OnPlayerPrepareListener2 {
    void onPlayerPrepared(Player2 player);
}
