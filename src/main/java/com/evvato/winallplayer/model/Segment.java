/*
 * Describes one timed segment: name, path, start and end times, duration and an ordered list of
 * media entries. Equality uses only the start time and the item list, so two segments with
 * different names or paths can still be equal; Schedule.equals relies on this comparison. Several
 * setters (count, title, date, index, period, label) accept values but store nothing.
 */
package com.evvato.winallplayer.model;

import java.util.ArrayList;
import java.util.Date;

public class Segment{
    private String name;
    private String path;
    private ArrayList<Media2> items;
    private long startTime;
    private long endTime;
    private long duration;

    public long getDuration() {
        return duration;
    }

    public void setCount(long i) {
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setTitle(String m_activeTitle) {
    }

    public void setItems(ArrayList<Media2> items) {
        this.items = items;
    }

    public void setDate(Date time) {
    }

    public long getStartTime() {
        return startTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getName() {
        return name;
    }

    /**
     * The TL file of this segment (attribute n), e.g. TL.xml; the server is asked for it by this
     * path.
     */
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setIndex(int index) {
    }

    public void setPeriod(long period) {
    }

    public void setLabel(String label){

    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public ArrayList<Media2> getItems() {
        return items;
    }

    /**
     * The item lists are compared by ArrayList.equals, which checks size and then each pair in
     * order via Media2.equals, that is, by name. A null item list on this side, or a null or
     * non-Segment argument, throws inside the try and yields false.
     */
    @Override
    public boolean equals(Object obj) {
        boolean ret = false;
        try {
            Segment other = (Segment) obj;
            boolean s = this.startTime == other.getStartTime();
            boolean i = this.items.equals(other.getItems());
            return s && i;
        }catch (Exception e){

        }
        return ret;
    }

}
