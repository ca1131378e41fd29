/*
 * Represents a media entry identified by name, with a path also retained; the other setters
 * discard their input.
 */
package com.evvato.winallplayer.model;

import java.util.Date;

public class Media2 {
    private String name;
    private String path;
    public String getPath() {
        return path;
    }

    public void setModified(Date modified) {
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setOrder(int i) {
    }

    public void setSize(long size) {

    }

    public String getName() {
        return name;
    }

    public void setDuration(long duration) {
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTag(String tag) {
    }


    /**
     * Two entries are equal when both names are null or the names match by String.equals; path is
     * ignored, and any non-Media2 argument, including null, gives false.
     */
    @Override
    public boolean equals(Object obj) {

        if (!(obj instanceof Media2)) {
            return false;
        }
        Media2 other =  (Media2) obj;

        return this.name == null ? other.getName() == null : this.name.equals(other.getName());

    }

}
