/*
 * Once the player is ready, splits the insert and dynamic template playlists of the configured
 * TplPlaylist into scheduled records and hands them to a FramePlayRoot control. Splitting reports
 * through callbacks and is chained: insert runs first, then dynamic, and startPlayback runs after
 * the last split that applies. startPlayback gives the control one default record for the common
 * playlist as its items, the insert records as its queue, and then the dynamic records through
 * setItems. It then registers this as the listener and prepares the control. handleInit builds the
 * left and right layouts kept statically in PlayLayouts, which getView and getView2 return.
 */
package com.evvato.playroot;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import com.NiisLog;
import com.evvato.playdispatch.DispatchBase;
import com.evvato.playdispatch.PlayContainer;
import com.evvato.playdispatch.PlayItem2;
import com.evvato.playdispatch.PlayerBinder;
import com.evvato.playdispatch.PlayerControl;
import com.evvato.playdispatch.SparseQueue;
import com.evvato.playzone.PlayLayouts;
import com.evvato.winallplayer.core.TplPlaylist;

import java.util.ArrayList;

public class PlayRootContainer extends PlayContainer implements PlayerBinder {

    /**
     * Must be set through setConfig before the player becomes ready, because onPlayerReady uses it
     * without a null check.
     */
    private TplPlaylist config;
    /**
     * Filled by the split callbacks. These stay null when the matching playlist is absent, and
     * buildItemMaps then hands over an empty map.
     */
    private ArrayList<ScheduledPlayRecord> primaryItems;
    private ArrayList<ScheduledPlayRecord> secondaryItems;

    /**
     * Both maps are replaced with new instances on every buildItemMaps.
     */
    private SparseQueue<PlayItem2> primaryMap;
    private SparseQueue<PlayItem2> secondaryMap;

    @Override
    public void attachPlayer(PlayerControl control) {
        // Attaching only calls ready(); the control argument is not stored here.
        ready();
    }


    @Override
    public void updatePlaylist(DispatchBase playlist) {
        Log.i("PlayRootContainer --根-", "更新节目单");
        // The new playlist's dispatch queue is stored before the superclass handles the update;
        // the next buildItemMaps replaces it.
        this.secondaryMap = playlist.getDispatchQueue();
         super.updatePlaylist(playlist);
    }
    public void setConfig(TplPlaylist config) {
        this.config = config;
    }

    @Override
    protected void onPlayerReady() {
        // The nested callbacks keep the order insert, then dynamic. With neither playlist present,
        // playback starts at once without any split.
        if (config.getInsert() != null) {
            TemplateSplitter.splitTemplate(config.getInsert(), new TemplateSplitter.SegmentCallback() {
                @Override
                public void onSegmentsReady(ArrayList<ScheduledPlayRecord> items) {
                    // Stored before the dynamic split begins, so both lists are in place when
                    // startPlayback builds the maps.
                    primaryItems = items;
                    if (config.getDynamic() != null) {
                        TemplateSplitter.splitTemplate(config.getDynamic(), new TemplateSplitter.SegmentCallback() {
                            @Override
                            public void onSegmentsReady(ArrayList<ScheduledPlayRecord> items) {
                                System.out.println("vvvvv2222 " + items.size());
                                secondaryItems = items;
                                startPlayback();
                            }
                        });
                    } else {
                        startPlayback();
                    }
                }
            });
        } else {
            if (config.getDynamic() != null) {
                TemplateSplitter.splitTemplate(config.getDynamic(), new TemplateSplitter.SegmentCallback() {
                    @Override
                    public void onSegmentsReady(ArrayList<ScheduledPlayRecord> items) {
                        secondaryItems = items;
                        startPlayback();
                    }
                });
            } else {
                startPlayback();
            }
        }
    }

    private void startPlayback() {
        // The maps are built and handed to the control before the listener is set and prepare() is
        // called.
        buildItemMaps();
        playerControl.setListener(this);
        playerControl.prepare();
    }

    /*
    * 构建默认、插播和动态节目单并交给播放控制
    * */
    private void buildItemMaps() {
        // The default record sits alone at key 0 in the array passed to replaceItems.
        SparseArray<PlayItem2> items = new SparseArray<>();
        DefaultPlayRecord defaultRecord = new DefaultPlayRecord(config.getCommon());
        items.append(0, defaultRecord);
        playerControl.replaceItems(items);

        primaryMap = new SparseQueue<>();

        if (primaryItems != null) {
            for (int k = 0; k < primaryItems.size(); k++) {
                primaryMap.append(k, primaryItems.get(k));
            }
        }

        // A null anywhere along config.getInsert().getPlaylist() is caught, so a missing insert
        // playlist only skips the spot effect and is logged. The cast assumes the control is an
        // AbstractPlayRoot.
        try{
            ((AbstractPlayRoot) playerControl).setSpotEffect(config.getInsert().getPlaylist().getLayoutId());
            NiisLog.logDebug("有插播节目单");
        }catch (NullPointerException e){
            NiisLog.logDebug("没有插播节目单");
        }
        // The queue is set even when it is empty.
        playerControl.setQueue(primaryMap);

        secondaryMap = new SparseQueue<>();

        if (secondaryItems != null) {
            for (int j = 0; j < secondaryItems.size(); j++) {
                ScheduledPlayRecord item = secondaryItems.get(j);
                // Dynamic records are tagged "2", which becomes their getPath(); insert records
                // keep the default "1".
                item.setTemplateId("2");
                secondaryMap.append(j, item);
            }
        }
        playerControl.setItems(secondaryMap);
    }


    @Override
    public PlayerControl createPlayerControl() {
        // pausePlayer and preparePlayer cast the control to this type.
        return new FramePlayRoot(context);
    }

    @Override
    public void setLP(int width) {

    }


    public void pausePlayer() {
        // Calls preload() on the control, and does nothing while no control exists.
        if (playerControl != null) {
            ((FramePlayRoot) playerControl).preload();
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

    public void preparePlayer() {
        // Calls replay() on the control, and does nothing while no control exists.
        if (playerControl != null) {
            ((FramePlayRoot) playerControl).replay();
        }
    }



    @Override
    public View getView() {
        return PlayLayouts.leftLayout;
    }

    @Override
    public View getView2() {
        return PlayLayouts.rightLayout;
    }

    @Override
    protected void handleInit(Context context, String file) {
        // The layouts are static in PlayLayouts, so each init replaces the shared pair. Each one
        // gets a single SurfaceView at 0 by 0 size before the superclass init runs.
        PlayLayouts.leftLayout = new RelativeLayout(context);
        PlayLayouts.rightLayout = new RelativeLayout(context);
        SurfaceView sf = new SurfaceView(context);
        SurfaceView sf2 = new SurfaceView(context);
        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(0, 0);
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(0, 0);
        PlayLayouts.leftLayout.addView(sf, lp1);
        PlayLayouts.rightLayout.addView(sf2, lp2);
        super.handleInit(context, file);
    }
}
