/*
 * Initial state of a PlayerContext, reporting code 0. Only load acts here: it moves to
 * LoadingState before calling doLoad, so a load issued from within doLoad reaches LoadingState and
 * is ignored. Every other request is dropped silently.
 */
package com.m.g.state;

import android.content.Context;

public class IdleState implements PlayerState {

    @Override
    public void onResume(PlayerContext context) {
    }

    @Override
    public void onLoad(PlayerContext context, Context ctx, String path) {
        context.setState(new LoadingState());
        context.doLoad(ctx, path);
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
    }

    @Override
    public int getState() {
        return 0;
    }

}
