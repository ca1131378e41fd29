/*
 * Unbound service that, on each start command, restarts the play-log upload and the demand and
 * gasket players as AppContext.config allows. Each restart first stops whatever the last start
 * made, so at most one SyncHandler and one player of each kind exist at once. onDestroy releases
 * all three. The players start from their prepared callbacks rather than directly.
 */
package com.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.NiisLog;
import com.m.player.PlayerWrapper;
import com.m.g.player.OnPlayerPrepareListener2;
import com.m.g.player.Player2;
import com.meltevan.preference.PreferenceStore;
import com.meltevan.uploadlogstatistics.playlog.PlayLogManager;
import com.meltevan.uploadlogstatistics.statistics.SyncHandler;
import com.evvato.winallplayer.AppContext;

public class UpLoadService extends Service { private static final String TAG = "UpLoadService";
    /**
     * Set anew on each start command with demand enabled. Null before that and after removal.
     */
    private Player2 demandPlayer;
    private Player2 gasketPlayer;
    private SyncHandler syncHandler;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        /**
         * 初始化日志日志统计类
         * */
        PlayLogManager.init(this);
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Null when statistics were never enabled, hence the check.
        if (syncHandler != null) {
            syncHandler.stop();
        }
        removeGasket();
        removedemand();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //播放日志同步
        if (AppContext.config.getOpenStatistics()) {
            logUpload();
        }

        if (AppContext.config.getOpenDemand()) {
            // Old players are stopped and released before new ones are built, so a repeated start
            // command leaves no earlier player running.
            removeGasket();
            removedemand();
            gasketStart();//垫片
            demandStart();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 点播插播，叠加等功能
     */
    private void demandStart() {
        /** 点播 */
        demandPlayer = new PlayerWrapper();
        int demadtype;
        try {
            // parseInt throws NumberFormatException for a missing value or a non-numeric one, and
            // both fall back to 0.
            demadtype = Integer.parseInt(PreferenceStore.getValue(this,
                    "demand_server_type"));
        } catch (NumberFormatException e) {
            demadtype = 0;
            Log.d(TAG, "点播配置文件中新旧点播字段配置有误");
        }
        // 0 selects the .demand setting and any other number selects .newdemand. For example, "2"
        // gives .newdemand.
        demandPlayer.init(getApplicationContext(), demadtype == 0 ? ".demand" : ".newdemand");
        demandPlayer.setFinishTime(-1);
        demandPlayer.prepare();
        // Start waits for the prepared callback, so the player begins only once preparing has
        // finished.
        demandPlayer.setOnPlayerPrepareListener(new OnPlayerPrepareListener2() {
            @Override
            public void onPlayerPrepared(Player2 player) {
                demandPlayer.start();
            }
        });
    }

    /**
     * 垫片播放
     */
    private void gasketStart() {
        gasketPlayer = new PlayerWrapper();

        gasketPlayer.init(getApplicationContext(), ".gasket");
        gasketPlayer.setFinishTime(-1);
        gasketPlayer.prepare();

        gasketPlayer.setOnPlayerPrepareListener(new OnPlayerPrepareListener2() {
            @Override
            public void onPlayerPrepared(Player2 player) {
                gasketPlayer.start();
            }
        });
    }

    private void logUpload() {
        // A running handler is stopped before it is replaced, so repeated start commands never
        // leave two syncing.
        if (syncHandler != null) {
            syncHandler.stop();
        }
        String id = PreferenceStore.getValue(this, "niis_ID");
        String name = PreferenceStore.getValue(this, "niis_name");
        String baseUrl = PreferenceStore.getValue(this, "log_server");
        // type stays 1 when log_server_type is missing or not a number, because parseInt throws
        // before the assignment.
        int type = 1;
        try {
            type = Integer.parseInt(PreferenceStore.getValue(this,
                    "log_server_type"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        NiisLog.logWarn("UpLoadService--->logUpload()--->id: " + id + ", baseUrl: " + baseUrl +
                ", type: " + type + ", playerName: " + name);
        syncHandler = new SyncHandler(id, baseUrl, type);
        // 3600000 ms = 60 × 60 × 1000, one hour between syncs.
        syncHandler.setInteval(3600000);
        syncHandler.start();
    }

    /**
     * Stop, release and null the field, so a second call, for example from onDestroy after a start
     * command, does nothing.
     */
    private void removeGasket() {
        if (gasketPlayer != null) {
            gasketPlayer.stop();
            gasketPlayer.release();
            gasketPlayer = null;
        }
    }

    private void removedemand() {
        if (demandPlayer != null) {
            demandPlayer.stop();
            demandPlayer.release();
            demandPlayer = null;
        }
    }

}
