/*
 * Callback through which a PlayerControl is handed to the listener set by setListener.
 */
package com.evvato.playdispatch;

public interface PlayerBinder {
    void attachPlayer(PlayerControl playerControl);
}
