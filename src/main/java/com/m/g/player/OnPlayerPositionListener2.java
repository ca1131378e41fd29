/*
 * Callback registered through Player2.setOnPlayerPositionListener; receives the player, a position
 * and a total.
 */
package com.m.g.player;

public interface OnPlayerPositionListener2 {
    void onPlayerPosition(Player2 player, long position, long total);
}
