/*
 * Fetches, parses and keeps every playlist named by the items of the four day-list segments, and
 * can later write their raw data to the playlist directory. loadAll() counts the items of each
 * segment and sends one request per item. Each reply callback stores the raw bytes and the parsed
 * playlist and adds the playlist to the matching part of the TplPlaylist. One shared reply counter
 * decides when the callback fires. All state lives in a single instance, so each loadAll() first
 * discards the previous results.
 */
package com.app.playlist;

import android.util.SparseArray;

import com.io.util.FileUtils2;
import com.pelrenia.protocol.pack.ControlPack;
import com.pelrenia.protocol.pack.ControlPackHead2;
import com.m.player.MediaItem;
import com.meltevan.preference.StoragePaths;
import com.evvato.netlogic.aidl.NetServiceAidl;
import com.evvato.netlogic.aidl.NiisNetServiceClient;
import com.evvato.winallplayer.core.TplPlaylist;
import com.evvato.winallplayer.playlist.parser.ZonePlaylistXmlParser;
import com.evvato.winallplayer.model.Media2;
import com.evvato.winallplayer.model.Playlist;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 播表节目储存对象
 */
public final class PlaylistStore implements PlaylistLoader {

    /**
     * Eagerly created shared instance; the private constructor leaves getInstance() as the only
     * way to reach it.
     */
    private static PlaylistStore instance = new PlaylistStore();
    /**
     * Each raw-bytes list runs parallel to the parsed list of the same segment, because one reply
     * callback adds to both; saveAll() relies on matching indexes.
     */
    private List<byte[]> primaryBytes = new ArrayList<byte[]>(); // 保存完整的播表文件数据
    private List<byte[]> popupBytes = new ArrayList<byte[]>(); // 保存完整的播表文件数据
    private List<byte[]> tertiaryBytes = new ArrayList<byte[]>(); // 保存完整的播表文件数据
    private List<byte[]> secondaryBytes = new ArrayList<byte[]>(); // 保存完整的播表文件数据

    private List<com.evvato.winallplayer.model.Playlist> primaryItems = new ArrayList<Playlist>(); // 解析后的播表
    private List<com.evvato.winallplayer.model.Playlist> popupItems = new ArrayList<Playlist>(); // 解析后的播表
    private List<com.evvato.winallplayer.model.Playlist> tertiaryItems = new ArrayList<Playlist>(); // 解析后的播表
    private List<com.evvato.winallplayer.model.Playlist> secondaryItems = new ArrayList<Playlist>(); // 解析后的播表

    /**
     * Counts replies across all four segments and is compared against the sum of the four item
     * counts.
     */
    private int loadedCount; // 已经加载了的播表数
    /**
     * Set by loadAll() from the item count of the matching segment, or 0 when that segment is
     * null.
     */
    private int primaryCount; // 保存节目总数
    private int secondaryCount; // 保存节目总数
    private int tertiaryCount; // 保存节目总数
    private int popupCount; // 保存节目总数

    private PlaylistStore() {
        loadedCount = 0;
    }

    public static PlaylistStore getInstance() {
        return instance;
    }

    /**
     * If every segment is null or empty, no request is sent and the callback is never invoked.
     */
    public void loadAll(final TplPlaylist tplPlaylist, final PlaylistLoader.LoadCallback callback) {

        // Byte and item lists are cleared together to keep their indexes paired.
        primaryBytes.clear();
        popupBytes.clear();
        primaryItems.clear();
        popupItems.clear();

        secondaryBytes.clear();
        secondaryItems.clear();
        tertiaryBytes.clear();
        tertiaryItems.clear();

        loadedCount = 0;
        // 依次获取PL列表里的节目
        final ControlPack pack = new ControlPack();
        pack.setProtocol((short) 257);
        // Uses the same protocol value as TplLoader (command 5) and TlPlaylistLoader (command 6);
        // here command 7 fetches individual playlist files.
        pack.setCommand((short) 7);

        // 计算一共的节目个数
        if (tplPlaylist.getDayListData().getStartSegment() != null) {
            primaryCount = tplPlaylist.getDayListData().getStartSegment().getItems().size();
        } else {
            primaryCount = 0;
        }
        if (tplPlaylist.getDayListData().getEndSegment() != null) {
            popupCount = tplPlaylist.getDayListData().getEndSegment().getItems().size();
        } else {
            popupCount = 0;
        }

        if (tplPlaylist.getDayListData().getMidSegment() != null) {
            secondaryCount = tplPlaylist.getDayListData().getMidSegment().getItems().size();
        } else {
            secondaryCount = 0;
        }
        if (tplPlaylist.getDayListData().getLastSegment() != null) {
            tertiaryCount = tplPlaylist.getDayListData().getLastSegment().getItems().size();
        } else {
            tertiaryCount = 0;
        }

        try {
            // 下载播表列表
            if (primaryCount > 0) {
                for (final Media2 media : tplPlaylist.getDayListData().getStartSegment().getItems()) {
                    // The body is the item path plus a NUL terminator, encoded as GBK; an unknown
                    // charset name would throw UnsupportedEncodingException, an IOException caught
                    // below.
                    pack.addBody((media.getPath() + '\0').getBytes("GBK"));
                    NiisNetServiceClient.getInstance().send(pack.toBytes(), new NetServiceAidl() {
                        @Override
                        public void onResult(ControlPackHead2 head, List<byte[]> bodies) {
                            // The counter rises before the total check, so the last reply to
                            // arrive, from whichever segment, triggers the callback; list order
                            // follows the order in which replies arrive.
                            loadedCount++;
                            primaryBytes.add(bodies.get(0));
                            com.evvato.winallplayer.model.Playlist playlist = ZonePlaylistXmlParser.parseStream(new ByteArrayInputStream(bodies.get(0)));
                            playlist.setPath(media.getPath());
                            primaryItems.add(playlist);
                            // Start-segment playlists go into the common part, the part that
                            // TlPlaylistLoader fills from the TL file.
                            tplPlaylist.getCommon().addEntry(playlist);
                            // Uses the sum of all four counts, so a single segment finishing early
                            // does not fire the callback.
                            if (loadedCount >= primaryCount + popupCount + tertiaryCount + secondaryCount) {
                                callback.onLoaded(tplPlaylist);
                            }
                        }
                    });
                    // Clearing here makes the next item's request carry only its own path.
                    pack.clearBodies();
                }
            }

            // 弹窗插播列表
            if (popupCount > 0) {
                for (final Media2 media : tplPlaylist.getDayListData().getEndSegment().getItems()) {
                    pack.addBody((media.getPath() + '\0').getBytes("GBK"));
                    NiisNetServiceClient.getInstance().send(pack.toBytes(), new NetServiceAidl() {
                        @Override
                        public void onResult(ControlPackHead2 head, List<byte[]> bodies) {
                            loadedCount++;
                            popupBytes.add(bodies.get(0));
                            com.evvato.winallplayer.model.Playlist playlist = ZonePlaylistXmlParser.parseStream(new ByteArrayInputStream(bodies.get(0)));
                            playlist.setPath(media.getPath());
                            popupItems.add(playlist);
                            // End-segment playlists go into the insert part.
                            tplPlaylist.getInsert().addEntry(playlist);
                            if (loadedCount >= primaryCount + popupCount + tertiaryCount + secondaryCount) {
                                callback.onLoaded(tplPlaylist);
                            }
                        }
                    });
                    pack.clearBodies();
                }
            }

            // 动态播表列表
            if (secondaryCount > 0) {
                for (final Media2 media : tplPlaylist.getDayListData().getMidSegment().getItems()) {
                    pack.addBody((media.getPath() + '\0').getBytes("GBK"));
                    NiisNetServiceClient.getInstance().send(pack.toBytes(), new NetServiceAidl() {
                        @Override
                        public void onResult(ControlPackHead2 head, List<byte[]> bodies) {
                            loadedCount++;
                            secondaryBytes.add(bodies.get(0));
                            com.evvato.winallplayer.model.Playlist playlist = ZonePlaylistXmlParser.parseStream(new ByteArrayInputStream(bodies.get(0)));
                            // Positions are set to -1 on the programs looked up under keys 0
                            // through size()-1 before the playlist is stored.
                            SparseArray<MediaItem> medias = playlist.getPrograms();
                            for (int i = 0; i < medias.size(); i++) {
                                medias.get(i).setPosition(-1L);
                            }
                            playlist.setPath(media.getPath());
                            secondaryItems.add(playlist);
                            System.out.println("ssssssyyyy " + playlist.getName());
                            // Mid-segment playlists go into the dynamic part.
                            tplPlaylist.getDynamic().addEntry(playlist);
                            if (loadedCount >= primaryCount + popupCount + tertiaryCount + secondaryCount) {
                                callback.onLoaded(tplPlaylist);
                            }
                        }
                    });
                    pack.clearBodies();
                }
            }

            // 底层播表列表
            if (tertiaryCount > 0) {
                for (final Media2 media : tplPlaylist.getDayListData().getLastSegment().getItems()) {
                    pack.addBody((media.getPath() + '\0').getBytes("GBK"));
                    NiisNetServiceClient.getInstance().send(pack.toBytes(), new NetServiceAidl() {
                        @Override
                        public void onResult(ControlPackHead2 head, List<byte[]> bodies) {
                            loadedCount++;
                            tertiaryBytes.add(bodies.get(0));
                            com.evvato.winallplayer.model.Playlist playlist = ZonePlaylistXmlParser.parseStream(new ByteArrayInputStream(bodies.get(0)));
                            playlist.setPath(media.getPath());
                            tertiaryItems.add(playlist);
                            // Last-segment playlists go into the bottom part.
                            tplPlaylist.getBottom().addEntry(playlist);
                            if (loadedCount >= primaryCount + popupCount + tertiaryCount + secondaryCount) {
                                callback.onLoaded(tplPlaylist);
                            }
                        }
                    });
                    pack.clearBodies();
                }
            }
        } catch (IOException e) {
            // An encoding or serialization failure stops further requests from being sent and is
            // only logged.
            e.printStackTrace();
        }
    }

    /**
     * Writes each parsed playlist's raw bytes under a segment prefix, e.g. a start playlist named
     * Morning becomes <dir>/PL_Morning.xml; end uses PL_POPUP_, last PL_BTPL_, mid PL_DTPL_. It
     * returns false whatever the writes return.
     */
    public boolean saveAll() {
        for (int i = 0; i < primaryItems.size(); i++) {
            writePlaylistFile("PL_", primaryItems.get(i).getName(), primaryBytes.get(i));
        }
        for (int i = 0; i < popupItems.size(); i++) {
            writePlaylistFile("PL_POPUP_", popupItems.get(i).getName(), popupBytes.get(i));
        }
        for (int i = 0; i < tertiaryItems.size(); i++) {
            writePlaylistFile("PL_BTPL_", tertiaryItems.get(i).getName(), tertiaryBytes.get(i));
        }
        for (int i = 0; i < secondaryItems.size(); i++) {
            writePlaylistFile("PL_DTPL_", secondaryItems.get(i).getName(), secondaryBytes.get(i));
        }

        return false;
    }

    /**
     * Writes only when the canonical parent of the target equals the canonical playlist directory.
     * Example: name a/b gives <dir>/PL_a/b.xml, whose parent <dir>/PL_a differs, so nothing is
     * written and false is returned.
     */
    private static boolean writePlaylistFile(String prefix, String name, byte[] data) {
        String dir = StoragePaths.getPlaylistDir();
        String path = dir + "/" + prefix + name + ".xml";
        try {
            // Canonical form resolves symbolic links and relative parts on both sides, so the
            // comparison checks real locations.
            File base = new File(dir + "/").getCanonicalFile();
            File parent = new File(path).getCanonicalFile().getParentFile();
            if (parent == null || !parent.equals(base)) {
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return FileUtils2.writeBytesToFile(path, data);
    }

}
