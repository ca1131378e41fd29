/*
 * Placeholder play item that the container adds when there is no playlist. It reports the fixed
 * path "default" and no media, URLs, arguments or rules. It uses -1 as the remaining count and the
 * duration, and allows a single play.
 */
package com.evvato.playframe;

import com.m.player.MediaItem;
import com.m.g.player.XmlNode;
import com.evvato.playdispatch.PlayItem2;

import java.util.List;

public class EmptyPlayItem implements PlayItem2 {
    @Override
    public int getType() {
        return 0;
    }

    @Override
    public int getRemainingCount() {
        // -1 differs from FramePlayItem, whose remaining count starts at the template's total and
        // counts down.
        return -1;
    }

    @Override
    public String getRepeatRule() {
        return null;
    }

    @Override
    public long getDuration() {
        return -1;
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
        // The only non-null string here, so code that builds a template container from the path
        // still gets a value.
        return "default";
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
        return 1;
    }
}
