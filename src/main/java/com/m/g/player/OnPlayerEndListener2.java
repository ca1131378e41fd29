/*
 * Callback registered through Player2.setOnPlayerEndListener; receives the player it concerns.
 */
package com.m.g.player;

public interface OnPlayerEndListener2 {
    void onPlayerEnd(Player2 player);
}
