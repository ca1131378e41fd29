/*
 * Builds a play record for a timed template playlist. It picks a schedule day, aligns the first
 * template's begin time to that day to get the start, and sums the template lengths to get the
 * duration. The constructor runs resolveDate before alignStartTime because alignment needs date.
 * getTimeout reports five minutes before the start.
 */
package com.evvato.playroot;

import com.NiisLog;
import com.io.util.TimeUtil;
import com.m.player.MediaItem;
import com.m.g.player.XmlNode;
import com.evvato.winallplayer.core.PlaylistData;
import com.evvato.winallplayer.model.Layout2;
import com.evvato.winallplayer.model.Template;
import com.evvato.winallplayer.model.Zone;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/*
* 这是一个定时播放节目类
* 这里边必须要提供的信息是模板节目单播放的开始时间，以及模板开始时间的判断
* */
public class ScheduledPlayRecord extends WrappedPlayItem {
    /**
     * Stays 0 if the constructor's lookup fails before alignment.
     */
    private long startTime;
    /**
     * Holds the summed template length in milliseconds, and getDuration returns it.
     */
    private long finishTime;
    private Date date;
    /**
     * Returned as the path; it stays "1" unless setTemplateId changes it.
     */
    private String templateId = "1";

    private void resolveDate(Layout2 template) {
        // Today is truncated to 00:00:00. The comparisons below run at second precision, so
        // leftover milliseconds do not matter.
        Date today = Calendar.getInstance().getTime();
        int year = today.getYear();
        int month = today.getMonth();
        int day = today.getDate();
        today.setHours(0);
        today.setMinutes(0);
        today.setSeconds(0);
        // A visible layout always plays today; only hidden ones consult the zone schedule.
        if (template.isVisible()) {
            date = today;
        } else {
            ArrayList<Zone> zones = template.getZones();
            Date day2 = null;
            SimpleDateFormat df = new SimpleDateFormat("yyy-MM-dd HH:mm:ss");
            try {
                if (zones != null) {
                    for (Zone zoneItem : zones) {
                        // A zone's name is parsed as its first schedule day, and getIndex is the
                        // number of days to check. day2 is advanced in place.
                        day2 = df.parse(zoneItem.getName() + " 00:00:00");
                        for (int i = 0; i < zoneItem.getIndex(); i++) {
                            // 逐日检查排期内的每一天
                            if (i > 0) {
                                day2.setDate(day2.getDate() + 1);
                            }
                            String now = df.format(today.getTime());
                            String timerBegin = df.format(day2.getTime());
                            // Both sides are formatted at midnight, so equal strings mean the same
                            // calendar day. For example, a zone starting on day D with index 3
                            // matches if today is D, D+1 or D+2.
                            if (now.equals(timerBegin)) {
                                date = day2;
                                return;
                            }
                        }
                    }
                    //如果没有则跟随最后一个
                    if (day2 != null) {
                        // With no match, date is the last day checked in the last zone: D+2 in the
                        // example above, or the zone's start day when its index is 0 or 1.
                        date = day2;
                        return;
                    }
                }
            } catch (Exception e) {
            }
            // 解析失败或没有排期时使用当天
            date = today;
        }
    }

    public ScheduledPlayRecord(PlaylistData item) {
        super(item);
        try {
            Layout2 content = item.getPlaylist();
            resolveDate(content);
            // date must already be set by resolveDate. A null layout, or a null or empty template
            // list, is only logged and leaves start and finish at 0.
            alignStartTime(content.getTemplates().get(0).getBeginTime());
            // 结束时间累加各模板时长
            for (Template tt : content.getTemplates()) {
                // Each step converts back to seconds, adds the length and stores milliseconds
                // again. For example, lengths 30 and 45 give 30000 and then 75000.
                setFinishTime(finishTime / 1000 + tt.getLen());
            }
        } catch (NullPointerException | IndexOutOfBoundsException e) {
            e.printStackTrace();
            NiisLog.logError("插播模板不存在");
        }


    }

    protected void alignStartTime(long seconds) {
        // Relies on date having been set by resolveDate.
        startTime = TimeUtil.align(date, seconds);
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    @Override
    public int getRemainingCount() {
        return -1;
    }

    protected void setFinishTime(long seconds) {
        this.finishTime = seconds * 1000;
    }

    @Override
    public long getDuration() {
        // This is the summed template length in milliseconds, not an end instant.
        return finishTime;
    }

    @Override
    public XmlNode getArguments() {
        return null;
    }

    @Override
    public String getPath() {
        return this.templateId;
    }

    @Override
    public long getOffset() {
        return startTime;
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
        // 300 * 1000 ms is five minutes, so a start of 600000 gives a timeout of 300000.
        return startTime - 300 * 1000;
    }

    @Override
    public int getMaxPlayCount() {
        return 1;
    }
}
