/*
 * State with code 1, entered from IdleState on load. prepare moves to PreparedState and then calls
 * doPrepare, while stop returns to IdleState and then calls doStop. Resume, start, pause, release
 * and a second load are ignored here.
 */
package com.m.g.state;

import android.content.Context;

public class LoadingState implements PlayerState {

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
        context.setState(new PreparedState());
        context.doPrepare();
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
        return 1;
    }

}
