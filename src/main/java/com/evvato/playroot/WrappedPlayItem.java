/*
 * Adapts a PlaylistData to PlayItem2 by carrying it as its source. Every PlayItem2 getter returns
 * 0 or null, so the data reaches a player only through getSource, which FramePlayRoot.buildPlayer
 * passes to setMediaConfig.
 */
package com.evvato.playroot;

import java.util.List;

import com.m.player.MediaItem;
import com.evvato.playdispatch.PlayItem2;
import com.evvato.winallplayer.core.PlaylistData;
import com.m.g.player.XmlNode;

/**
 * 包装的PlayItem2对象
 */
public class WrappedPlayItem implements PlayItem2 {
    /**
     * Set once in the constructor and exposed only through getSource.
     */
    private PlaylistData source;

    public WrappedPlayItem(PlaylistData playlistData) {
        this.source = playlistData;
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public int getRemainingCount() {
        return 0;
    }

    @Override
    public String getRepeatRule() {
        return null;
    }

    @Override
    public long getDuration() {
        // Through AbstractPlayRoot.buildPlayer, this 0 becomes the player's finish time.
        return 0;
    }

    @Override
    public String getTimeRange() {
        return null;
    }

    @Override
    public List<String> getUrls() {
        return null;
    }

    @Override
    public XmlNode getArguments() {
        return null;
    }

    @Override
    public String getRePath() {
        return null;
    }

    @Override
    public String getPath() {
        return null;
    }

    @Override
    public long getOffset() {
        return 0;
    }

    @Override
    public String getDateRange() {
        return null;
    }

    @Override
    public int getFrameIndex() {
        // Through buildPlayer, this 0 becomes the player's display mode.
        return 0;
    }

    @Override
    public MediaItem getMedia() {
        return null;
    }

    @Override
    public long getTimeout() {
        return 0;
    }

    @Override
    public int getMaxPlayCount() {
        return 0;
    }

    /**
     * Read by FramePlayRoot.buildPlayer after casting the item.
     */
    public PlaylistData getSource() {
        return this.source;
    }
}
