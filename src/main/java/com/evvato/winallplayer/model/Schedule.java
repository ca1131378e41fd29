/*
 * Groups up to four segments of a schedule plus a program list, and defines equality over the
 * segments only. Programs, zones and callbacks play no part in equals; zones and callbacks are not
 * even stored.
 */
package com.evvato.winallplayer.model;

import java.util.List;

public class Schedule {
    private Segment startSegment;
    private Segment endSegment;
    private Segment midSegment;
    private Segment lastSegment;
    private List<Program> programs;

    public Segment getLastSegment() {
        return lastSegment;
    }

    public void setLastSegment(Segment lastSegment) {
        this.lastSegment = lastSegment;
    }

    public void setZones(List<Group> zones) {
    }

    public Segment getStartSegment() {
        return startSegment;
    }

    public void setStartSegment(Segment startSegment) {
        this.startSegment = startSegment;
    }

    public void setPrograms(List<Program> programs) {
        this.programs = programs;
    }

    public Segment getMidSegment() {
        return midSegment;
    }

    public void setMidSegment(Segment midSegment) {
        this.midSegment = midSegment;
    }

    public void setCallbacks(List<Callback> callbacks) {
    }

    public Segment getEndSegment() {
        return endSegment;
    }

    public void setEndSegment(Segment endSegment) {
        this.endSegment = endSegment;
    }

    public List<Program> getPrograms() {
        return programs;
    }

    /**
     * Start segments must match; each of end, last and mid counts as matching when the other
     * schedule lacks it, and otherwise is compared with Segment.equals. A null or non-Schedule
     * argument, or a null start segment on this side, throws inside the try and yields false. For
     * example, if other has only a start segment equal to this one, the result is true whatever
     * this schedule's other segments hold.
     */
    @Override
    public boolean equals(Object obj) {
        boolean ret = false;
        try {
            Schedule other = (Schedule) obj;
            boolean start = this.startSegment.equals(other.getStartSegment());
            boolean end =  (other.getEndSegment() == null) || this.endSegment.equals(other.getEndSegment());
            boolean last = (other.getLastSegment() == null) || this.lastSegment.equals(other.getLastSegment());
            boolean mid = (other.getMidSegment() == null) || this.midSegment.equals(other.getMidSegment());
            return start && end && last && mid;
        }catch(Exception e){

        }

        return ret;
    }

}
