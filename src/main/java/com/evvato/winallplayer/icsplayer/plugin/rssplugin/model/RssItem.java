/*
 * Holds one entry parsed from the RSS reply. Only the title and the link are kept and can be read
 * back, and each stays null until the parser meets that tag inside an item.
 */
package com.evvato.winallplayer.icsplayer.plugin.rssplugin.model;

public class RssItem {

    private String title;   //解析RSS item title
    private String link;    //解析RSS item link

    public String getLink() {
        return link;
    }

    public void setAuthor(String author) {
    }

    public String getTitle() {
        return title;
    }

    public void setDescription(String description) {
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setPubDate(String pubDate) {
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
