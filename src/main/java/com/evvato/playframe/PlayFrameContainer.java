/*
 * Builds window-template playback for this container. setMediaConfig fetches the zone manager for
 * the config name and creates a PlayFrameController bound to it. When the player is ready,
 * templates with length of at least 5 become play items: timed ones go to the scheduler queue and
 * the rest to the rotating item list, then the controller is prepared. Views come from the zone
 * manager. Starting or updating the playlist first sends a playlist XML file through the serial
 * sender.
 */
package com.evvato.playframe;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.RelativeLayout;

import com.NiisLog;
import com.m.led.SerialPortSender;
import com.meltevan.preference.StoragePaths;
import com.evvato.playdispatch.DispatchBase;
import com.evvato.playdispatch.PlayContainer;
import com.evvato.playdispatch.PlayItem2;
import com.evvato.playdispatch.PlayerBinder;
import com.evvato.playdispatch.PlayerControl;
import com.evvato.playdispatch.SparseQueue;
import com.evvato.playtemplate.ZoneManager;
import com.evvato.playtemplate.ZoneManagerPool;
import com.evvato.winallplayer.core.PlaylistData;
import com.evvato.winallplayer.model.Layout2;
import com.evvato.winallplayer.model.Template;

import java.util.List;

/**
 * 窗口容器，负责管理视图中的窗口模板
 */
public class PlayFrameContainer extends PlayContainer implements PlayerBinder {
    private ZoneManager template;
    private PlaylistData mediaConfig;//播放器配置

    @Override
    public void setLP(int lp) {

    }

    @Override
    public void attachPlayer(PlayerControl control) {
        // The controller calls this after its first template is prepared, or at once when it has
        // no items; the container then proceeds through ready().
        ready();
    }

    @Override
    public void updatePlaylist(DispatchBase dispatch) {
        loadMenuFile();
        Log.i("updataContainer--层-----", "更新节目单");
        super.updatePlaylist(dispatch);
    }


    /**
     * Must run before onPlayerReady, which reads mediaConfig and casts playerControl to
     * PlayFrameController.
     */
    public void setMediaConfig(PlaylistData config) {

        this.mediaConfig = config;
        template = ZoneManagerPool.getInstance().getZoneManager(context, config.getName());
        template.setType(getType());
        template.setCacheDir(config.getPath());

        playerControl = new PlayFrameController(context, template);
    }

    @Override
    protected void onPlayerReady() {
        try {
            SparseArray<PlayItem2> items = new SparseArray<PlayItem2>();
            SparseQueue<PlayItem2> queue = new SparseQueue<PlayItem2>();
            Layout2 playlist = mediaConfig.getPlaylist();

            ((PlayFrameController) playerControl).setConfig(mediaConfig);
            // count and index number the two collections separately from 0, so keys stay
            // contiguous even when templates are skipped.
            int count = 0;
            if (playlist != null) {
                int index = 0;
                for (Template entry : playlist.getTemplates()) {
                    // Templates shorter than 5 are skipped; len 3 yields no item at all.
                    if (entry.getLen() >= 5) {
                        FramePlayItem item = new FramePlayItem();
                        item.loadFrom(entry);
                        if (entry.isIstiming()) {
                            queue.append(index++, item);
                        } else {
                            items.append(count++, item);
                        }
                    }
                }
            } else {
                NiisLog.logWarn("硬盘没有节目单");
                // A single placeholder keeps the item list non-empty, so the controller still gets
                // a dispatcher.
                items.append(0, new EmptyPlayItem());

            }

            playerControl.setListener(this);
            // If every template was skipped or timed, items is empty, the controller has no
            // dispatcher, and prepare then reports ready straight away.
            playerControl.replaceItems(items);
            playerControl.setQueue(queue);
            playerControl.prepare();


        } catch (NullPointerException e) {
            e.printStackTrace();
            NiisLog.logError("硬盘没有节目单");
            // A NullPointerException still ends in ready(), so startup continues without a
            // playlist.
            ready();
        }

    }

    @Override
    public PlayerControl createPlayerControl() {
        return null;
    }

    public void releaseController() {
        if (playerControl != null) {
            ((PlayFrameController) playerControl).flushTemplate();
        }
    }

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

    @Override
    public View getView() {
        // The views come from the zone manager, so setMediaConfig must have been called first.
        return template.getPrimaryLayout();
    }

    @Override
    public View getView2() {
        return template.getLayout();
    }

    @Override
    public List<RelativeLayout> getViews() {
        return template.getLayouts();
    }

    @Override
    protected void handleStart() {
        loadMenuFile();
        super.handleStart();
    }

    @Override
    protected void handleStop() {
        super.handleStop();
    }

    private void loadMenuFile() {
        // Only the exact string "0" picks PL_0.xml; every other path, including an empty one,
        // sends the popup file, and a null path throws.
        if (path.equals("0")) {
            SerialPortSender.getInstance().sendFile(context, StoragePaths.getPlaylistDir() + "/PL_0.xml");
        } else {
            SerialPortSender.getInstance().sendFile(context, StoragePaths.getPlaylistDir() + "/PL_POPUP_0.xml");
        }

    }
}
