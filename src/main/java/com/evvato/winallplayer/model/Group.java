package com.evvato.winallplayer.model;

/**
 * A G entry of the day schedule (TPL.xml): id, root, name and mode as given.
 */
public class Group {
    private String id;
    private String root;
    private String name;
    private String mode;

    public void setId(String id) {
        this.id = id;
    }

    public void setRoot(String root) {
        this.root = root;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }
}
