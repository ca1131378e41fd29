/*
 * State with code 3, entered when a context in PlayingState or StoppedState pauses. resume
 * switches to PlayingState before doResume, and release switches to StoppedState before doRelease.
 * Load, start, prepare, pause and stop are ignored, so a paused context must resume or release
 * before anything else takes effect.
 */
package com.m.g.state;

import android.content.Context;

public class PausedState implements PlayerState {

    @Override
    public void onResume(PlayerContext context) {
        context.setState(new PlayingState());
        context.doResume();
    }

    @Override
    public void onLoad(PlayerContext context, Context ctx, String path) {
    }

    @Override
    public void onStart(PlayerContext context) {
    }

    @Override
    public void onPrepare(PlayerContext context) {
    }

    @Override
    public void onPause(PlayerContext context) {
    }

    @Override
    public void onStop(PlayerContext context) {
    }

    @Override
    public void onRelease(PlayerContext context) {
        context.setState(new StoppedState());
        context.doRelease();
    }

    @Override
    public int getState() {
        return 3;
    }

}
