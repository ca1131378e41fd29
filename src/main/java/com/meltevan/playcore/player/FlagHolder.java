package com.meltevan.playcore.player;

/**
 * EventBus 事件：网页里的视频开始/停止播放（JS 接口 videoPlaying 发出）
 */
public class FlagHolder {

    private Boolean enabled;

    public FlagHolder(Boolean enabled) {
        this.enabled = enabled;
    }

    public Boolean getEnabled() {
        return enabled;
    }
}
