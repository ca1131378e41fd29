/*
 * Requests the index file over the network client and keeps its raw bytes. It parses the file into
 * the day list of the shared TplPlaylist and then passes that playlist on. Each load sends a
 * single request. The callback runs only when the reply carries at least one body. save() writes
 * the kept bytes to TPL.xml in the playlist directory.
 */
package com.app.playlist;

import com.NiisLog;
import com.io.util.FileUtils2;
import com.pelrenia.protocol.pack.ControlPack;
import com.pelrenia.protocol.pack.ControlPackHead2;
import com.meltevan.preference.StoragePaths;
import com.evvato.netlogic.aidl.NetServiceAidl;
import com.evvato.netlogic.aidl.NiisNetServiceClient;
import com.evvato.winallplayer.core.TplPlaylist;
import com.evvato.winallplayer.playlist.parser.PlaylistParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.List;

/**
 * 获取索引文件("TPL.xml")
 */
public final class TplLoader implements PlaylistLoader {

    /**
     * Created on the first getInstance() call and reused after that.
     */
    private static TplLoader instance;
    /**
     * Package-visible so PlaylistManager can clear it; after that, save() returns false.
     */
    protected byte[] bytes; // 保存完整的索引文件数据

    public static TplLoader getInstance() {
        if (instance == null) {
            instance = new TplLoader();
        }
        return instance;
    }

    public void load(final TplPlaylist tplPlaylist, final PlaylistLoader.LoadCallback callback) {
        final ControlPack pack = new ControlPack();
        pack.setProtocol((short) 257);
        // Command 5 fetches the index file.
        pack.setCommand((short) 5);
        try {
            NiisNetServiceClient.getInstance().send(pack.toBytes(), new NetServiceAidl() {
                @Override
                public void onResult(ControlPackHead2 head, List<byte[]> bodies) {
                    // A null or empty reply is logged and the callback is not invoked, so the next
                    // loading stage never starts; the bytes keep their previous value.
                    if (bodies == null || bodies.size() <= 0) {
                        NiisLog.logError("服务器返回TPL文件数据错误");
                        return;
                    }

                    // Only the first body is used; the day list parsed from it supplies the
                    // segments that later stages read.
                    bytes = bodies.get(0);
                    ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
                    tplPlaylist.setDayListData(PlaylistParser.parse(bais));
                    callback.onLoaded(tplPlaylist);
                }
            });
        } catch (IOException e) {
            // A serialization failure is only logged, and the callback is never invoked.
            e.printStackTrace();
        }
    }

    /**
     * Returns the write result, or false when no index bytes are held.
     */
    public boolean save() {
        if (bytes != null) {
            return FileUtils2.writeBytesToFile(StoragePaths.getPlaylistDir() + "/TPL.xml", bytes);
        } else {
            return false;
        }
    }

}
