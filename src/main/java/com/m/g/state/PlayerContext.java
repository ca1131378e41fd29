/*
 * Base for a player run as a state machine, starting in IdleState. Each public call hands the
 * context to the current PlayerState, which may switch state and then call the matching do method
 * that the subclass implements. A call the current state does not handle is dropped without error.
 */
package com.m.g.state;

import android.content.Context;

public abstract class PlayerContext {

    private PlayerState state = new IdleState();

    public int getState() {
        return state.getState();
    }

    public void load(Context ctx, String path) {
        state.onLoad(this, ctx, path);
    }

    /**
     * Handlers call this before the do method, so inside it getState already reports the new code
     * and nested calls are routed by the new state.
     */
    protected void setState(PlayerState state) {
        this.state = state;
    }

    public void resume() {
        state.onResume(this);
    }

    protected abstract void doLoad(Context ctx, String path);

    protected abstract void doResume();

    public void prepare() {
        state.onPrepare(this);
    }

    protected abstract void doPrepare();

    public void start() {
        state.onStart(this);
    }

    protected abstract void doStart();

    public void stop() {
        state.onStop(this);
    }

    protected abstract void doStop();

    public void pause() {
        state.onPause(this);
    }

    protected abstract void doPause();

    public void release() {
        state.onRelease(this);
    }

    protected abstract void doRelease();

}
