/*
 * Holds one parsed list group for TplPlaylist: its layout, its zone playlists, and name, path,
 * total size and last-modified time. addEntry keys each playlist by its own name, so a later
 * playlist with the same name replaces the earlier one, and getEntry looks up by that name.
 * getEntries and getEntryMap hand out the same live map, so changes through either show in both.
 */
package com.evvato.winallplayer.core;

import com.evvato.winallplayer.model.Layout2;
import com.evvato.winallplayer.model.Playlist;

import java.util.HashMap;
import java.util.Map;

//播放列表
public class PlaylistData {
    private Layout2 playlist;//列表模板
    private Map<String, Playlist> entries = new HashMap<>();//列表中一项
    private String name;//列表xml名字
    private String path;
    private long size;//总文件大小
    private long lastModified;//最后一次修改时间
    public PlaylistData() {

    }
    public long getLastModified() {
        return lastModified;
    }
    public Playlist getEntry(String path) {
        return entries.get(path);
    }
    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }


    public void addEntry(Playlist list) {
        entries.put(list.getName(), list);
    }

    public void setPlaylist(Layout2 playlist) {
        this.playlist = playlist;
    }


    public Map<String, Playlist> getEntries() {
        return entries;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getName() {
        return name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public Map<String, Playlist> getEntryMap() {
        return entries;
    }

    public long getSize() {
        return size;
    }

    public Layout2 getPlaylist() {
        return playlist;
    }

    /**
     * Plain identity comparison: two instances with the same contents are not equal.
     */
    @Override
    public boolean equals(Object obj) {
        return super.equals(obj);
    }
}
