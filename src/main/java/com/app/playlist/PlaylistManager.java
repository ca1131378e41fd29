/*
 * Chains three asynchronous stages into one load: fetch and parse the index, then the segment list
 * files, then every playlist those name, all filling one TplPlaylist. Each stage starts only
 * inside the previous stage's callback, so the order is fixed. The caller's callback sits in a
 * field that is checked only when the last stage finishes.
 */
package com.app.playlist;

import com.evvato.winallplayer.core.TplPlaylist;

/**
 * 播表管理器
 */
public class PlaylistManager {

    private PlaylistLoader.LoadCallback callback;

    /**
     * 清空缓存
     */
    public void release() {
        callback = null;
        // Drops the cached index bytes, so a later TplLoader.save() writes nothing and returns
        // false.
        TplLoader.getInstance().bytes = null;
    }

    public void load(PlaylistLoader.LoadCallback callback) {
        this.callback = callback;
        // A fresh container for each load, so no data from an earlier load carries over.
        final TplPlaylist tplPlaylist = new TplPlaylist();

        // 一、获取索引文件
        TplLoader.getInstance().load(tplPlaylist, new PlaylistLoader.LoadCallback() {

            @Override
            public void onLoaded(TplPlaylist tplPlaylist) {

                // 二、获取播表列表文件(TL.xml、TL_BTPL.xml、TL_DTPL.xml、TL_POPUP.xml)
                TlPlaylistLoader.getInstance().load(tplPlaylist, new PlaylistLoader.LoadCallback() {
                    @Override
                    public void onLoaded(TplPlaylist tplPlaylist) {

                        PlaylistStore.getInstance().loadAll(tplPlaylist, new PlaylistLoader.LoadCallback() {
                            @Override
                            public void onLoaded(TplPlaylist tplPlaylist) {
                                // Reads the field rather than the parameter, so release() or
                                // reset() called while loading suppresses delivery of the result.
                                if (PlaylistManager.this.callback != null) {
                                    PlaylistManager.this.callback.onLoaded(tplPlaylist);
                                }
                            }
                        });
                    }
                });
            }
        });
    }
    public void reset() {
        callback = null;
        TplLoader.getInstance().bytes = null;
    }
}
