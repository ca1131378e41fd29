/*
 * Carries the timing settings of one template item: name, path, length, begin time, repeat counts
 * and an optional timing value, with toString listing them all for logging. Nothing here schedules
 * playback; it only stores what callers set.
 */
package com.evvato.winallplayer.model;

public class Template {

    private String name;
    private String path;
    private int type;
    private long len;
    private long beginTime;
    /**
     * Defaults to -1, distinct from an explicit zero, until setTotalTimes is called.
     */
    private int totalTimes = -1;
    private int everyTimes;
    /**
     * False by default; setIstiming turns it on, while timing holds its value independently of
     * this flag.
     */
    private boolean istiming = false;
    private int timing;

    public long getBeginTime() {
        return beginTime;
    }

    public void setEveryTimes(int everyTimes) {
        this.everyTimes = everyTimes;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIstiming(boolean istiming) {
        this.istiming = istiming;
    }

    public int getEveryTimes() {
        return everyTimes;
    }

    public void setTiming(int timing) {
        this.timing = timing;
    }

    public void setLen(long len) {
        this.len = len;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getLen() {
        return len;
    }

    public void setTotalTimes(int totalTimes) {
        this.totalTimes = totalTimes;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public int getTiming() {
        return timing;
    }

    public int getTotalTimes() {
        return totalTimes;
    }

    public boolean isIstiming() {
        return istiming;
    }

    /**
     * Builds a single-line dump of all nine fields, quoting name and path; a null string prints as
     * null inside the quotes, e.g. name='null'.
     */
    @Override
    public String toString() {
        return "Template{" +
                "name='" + name + '\'' +
                ", path='" + path + '\'' +
                ", type=" + type +
                ", len=" + len +
                ", beginTime=" + beginTime +
                ", totalTimes=" + totalTimes +
                ", everyTimes=" + everyTimes +
                ", istiming=" + istiming +
                ", timing=" + timing +
                '}';
    }
}
