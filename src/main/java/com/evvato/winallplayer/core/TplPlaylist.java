/*
 * Builds a day's full schedule from one directory of XML files: TPL.xml gives the Schedule, and
 * four groups (common TL, popup TL_POPUP, dynamic TL_DTPL, bottom TL_BTPL) each get their layout
 * file and up to 26 zone files lettered A to Z. Each group pairs with one schedule segment (start,
 * end, mid and last), whose path becomes the group path and whose items give each zone its path.
 * All parsing happens in the path constructor; the no-argument one leaves every field null for the
 * setters to fill.
 */
package com.evvato.winallplayer.core;

import com.evvato.winallplayer.playlist.parser.PlaylistParser;
import com.evvato.winallplayer.playlist.parser.ScheduleParser;
import com.evvato.winallplayer.playlist.parser.ZonePlaylistXmlParser;
import com.evvato.winallplayer.model.Media2;
import com.evvato.winallplayer.model.Playlist;
import com.evvato.winallplayer.model.Schedule;

import java.util.List;
import java.util.Objects;

public class TplPlaylist {//主列表
    private Schedule dayListData;//列表xml
    private PlaylistData common;//常规列表
    private PlaylistData insert;
    private PlaylistData dynamic;
    private PlaylistData bottom;

    public TplPlaylist() {

    }

    /**
     * Each group is created even when none of its zone files parse, so the four getters return
     * non-null objects whose entry maps may be empty; a null schedule only changes how zone and
     * group paths are set.
     */
    public TplPlaylist(String path) {
        //载入列表xml
        Schedule dayListData = PlaylistParser.load(path + "/TPL.xml");
        // The local schedule shadows the field; it is stored first and the blocks below read the
        // local copy.
        setDayListData(dayListData);

        /**
         * all common zone
         */
        {
            //列表格式TL.xml
            com.evvato.winallplayer.model.Layout2 dayplData = ScheduleParser.load(path + "/TL.xml");

            PlaylistData commonPlaylist = new PlaylistData();
            commonPlaylist.setName("TL");
            commonPlaylist.setPlaylist(dayplData);
            // Probes PL_A.xml through PL_Z.xml in letter order; a null parse result means no zone
            // for that letter and is skipped. Entries are keyed by the playlist's parsed name, not
            // by the letter.
            for (char index = 'A'; index <= 'Z'; index++) {
                Playlist playlist = ZonePlaylistXmlParser.parseFile(path + "/PL_" + index + ".xml");
                if (playlist != null) {
                    // With a start segment, the group path is set to the segment path (the same
                    // value again for each zone found) and the zone path comes from the matching
                    // item.
                    if (dayListData != null && dayListData.getStartSegment() != null) {
                        commonPlaylist.setPath(dayListData.getStartSegment().getPath());
                        List<Media2> com_medias = dayListData.getStartSegment().getItems();
                        for (Media2 commedia : com_medias) {

                            // index + "" turns the letter into a string, e.g. 'C' becomes "C". The
                            // zone then takes the path of the media whose name is that letter
                            // (Z p="C" n="PL_C.xml"), the same path the online loader stores.
                            // With no match the path keeps its parsed value.
                            if (commedia.getName().equals((index + ""))) {
                                playlist.setPath(commedia.getPath());
                            }

                        }
                    } else {
                        // Without a schedule or segment, the zone path is just its letter, e.g.
                        // "C" for PL_C.xml, and the group path stays unset.
                        playlist.setPath(index + "");
                    }
                    // Each zone is added only after its path is set, so the map holds final paths.
                    commonPlaylist.addEntry(playlist);
                }
            }
            this.common = commonPlaylist;
        }
        {
            //pop相关
            com.evvato.winallplayer.model.Layout2 dayplData = ScheduleParser.load(path + "/TL_POPUP.xml");

            this.insert = new PlaylistData();
            this.insert.setName("TL_POPUP");
            this.insert.setPlaylist(dayplData);

            // Same probe over PL_POPUP_A.xml to PL_POPUP_Z.xml, matched against the end segment.
            for (char index = 'A'; index <= 'Z'; index++) {
                Playlist playlist = ZonePlaylistXmlParser.parseFile(path + "/PL_POPUP_" + index + ".xml");
                if (playlist != null) {
                    if (dayListData != null && dayListData.getEndSegment() != null) {
                        // Once any popup zone exists, the end segment's name replaces "TL_POPUP";
                        // its layout is the TL_POPUP.xml it was saved as.
                        this.insert.setName(dayListData.getEndSegment().getName());
                        this.insert.setPlaylist(dayplData);
                        this.insert.setPath(dayListData.getEndSegment().getPath());
                        List<Media2> com_medias = dayListData.getEndSegment().getItems();
                        for (Media2 commedia : com_medias) {

                            if (commedia.getName().equals((index + ""))) {
                                playlist.setPath(commedia.getPath());
                            }

                        }
                    } else {
                        playlist.setPath(index + "");
                    }

                    this.insert.addEntry(playlist);
                }
            }
        }
        {
            //动态候播列表相关
            com.evvato.winallplayer.model.Layout2 dayplData = ScheduleParser.load(path + "/TL_DTPL.xml");
            this.dynamic = new PlaylistData();
            this.dynamic.setName("TL_DTPL");
            this.dynamic.setPlaylist(dayplData);
            for (char index = 'A'; index <= 'Z'; index++) {
                // Dynamic zones PL_DTPL_A to PL_DTPL_Z take their paths from the mid segment.
                Playlist playlist = ZonePlaylistXmlParser.parseFile(path + "/PL_DTPL_" + index + ".xml");
                if (playlist != null) {
                    if (dayListData != null && dayListData.getMidSegment() != null) {
                        this.dynamic.setPath(dayListData.getMidSegment().getPath());
                        List<Media2> com_medias = dayListData.getMidSegment().getItems();
                        for (Media2 commedia : com_medias) {

                            if (commedia.getName().equals((index + ""))) {
                                playlist.setPath(commedia.getPath());
                            }

                        }
                    } else {
                        playlist.setPath(index + "");
                    }

                    this.dynamic.addEntry(playlist);
                }
            }
        }

        {
            //底部列表相关
            com.evvato.winallplayer.model.Layout2 dayplData = ScheduleParser.load(path + "/TL_BTPL.xml");
            this.bottom = new PlaylistData();
            this.bottom.setName("TL_BTPL");
            this.bottom.setPlaylist(dayplData);
            for (char index = 'A'; index <= 'Z'; index++) {
                // Bottom zones PL_BTPL_A to PL_BTPL_Z take their paths from the last segment.
                Playlist playlist = ZonePlaylistXmlParser.parseFile(path + "/PL_BTPL_" + index + ".xml");
                if (playlist != null) {
                    if (dayListData != null && dayListData.getLastSegment() != null) {
                        this.bottom.setPath(dayListData.getLastSegment().getPath());
                        List<Media2> com_medias = dayListData.getLastSegment().getItems();
                        for (Media2 commedia : com_medias) {

                            if (commedia.getName().equals((index + ""))) {
                                playlist.setPath(commedia.getPath());
                            }

                        }
                    } else {
                        playlist.setPath(index + "");
                    }
                    this.bottom.addEntry(playlist);
                }
            }
        }
    }


    public PlaylistData getBottom() {
        return bottom;
    }

    public void setBottom(PlaylistData bottom) {
        this.bottom = bottom;
    }

    public void setDayListData(Schedule dayListData) {
        this.dayListData = dayListData;
    }


    public PlaylistData getCommon() {
        return common;
    }

    public void setCommon(PlaylistData common) {
        this.common = common;
    }

    public com.evvato.winallplayer.model.Schedule getDayListData() {
        return dayListData;
    }

    public void setDynamic(PlaylistData dynamic) {
        this.dynamic = dynamic;
    }

    public PlaylistData getDynamic() {
        return dynamic;
    }

    public void setInsert(PlaylistData insert) {
        this.insert = insert;
    }

    public PlaylistData getInsert() {
        return insert;
    }


    /**
     * Two TplPlaylists are equal when their schedules are equal; the four groups are not compared.
     * A non-TplPlaylist fails the cast and null fails on getDayListData, and both exceptions are
     * caught, giving false.
     */
    @Override
    public boolean equals(Object obj) {
        try {
            TplPlaylist pl = (TplPlaylist) obj;
            return Objects.equals(dayListData, pl.getDayListData());
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Prints the schedule, common and insert groups; dynamic and bottom are left out.
     */
    @Override
    public String toString() {
        return "TPLplaylist{" +
                "daylistData=" + dayListData +
                ", common=" + common +
                ", insert=" + insert +
                '}';
    }


}
