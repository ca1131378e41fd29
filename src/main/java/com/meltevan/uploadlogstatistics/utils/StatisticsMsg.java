/*
 * Holds one upload record. SyncModel.uploadLog serializes it with Gson, so these field names
 * become the JSON keys of each entry in logs. Renaming a field changes what the server receives.
 * The three filling constructors set progressively more fields and leave the rest at null or 0.
 */
package com.meltevan.uploadlogstatistics.utils;

public class StatisticsMsg {

    /**
     * Leaves every field at null or 0; the setters fill it afterwards.
     */
    public StatisticsMsg() {
    }

    /**
     * This form leaves playlist_id and mtl_type null. Gson's default settings skip null fields, so
     * those keys are absent from the uploaded JSON.
     */
    public StatisticsMsg(String mtl, String statis_time, String time_segment, int total, int len, int play_type) {
        this.mtl = mtl;
        this.statis_time = statis_time;
        this.time_segment = time_segment;
        this.total = total;
        this.len = len;
        this.play_type = play_type;
    }

    /**
     * This form leaves only mtl_type null, so that key is omitted from the uploaded entry.
     */
    public StatisticsMsg(String mtl, String statis_time, String time_segment, int total, int len,
                         int play_type, String playlist_id) {
        this.mtl = mtl;
        this.statis_time = statis_time;
        this.time_segment = time_segment;
        this.total = total;
        this.len = len;
        this.play_type = play_type;
        this.playlist_id = playlist_id;
    }

    /**
     * DataUtil.listAdapter builds every record through this form, so all eight keys are present
     * whenever the bean values are non-null.
     */
    public StatisticsMsg(String mtl, String statis_time, String time_segment, int total, int len,
                         int play_type, String playlist_id, String mtl_type) {
        this.mtl = mtl;
        this.statis_time = statis_time;
        this.time_segment = time_segment;
        this.total = total;
        this.len = len;
        this.play_type = play_type;
        this.playlist_id = playlist_id;
        this.mtl_type = mtl_type;
    }

    /**
     * Gson reads these fields directly, not through the getters, so the names and types here set
     * the wire format.
     */
    private String mtl;
    private String statis_time;//统计时间
    private String time_segment;//时间点
    private int total;//完播量
    private int len;//完播长度
    private int play_type;//播放类型
    private String playlist_id;//广告id
    private String mtl_type;//广告类型

    public int getLen() {
        return len;
    }

    public String getMtl() {
        return mtl;
    }

    public String getMtl_type() {
        return mtl_type;
    }

    public int getPlay_type() {
        return play_type;
    }

    public String getPlaylist_id() {
        return playlist_id;
    }

    public String getStatis_time() {
        return statis_time;
    }

    public String getTime_segment() {
        return time_segment;
    }

    public int getTotal() {
        return total;
    }

    public void setLen(int len) {
        this.len = len;
    }

    public void setMtl(String mtl) {
        this.mtl = mtl;
    }

    public void setMtl_type(String mtl_type) {
        this.mtl_type = mtl_type;
    }

    public void setPlay_type(int play_type) {
        this.play_type = play_type;
    }

    public void setPlaylist_id(String playlist_id) {
        this.playlist_id = playlist_id;
    }

    public void setStatis_time(String statis_time) {
        this.statis_time = statis_time;
    }

    public void setTime_segment(String time_segment) {
        this.time_segment = time_segment;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * This gives a readable dump of all eight fields, including nulls, for log output.
     */
    @Override
    public String toString() {
        return "StatisticsMsg{" +
                "mtl='" + mtl + '\'' +
                ", statis_time='" + statis_time + '\'' +
                ", time_segment='" + time_segment + '\'' +
                ", total=" + total +
                ", len=" + len +
                ", play_type=" + play_type +
                ", playlist_id='" + playlist_id + '\'' +
                ", mtl_type='" + mtl_type + '\'' +
                '}';
    }
}
