package com.meltevan.ijkplayer.media.widget.media;

/**
 * 播放控制条
 */
public interface IMediaController {
    void hide();

    void show();
}
