/*
 * Names a zone and records its index; both values are simply stored and returned.
 */
package com.evvato.winallplayer.model;

public class Zone {
    private String name;
    private int index;

    public String getName() {
        return name;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIndex() {
        return index;
    }
}
