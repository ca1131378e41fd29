/*
 * Holds a layout's id, visibility flag, templates and zones for other code to read back. Only
 * these four values are kept; setCount and setFlag accept arguments and discard them, so nothing
 * passed to them can be read later. Visibility starts true until setVisible changes it.
 */
package com.evvato.winallplayer.model;

import java.util.ArrayList;

public class Layout2 {

    private int layoutId;
    private ArrayList<Template> templates;
    private boolean visible = true;
    private ArrayList<Zone> zones;

    public ArrayList<Zone> getZones() {
        return zones;
    }

    public void setCount(int i) {
    }

    public void setZones(ArrayList<Zone> zones) {
        this.zones = zones;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public ArrayList<Template> getTemplates() {
        return templates;
    }

    public void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    public void setTemplates(ArrayList<Template> templates) {
        this.templates = templates;
    }

    public void setFlag(boolean contentEquals) {
    }

    public int getLayoutId() {
        return layoutId;
    }

    public boolean isVisible() {
        return visible;
    }
}
