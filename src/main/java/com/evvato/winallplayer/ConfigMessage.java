/*
 * Holds the feature switches that AppContext.getBoard fills from the raw config XML: on-demand,
 * statistics log, HTTP mode, RTSP and second screen. Each of these starts true, so a tag missing
 * from the file leaves that feature on; playWhileDownloading has no setter and is always false.
 */
package com.evvato.winallplayer;

//设置配置文件信息
public class ConfigMessage {
    private boolean OpenDemand = true;//点播开关
    private boolean OpenStictisLog = true;//日志统计开关
    private boolean httpMode = true;//http开关
    private boolean toRtsp = true;//rtsp
    private boolean SecondScreen = true;//副屏
    private boolean playWhileDownloading = false;//边下边播（配置文件无此项，下载完成后才播放）

    public void setHttpMode(boolean httpMode) {
        this.httpMode = httpMode;
    }

    public boolean getHttpMode() {
        return httpMode;
    }

    public void setOpenDemand(boolean openDemand) {
        OpenDemand = openDemand;
    }

    public boolean getOpenDemand() {
        return OpenDemand;
    }

    public void setOpenStatistics(boolean openStictisLog) {
        OpenStictisLog = openStictisLog;
    }

    public boolean getOpenStatistics() {
        return OpenStictisLog;
    }

    public void setToRtsp(boolean toRtsp) {
        this.toRtsp = toRtsp;
    }

    public boolean getToRtsp() {
        return toRtsp;
    }

    public void setSecondScreen(boolean secondScreen) {
        SecondScreen = secondScreen;
    }

    public boolean getSecondScreen() {
        return SecondScreen;
    }

    public boolean isPlayWhileDownloading() {
        return playWhileDownloading;
    }

    /**
     * Prints four switches only; SecondScreen and playWhileDownloading do not appear in the log
     * line AppContext writes.
     */
    @Override
    public String toString() {
        return "ConfigMessage{" +
                "OpenDemand=" + OpenDemand +
                ", OpenStictisLog=" + OpenStictisLog +
                ", httpMode=" + httpMode +
                ", toRtsp=" + toRtsp +
                '}';
    }
}
