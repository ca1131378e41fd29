/*
 * State with code 4, entered from PausedState on resume. pause switches to PausedState and then
 * calls doPause, and release switches to StoppedState and then calls doRelease. Load, start,
 * prepare, stop and resume are ignored here, so stop has no effect in this state.
 */
package com.m.g.state;

import android.content.Context;

public class PlayingState implements PlayerState {

    @Override
    public void onResume(PlayerContext context) {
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
        context.setState(new PausedState());
        context.doPause();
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
        return 4;
    }

}
