/*
 * Contract each player implementation fulfils. It is initialised with a Context and an init
 * string, placed with setLocation, configured through an XmlNode argument tree, and driven by
 * start, prepare, pause, stop and release. Callers read its state as an int and its Views for
 * layout. They register prepare, position, switch and end callbacks, which receive the player.
 */
package com.m.g.player;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.List;

public interface Player2 {

    String getInitString();

    void init(Context ctx, String initString);

    void setRePath(String rePath);

    String getRePath();

    /**
     * Coordinates come as top, left, width, height, in that order, after a type and a uri string.
     */
    void setLocation(String type, String uri, int top, int left, int width, int height);

    String getExt();

    int getType();

    void setType(int type);

    View getView();

    List<RelativeLayout> getViews();

    void setArguments(XmlNode arguments);

    View getView2();

    void mute(boolean mute);

    void setDisplayMode(int mode);

    void start();

    void prepare();

    void pause();

    void stop();

    void release();

    long getBeginTime();

    void setBeginTime(long beginTime);

    long getFinishTime();

    void setFinishTime(long finishTime);

    int getState();

    void setFrame(int frame);

    void setPosition(long position);

    void setVolume(int volume);

    void setHlsList(List<String> hlsList);

    void enterDemand();

    void exitDemand();

    void setLP(int lp);

    void setOnPlayerPrepareListener(OnPlayerPrepareListener2 listener);

    void setOnPlayerPositionListener(OnPlayerPositionListener2 listener);

    void setOnPlayerSwitchPlayerListener(OnPlayerSwitchPlayerListener2 listener);

    void setOnPlayerEndListener(OnPlayerEndListener2 listener);
}
