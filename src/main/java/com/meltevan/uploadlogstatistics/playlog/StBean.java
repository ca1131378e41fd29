/*
 * Holds one statistics row: a media name with its play count and total duration for one hour
 * bucket, plus play type and playlist id. cursorToList builds these from grouped play_log rows,
 * with statis_time set to the current time. selectByLimit rebuilds them from stored statis_log
 * rows, and addToStat writes them. The eight-argument constructor also derives mtl_type from the
 * name's file extension, while the empty constructor keeps the "unknow" default.
 */
package com.meltevan.uploadlogstatistics.playlog;

import com.meltevan.uploadlogstatistics.utils.MtlTypeUtil;

/**
 * 统计表的bean
 */
public class StBean {

    //id
    private int id;

    //媒体名称
    private String mtl_name;

    //媒体类型
    private String mtl_type = "unknow";

    //当前统计记录时间
    private String statis_time;

    //统计时间段
    private String time_segment;

    //播放次数
    private int total;

    //播放总时长
    private long len;

    //播放类型  1表示点播 0表示普通
    private int play_type;

    //播放列表ID
    private String play_list_id;;

    public StBean() {
    }

    /**
     * Requires a non-null mtl_name, because the extension lookup calls methods on it; a null name
     * throws NullPointerException.
     */
    public StBean(int id, String mtl_name, String statis_time, String time_segment,
                  int total, long len, int play_type, String play_list_id) {
        this.id = id;
        this.mtl_name = mtl_name;
        this.statis_time = statis_time;
        this.time_segment = time_segment;
        this.total = total;
        this.len = len;
        this.play_type = play_type;
        this.play_list_id = play_list_id;

        // The extension is the text after the last dot: "clip.mp4" gives "mp4". With no dot,
        // lastIndexOf returns -1 and substring(0) passes the whole name.
        this.mtl_type = MtlTypeUtil.getMtlType(mtl_name.substring(mtl_name.lastIndexOf(".")+1));
    }

    public int getId() {
        return id;
    }

    public long getLen() {
        return len;
    }

    public String getMtl_name() {
        return mtl_name;
    }

    public String getMtl_type() {
        return mtl_type;
    }

    public String getPlay_list_id() {
        return play_list_id;
    }

    public int getPlay_type() {
        return play_type;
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

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Widens an int duration to the long field, so int callers pick this overload.
     */
    public void setLen(int len) {
        this.len = len;
    }

    public void setLen(long len) {
        this.len = len;
    }

    public void setMtl_name(String mtl_name) {
        this.mtl_name = mtl_name;
    }

    public void setMtl_type(String mtl_type) {
        this.mtl_type = mtl_type;
    }

    public void setPlay_list_id(String play_list_id) {
        this.play_list_id = play_list_id;
    }

    public void setPlay_type(int play_type) {
        this.play_type = play_type;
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
     * Used by cursorToList to log each bean it builds.
     */
    @Override
    public String toString() {
        return "StBean{" +
                "id=" + id +
                ", mtl_name='" + mtl_name + '\'' +
                ", statis_time='" + statis_time + '\'' +
                ", time_segment='" + time_segment + '\'' +
                ", total=" + total +
                ", len=" + len +
                ", play_type=" + play_type +
                ", play_list_id='" + play_list_id + '\'' +
                ", mtl_type='" + mtl_type + '\'' +
                '}';
    }
}
