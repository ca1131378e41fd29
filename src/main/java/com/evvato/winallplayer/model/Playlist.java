/*
 * Collects one zone playlist as filled in by the XML parser: its name, path, z-index, charging
 * flag and the media items keyed in a SparseArray. setMethodDl and setEnableTouch accept values
 * but keep nothing.
 */
package com.evvato.winallplayer.model;

import android.util.SparseArray;

import com.m.player.MediaItem;

public class Playlist {

    private String name;
    /**
     * Read by the parser when it creates each program, so it must be set before those items are
     * added.
     */
    private int zIndex;
    private SparseArray<MediaItem> programs;
    private String path;
    /**
     * Stays false unless set; ZonePlaylistXmlParser only ever passes true here.
     */
    private boolean costType = false;

    public int getZIndex() {
        return zIndex;
    }

    public void setPrograms(SparseArray<MediaItem> programs) {
        this.programs = programs;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCostType(boolean costType) {
        this.costType = costType;
    }

    public void setZIndex(int zIndex) {
        this.zIndex = zIndex;
    }

    public SparseArray<MediaItem> getPrograms() {
        return programs;
    }

    public void setMethodDl(int methodDl) {

    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setEnableTouch(boolean touch) {
    }
    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public boolean isCostType() {
        return costType;
    }
}
