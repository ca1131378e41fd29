/*
 * Holds the file path of one PDF link entry; getFilePath returns what setFilePath last stored, or
 * null before any call.
 */
package com.evvato.winallplayer.icsplayer.plugin.pdfplugin.link;

public class LinkItem {
    private String filePath;

    public void setId(String name) {

    }

    public void setName(String name) {
    }

    public void setLinkType(String linkType) {
    }

    public void setFilePath(String name) {
        this.filePath = name;
    }

    public String getFilePath() {
        return this.filePath;
    }
}
