/*
 * Declares the callback through which each loading stage hands on the shared TplPlaylist once its
 * part is filled in.
 */
package com.app.playlist;

import com.evvato.winallplayer.core.TplPlaylist;

/**
 * 播表加载接口
 */
public interface PlaylistLoader {

    public interface LoadCallback {

        public void onLoaded(TplPlaylist tplPlaylist);

    }
}
