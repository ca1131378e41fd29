/*
 * Wraps one BasePlayer chosen by file extension and forwards most Player2 calls to it,
 * null-checking so calls before init, after release, or for an extension with no registered player
 * are ignored and getters return fixed defaults. init creates the player through
 * PlayerFactory.create and initializes it; release releases and drops it, so the next init picks a
 * player again from the new path. Begin time and the re-path are kept on the wrapper, and a wide
 * flag derived from setLocation is attached to the returned view as its tag.
 */
package com.m.player;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.m.g.player.OnPlayerEndListener2;
import com.m.g.player.OnPlayerPositionListener2;
import com.m.g.player.OnPlayerPrepareListener2;
import com.m.g.player.OnPlayerSwitchPlayerListener2;
import com.m.g.player.Player2;
import com.m.g.player.XmlNode;
import device.DeviceHelper;

import java.util.List;

public class PlayerWrapper implements Player2 {

    private Context context;
    private String rePath;
    private long beginTime;
    private boolean wideState;
    private BasePlayer player;

    /**
     * True when the requested width reaches the first entry of DeviceHelper.getScreenSize: with
     * 1920 there, w of 1920 gives true and 1280 gives false. Needs the context from init;
     * setLocation only calls it once a player exists, and only init creates one.
     */
    public void updateWideState(int w) {
        int screenWidth = DeviceHelper.getScreenSize(context)[0];
        if (w >= screenWidth) {
            wideState = true;
        } else {
            wideState = false;
        }

    }

    @Override
    public void enterDemand() {
        if (null != player)
            player.enterDemand();
    }

    @Override
    public void exitDemand() {
        if (null != player)
            player.exitDemand();
    }

    @Override
    public long getBeginTime() {
        return this.beginTime;
    }

    @Override
    public String getExt() {
        return null != player ? player.getExt() : null;
    }

    @Override
    public long getFinishTime() {
        // -1 marks no player, distinct from the 0 BasePlayer returns when it has no timer.
        return null != player ? player.getFinishTime() : -1l;
    }

    @Override
    public String getInitString() {
        return null != player ? player.getInitString() : null;
    }

    @Override
    public String getRePath() {
        return rePath;
    }

    @Override
    public int getState() {
        return null != player ? player.getState() : 0;
    }

    @Override
    public int getType() {
        return null != player ? player.getType() : 0;
    }

    @Override
    public View getView() {

        // The view is tagged with the boxed wideState on every call, so the latest setLocation
        // width decides the tag.
        if (null != player && null != player.getView()) {
            player.getView().setTag(wideState);
            return player.getView();
        }

        return null;

    }

    @Override
    public View getView2() {

        return null != player ? player.getView2() : null;

    }

    @Override
    public List<RelativeLayout> getViews() {
        return null;
    }

    @Override
    public void init(Context context, String path) {
        this.context = context;
        // An existing player is kept even if path now names another extension; only release clears
        // it.
        if (player == null)
            player = PlayerFactory.create(path);
        // Null when the extension has no registered class or it couldn't be created; the wrapper
        // then stays inert.
        if (player != null)
            player.init(context, path);
    }

    @Override
    public void mute(boolean flag) {
        if (player != null)
            player.mute(flag);
    }

    /**
     * Forwards to BasePlayer.pause, which enters the state context through resume().
     */
    @Override
    public void pause() {
        if (player != null)
            player.pause();
    }

    @Override
    public void prepare() {
        if (player != null)
            player.prepare();
    }

    @Override
    public void release() {
        if (player != null) {
            player.release();
            // Dropped so a later init builds a fresh player through the factory.
            player = null;
        }
    }

    @Override
    public void setArguments(XmlNode arguments) {
        if (null != player) {
            player.setArguments(arguments);
        }
    }

    @Override
    public void setLP(int lp) {
        if (null != player) {
            player.setLP(lp);
        }
    }

    @Override
    public void setBeginTime(long beginTime) {
        // Stored only here and never forwarded; BasePlayer ignores begin times.
        this.beginTime = beginTime;
    }

    @Override
    public void setDisplayMode(int mode) {
        if (player != null)
            player.setDisplayMode(mode);
    }

    @Override
    public void setFinishTime(long finishTime) {
        if (null != player) {
            player.setFinishTime(finishTime);
        }
    }

    @Override
    public void setFrame(int frame) {
        if (player != null)
            player.setFrame(frame);
    }

    @Override
    public void setHlsList(List<String> hls) {
        if (null != player) {
            player.setHlsList(hls);
        }
    }

    @Override
    public void setLocation(String parentSize, String parentSize2, int w, int h,
                            int left, int top) {

        if (player != null) {
            updateWideState(w);
            player.setLocation(parentSize, parentSize2, w, h, left, top);
        }

    }

    @Override
    public void setOnPlayerEndListener(OnPlayerEndListener2 listener) {

        if (player != null)
            player.setOnPlayerEndListener(listener);
    }

    @Override
    public void setOnPlayerPositionListener(OnPlayerPositionListener2 listener) {

        if (player != null)
            player.setOnPlayerPositionListener(listener);
    }

    @Override
    public void setOnPlayerPrepareListener(OnPlayerPrepareListener2 listener) {
        if (player != null)
            player.setOnPlayerPrepareListener(listener);

    }

    @Override
    public void setOnPlayerSwitchPlayerListener(
            OnPlayerSwitchPlayerListener2 listener) {

        if (player != null)
            player.setOnPlayerSwitchPlayerListener(listener);
    }

    @Override
    public void setPosition(long position) {

        if (player != null)
            player.setPosition(position);
    }

    @Override
    public void setRePath(String rePath) {

        // Kept even with no player, so getRePath answers from the wrapper rather than from
        // BasePlayer, which returns null.
        this.rePath = rePath;

        if (player != null)
            player.setRePath(rePath);
    }

    @Override
    public void setType(int type) {

        if (player != null)
            player.setType(type);
    }

    @Override
    public void setVolume(int volume) {
        if (player != null)
            player.setVolume(volume);
    }

    @Override
    public void start() {
        if (player != null)
            player.start();
    }

    @Override
    public void stop() {
        if (player != null)
            player.stop();
    }
}
