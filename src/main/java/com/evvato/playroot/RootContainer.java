/*
 * Root dispatcher. initDispatch rebuilds a shared static list of lowercased media paths from four
 * playlist data sets: common, insert, bottom and dynamic. It then creates a PlayFrameContainer2
 * parent fed with the common data. The insert and dynamic data are split by TemplateSplitter into
 * two ScheduledPlayRecord lists, and the parent's initDispatch runs only after each split that is
 * needed has delivered its records. getDispatchQueue and getQueue expose those lists as
 * SparseQueues keyed from 0. releaseDispatch forwards to the parent.
 */
package com.evvato.playroot;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import com.m.player.MediaItem;
import com.m.g.player.OnPlayerPrepareListener2;
import com.m.g.player.Player2;
import com.meltevan.preference.StoragePaths;
import com.evvato.playdispatch.DispatchBase;
import com.evvato.playdispatch.PlayItem2;
import com.evvato.playdispatch.SparseQueue;
import com.evvato.playframe.PlayFrameContainer2;
import com.evvato.winallplayer.core.PlaylistData;
import com.evvato.winallplayer.core.TplPlaylist;
import com.evvato.winallplayer.model.Playlist;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class RootContainer extends DispatchBase {
    //记录相同素材
    private static List<String> playedPaths = new LinkedList<>();
    /**
     * Records split from the insert data, exposed through getDispatchQueue; null until the split
     * callback runs.
     */
    private ArrayList<ScheduledPlayRecord> firstChapters;
    /**
     * Records split from the dynamic data, exposed through getQueue; null until that split
     * callback runs.
     */
    private ArrayList<ScheduledPlayRecord> lastChapters;

    /**
     * Returns the live static list shared by every instance, which each initDispatch clears and
     * refills.
     */
    public static List<String> getPlayedPaths() {
        return playedPaths;
    }

    @Override
    public SparseArray<PlayItem2> getItems() {
        SparseArray<PlayItem2> result = new SparseArray<>();
        // Holds a single default record built from the common data, under key 0.
        result.append(0, new DefaultPlayRecord(player.getCommon()));
        return result;
    }

    @Override
    public void attach(TplPlaylist mPlayer, Context context) {
        super.attach(mPlayer, context);
    }

    @Override
    public SparseQueue<PlayItem2> getQueue() {
        SparseQueue<PlayItem2> queue = new SparseQueue<>();
        // Before the dynamic split has delivered, or when there is no dynamic data, this yields an
        // empty queue.
        if (lastChapters != null) {
            for (int i = 0; i < lastChapters.size(); i++)
                queue.append(i, lastChapters.get(i));
        }
        return queue;
    }

    @Override
    public SparseQueue<PlayItem2> getDispatchQueue() {
        SparseQueue<PlayItem2> queue = new SparseQueue<>();
        // Keys follow list order from 0, so the queue order matches the order the splitter
        // produced.
        if (firstChapters != null) {
            for (int i = 0; i < firstChapters.size(); i++)
                queue.append(i, firstChapters.get(i));
        }
        return queue;
    }

    @Override
    public void initDispatch() {
        // Without a player nothing is collected, and any existing parent is released instead.
        if (player != null) {
            //记录playlists的素材
            playedPaths.clear();
            //记录默认的素材
            PlaylistData playlistData = player.getCommon();
            if (playlistData != null) {
                Map<String, Playlist> map = playlistData.getEntryMap();
                if (map != null) {
                    for (Map.Entry<String, Playlist> entry : map.entrySet()) {
                        String path = "";
                        SparseArray<MediaItem> list = entry.getValue().getPrograms();
                        if (list != null) {
                            for (int i = 0; i < list.size(); i++) {
                                try {
                                    MediaItem mediaItem = list.get(i);
                                    // Joins external storage, the key with backslashes turned into
                                    // slashes, and the item path. For example, key "a\b" and path
                                    // "C.mp4" give "<storage>/a/b/C.mp4", which is then lowercased
                                    // to "<storage>/a/b/c.mp4".
                                    path = StoragePaths.getExternalStorage() + "/" + mediaItem.getKey().replace("\\", "/") + "/" + mediaItem.getPath();
                                    path = path.toLowerCase();
                                    Log.i("UpdataRootContainer", path);
                                    playedPaths.add(path);
                                } catch (Exception e) {
                                    // A failure on one item is printed and skips only that item;
                                    // the loop goes on.
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
            //记录playerInfo的素材
            PlaylistData playlistData1 = player.getInsert();
            if (playlistData1 != null) {
                Map<String, Playlist> map = playlistData1.getEntryMap();
                if (map != null) {
                    for (Map.Entry<String, Playlist> entry : map.entrySet()) {
                        String path = "";
                        SparseArray<MediaItem> list = entry.getValue().getPrograms();
                        if (list != null) {
                            for (int i = 0; i < list.size(); i++) {
                                try {
                                    MediaItem mediaItem = list.get(i);
                                    path = StoragePaths.getExternalStorage() + "/" + mediaItem.getKey().replace("\\", "/") + "/" + mediaItem.getPath();
                                    path = path.toLowerCase();
                                    Log.i("UpdataRootContainer", path);
                                    playedPaths.add(path);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
            //记录newPlayer的素材
            PlaylistData newPlayer = player.getBottom();
            if (newPlayer != null) {
                Map<String, Playlist> map = newPlayer.getEntryMap();
                if (map != null) {
                    for (Map.Entry<String, Playlist> entry : map.entrySet()) {
                        String path = "";
                        SparseArray<MediaItem> list = entry.getValue().getPrograms();
                        if (list != null) {
                            for (int i = 0; i < list.size(); i++) {
                                try {
                                    MediaItem mediaItem = list.get(i);
                                    path = StoragePaths.getExternalStorage() + "/" + mediaItem.getKey().replace("\\", "/") + "/" + mediaItem.getPath();
                                    path = path.toLowerCase();
                                    Log.i("UpdataRootContainer", path);
                                    playedPaths.add(path);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
            //记录rewindorswitch的素材
            PlaylistData rewindOrSwitch = player.getDynamic();
            if (rewindOrSwitch != null) {
                Map<String, Playlist> map = rewindOrSwitch.getEntryMap();
                if (map != null) {
                    for (Map.Entry<String, Playlist> entry : map.entrySet()) {
                        String path = "";
                        SparseArray<MediaItem> list = entry.getValue().getPrograms();
                        if (list != null) {
                            for (int i = 0; i < list.size(); i++) {
                                try {
                                    MediaItem mediaItem = list.get(i);
                                    path = StoragePaths.getExternalStorage() + "/" + mediaItem.getKey().replace("\\", "/") + "/" + mediaItem.getPath();
                                    path = path.toLowerCase();
                                    Log.i("UpdataRootContainer", path);
                                    // For an entry such as "x/show.ics", both "x/show" and
                                    // "x/show.ics" are recorded. replace removes every ".ics" in
                                    // the string, not only a trailing one.
                                    if (path.contains(".ics")) {
                                        // 同时记录去掉.ics后缀的路径
                                        playedPaths.add(path.replace(".ics", ""));
                                    }
                                    playedPaths.add(path);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }

            // A new parent is made on every call and attached with a null playlist; the common
            // data is passed in afterwards.
            parent = new PlayFrameContainer2();
            parent.attach(null, context);
            ((PlayFrameContainer2) parent).setPlayerInfo(playlistData);

            // The parent's prepare event is forwarded to this container's playArgs with a null
            // player.
            parent.setPlayArgs(new OnPlayerPrepareListener2() {
                @Override
                public void onPlayerPrepared(Player2 player) {
                    playArgs.onPlayerPrepared(null);
                }
            });
            // The dynamic split is nested inside the insert callback, so both record lists are
            // assigned before parent.initDispatch runs.
            if (playlistData1 != null) {
                // Size and last-modified come from the day schedule's insert segment
                // (start and end time), not from playlistData1.
                playlistData1.setSize(player.getDayListData()
                        .getEndSegment()
                        .getStartTime());
                playlistData1.setLastModified(player.getDayListData()
                        .getEndSegment()
                        .getEndTime());

                // firstChapters and lastChapters are set only inside these callbacks, so the
                // queues stay empty until the splitter calls back.
                TemplateSplitter.splitTemplate(playlistData1, new TemplateSplitter
                        .SegmentCallback() {
                    @Override
                    public void onSegmentsReady(ArrayList<ScheduledPlayRecord> records) {
                        firstChapters = records;
                        if (rewindOrSwitch != null) {
                            TemplateSplitter.splitTemplate(rewindOrSwitch, new TemplateSplitter.SegmentCallback() {
                                @Override
                                public void onSegmentsReady(ArrayList<ScheduledPlayRecord> records) {
                                    lastChapters = records;
                                    parent.initDispatch();
                                }
                            });
                        } else
                            parent.initDispatch();
                    }
                });
            } else if (rewindOrSwitch != null) {
                // With no insert data, only the dynamic data is split before the parent starts.
                TemplateSplitter.splitTemplate(rewindOrSwitch, new TemplateSplitter
                        .SegmentCallback() {
                    @Override
                    public void onSegmentsReady(ArrayList<ScheduledPlayRecord> records) {
                        lastChapters = records;
                        parent.initDispatch();
                    }
                });
            } else
                parent.initDispatch();

        } else
            releaseDispatch();
    }

    @Override
    public void releaseDispatch() {
        // Delegates entirely to the parent created in initDispatch, if one exists yet.
        if (parent != null)
            parent.releaseDispatch();
    }
}
