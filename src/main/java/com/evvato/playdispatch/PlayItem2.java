/*
 * Read-only view of one schedulable entry. PlaylistManager reads its type and its date, repeat and
 * time strings to decide availability, and its counts to decide how often it plays.
 */
package com.evvato.playdispatch;

import com.m.player.MediaItem;
import com.m.g.player.XmlNode;

import java.util.List;

public interface PlayItem2 {
    int getType();

    int getRemainingCount();

    // 日期范围
    String getDateRange();

    // 时间范围
    String getTimeRange();

    // 重复规则
    String getRepeatRule();

    String getRePath();

    String getPath();

    List<String> getUrls();

    long getDuration();

    long getTimeout();

    long getOffset();

    XmlNode getArguments();

    int getMaxPlayCount();

    MediaItem getMedia();

    int getFrameIndex();
}
