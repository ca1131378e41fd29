/*
 * Adapts the BasePlayer lifecycle to a PlayerControl that subclasses create in handleInit. Start,
 * stop, pause, release, mute, frame and demand calls are forwarded only once that control exists.
 * Prepare is deferred through the player's handler as message 51, which handleOtherMsg turns into
 * onPlayerReady. setLocation always posts LayoutBounds on the EventBus, but passes the bounds to
 * the control only when LicenseChecker reports a valid license.
 */
package com.evvato.playdispatch;

import android.content.Context;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.m.player.BasePlayer;
import com.m.g.player.XmlNode;

import org.greenrobot.eventbus.EventBus;

public abstract class PlayContainer extends BasePlayer {
    protected PlayerControl playerControl;
    private LicenseChecker licenseChecker;

    /**
     * Does nothing until handleInit has produced a control.
     */
    public void updatePlaylist(DispatchBase list) {
        Log.i("updataContainer" + "------", "更新节目单");

        if (playerControl != null) {
            playerControl.setPlaylist(list);
        }
    }

    @Override
    public void setVolume(int volume) {

    }

    @Override
    public void setArguments(XmlNode arguments) {

    }

    @Override
    public int getVolume() {
        return 0;
    }

    @Override
    public View getView() {
        return null;
    }

    @Override
    public View getView2() {
        return null;
    }

    @Override
    protected void handleInit(Context context, String MediaPath) {
        playerControl = createPlayerControl();
        // setLocation reads licenseChecker only after testing playerControl, and both are set
        // here, so a setLocation call before handleInit skips the license check.
        licenseChecker = new LicenseChecker();
        if (playerControl != null) {
            // Copies the mute state the base player already holds so the new control starts in
            // step.
            playerControl.mute(getMute());
        }
    }

    @Override
    protected void handleOtherMsg(Message message) {
        // Message 51 is the one handlePrepare sends, so reaching here means prepare was requested.
        if (message.what == 51) {
            onPlayerReady();
        }
    }

    public void setPrepared(boolean prepared) {
        if (playerControl != null)
            playerControl.setEnabled(prepared);
    }

    protected abstract void onPlayerReady();

    @Override
    protected long handlePause() {
        if (playerControl != null) {
            playerControl.pause();
        }
        // Always reports 0 to the base player, whatever the control did.
        return 0;
    }

    @Override
    protected void handlePrepare() {
        getHandler().sendEmptyMessage(51);
    }

    @Override
    protected void handleRelease() {
        if (playerControl != null) {
            playerControl.release();
        }
    }

    @Override
    protected void handleStart() {
        if (playerControl != null) {
            playerControl.start();
        }
    }

    @Override
    protected void handleStop() {
        if (playerControl != null) {
            playerControl.stop();
        }
    }

    @Override
    public void mute(boolean mute) {
        super.mute(mute);
        if (playerControl != null) {
            playerControl.mute(mute);
        }
    }

    @Override
    public void setFrame(int frame) {
        if (playerControl != null) {
            playerControl.setFrame(frame);
        }
    }

    @Override
    public void setLocation(String name, String mediaType, int x, int y, int width, int height) {
        // The license check runs on every call, so each layout change reads the file and decrypts
        // again.
        if (playerControl != null && licenseChecker.isLicenseValid()) {
            playerControl.setLocation(name, mediaType, x, y, width, height);
        }
        // Posted even when the control is absent or the license check fails.
        EventBus.getDefault().post(new LayoutBounds(name, mediaType, x, y, width, height));
    }

    @Override
    public void setWH(int width, int height) {

    }

    protected abstract PlayerControl createPlayerControl();

    @Override
    public void enterDemand() {
        super.enterDemand();
        if (playerControl != null) {
            playerControl.enterDemand();
        }
    }

    @Override
    public void exitDemand() {
        super.exitDemand();
        if (playerControl != null) {
            playerControl.exitDemand();
        }
    }


}
