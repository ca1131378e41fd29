/*
 * Abstract BasePlayer for plugins that holds two listeners set by the host: one for display size
 * changes and one for project switches. Subclasses call them.
 */
package com.evvato.winallplayer.icsplayer.player;

import com.m.player.BasePlayer;

public abstract class Plugin extends BasePlayer {
    protected SizeListener sizeListener;
    protected ProjectListener projectListener;

    public void setSizeListener(SizeListener l) {
        sizeListener = l;
    }

    /**
     * A later call replaces the earlier listener.
     */
    public void setProjectListener(ProjectListener l) {
        projectListener = l;
    }

    public interface SizeListener {
        public void onDisplayChanged(int index, int width, int height);
    }

    public interface ProjectListener {
        public void onProjectChanged(int id);
    }
}
