/*
 * Turns the first template of a PlaylistData into ScheduledPlayRecord segments delivered through
 * SegmentCallback. splitTemplate locates the template file under external storage; in HTTP mode it
 * downloads the file when absent, otherwise it verifies the file locally or waits for
 * FileTransferManager to report it. Once the file is available, a Handler on the caller's Looper
 * parses its zones and calls buildSegments. Failures deliver an empty list, a cancelled download
 * delivers nothing, and the callback can run before splitTemplate returns.
 */
package com.evvato.playroot;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;

import com.example.download.DownloadDispatcher;
import com.m.player.MediaItem;
import com.meltevan.preference.PreferenceStore;
import com.meltevan.preference.StoragePaths;
import com.evvato.filetransfer.consts.FileIntegrityChecker;
import com.evvato.filetransfer.consts.FileTransferManager;
import com.evvato.filetransfer.consts.TransferCallback;
import com.evvato.playroot.span.Span;
import com.evvato.playroot.span.SpanList;
import com.evvato.playtemplate.PlayTemplateContainer;
import com.evvato.playzone.download.DownloadManager;
import com.evvato.winallplayer.AppContext;
import com.evvato.winallplayer.core.PlaylistData;
import com.evvato.winallplayer.playlist.parser.TemplateParser;
import com.evvato.winallplayer.model.Playlist;
import com.evvato.winallplayer.model.Template;
import com.evvato.winallplayer.model.TemplateDimenData;
import com.evvato.winallplayer.model.TemplateDimenData.ZoneDimen;

import org.xutils.common.Callback;

import java.io.File;
import java.util.ArrayList;

public class TemplateSplitter {
    /**
     * Receives the result; an empty list stands for a missing template, a failed download or an
     * unparsable file.
     */
    public interface SegmentCallback {
        void onSegmentsReady(ArrayList<ScheduledPlayRecord> segments);
    }

    /**
     * A positive getLastModified() yields one record with its start aligned to getSize() and a
     * finish time of getLastModified() minus getSize(); for example, 90000 and 30000 give start
     * 30000 and finish time 60000. Otherwise each supported media item of each zone's playlist
     * adds a Span of its position and length, and each span becomes a record.
     */
    protected static ArrayList<ScheduledPlayRecord> buildSegments(PlaylistData parent,
                                                                  ArrayList<ZoneDimen> zones) {
        SpanList timeline = new SpanList();
        ArrayList<ScheduledPlayRecord> segments = new ArrayList<>();

        if (parent.getLastModified() > 0) {
            ScheduledPlayRecord seg = new ScheduledPlayRecord(parent);
            seg.alignStartTime(parent.getSize());
            seg.setFinishTime(parent.getLastModified() - parent.getSize());
            segments.add(seg);
            return segments;
        }

        // Null zones arrive only from splitLocal, where parseTemplate may return null; the result
        // is then empty.
        if (zones == null) return segments;
        for (ZoneDimen zone : zones) {
            Playlist playlist = parent.getEntry(zone.title);
            // Zones whose title has no playlist in the parent are skipped.
            if (playlist == null) continue;

            SparseArray<MediaItem> media = DownloadManager.filterSupported(playlist
                    .getPrograms());
            for (int i = 0; i < media.size(); i++) {
                MediaItem item = media.get(i);
                // A negative position ends the scan. Since records are added only in the final
                // loop, the list then holds just one record with no aligned start or finish time.
                if (item.getPosition() < 0) {
                    System.out.println("jjjjjj11111");
                    segments.add(new ScheduledPlayRecord(parent));
                    return segments;
                }
                timeline.add(new Span(item.getPosition(), item.getLength()));
            }
        }

        // Records follow the order that SpanList.getSpans returns.
        for (Span span : timeline.getSpans()) {
            ScheduledPlayRecord seg = new ScheduledPlayRecord(parent);
            seg.alignStartTime(span.getStart());
            seg.setFinishTime(span.getLength());
            segments.add(seg);
        }
        System.out.println("jjjjjj2222");
        return segments;
    }

    /**
     * Returns null when TemplateParser gives no data.
     */
    protected static ArrayList<ZoneDimen> parseTemplate(String path) {
        TemplateDimenData data = null;
        data = TemplateParser.load(path, false);
        return data != null ? data.zoneDimens : null;
    }

    public static void splitTemplate(final PlaylistData parent, final SegmentCallback callback) {
        Template current;
        try {
            // A missing link, an empty template list or a wrong element type ends with an empty
            // result before any file work.
            current = parent.getPlaylist().getTemplates().get(0);
            Log.i("lyq", "split: template.toString()=" + current.toString());
        } catch (NullPointerException | IndexOutOfBoundsException | ClassCastException e) {
            callback.onSegmentsReady(new ArrayList<ScheduledPlayRecord>());
            return;
        }

        // Backslashes in the template path become forward slashes, giving external storage, path
        // and name joined by slashes.
        final String path =
                StoragePaths.getExternalStorage() + "/" + current.getPath().replace("\\", "/") + "/"
                        + current.getName();

        // Handler() binds to the calling thread's Looper, so splitTemplate must run on a thread
        // that has one. Every message, whatever its what value, parses the file and delivers the
        // segments on that thread.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ArrayList<ZoneDimen> zones = parseTemplate(path);
                Log.i("lyq", "handleMessage: path=" + path);
                if (zones != null) {
                    callback.onSegmentsReady(buildSegments(parent, zones));
                } else {
                    callback.onSegmentsReady(new ArrayList<ScheduledPlayRecord>());
                }
            }
        };

        // AppContext.config decides whether the file is fetched from the HTTP server or handled as
        // a local transfer.
        if (AppContext.config.getHttpMode()) {
            downloadAndSplit(parent, callback, path, handler);
        } else {
            splitLocal(parent, callback, path, handler);
        }
    }

    private static void downloadAndSplit(final PlaylistData parent, final SegmentCallback callback,
                                         final String path, final Handler handler) {
        String baseUrl = PreferenceStore.getValue(AppContext.getInstance(), "http_server");
        // Strips the storage prefix so the same relative path is appended to the http_server base
        // URL.
        String relativePath = path.replace(StoragePaths.getExternalStorage() + "/", "");
        Log.i("SplitAdapter", "下载地址" + baseUrl + relativePath);
        Log.i("SplitAdapter", "保存地址：" + path);

        String url = PlayTemplateContainer.encodePath(baseUrl + relativePath);
        Log.i("SplitAdapter", url);
        File file = new File(path);
        // An existing file is taken as complete and parsed through the handler at once.
        if (!file.exists()) {
            DownloadDispatcher.getInstance().download(url, path, "GET", new Callback.CommonCallback<File>() {
                @Override
                public void onSuccess(File file) {
                    Log.i("SplitAdapter", "下载插播模板成功");
                    // Stops the transfer task for the file before parsing.
                    FileTransferManager.getInstance().stopTask(
                            file.getAbsolutePath());
                    handler.sendEmptyMessage(0);
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    Log.i("SplitAdapter", "下载出错" + ex.getMessage());
                    callback.onSegmentsReady(new ArrayList<ScheduledPlayRecord>());
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                    // A cancelled download never calls the callback.
                    Log.i("SplitAdapter", "onCancelled" + cex.getMessage());
                }

                @Override
                public void onFinished() {

                }
            });
        } else {
            FileTransferManager.getInstance().stopTask(path);
            handler.sendEmptyMessage(0);
        }
    }

    private static void splitLocal(final PlaylistData parent, final SegmentCallback callback,
                                   final String path, final Handler handler) {
        // A verified file is parsed synchronously, so the callback runs before splitTemplate
        // returns.
        if (FileIntegrityChecker.verifyFileIntegrity(path)) {
            callback.onSegmentsReady(buildSegments(parent, parseTemplate(path)));
        } else {
            // Otherwise the relative path is registered with FileTransferManager. Status 100003 or
            // 100005 posts a parse to the handler; other statuses do nothing.
            FileTransferManager.getInstance().register(path.replace(StoragePaths.getExternalStorage() + "/", ""), path, new TransferCallback() {
                @Override
                public void onTransferUpdate(int status, String key, String bucket, long transferred, long total, boolean isComplete, boolean remoteBusy) {
                    switch (status) {
                        case 100003:
                        case 100005:
                            handler.sendEmptyMessage(0);
                            break;

                    }
                }
            });
        }
    }
}
