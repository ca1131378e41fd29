/*
 * Holds one playback record for PlayLogManager.add to insert into play_log. The play time comes in
 * as epoch milliseconds and is kept only as "yyyy-MM-dd HH:mm:ss" text, the form that the grouping
 * SQL slices with strftime.
 */
package com.meltevan.uploadlogstatistics.playlog;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class ReBean {


    //媒体名称
    private String mtl_name;

    //播放时间
    private String play_time;

    //播放时长
    private long play_duration;

    //播放类型 0表示通媒体，1表示点播
    private int play_type;

    //播放列表ID
    private String play_list_id;

    /**
     * 日期转换的格式
     */
    private static final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.CHINA);



    /**
     * Leaves play_list_id null, which add then writes as a NULL playlist_id.
     */
    public ReBean(String mtl, long play_time, long dur, int type) {
        mtl_name = mtl;
        setPlay_time(play_time);
        play_duration = dur;
        play_type = type;
    }

    public ReBean(String mtl, long play_time, long dur, int type,String play_list_id) {
        this.mtl_name = mtl;
        setPlay_time(play_time);
        this.play_duration = dur;
        this.play_type = type;
        this.play_list_id = play_list_id;
    }

    public String getMtl_name() {
        return mtl_name;
    }

    public long getPlay_duration() {
        return play_duration;
    }

    public String getPlay_list_id() {
        return play_list_id;
    }

    public String getPlay_time() {
        return play_time;
    }

    public int getPlay_type() {
        return play_type;
    }

    public void setMtl_name(String mtl_name) {
        this.mtl_name = mtl_name;
    }

    public void setPlay_duration(long play_duration) {
        this.play_duration = play_duration;
    }

    public void setPlay_list_id(String play_list_id) {
        this.play_list_id = play_list_id;
    }

    /**
     * DateFormat.format takes the boxed Long as milliseconds since the epoch; the static formatter
     * is shared by all instances.
     */
    public void setPlay_time(long play_time) {
        this.play_time = format.format(play_time);
    }

    public void setPlay_type(int play_type) {
        this.play_type = play_type;
    }
}
