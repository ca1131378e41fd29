/*
 * Downloads and parses up to four segment list files named by the day list's start, end, last and
 * mid segments. Each raw copy and parsed layout is kept, and each is attached to the shared
 * TplPlaylist as named PlaylistData. Requests go out one after another using one reused pack. Each
 * reply callback bumps a shared counter, and isComplete() compares that counter with the number of
 * non-null segments to decide when to fire the callback. save() later writes whichever raw copies
 * were received.
 */
package com.app.playlist;

import com.io.util.FileUtils2;
import com.pelrenia.protocol.pack.ControlPack;
import com.pelrenia.protocol.pack.ControlPackHead2;
import com.meltevan.preference.StoragePaths;
import com.evvato.netlogic.aidl.NetServiceAidl;
import com.evvato.netlogic.aidl.NiisNetServiceClient;
import com.evvato.winallplayer.core.PlaylistData;
import com.evvato.winallplayer.core.TplPlaylist;
import com.evvato.winallplayer.playlist.parser.ScheduleParser;
import com.evvato.winallplayer.model.Layout2;
import com.evvato.winallplayer.model.Segment;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.List;

/**
 * 获取播表列表
 */

public class TlPlaylistLoader implements PlaylistLoader {

    /**
     * Eagerly created shared instance; the constructor is public, but PlaylistManager uses this
     * one through getInstance().
     */
    private static TlPlaylistLoader instance = new TlPlaylistLoader();
    /**
     * The raw bytes of each segment list stay null until a non-empty reply arrives, and load()
     * resets them.
     */
    protected byte[] tlBytes; // 保存完整的播表文件数据
    protected byte[] popupBytes; // 保存完整的播表文件数据
    protected byte[] btplBytes; // 保存完整的播表文件数据
    protected byte[] dtplBytes; // 保存完整的播表文件数据
    /**
     * Parsed layouts are not reset by load(), so each keeps the last value parsed; only the TL
     * layout has a getter.
     */
    private Layout2 tlPlaylist; // 保存播表列表数据
    private Layout2 popupPlaylist; // 保存播表列表数据
    private Layout2 btplPlaylist; // 保存播表列表数据
    private Layout2 dtplPlaylist; // 保存播表列表数据
    /**
     * Counts only replies that carried at least one body.
     */
    private int loadedCount; // 已经加载了的播表列表数

    public TlPlaylistLoader() {
        loadedCount = 0;
    }

    /**
     * Example: start and mid present, end and last null gives sum 2, so the second counted reply
     * completes the load. If all four are null, load() sends nothing and this is never reached.
     */
    private boolean isComplete(TplPlaylist tplPlaylist) {
        int sum = 0;
        if (tplPlaylist.getDayListData().getStartSegment() != null) {
            sum++;
        }
        if (tplPlaylist.getDayListData().getEndSegment() != null) {
            sum++;
        }
        if (tplPlaylist.getDayListData().getLastSegment() != null) {
            sum++;
        }
        if (tplPlaylist.getDayListData().getMidSegment() != null) {
            sum++;
        }
        return loadedCount >= sum;
    }

    public static TlPlaylistLoader getInstance() {
        return instance;
    }

    /**
     * Null until the first TL reply has been parsed.
     */
    public Layout2 getTlPlaylist() {
        return tlPlaylist;
    }

    public void load(final TplPlaylist tplPlaylist, final PlaylistLoader.LoadCallback callback) {
        // Reset before any request, so isComplete() counts only this load's replies.
        loadedCount = 0;
        tlBytes = null;
        popupBytes = null;
        btplBytes = null;
        dtplBytes = null;

        // 依次获取TL列表文件
        final ControlPack pack = new ControlPack();
        pack.setProtocol((short) 257);
        // Command 6 fetches segment list files here.
        pack.setCommand((short) 6);
        try {
            Segment tlSegment = tplPlaylist.getDayListData().getStartSegment();
            if (tlSegment != null) {
                // The segment path plus a NUL terminator, GBK-encoded, forms the only body.
                pack.addBody((tlSegment.getPath() + '\0').getBytes("GBK"));
                NiisNetServiceClient.getInstance().send(pack.toBytes(), new NetServiceAidl() {
                    @Override
                    public void onResult(ControlPackHead2 head, List<byte[]> bodies) {
                        // An empty reply is dropped without counting, so it never adds toward
                        // completion.
                        if (bodies.size() <= 0) {
                            return;
                        }
                        tlBytes = bodies.get(0);
                        tlPlaylist = ScheduleParser.parse(new ByteArrayInputStream(tlBytes));
                        PlaylistData playlistData = new PlaylistData();
                        playlistData.setName("TL");
                        playlistData.setPlaylist(tlPlaylist);
                        // The start segment's list becomes the common part, named TL.
                        tplPlaylist.setCommon(playlistData);
                        loadedCount++;
                        if (isComplete(tplPlaylist)) {
                            callback.onLoaded(tplPlaylist);
                        }
                    }
                });
            }
            // Cleared outside the if, so the next segment's request carries only its own path even
            // when this segment was skipped.
            pack.clearBodies();
            Segment popupSegment = tplPlaylist.getDayListData().getEndSegment();
            if (popupSegment != null) {
                pack.addBody((popupSegment.getPath() + '\0').getBytes("GBK"));
                NiisNetServiceClient.getInstance().send(pack.toBytes(), new NetServiceAidl() {
                    @Override
                    public void onResult(ControlPackHead2 head, List<byte[]> bodies) {
                        if (bodies.size() <= 0) {
                            return;
                        }
                        popupBytes = bodies.get(0);
                        popupPlaylist = ScheduleParser.parse(new ByteArrayInputStream(popupBytes));
                        PlaylistData playlistData = new PlaylistData();
                        playlistData.setName("TL_POPUP");
                        playlistData.setPlaylist(popupPlaylist);
                        // The end segment's list becomes the insert part, named TL_POPUP.
                        tplPlaylist.setInsert(playlistData);
                        loadedCount++;
                        if (isComplete(tplPlaylist)) {
                            callback.onLoaded(tplPlaylist);
                        }
                    }
                });
            }
            pack.clearBodies();
            Segment btplSegment = tplPlaylist.getDayListData().getLastSegment();
            if (btplSegment != null) {
                pack.addBody((btplSegment.getPath() + '\0').getBytes("GBK"));
                NiisNetServiceClient.getInstance().send(pack.toBytes(), new NetServiceAidl() {
                    @Override
                    public void onResult(ControlPackHead2 head, List<byte[]> bodies) {
                        if (bodies.size() <= 0) {
                            return;
                        }
                        btplBytes = bodies.get(0);
                        btplPlaylist = ScheduleParser.parse(new ByteArrayInputStream(btplBytes));
                        PlaylistData playlistData = new PlaylistData();
                        playlistData.setName("TL_BTPL");
                        playlistData.setPlaylist(btplPlaylist);
                        // The last segment's list becomes the bottom part, named TL_BTPL.
                        tplPlaylist.setBottom(playlistData);
                        loadedCount++;
                        if (isComplete(tplPlaylist)) {
                            callback.onLoaded(tplPlaylist);
                        }
                    }
                });
            }
            pack.clearBodies();
            Segment dtplSegment = tplPlaylist.getDayListData().getMidSegment();
            // The mid segment is handled last, so returning here skips nothing else.
            if (dtplSegment == null) {
                return;
            }
            pack.addBody((dtplSegment.getPath() + '\0').getBytes("GBK"));
            NiisNetServiceClient.getInstance().send(pack.toBytes(), new NetServiceAidl() {
                @Override
                public void onResult(ControlPackHead2 head, List<byte[]> bodies) {
                    if (bodies.size() <= 0) {
                        return;
                    }
                    dtplBytes = bodies.get(0);
                    dtplPlaylist = ScheduleParser.parse(new ByteArrayInputStream(dtplBytes));
                    PlaylistData playlistData = new PlaylistData();
                    playlistData.setName("TL_DTPL");
                    playlistData.setPlaylist(dtplPlaylist);
                    // The mid segment's list becomes the dynamic part, named TL_DTPL.
                    tplPlaylist.setDynamic(playlistData);
                    loadedCount++;
                    if (isComplete(tplPlaylist)) {
                        callback.onLoaded(tplPlaylist);
                    }
                }
            });
        } catch (IOException e) {
            // An encoding or serialization failure ends sending for the remaining segments and is
            // only logged.
            e.printStackTrace();
        }
    }

    /**
     * Writes only the byte arrays received and returns true whatever the write results. load()
     * clears these fields, so a segment absent from a newer load is not saved.
     */
    public boolean save() {
        if (tlBytes != null) {
            FileUtils2.writeBytesToFile(StoragePaths.getPlaylistDir() + "/TL.xml", tlBytes);
        }
        if (popupBytes != null) {
            FileUtils2.writeBytesToFile(StoragePaths.getPlaylistDir() + "/TL_POPUP.xml", popupBytes);
        }
        if (btplBytes != null) {
            FileUtils2.writeBytesToFile(StoragePaths.getPlaylistDir() + "/TL_BTPL.xml", btplBytes);
        }
        if (dtplBytes != null) {
            FileUtils2.writeBytesToFile(StoragePaths.getPlaylistDir() + "/TL_DTPL.xml", dtplBytes);
        }
        return true;
    }

}
