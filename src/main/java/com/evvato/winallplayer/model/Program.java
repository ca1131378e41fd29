/*
 * Keeps a program's name and path; setLength and setType take strings and keep nothing, so only
 * name and path can be read back.
 */
package com.evvato.winallplayer.model;

public class Program {
    private String name;
    private String path;
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setLength(String length) {

    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setType(String type) {

    }
}
