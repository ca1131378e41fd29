/*
 * A fixed placeholder record for the common playlist: it has no media or arguments, path "0",
 * frame 0 and at most one play, and it returns -1 for both remaining count and duration.
 */
package com.evvato.playroot;

import com.m.player.MediaItem;
import com.m.g.player.XmlNode;
import com.evvato.winallplayer.core.PlaylistData;

public class DefaultPlayRecord extends WrappedPlayItem {

    public DefaultPlayRecord(PlaylistData playlist) {
        super(playlist);
    }

    @Override
    public int getRemainingCount() {
        return -1;
    }

    @Override
    public long getDuration() {
        return -1;
    }

    @Override
    public XmlNode getArguments() {
        return null;
    }

    @Override
    public String getPath() {
        return "0";
    }

    @Override
    public long getOffset() {
        // Offset and timeout are both read from the wall clock on each call rather than stored, so
        // successive calls return later values.
        return System.currentTimeMillis();
    }

    @Override
    public int getFrameIndex() {
        return 0;
    }

    @Override
    public MediaItem getMedia() {
        return null;
    }

    @Override
    public long getTimeout() {
        return System.currentTimeMillis();
    }

    @Override
    public int getMaxPlayCount() {
        return 1;
    }
}
