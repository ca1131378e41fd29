/*
 * Declares the playback controls that VideoPlayer forwards its lifecycle and display calls to:
 * start, pause, stop, volume, mute, display mode and frame.
 */
package com.evvato.rtspplayer;

public class PlayerController {
    public int getVolume() {
        throw null;
    }

    public void setDisplayMode(int displayMode) {
        throw null;
    }

    public void setMute(boolean mute) {
        throw null;

    }

    public void pause() {
        throw null;
    }

    public void setFrame(int rect) {
        throw null;
    }

    public void start() {
        throw null;
    }

    public void setVolume(int volume) {
        throw null;
    }

    public void stop() {
        throw null;
    }
}
