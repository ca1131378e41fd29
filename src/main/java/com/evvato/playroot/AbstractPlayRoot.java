/*
 * Drives the Player2 instances of one play area: it rotates the regular playlist, cuts in
 * scheduled spot items and swaps in a preloaded template player on demand. PositionListener asks
 * for the next regular item near the end of playback (message 0), and ChainEndListener or start()
 * swaps it in (message 1). A spot is loaded by sendLoadMessage (message 2) and shown by
 * sendTimeCheck (message 3), which leaves the regular player in the state chosen by switchMode
 * until message 5 restores it. The player fields are replaced mostly inside the handler, so the
 * order of messages decides which player is attached. prepare() must run before start() for a
 * first player to exist.
 */
package com.evvato.playroot;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.RelativeLayout;

import com.m.g.player.OnPlayerEndListener2;
import com.m.g.player.OnPlayerPositionListener2;
import com.m.g.player.OnPlayerPrepareListener2;
import com.m.g.player.Player2;
import com.evvato.playdispatch.DispatchBase;
import com.evvato.playdispatch.PlayItem2;
import com.evvato.playdispatch.PlayerBinder;
import com.evvato.playdispatch.PlayerControl;
import com.evvato.playdispatch.PlaylistManager;
import com.evvato.playdispatch.SparseQueue;
import com.evvato.playframe.PlayFrameContainer;
import com.evvato.playzone.PlayLayouts;

public abstract class AbstractPlayRoot implements PlayerControl {
    /** 上下文对象 */
    private Context context;

    /**
     * Receives attachPlayer(this) in three cases: when the first regular player is prepared, when
     * prepare() gets no item, or on message 4.
     */
    private PlayerBinder callback;

    /** 是否处于播放状态 */
    private boolean started = false;

    /** Mute state last requested through mute(); applied to each attached player. */
    private boolean muted = false;

    /**
     * Player shown for the regular playlist. stop() detaches it but keeps the reference, so
     * start() can attach it again.
     */
    protected Player2 currentPlayer;
    /**
     * Next regular player, built by prepare() or message 0. Message 1 promotes it to currentPlayer
     * once its state is 5.
     */
    protected Player2 preparingPlayer;
    /**
     * Spot player moved here by message 3. While it is set, message 1 returns early, so the
     * regular rotation waits until message 5 or setPlaylist releases it.
     */
    protected Player2 fadingPlayer;

    /**
     * Spot player built by message 2 and waiting for message 3 to show it.
     */
    protected Player2 pendingPlayer;
    /**
     * Preloaded from queuedItem by message 6. Message 7 attaches it and moves it to demandPlayer.
     */
    protected Player2 templatePlayer2;
    /**
     * Template player on screen after message 7. When message 3 or 5 releases it, message 6 is
     * posted 500 ms later to preload a new one.
     */
    protected Player2 demandPlayer;

    /**
     * Each attached player puts its two getViews() entries in the left container and getView2() in
     * the right one.
     */
    protected RelativeLayout leftContainer;
    protected RelativeLayout rightContainer;
    protected RelativeLayout.LayoutParams containerParams;

    /** 播放项管理器 */
    protected PlaylistManager itemQueue;

    /** 调度定时管理器 */
    protected ChapterScheduler timeHelper;

    /** 播放模式提供器 */
    private PlayerSwitcher switchMode = new PlayerSwitcher();

    /**
     * Item already sent with message 0. While it is non-null, PositionListener posts nothing more;
     * message 1 clears it after the swap.
     */
    private PlayItem2 switchingItem;

    /**
     * Value stored under key 0 of the last setItems array; message 6 builds templatePlayer2 from
     * it.
     */
    private PlayItem2 queuedItem;

    /** Set when message 6 came before setItems gave a queued item; setItems then preloads. */
    private boolean preloadPending;

    /**
     * Reads the static PlayLayouts containers at construction, so they must be set first. Every
     * player shares one full-size LayoutParams.
     */
    public AbstractPlayRoot(Context context) {
        this.leftContainer = PlayLayouts.leftLayout;
        this.rightContainer = PlayLayouts.rightLayout;
        this.containerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        this.context = context;
        this.itemQueue = new PlaylistManager();
        this.timeHelper = new ChapterScheduler(this);
    }

    public abstract Player2 newPlayer();

    /**
     * Returns null for a null item. Otherwise it gives a player from newPlayer(), initialised from
     * the item's path, with a ChainEndListener and with finish time, display mode and arguments
     * copied from the item. Callers that need another end reaction replace the listener.
     */
    public Player2 buildPlayer(PlayItem2 item) {
        if (item == null) {
            return null;
        }
        Player2 newPlayer = newPlayer();
        newPlayer.init(getContext(), item.getPath());
        newPlayer.setOnPlayerEndListener(new ChainEndListener());
        newPlayer.setFinishTime(item.getDuration());
        newPlayer.setDisplayMode(item.getFrameIndex());
        newPlayer.setArguments(item.getArguments());
        return newPlayer;
    }


    /** 设置插播的节目单 */
    @Override
    public void putItem(int spotTime, PlayItem2 spotItem) {
        itemQueue.putItem(spotTime, spotItem);
    }

    /**
     * Posts message 3 with the time at which the pending spot should start. Message 3 uses it to
     * shorten the spot's finish time by any delay.
     */
    public void sendTimeCheck(long playablePosition) {
        Message timeCheckMessage = this.handler.obtainMessage();
        timeCheckMessage.what = 3;
        timeCheckMessage.obj = Long.valueOf(playablePosition);
        handler.sendMessage(timeCheckMessage);
    }

    /** 设置定时任务的节目单 */
    @Override
    public void setItems(SparseArray<PlayItem2> items) {
        // SparseArray.get(0) returns the value under key 0, or null when there is none; message 6
        // then sets preloadPending.
        queuedItem = items.get(0);
        // Repeats a preload that message 6 skipped because nothing was queued at that time.
        if (preloadPending) sendPreloadMessage();
    }


    /**
     * The mode decides how messages 3 and 7 treat currentPlayer when another player cuts in.
     */
    public void setSpotEffect(int effect) {
        Log.i("PlayDispatch", "setSpoteffect: ------插播节目");
        this.switchMode.setMode(effect);
    }

    /** 释放播放器 */
    public void releasePlayer(Player2 player) {
        if (player == null) return;
        // The end listener is removed before stopping, so an end event from the discarded player
        // no longer reaches a listener that posts message 1 or 5.
        player.setOnPlayerEndListener(null);
        // detachPlayer stops the player before removing its views.
        detachPlayer(player);
        player.release();
    }

    /** 设置回调 */
    @Override
    public void setListener(PlayerBinder callback) {
        this.callback = callback;
    }

    /** 设置定时调度队列 */
    @Override
    public void setQueue(SparseQueue<PlayItem2> queue) {
        timeHelper.setQueue(queue);
    }

    /** 设置节目单 */
    @Override
    public void setPlaylist(DispatchBase playlist) {
        Log.i("PlayDispatch", "updataContainer: 确认更新节目单，更新播放容器");
    }

    /** 获得上下文对象 */
    public Context getContext() {
        return this.context;
    }

    /** 替换插播的节目单 */
    @Override
    public void replaceItems(SparseArray<PlayItem2> items) {
        // Replaces the contents of itemQueue, which prepare() and message 0 draw from with
        // takeNextItem.
        itemQueue.setItems(items);
    }

    /** 添加播放器 */
    public void attachPlayer(Player2 player) {
        if (player == null) return;
        try {
            // Applies the last mute() request, so a newly shown player matches the others.
            player.mute(muted);
            // An exception from adding views is caught, and the player is started in either case.
            leftContainer.addView((View) player.getViews().get(0), containerParams);
            leftContainer.addView((View) player.getViews().get(1), containerParams);
            rightContainer.addView(player.getView2(), containerParams);
        } catch (Exception e2) {
        }
        player.start();
    }

    /** 懒加载 */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        // The handler comes from the no-argument Handler constructor, so cases run one at a time
        // on the Looper of the thread that built this object. Messages 0, 2 and 6 build a player
        // and fall through to prepare() after the switch; every other case returns.
        @Override
        public void handleMessage(Message msg) {
            // 接收消息，准备播放器
            Player2 targetPlayer;

            switch (msg.what) {
                case 0:
                    // A null obj means itemQueue had no next item. switchingItem is then null as
                    // well, so a later position update asks again.
                    if (msg.obj == null)
                        return;
                    // No PrepareListener is set, so this player is not shown on preparation;
                    // message 1 swaps it in when the current one ends.
                    preparingPlayer = buildPlayer((PlayItem2) msg.obj);
                    preparingPlayer
                            .setOnPlayerPositionListener(new PositionListener());
                    targetPlayer = preparingPlayer;
                    break;

                case 1:
                    // Does nothing while a spot is shown, or after stop() or pause().
                    if (fadingPlayer != null || !started)
                        return;
                    // With no next player, the current one is released and currentPlayer becomes
                    // null. With a next player in state 5, that player replaces the current one.
                    if (preparingPlayer == null
                            || preparingPlayer.getState() == 5) {
                        attachPlayer(preparingPlayer);
                        releasePlayer(currentPlayer);
                        currentPlayer = preparingPlayer;
                        switchingItem = null;
                        preparingPlayer = null;
                        return;
                    }

                    // The next player is not in state 5 yet, so the current player is started
                    // again and the swap waits for a later message 1.
                    currentPlayer.start();
                    return;

                case 2:
                    if (msg.obj == null)
                        return;
                    // Only one pending spot is kept; an earlier one that never reached message 3
                    // is released here.
                    releasePlayer(pendingPlayer);
                    pendingPlayer = null;
                    pendingPlayer = buildPlayer((PlayItem2) msg.obj);
                    // The item's offset goes to timeHelper.schedulePlayback once the player is
                    // prepared.
                    pendingPlayer
                            .setOnPlayerPrepareListener(new SeekPrepareListener(((PlayItem2) msg.obj).getOffset()));
                    // The end of the spot posts message 5, which shows the regular player again.
                    pendingPlayer.setOnPlayerEndListener(new PlayEndListener());
                    targetPlayer = pendingPlayer;
                    break;

                case 3:
                    // msg.obj is the target start time in epoch milliseconds. Example: a finish
                    // time of 30000 and a start time 2000 ms in the past give diffTime 28000 and a
                    // new finish time of 28500. A message that arrives early leaves both values
                    // unchanged.
                    long diffTime = pendingPlayer.getFinishTime();
                    long futureTime = ((Long) msg.obj).longValue();
                    long now = System.currentTimeMillis();
                    if (now >= futureTime) {
                        diffTime = diffTime + futureTime - System.currentTimeMillis();
                        pendingPlayer.setFinishTime(diffTime + 500L);
                    }
                    // If the delay used up the whole finish time, diffTime is not positive and the
                    // spot is not attached, yet it still becomes fadingPlayer below.
                    if (diffTime > 0) {
                        Intent exit = new Intent("com.meltevan.demand");
                        exit.putExtra("something", "停止点播，进行插播");
                        // The broadcast carries a receiver permission, so only receivers holding
                        // that permission get it.
                        getContext().sendBroadcast(exit, "com.permission.MyBroadcast");
                        attachPlayer(pendingPlayer);
                        // currentPlayer keeps its reference and is handled according to the switch
                        // mode; message 5 attaches it again.
                        switchMode.applyModeTo(currentPlayer);
                        // A template shown on demand gives way to the spot, and a fresh preload is
                        // scheduled 500 ms later.
                        if (demandPlayer != null) {
                            releasePlayer(demandPlayer);
                            demandPlayer = null;
                            templateReady = false;
                            handler.sendEmptyMessageDelayed(6, 500);
                        }
                    }
                    // Any earlier spot is released before this one takes its place.
                    releasePlayer(fadingPlayer);
                    fadingPlayer = null;
                    fadingPlayer = pendingPlayer;
                    pendingPlayer = null;
                    return;

                case 4:
                    // Lets the binder attach this root when prepare() found itemQueue null.
                    callback.attachPlayer(AbstractPlayRoot.this);
                    return;

                case 5:
                    // Attaches currentPlayer again; attachPlayer skips a null player.
                    attachPlayer(currentPlayer);
                    if (fadingPlayer != null) {
                        releasePlayer(fadingPlayer);
                        fadingPlayer = null;
                    }
                    if (demandPlayer != null) {
                        releasePlayer(demandPlayer);
                        demandPlayer = null;
                        templateReady = false;
                        // A new template preload follows 500 ms after the old template is
                        // released.
                        handler.sendEmptyMessageDelayed(6, 500);
                    }
                    return;

                case 6:
                    // Records a missing queued item, so the next setItems call preloads at once.
                    preloadPending = queuedItem == null;
                    // A template already on screen is not replaced; the preload waits until
                    // message 3 or 5 releases it.
                    if (queuedItem == null || demandPlayer != null) {
                        return;
                    }
                    releasePlayer(templatePlayer2);
                    templatePlayer2 = null;
                    templatePlayer2 = buildPlayer(queuedItem);
                    templatePlayer2
                            .setOnPlayerPrepareListener(new OnPlayerPrepareListener2() {
                                @Override
                                public void onPlayerPrepared(Player2 arg0) {
                                    // Allows rewindOrSwitch to post message 7.
                                    templateReady = true;
                                }
                            });
                    templatePlayer2
                            .setOnPlayerEndListener(new OnPlayerEndListener2() {
                                @Override
                                public void onPlayerEnd(Player2 arg0) {
                                    // Once this player has become demandPlayer, its end posts
                                    // message 5, which restores currentPlayer and releases it.
                                    handler.sendEmptyMessage(5);
                                }
                            });
                    targetPlayer = templatePlayer2;
                    break;

                case 7:
                    templatePlayer2.setFinishTime(templatePlayer2.getFinishTime());
                    Intent exit = new Intent("com.meltevan.demand");
                    exit.putExtra("something", "停止点播，进行插播");
                    getContext().sendBroadcast(exit, "com.permission.MyBroadcast");
                    // The template replaces any spot or earlier demand player on screen.
                    // templateReady stays true, but rewindOrSwitch checks demandPlayer first.
                    attachPlayer(templatePlayer2);
                    switchMode.applyModeTo(currentPlayer);
                    releasePlayer(demandPlayer);
                    releasePlayer(fadingPlayer);
                    demandPlayer = null;
                    fadingPlayer = null;

                    demandPlayer = templatePlayer2;
                    templatePlayer2 = null;
                    return;
                default:
                    return;
            }

            // Shared by messages 0, 2 and 6, whose listeners are all set before preparation
            // starts.
            targetPlayer.prepare();
        }
    };

    /** 发送懒加载标识 */
    protected void sendLoadMessage(PlayItem2 playableItem) {
        // Message 2 builds pendingPlayer from this item; message 3 must follow to show it.
        Message loadMessage = new Message();
        loadMessage.what = 2;
        loadMessage.obj = playableItem;
        handler.sendMessage(loadMessage);
    }

    /**
     * Message 6 builds templatePlayer2 from queuedItem, or sets preloadPending when nothing is
     * queued.
     */
    protected void sendPreloadMessage() {
        Message preloadMessage = new Message();
        preloadMessage.what = 6;
        handler.sendMessage(preloadMessage);
    }

    /**
     * True once the template player is prepared. Cleared when the demand or template player is
     * released.
     */
    private boolean templateReady;

    /**
     * A template already on screen is rewound to position 0 and its controller released; this
     * requires demandPlayer to be a PlayFrameContainer. Otherwise a prepared template is shown
     * through message 7. With neither, nothing happens.
     */
    public void rewindOrSwitch() {
        if (demandPlayer != null) {
            System.out.println("oooooo66666");
            demandPlayer.setPosition(0);
            ((PlayFrameContainer) demandPlayer).releaseController();
        } else if (templateReady) {
            System.out.println("oooooo7777");
            Message rewindMessage = this.handler.obtainMessage();
            rewindMessage.what = 7;
            handler.sendMessage(rewindMessage);
        }
    }

    @Override
    public void enterDemand() {
        // Delegates to currentPlayer, which must be set.
        currentPlayer.enterDemand();
    }

    @Override
    public void exitDemand() {
        currentPlayer.exitDemand();
    }

    /** 设置所有播放器的静音状态 */
    @Override
    public void mute(boolean muted) {
        // Stored so that attachPlayer can apply it to players shown later.
        this.muted = muted;
        if (currentPlayer != null) {
            currentPlayer.mute(muted);
        }
        if (preparingPlayer != null) {
            preparingPlayer.mute(muted);
        }
        if (fadingPlayer != null) {
            fadingPlayer.mute(muted);
        }
        if (pendingPlayer != null) {
            pendingPlayer.mute(muted);
        }
        if (demandPlayer != null) {
            demandPlayer.mute(muted);
        }
        if (templatePlayer2 != null) {
            templatePlayer2.mute(muted);
        }
    }

    /** 暂停播放 */
    @Override
    @Deprecated
    public void pause() {
        // Clearing started makes message 1 return early, so the rotation does not advance until
        // start().
        started = false;
        currentPlayer.pause();
    }

    /** 准备播放器投入使用 */
    @Override
    public void prepare() {
        // Message 4 lets the binder attach this root without a player.
        if (itemQueue == null) {
            handler.sendEmptyMessage(4);
            return;
        }
        // takeNextItem may return null, and buildPlayer then returns null, so the binder is told
        // at once instead of waiting for a prepare event.
        preparingPlayer = buildPlayer(itemQueue.takeNextItem());
        if (preparingPlayer == null) {
            callback.attachPlayer(this);
            return;
        }

        preparingPlayer.setOnPlayerPositionListener(new PositionListener());
        // Calls callback.attachPlayer once the player is prepared; start() then posts message 1 to
        // show it.
        preparingPlayer.setOnPlayerPrepareListener(new PrepareListener());
        preparingPlayer.prepare();
    }

    /** 释放全部资源 */
    @Override
    public void release() {
        // fadingPlayer and demandPlayer are released by message 5 on the handler, which also
        // schedules another preload.
        releasePlayer(currentPlayer);
        currentPlayer = null;
        releasePlayer(preparingPlayer);
        preparingPlayer = null;
        releasePlayer(pendingPlayer);
        pendingPlayer = null;
        releasePlayer(templatePlayer2);
        templatePlayer2 = null;
        templateReady = false;
        handler.sendEmptyMessage(5);
    }

    @Override
    public void setFrame(int frameIndex) {
    }

    /** 设置控件参数 */
    @Override
    public void setLocation(String controlName, String controlPath, int x,
                            int y, int width, int height) {
    }

    /** 启动播放器 */
    @Override
    public void start() {
        // timeHelper is started on every call, even when no player exists yet.
        started = true;
        timeHelper.start();
        if (currentPlayer != null) {
            // After stop(), the detached currentPlayer is attached and started again here.
            attachPlayer(currentPlayer);
            return;
        }

        if (preparingPlayer != null) {
            // The first player from prepare() is shown through message 1, which checks its state.
            handler.sendEmptyMessage(1);
            return;
        }
    }

    /** 停止播放器 */
    @Override
    public void stop() {
        started = false;
        if (timeHelper != null) {
            timeHelper.stop();
        }
        // Every other player is released, while currentPlayer is only detached, so start() can
        // show it again.
        releasePlayer(preparingPlayer);
        switchingItem = null;
        preparingPlayer = null;
        if (currentPlayer != null) {
            detachPlayer(currentPlayer);
        }
        if (fadingPlayer != null) {
            detachPlayer(fadingPlayer);
        }
        if (demandPlayer != null) {
            detachPlayer(demandPlayer);
        }
        releasePlayer(pendingPlayer);
        pendingPlayer = null;
        releasePlayer(fadingPlayer);
        fadingPlayer = null;
        releasePlayer(templatePlayer2);
        templatePlayer2 = null;
        templateReady = false;
        releasePlayer(demandPlayer);
        demandPlayer = null;
    }

    /** 注意移除容器 */
    private void detachPlayer(Player2 player) {
        // Stops the player before removing its views. Errors from removal are printed, and the
        // method returns normally.
        player.stop();
        android.util.Log.i("root_remove", "更新节目单");
        try {
            leftContainer.removeView((View) player.getViews().get(0));
            leftContainer.removeView((View) player.getViews().get(1));
            rightContainer.removeView(player.getView2());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 播放器位置监听事件 */
    protected class PositionListener implements OnPlayerPositionListener2 {
        /**
         * Always true for media up to 10 s. For media up to a minute it is true in the last 10 s,
         * and for longer media from 80 % of the length. Examples: a total of 30000 at position
         * 20000 leaves 10000 and switches; a total of 120000 switches from position 96000.
         */
        private boolean shouldSwitch(long currentPosition, long totalTime) {
            if (totalTime <= 10 * 1000) {
                // 媒体总时间小10s
                return true;

            } else if (totalTime <= 60 * 1000) {
                // 媒体在10s - 1min 间
                return totalTime - currentPosition <= 10 * 1000;

            } else {
                // 大于1min
                return ((float) currentPosition / (float) totalTime) >= 0.8;
            }
        }

        @Override
        public void onPlayerPosition(Player2 player, long currentPosition, long totalTime) {
            // A negative total time never triggers a switch.
            if (totalTime < 0) return;
            if (switchingItem == null && shouldSwitch(currentPosition, totalTime)) {
                Message swapMessage = new Message();
                swapMessage.what = 0;
                // switchingItem is set before posting, so later position updates send nothing
                // until message 1 clears it.
                swapMessage.obj = (switchingItem = itemQueue.takeNextItem());
                handler.sendMessage(swapMessage);
            }
        }

    }

    /** 播放器准备事件 */
    protected class PrepareListener implements OnPlayerPrepareListener2 {
        @Override
        public void onPlayerPrepared(Player2 arg0) {
            // This listener is set only on the player from prepare(), so the binder hears from it
            // once per prepare() call.
            callback.attachPlayer(AbstractPlayRoot.this);
        }
    }

    /** 媒体结束事件 */
    protected class PlayEndListener implements OnPlayerEndListener2 {
        @Override
        public void onPlayerEnd(Player2 arg0) {
            // Set on spot players built by message 2.
            handler.sendEmptyMessage(5);
        }
    }

    /** 媒体结束时切换下一项 */
    protected class ChainEndListener implements OnPlayerEndListener2 {
        @Override
        public void onPlayerEnd(Player2 arg0) {
            // buildPlayer sets this on every player; spot and template players replace it.
            handler.sendEmptyMessage(1);
        }
    }

    /** 准备完成后调度定时播放 */
    protected class SeekPrepareListener implements OnPlayerPrepareListener2 {
        private long offset;

        public SeekPrepareListener(long offset) {
            this.offset = offset;
        }

        @Override
        public void onPlayerPrepared(Player2 arg0) {
            // Passes the item's offset, captured at construction, once the spot player is
            // prepared.
            timeHelper.schedulePlayback(offset);
        }
    }

}
