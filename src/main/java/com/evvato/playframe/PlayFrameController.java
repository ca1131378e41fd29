/*
 * Drives the rotation of regular window templates and the timed templates on a Handler. Regular
 * items come from a PlaylistManager. While current plays, a position callback past 60% (or on
 * items of 5 s or less) loads the next item into preparing, which becomes preloaded once it is
 * ready, and the end callback switches to it. Timed items come from FrameScheduler: message 3
 * builds incoming, and message 4 makes it outgoing, discards the pending and current containers
 * and rebuilds current from the dispatcher. When the timed template ends, message 5 starts current
 * again.
 */
package com.evvato.playframe;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;

import com.NiisLog;
import com.m.player.BasePlayer;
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
import com.evvato.playtemplate.PlayTemplateContainer;
import com.evvato.playtemplate.ZoneManager;
import com.evvato.winallplayer.core.PlaylistData;

public class PlayFrameController implements PlayerControl {
    /**
     * Zone manager shared with the owning container; it is passed to every PlayTemplateContainer
     * and receives the enter, exit, pause and stop calls for all zones.
     */
    private ZoneManager templateCallback;
    // 调度器播放标识
    private Object preloadFlag = null;
    // 播放模板调度器
    private PlaylistManager dispatcher;
    private PlayerBinder listener;
    /**
     * Regular rotation container currently playing.
     */
    private PlayTemplateContainer current;
    /**
     * Next regular container while it prepares; once ready it is the same object as preloaded.
     */
    private PlayTemplateContainer preparing;
    /**
     * Set from preparing when that container reports prepared; switchTemplate promotes it to
     * current.
     */
    private PlayTemplateContainer preloaded;
    /**
     * Timed container that has started over the rotation; it is kept until it ends or the next
     * timed switch replaces it.
     */
    private PlayTemplateContainer outgoing;
    /**
     * Timed container being prepared ahead of its start time.
     */
    private PlayTemplateContainer incoming;
    private FrameScheduler scheduler;
    private Context context;
    private PlaylistData config;

    public PlayFrameController(Context context, ZoneManager callback) {
        templateCallback = callback;
        this.context = context;
        this.scheduler = new FrameScheduler(this);
    }

    private PlayTemplateContainer createContainer(PlayItem2 item) {
        if (item == null) {
            return null;
        }
        PlayTemplateContainer container = new PlayTemplateContainer(templateCallback);
        container.init(getContext(), item.getPath());
        container.setConfig(config);
        container.setOnPlayerPositionListener(new PositionHandler());
        container.setOnPlayerEndListener(new PlayEndHandler());
        // dispatcher must be non-null here.
        int count = dispatcher.getItems().size();
        NiisLog.logWarn("普通模板个数:" + count);
        // With one regular item the finish time is -1 rather than the item's duration; with 3
        // items of 10000 ms, each gets 10000.
        container.setFinishTime(count == 1 ? -1 : item.getDuration());
        return container;
    }

    /**
     * Timed variant: it has no position listener, so it never triggers a preload. It starts
     * preparing at once. When prepared, it asks the scheduler to start it at the item's offset,
     * and when it ends it posts message 5.
     */
    private PlayTemplateContainer createAndPrepare(PlayItem2 item) {
        PlayTemplateContainer container = new PlayTemplateContainer(templateCallback);
        container.init(getContext(), item.getPath());
        container.setConfig(config);
        container.setFinishTime(item.getDuration());
        container.setOnPlayerPrepareListener(new TimedPrepareHandler(item.getOffset()));
        container.setOnPlayerEndListener(new TimedEndHandler());
        container.prepare();
        return container;
    }

    private void switchTemplate() {
        NiisLog.logWarn("模板切换");
        // With nothing preloaded, the same current container is started again.
        if (preloaded != null) {
            if (current != null) {
                current.stop();
                current.release();
            }
            current = preloaded;
            // Clearing also resets preloadFlag, so the new current can trigger the next preload.
            clearPending();
        }
        current.start();
    }

    private void clearPending() {
        preloadFlag = null;
        preparing = null;
        preloaded = null;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public void setListener(PlayerBinder listener) {
        this.listener = listener;
    }

    @Override
    public void enterDemand() {
        if (current != null) {
            current.enterDemand();
        }
        if (outgoing != null) {
            outgoing.enterDemand();
        }
        if (templateCallback != null) {
            templateCallback.enterDemandAll();
        }
    }

    @Override
    public void exitDemand() {
        if (current != null) {
            current.exitDemand();
        }
        if (outgoing != null) {
            outgoing.exitDemand();
        }
        if (templateCallback != null) {
            templateCallback.exitDemandAll();
        }
    }

    @Override
    public void mute(boolean enable) {
        if (templateCallback != null) {
            templateCallback.setMuted(enable);
        }
    }

    @Override
    public void pause() {
        if (outgoing != null) {
            outgoing.pause();
        }
        if (current != null) {
            current.pause();
        }
        if (templateCallback != null) {
            templateCallback.pauseAll();
        }
    }

    /**
     * Timer threads call this and sendPreload; posting messages keeps every container field on the
     * handler's thread.
     */
    public void scheduleSwitch(long time) {
        Message msg = Message.obtain();
        msg.what = 4;
        msg.obj = time;
        handler.sendMessage(msg);
    }

    public void sendPreload(PlayItem2 item) {
        Message msg = Message.obtain();
        msg.what = 3;
        msg.obj = item;
        handler.sendMessage(msg);
    }

    @Override
    public void putItem(int timeline, PlayItem2 item) {
    }

    @Override
    public void setItems(SparseArray<PlayItem2> items) {
    }

    /**
     * A null or empty array clears the dispatcher, so prepare reports ready at once and message 2
     * will not start current.
     */
    @Override
    public void replaceItems(SparseArray<PlayItem2> items) {
        if (items != null && items.size() > 0) {
            dispatcher = new PlaylistManager(items);
        } else {
            dispatcher = null;
        }
    }

    /**
     * Takes items, player info and the active container from a PlayFrameContainer2; the cast fails
     * for any other dispatch. With items, takeNextItem is called once before that container
     * becomes current. Without items, all containers are stopped and released. The queue is
     * replaced in both cases.
     */
    @Override
    public void setPlaylist(DispatchBase playlist) {
        replaceItems(playlist.getItems());
        PlayFrameContainer2 container = (PlayFrameContainer2) playlist;
        this.config = container.getPlayerInfo();
        if (dispatcher != null) {
            dispatcher.takeNextItem();
            setActiveContainer(container.getTemplateContainer());
        } else {
            if (current != null) {
                current.stop();
                current.release();
                current = null;
            }
            if (outgoing != null) {
                outgoing.stop();
                outgoing.release();
                outgoing = null;
            }
            if (preloaded != null) {
                preloaded.stop();
                preloaded.release();
                preloaded = null;
            }
            if (incoming != null) {
                incoming.stop();
                incoming.release();
                incoming = null;
            }
            clearPending();
        }
        setQueue(playlist.getDispatchQueue());
    }


    public void setConfig(PlaylistData config) {
        this.config = config;
    }

    public void flushTemplate() {
        if (current != null) {
            current.releaseZones();
        }
    }


    @Override
    public void setQueue(SparseQueue<PlayItem2> queue) {
        if (this.scheduler == null) {
            this.scheduler = new FrameScheduler(this, queue);
        } else {
            this.scheduler.setQueue(queue);
        }
    }

    /**
     * 通过外部播放容器设置现有的活动模板
     */
    public void setActiveContainer(Player2 ctx) {
        PlayTemplateContainer container = (PlayTemplateContainer) ctx;
        container.setOnPlayerEndListener(new PlayEndHandler());
        container.setOnPlayerPositionListener(new PositionHandler());
        if (outgoing != null) {
            outgoing.stop();
            outgoing.release();
            outgoing = null;
        }
        if (incoming != null) {
            incoming.stop();
            incoming.release();
            incoming = null;
        }
        if (current != null) {
            current.stop();
            current.release();
            current = null;
        }
        // preparing and preloaded may be the same object, so it is released here only when
        // distinct; preloaded is released just below.
        if (preparing != null && preparing != preloaded) {
            preparing.stop();
            preparing.release();
        }
        if (preloaded != null) {
            preloaded.stop();
            preloaded.release();
            preloaded = null;
        }
        current = container;
        clearPending();
        current.start();
    }

    @Override
    public void setEnabled(Boolean enabled) {

    }

    @Override
    public void prepare() {
        // The first call builds and prepares current, and DispatchPreparedHandler later calls
        // attachPlayer. With no dispatcher, or with current already set, attachPlayer is called
        // right away.
        if (dispatcher != null && current == null) {
            current = createContainer(dispatcher.takeNextItem());
            current.setOnPlayerPrepareListener(new DispatchPreparedHandler());
            current.prepare();
        } else {
            listener.attachPlayer(this);
        }
    }

    @Override
    public void release() {
        // Drops queued messages first, so no pending preload or switch touches released
        // containers.
        handler.removeCallbacksAndMessages(null);
        if (scheduler != null) {
            scheduler.stop();
        }
        if (preparing != null && preparing != preloaded) {
            preparing.stop();
            preparing.release();
        }
        if (outgoing != null) {
            outgoing.stop();
            outgoing.release();
            outgoing = null;
        }
        if (incoming != null) {
            incoming.stop();
            incoming.release();
            incoming = null;
        }
        if (current != null) {
            current.stop();
            current.release();
            current = null;
        }
        if (preloaded != null) {
            preloaded.stop();
            preloaded.release();
            preloaded = null;
        }
        clearPending();
    }

    @Override
    public void setLocation(String temp, String name, int x, int y, int w, int h) {

    }

    @Override
    public void setFrame(int frame) {

    }

    @Override
    public void start() {
        if (scheduler != null) {
            scheduler.start();
        }
        // Message 2 starts an outgoing timed template in state 4, otherwise current.
        handler.sendEmptyMessage(2);
    }

    @Override
    public void stop() {
        // Stops without releasing, so a later start can run these same containers again.
        if (outgoing != null) {
            outgoing.stop();
        }
        if (current != null) {
            current.stop();
        }
        if (preloaded != null) {
            preloaded.stop();
        }
        if (incoming != null) {
            incoming.stop();
        }
        if (templateCallback != null) {
            templateCallback.stopAll();
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // 加载下一个模板进行播放
                    preparing = createContainer(dispatcher.takeNextItem());
                    preparing.setOnPlayerPrepareListener(new PendingPreparedHandler());
                    preparing.prepare();
                    break;
                case 1:
                    // 切换到下一模板进行播放
                    switchTemplate();
                    break;
                case 2:
                    BasePlayer player = null;
                    // An outgoing timed template in state 4 is preferred. Otherwise current is
                    // started only when both a dispatcher and current exist.
                    if (outgoing != null && outgoing.getState() == 4) {
                        player = outgoing;
                    } else {
                        if (dispatcher == null || current == null) {
                            break;
                        }
                        player = current;
                    }
                    player.start();
                    break;
                case 3:
                    // Built at preload time; it starts only when message 4 arrives.
                    incoming = createAndPrepare((PlayItem2) msg.obj);
                    break;
                case 4:
                    // Without an incoming container, the switch does nothing.
                    if (incoming != null) {
                        incoming.start();

                        if (outgoing != null) {
                            outgoing.stop();
                            outgoing.release();
                            outgoing = null;
                        }
                        // The timed template becomes outgoing; any outgoing left from an earlier
                        // timed switch has just been released.
                        outgoing = incoming;
                        incoming = null;
                        if (preparing != null && preparing != preloaded) {
                            preparing.stop();
                            preparing.release();
                        }
                        if (preloaded != null) {
                            preloaded.stop();
                            preloaded.release();
                            preloaded = null;
                        }
                        if (current != null) {
                            current.stop();
                            current.release();
                            current = null;
                        }
                        //当定时模板开始播放时重新装载模板
                        if (dispatcher != null) {
                            // Rebuilds current from the dispatcher's current item. When it is
                            // prepared, DispatchPreparedHandler notifies the binder again.
                            current = createContainer(dispatcher.getCurrentItem());
                        }
                        if (current != null) {
                            current.setOnPlayerPrepareListener(new DispatchPreparedHandler());
                            current.prepare();
                        }
                        // Resets preloadFlag so the rebuilt current can preload again.
                        clearPending();
                    }
                    break;
                case 5:
                    // Runs when a timed template ends: the rebuilt current starts and the finished
                    // timed container is released.
                    if (current != null) {
                        current.start();
                    }
                    if (outgoing != null) {
                        outgoing.stop();
                        outgoing.release();
                        outgoing = null;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private class PendingPreparedHandler implements OnPlayerPrepareListener2 {
        @Override
        public void onPlayerPrepared(Player2 ctx) {
            // Ignores callbacks from a container that is no longer preparing, such as one dropped
            // by a timed switch.
            if (ctx == preparing) {
                preloaded = preparing;
            }
        }
    }

    private class DispatchPreparedHandler implements OnPlayerPrepareListener2 {
        @Override
        public void onPlayerPrepared(Player2 ctx) {
            // Fires for each current built by prepare or by message 4.
            listener.attachPlayer(PlayFrameController.this);
        }
    }

    private class PositionHandler implements OnPlayerPositionListener2 {
        private boolean shouldPreload(long position, long duration) {
            // Examples: a duration of 4000 preloads on the first callback; a duration of 20000
            // preloads once the position passes 12000.
            if (duration <= 5000) {
                return true;
            }
            return (double) position / (double) duration > 0.6;
        }

        @Override
        public void onPlayerPosition(Player2 ctx, long position, long duration) {
            // Negative durations never trigger a preload.
            if (duration < 0) {
                return;
            }
            // Allows only one preload at a time; preloadFlag covers the gap until message 0
            // assigns preparing.
            if (preparing == null && preloaded == null && preloadFlag == null) {
                if (shouldPreload(position, duration)) {
                    preloadFlag = 1;
                    NiisLog.logInfo("预加载模板..........");
                    handler.sendEmptyMessage(0);
                }
            }
        }
    }

    private class PlayEndHandler implements OnPlayerEndListener2 {
        @Override
        public void onPlayerEnd(Player2 player) {
            NiisLog.logWarn("模板结束");
            // The switch runs on the handler; if nothing is preloaded, current is restarted.
            handler.sendEmptyMessage(1);
        }
    }

    protected class TimedPrepareHandler implements OnPlayerPrepareListener2 {
        private long dueTime;

        public TimedPrepareHandler(long offset) {
            this.dueTime = offset;
        }

        @Override
        public void onPlayerPrepared(Player2 ctx) {
            // The scheduler fires a task at dueTime that posts message 4.
            scheduler.scheduleTemplateStart(this.dueTime);
        }
    }

    protected class TimedEndHandler implements OnPlayerEndListener2 {
        @Override
        public void onPlayerEnd(Player2 player) {
            NiisLog.logWarn("定时模板结束");
            // Message 5 resumes the rotation's current container in place of the finished timed
            // one.
            handler.sendEmptyMessage(5);

        }
    }
}
