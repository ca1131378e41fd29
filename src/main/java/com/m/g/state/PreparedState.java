/*
 * State with code 2, entered from LoadingState when prepare is requested. The context is already
 * in this state while doPrepare runs, so calls made from doPrepare are handled here. stop returns
 * to IdleState and then calls doStop; load, resume, prepare, pause and release are ignored.
 */
package com.m.g.state;

import android.content.Context;

public class PreparedState implements PlayerState {

    @Override
    public void onResume(PlayerContext context) {
    }

    @Override
    public void onLoad(PlayerContext context, Context ctx, String path) {
    }

    @Override
    public void onStart(PlayerContext context) {
        context.setState(new StoppedState());
        context.doStart();
    }

    @Override
    public void onPrepare(PlayerContext context) {
    }

    @Override
    public void onPause(PlayerContext context) {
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
        return 2;
    }

}
