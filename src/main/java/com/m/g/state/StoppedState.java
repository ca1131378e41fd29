/*
 * State with code 5, entered when a context in PlayingState or PausedState is released. pause
 * moves to PausedState and then calls doPause, and stop returns to IdleState and then calls
 * doStop. Load, start, prepare, resume and release are ignored here.
 */
package com.m.g.state;

import android.content.Context;

public class StoppedState implements PlayerState {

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
        context.setState(new IdleState());
        context.doStop();
    }

    @Override
    public void onRelease(PlayerContext context) {
    }

    @Override
    public int getState() {
        return 5;
    }

}
