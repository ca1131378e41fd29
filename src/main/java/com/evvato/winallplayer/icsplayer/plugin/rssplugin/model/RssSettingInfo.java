/*
 * Holds the display and connection settings for the RSS plugin. RssLoader reads the group id and
 * the protocol number from it, along with the request URL that getRssUrl builds from the host and
 * port.
 */
package com.evvato.winallplayer.icsplayer.plugin.rssplugin.model;

public class RssSettingInfo {
    private String groupId;//组列表
    private int rowNumber;//每次显示多少行
    private int columnNumber;//每次显示多少列
    private int switchInterval;//每列翻阅时间
    /**
     * Defaults to 10 * 60 * 1000 = 600000.
     */
    private int refreshInterval = 10 * 60 * 1000;     //刷新间隔时间
    private int spacing;    //字间距
    private int fontSize = 0;   //字体大小

    private boolean linkable;//加载链接
    private boolean pageLinkable;//页面链接
    private boolean showPageButton;    //显示页码

    /**
     * The host and port are kept as strings and are used only to build the URL in getRssUrl.
     */
    private String httpIp;
    private String httpPort;
    private String protocolNo;

    public String getGroupId() {
        return groupId;
    }

    public void setSwitchInterval(int switchInterval) {
        this.switchInterval = switchInterval;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getProtocolNo() {
        return protocolNo;
    }

    public void setHttpIp(String httpIp) {
        this.httpIp = httpIp;
    }

    public String getRssUrl() {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append("http://");
        urlBuilder.append(httpIp);
        urlBuilder.append(":");
        urlBuilder.append(httpPort);
        urlBuilder.append("/getrss/");
        return urlBuilder.toString();
    }

    @Override
    public String toString() {
        return "RSSSettingInfo [groupId=" + groupId + ", rowNumber="
                + rowNumber + ", columnNumber=" + columnNumber
                + ", switchInterval=" + switchInterval
                + ", refreshInterval=" + refreshInterval + ", spacing="
                + spacing + ", fontSize=" + fontSize + ", linkable="
                + linkable + ", pageLinkable=" + pageLinkable
                + ", isShowPageButton=" + showPageButton + ", http_ip="
                + httpIp + ", http_port=" + httpPort + ", protolcolNo="
                + protocolNo + "]";
    }

    public void setHttpPort(String httpPort) {
        this.httpPort = httpPort;
    }

    public void setProtocolNo(String protocolNo) {
        this.protocolNo = protocolNo;
    }

}
