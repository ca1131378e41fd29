/*
 * Play item filled from a Template by loadFrom. It computes the play length in milliseconds, the
 * total play count, the file path under external storage and the scheduled start time. Each call
 * to getRemainingCount uses up one play. getOffset returns the start time, and getTimeout returns
 * a point five seconds earlier, which the scheduler uses as the preload moment.
 */
package com.evvato.playframe;

import com.m.player.MediaItem;
import com.m.g.player.XmlNode;
import com.evvato.playdispatch.PlayItem2;
import com.evvato.winallplayer.model.Template;
import com.io.util.TimeUtil;
import com.meltevan.preference.StoragePaths;

import java.util.List;

public class FramePlayItem implements PlayItem2 {
    private String path;
    private long durationMillis;
    private int remaining;
    private long startTime;
    private long endTime;

    @Override
    public int getType() {
        return 0;
    }

    public void loadFrom(Template template) {
        long offset = getOffset();
        //如果该模板是定时模板
        long len = template.getLen();
        if (offset >= 0) {
            durationMillis = len;
        } else {
            durationMillis = len * template.getEveryTimes();
        }

        // Converts the template length to milliseconds; for example, len 10 becomes 10000.
        durationMillis *= 1000;

        remaining = template.getTotalTimes();
        String exPath = StoragePaths.getExternalStorage();
        // Backslashes become forward slashes, so a stored path a\b is joined as a/b under external
        // storage.
        String trueName = template.getPath().replace("\\", "/");
        this.path = exPath + "/" + trueName + "/" + template.getName();
        startTime = TimeUtil.toMillis(template.getTiming());
        // getTimeout returns this, so FrameScheduler's poll task fires five seconds before the
        // start; a start at 12:00:00 preloads at 11:59:55.
        endTime = startTime - 5 * 1000;
    }


    @Override
    public int getRemainingCount() {
        // Post-decrement returns the count as it was before this call; a total of 3 gives 3, 2, 1,
        // 0 on successive calls.
        return remaining--;
    }

    @Override
    public String getRepeatRule() {
        return null;
    }

    @Override
    public long getDuration() {
        return durationMillis;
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
        return path;
    }

    @Override
    public long getOffset() {
        return startTime;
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
        return endTime;
    }

    @Override
    public int getMaxPlayCount() {
        return 1;
    }
}
