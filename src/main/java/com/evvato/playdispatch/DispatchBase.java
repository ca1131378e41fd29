/*
 * Abstract base for a playlist dispatcher. It holds a sparse map of play items keyed by slot and a
 * sparse queue of the same item type, plus the playlist player and context that attach binds.
 * Subclasses implement initDispatch and releaseDispatch. getQueue and getDispatchQueue return the
 * same queue object.
 */
package com.evvato.playdispatch;

import android.content.Context;
import android.util.SparseArray;

import com.m.g.player.OnPlayerPrepareListener2;
import com.evvato.winallplayer.core.TplPlaylist;

public abstract class DispatchBase {
    protected SparseArray<PlayItem2> items;
    protected SparseQueue<PlayItem2> queue;

    protected TplPlaylist player;
    protected Context context;
    /**
     * Only getParent reads this field; nothing here assigns it, so it stays null unless a subclass
     * sets it.
     */
    protected DispatchBase parent;
    protected OnPlayerPrepareListener2 playArgs;

    public DispatchBase() {
        this.items = new SparseArray<>();
        queue = new SparseQueue<>();
    }

   public SparseArray<PlayItem2> getItems() {
        return items;
    }

    public void setPlayArgs(OnPlayerPrepareListener2 playArgs) {
        this.playArgs = playArgs;
    }

    public void attach(TplPlaylist player, Context context) {
        this.player = player;
        this.context = context;
    }


    public SparseQueue<PlayItem2> getQueue() {
        return queue;
    }

    public abstract void initDispatch();
    public abstract void releaseDispatch();

    public DispatchBase getParent() {
        return this.parent;
    }

    public SparseQueue<PlayItem2> getDispatchQueue() {
        return queue;
    }

    public TplPlaylist getPlayer() {
        return player;
    }
}
