/*
 * A PlayerContext state: its handlers may switch state and call the context's do methods, and
 * getState returns its fixed code.
 */
package com.m.g.state;

import android.content.Context;

public interface PlayerState {

    int getState();

    void onResume(PlayerContext context);

    void onLoad(PlayerContext context, Context ctx, String path);

    void onStart(PlayerContext context);

    void onPrepare(PlayerContext context);

    void onPause(PlayerContext context);

    void onStop(PlayerContext context);

    void onRelease(PlayerContext context);

}
