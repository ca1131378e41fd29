/*
 * Player screen whose state follows the authorization level. Every transition goes through
 * messageHandler on the main thread. Level 4 builds a PlayRootContainer from the saved playlist.
 * Once it prepares (message 1), the screen shows it, starts it and fetches a fresh playlist. A
 * fetched playlist that differs from the saved one gets a RootContainer dispatcher. When that
 * dispatcher prepares (message 0), the loaders are saved and the dispatcher is either handed to
 * the visible root player or the player is rebuilt. Levels 5 to 7 tear the player down and show
 * the main layout with status text. Incoming protocol 276 and 94 results trigger a new fetch.
 */
package com;

import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.TextView;

import com.example.playdispatch.R;
import com.io.util.IpAddressHelper;
import com.pelrenia.protocol.pack.ControlPackHead2;
import com.m.g.player.OnPlayerPrepareListener2;
import com.m.g.player.Player2;
import com.app.playlist.PlaylistLoader;
import com.app.playlist.PlaylistManager;
import com.app.playlist.PlaylistStore;
import com.app.playlist.TlPlaylistLoader;
import com.app.playlist.TplLoader;
import com.meltevan.preference.PreferenceStore;
import com.meltevan.preference.StoragePaths;
import com.evvato.filetransfer.consts.FileTransferManager;
import com.evvato.netlogic.aidl.NiisNetServiceClient;
import com.evvato.netlogic.mutil.NetServiceIntentFilter;
import com.evvato.playdispatch.DispatchBase;
import com.evvato.playroot.PlayRootContainer;
import com.evvato.playroot.RootContainer;
import com.evvato.winallplayer.KeyBroadcaster;
import com.evvato.winallplayer.core.TplPlaylist;

import java.util.List;

public class SecondActivity extends MeltevanBaseActivity {
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message codes: 0 means a new dispatcher is ready, -1 rebuilds the root player, 1
            // means the root player prepared, and 4 to 7 are authorization levels.
            switch (msg.what) {
                case 0:
                    // A ready message that arrives after the player was torn down is dropped.
                    if (playDispatcher == null || rootContainer == null) {
                        break;
                    }
                    TplLoader.getInstance().save();
                    TlPlaylistLoader.getInstance().save();
                    PlaylistStore.getInstance().saveAll();
                    // A non-null parent means the root view is the current content view, set in
                    // case 1.
                    if (rootContainer.getView().getParent() != null) {//正在显示
                        rootContainer.updatePlaylist(playDispatcher);
                        // The root player now owns the dispatcher. Clearing the field keeps
                        // refreshPlaylist from releasing it.
                        playDispatcher = null;
                        break;
                    } else {
                        // With no visible player, everything is released and the code falls
                        // through into the rebuild. The rebuild uses savedPlaylist, which was set
                        // to the new playlist just before message 0 was sent.
                        FileTransferManager.getInstance().cancelAll();
                        playDispatcher.releaseDispatch();
                        playDispatcher = null;
                        rootContainer.stop();
                        rootContainer.release();
                        rootContainer = null;
                    }
                    //未显示时重新创建播放器
                case -1:
                    // Reached directly for -1, which case 4 sends, or by falling through from case
                    // 0.
                    startRootPlayer();
                    break;
                case 1:
                    if (rootContainer == null) {
                        break;
                    }
                    // Making the root view the content is what lets a later message 0 find a
                    // parent and update it in place.
                    setContentView(rootContainer.getView());
                    rootContainer.start();
                    // The playlist fetch starts only once the player is on screen, so its result
                    // can go to case 0's in-place update.
                    refreshPlaylist();
                    break;
                case 4:
                    updateAuthorizationText(4);
                    // The rebuild is queued as a separate message, so it runs after this status
                    // update returns.
                    messageHandler.sendEmptyMessage(-1);
                    break;
                case 5:
                    // Cases 5, 6 and 7 differ only in the status text. Each puts the main layout
                    // back, cancels transfers and drops the root player if one exists.
                    setContentView(R.layout.main);
                    updateAuthorizationText(5);
                    FileTransferManager.getInstance().cancelAll();
                    if (rootContainer == null) {
                        break;
                    }
                    rootContainer.stop();
                    rootContainer.release();
                    rootContainer = null;
                    break;
                case 6:
                    setContentView(R.layout.main);
                    updateAuthorizationText(6);
                    FileTransferManager.getInstance().cancelAll();
                    if (rootContainer == null) {
                        break;
                    }
                    rootContainer.stop();
                    rootContainer.release();
                    rootContainer = null;
                    break;
                case 7:
                    setContentView(R.layout.main);
                    updateAuthorizationText(7);
                    FileTransferManager.getInstance().cancelAll();
                    if (rootContainer == null) {
                        break;
                    }
                    rootContainer.stop();
                    rootContainer.release();
                    rootContainer = null;
                    break;
            }
        }

    };

    private PlayRootContainer rootContainer;
    private DispatchBase playDispatcher;

    @Override
    public void onAuthStateChanged(int authLevel) {
        // The level is sent as the message code, so it lands in the matching case of
        // messageHandler.
        messageHandler.sendEmptyMessage(authLevel);
    }

    @Override
    protected void configureFilter(NetServiceIntentFilter filter) {
        // Playlist pushes reach onResult; the loaders' answers 257.5/6/7 go to the waiting requests.
        filter.addVersion(276, 94);
        // 257 is registered three times, with 5, 6 and 7 as the second argument.
        filter.addVersion(257, 5);
        filter.addVersion(257, 6);
        filter.addVersion(257, 7);
    }

    @Override
    protected void onStart() {
        // super.onStart() loads authLevel from preferences, so it must run before that level is
        // sent.
        super.onStart();
        // The stored level drives the first screen until a broadcast brings a different one.
        messageHandler.sendEmptyMessage(authLevel);
    }

    @Override
    public void onPlayerDisplayChanged(int packetType, int p2, int p3) {
        // Types 10 and 3 count as connected, and 2 and -3 as disconnected. Any other type returns
        // early and leaves the display untouched.
        boolean network = false;
        switch (packetType) {
            case 10:
            case 3:
                network = true;
                break;
            case 2:
            case -3:
                network = false;
                break;
            default:
                return;
        }
        updateConnectionState(network);
    }

    private void updateConnectionState(boolean connected) {
        //收到连接状态改变，更新状态
        TextView stateView = (TextView) findViewById(R.id.state);
        // The state view is absent while the root player's view is the content, so the text is
        // updated only while the main layout is shown.
        if (stateView != null) {
            stateView.setText(connected ? R.string.connected : R.string.disconnect);
            ((TextView) findViewById(R.id.serverip)).setText(PreferenceStore.getValue(this,"niis_real_ip")+":"+PreferenceStore.getValue(this,"niis_real_port"));

        }
    }

    private void startRootPlayer() {
        // An existing player is stopped and released before it is replaced, so only one root
        // player exists at a time.
        if (rootContainer != null) {
            rootContainer.stop();
            rootContainer.release();
        }
        rootContainer = new PlayRootContainer();
        rootContainer.init(this, "0");
        // Until a fetched playlist has prepared, the day stored in the playlist folder plays, as in MainActivity.
        if (savedPlaylist == null) {
            // Read once. Later refreshes replace savedPlaylist with each playlist that prepared
            // successfully.
            savedPlaylist = new TplPlaylist(StoragePaths.getPlaylistDir());
        }
        rootContainer.setConfig(savedPlaylist);
        rootContainer.setOnPlayerPrepareListener(new OnPlayerPrepareListener2() {
            @Override
            public void onPlayerPrepared(Player2 mp) {
                // Preparation completes through this callback, and the handler then shows and
                // starts the player.
                messageHandler.sendEmptyMessage(1);
            }
        });
        rootContainer.prepare();
    }

    private void updateAuthorizationText(int authLevel) {
        // Whether the network service is bound stands in for the connection state here.
        boolean connected = NiisNetServiceClient.getInstance().isBound();
        updateConnectionState(connected);
        // All these views belong to the main layout. When the player view is shown, nothing is
        // updated beyond the connection state.
        if (findViewById(R.id.authorization) == null) {
            return;
        }
        ((TextView) findViewById(R.id.serverip)).setText(PreferenceStore.getValue(this,"niis_real_ip")+":"+PreferenceStore.getValue(this,"niis_real_port"));
        ((TextView) findViewById(R.id.ip)).setText(IpAddressHelper.getIpAddress(this));
        ((TextView) findViewById(R.id.id)).setText(PreferenceStore.getValue(this,"niis_ID"));
        // Levels outside 4 to 7 leave the authorization text unchanged.
        switch (authLevel) {
            case 4:
                ((TextView) findViewById(R.id.authorization)).setText(R.string.authorised);
                return;
            case 5:
                ((TextView) findViewById(R.id.authorization)).setText(R.string.unauthorized);
                return;
            case 6:
                ((TextView) findViewById(R.id.authorization)).setText(R.string.conflict);
                return;
            case 7:
                ((TextView) findViewById(R.id.authorization)).setText(com.artifex.mupdfdemo.R.string.more);
                return;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key press is broadcast, and the default handling still runs afterwards.
        KeyBroadcaster.sendKeyCode(keyCode, this);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResult(ControlPackHead2 head, List<byte[]> dataList) {
        // 276 falls through into 94, so both protocols trigger a playlist refresh. Any other
        // protocol is ignored.
        switch (head.getProtocol()) {

            case 276:


            case 94:
                refreshPlaylist();
        }
    }


    /**
     * The current fetch. A new refresh resets the old one before replacing it.
     */
    private PlaylistManager playlistUpdater;
    private TplPlaylist savedPlaylist;

    /**
     * Drops any refresh and dispatcher in progress before loading anew. SessionState.active
     * stays false until the loader calls back.
     */
    public void refreshPlaylist() {
        SessionState.active = false;
        NiisLog.logWarn("开始更新节目单");
        if (playlistUpdater != null) {
            playlistUpdater.reset();
        }
        playlistUpdater = new PlaylistManager();
        if (playDispatcher != null) {
            playDispatcher.releaseDispatch();
        }
        playDispatcher = null;
        // Transfers are cancelled before the new load starts.
        FileTransferManager.getInstance().cancelAll2();
        playlistUpdater.load(new PlaylistLoader.LoadCallback() {

            @Override
            public void onLoaded(final TplPlaylist playlist) {
                SessionState.active = true;
                // When the fetched playlist equals the one already saved, as TplPlaylist.equals
                // decides, playback continues unchanged and no dispatcher is built.
                if (playlist.equals(savedPlaylist)) {//更新了，查询到的节目单是相同的，就不在更新了
                    NiisLog.logWarn("相同的节目单，不更新 ");
                    return;
                }
                playDispatcher = new RootContainer();
                playDispatcher.attach(playlist, SecondActivity.this);
                playDispatcher.setPlayArgs(new OnPlayerPrepareListener2() {

                    @Override
                    public void onPlayerPrepared(Player2 mp) {
                        NiisLog.logWarn("节目单可以播放，保存节目单");
                        // Saved before message 0 is sent, so a rebuild through case 0's
                        // fall-through plays this playlist.
                        savedPlaylist = playlist;
                        messageHandler.sendEmptyMessage(0);
                    }
                });
                // Preparation completes through the listener above, which sends message 0.
                playDispatcher.initDispatch();
            }
        });

    }
}
