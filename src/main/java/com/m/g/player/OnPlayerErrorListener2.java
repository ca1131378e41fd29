/*
 * Callback that takes a Player2 together with an integer code and a message string.
 */
package com.m.g.player;

public interface OnPlayerErrorListener2 {
    void onPlayerError(Player2 player, int what, String message);
}
