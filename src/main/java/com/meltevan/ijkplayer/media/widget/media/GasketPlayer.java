/*
 * Produces no view; when started, it fetches a gasket.xml manifest from the configured server into
 * storageDir, then on a background thread parses it, saves a changed version attribute to
 * preferences, and downloads each listed video that resolves inside storageDir and is not yet
 * stored. Each finished download is broadcast under the action HLSPlayer listens for and is also
 * passed to a GasketPlayerCallback if one is set. Message 1 goes to the base handler once nothing
 * remains to fetch. handleStop and handleRelease set the volatile stopped flag and cancel pending
 * requests, while the static listLocalVideos reads the stored manifest without any network access.
 */
package com.meltevan.ijkplayer.media.widget.media;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.example.download.DownloadBatch;
import com.example.download.DownloadCallback;
import com.example.download.DownloadDispatcher;
import com.example.download.DownloadItem;
import com.m.player.BasePlayer;
import com.m.g.player.XmlNode;
import com.meltevan.preference.PreferenceStore;
import com.meltevan.preference.StoragePaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xutils.common.Callback;

public class GasketPlayer extends BasePlayer {

    /**
     * Local root for the manifest and every downloaded video; relative manifest paths are appended
     * directly after its trailing slash, and it is static so that listLocalVideos and
     * isInsideStorage can use it without an instance.
     */
    public static final String storageDir = StoragePaths.getGasketSubdir() + "/";

    private GasketPlayerCallback pathListener;

    /**
     * Replaced in handleInit by the "http_server" preference; it is joined to relative paths with
     * no separator, so a value needs the trailing slash that the default has.
     */
    private String serverUrl = "http://media.example/";

    /**
     * Last manifest version seen, loaded in handleInit and compared with the gasket tag's version
     * attribute; it only affects logging and the preference write, not which files are downloaded.
     */
    private String version;

    /**
     * Reused for every finished download; putExtra overwrites the "gasket" extra each time, so
     * each broadcast carries only the latest file path.
     */
    private Intent updateIntent = new Intent("com.meltevan.ijkplayer.GasketPlayer");

    private Context context;

    /**
     * Handle to the manifest download, kept so that stop and release can cancel it.
     */
    private Callback.Cancelable xmlRequest;

    /**
     * Batch of missing videos, assigned on the parsing thread and cancelled from handleStop or
     * handleRelease.
     */
    private DownloadBatch gasketTask;

    /**
     * Volatile because stop and release write it while the parsing thread started in handleStart
     * reads it.
     */
    private volatile boolean stopped;

    @Override
    public View getView() {
        return null;
    }

    @Override
    protected void handleInit(Context context, String path) {
        // Must run before handleStart, since it supplies serverUrl and the context used for
        // preference writes and broadcasts.
        serverUrl = PreferenceStore.getValue(context, "http_server");
        this.context = context;
        // 获取版本号
        version = PreferenceStore.getValue(context, "gasket_version");
        log("VERSION:" + version);
    }

    @Override
    protected void handleOtherMsg(Message msg) {

    }

    @Override
    protected long handlePause() {
        return 0;
    }

    @Override
    protected void handlePrepare() {
        // Nothing has to load before starting, so readiness is signalled at once.
        ready();
    }

    @Override
    protected void handleRelease() {
        log("垫片下载服务移除");
        // Set before cancelling, so a parse that is already running skips downloadMissing when it
        // finishes.
        stopped = true;
        if (xmlRequest != null)
            xmlRequest.cancel();
        // Unlike handleStop, a batch that has already completed is left alone here.
        if (gasketTask != null && !gasketTask.isAllDone()) {
            gasketTask.cancelAll();
        }
    }

    @Override
    protected void handleStart() {
        log("垫片下载服务开启");
        // Cleared so that a start after a stop lets the new manifest's downloads proceed.
        stopped = false;
        File xmlFile = new File(storageDir + "gasket.xml");
        // 下载xml文件
        xmlRequest = DownloadDispatcher.getInstance().download(serverUrl + "gasket/gasket.xml", storageDir + "gasket.xml", "POST", new Callback.CommonCallback<File>() {
            @Override
            public void onSuccess(final File file) {
                log("XML下载成功");
                // Parsing and the existence checks touch the file system, so they run on a new
                // thread. stopped is read only after parsing ends, so a stop during parsing skips
                // every download.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        List<String> gasketPaths = parseGasketXml(file);
                        // An empty or unparseable manifest yields an empty list, so nothing is
                        // downloaded and message 1 is never sent.
                        if (!stopped && gasketPaths != null && gasketPaths.size() > 0)
                            downloadMissing(gasketPaths);
                    }
                }).start();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                log("XML下载取消");
                cex.printStackTrace();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                log("XML下载失败");
                ex.printStackTrace();
            }

            @Override
            public void onFinished() {
            }
        });
    }

    @Override
    protected void handleStop() {
        log("垫片下载服务停止");
        stopped = true;
        if (xmlRequest != null)
            xmlRequest.cancel();
        if (gasketTask != null)
            gasketTask.cancelAll();
    }

    @Override
    public void setArguments(XmlNode node) {

    }

    /**
     * Returns the relative video paths in document order. On a parse or I/O error it prints the
     * trace and returns whatever was collected before the error, never null.
     */
    private List<String> parseGasketXml(File file) {
        List<String> gasketPaths = new ArrayList<>();
        FileInputStream fis = null;
        try {
            // 创建pull生成器
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser pullParser = factory.newPullParser();
            fis = new FileInputStream(file);
            pullParser.setInput(fis, "UTF-8");
            // 获取当前事件类型
            int eventType = pullParser.getEventType();
            // 当前事件类型不为文档结束
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // 判断当前事件类型
                if (eventType == XmlPullParser.START_TAG) {
                    String tagName = pullParser.getName();
                    if ("gasket".equals(tagName)) {
                        // Attributes are matched by position: the version must be the gasket tag's
                        // first attribute, otherwise the tag is ignored.
                        if ("version".equals(pullParser.getAttributeName(0))) {
                            String updateVersion = pullParser.getAttributeValue(0);
                            if (version != null && version.equals(updateVersion)) {
                                log("版本相同不更新垫片");
                            } else {
                                log(updateVersion);
                                log("版本不同更新垫片");
                                // Persisted immediately, so the next handleInit compares against
                                // this value even if the downloads later fail.
                                PreferenceStore.setValue(context, "gasket_version", updateVersion);
                            }
                        }
                    } else if ("video".equals(tagName)) {
                        // The path must be the video tag's second attribute; any other attribute
                        // order skips the entry.
                        if ("path".equals(pullParser.getAttributeName(1))) {
                            // Backslashes become '/', e.g. "clips\a.mp4" becomes "clips/a.mp4",
                            // before the containment check.
                            String gasketPath = pullParser.getAttributeValue(1).replace("\\", "/");
                            // Paths that escape storageDir are dropped here but are still logged
                            // on the next line.
                            if (isInsideStorage(gasketPath))
                                gasketPaths.add(gasketPath);
                            log(gasketPath);
                        }
                    }
                }
                // 继续下一次事件
                eventType = pullParser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return gasketPaths;
    }

    private void log(String str) {
        Log.i("GasketPlayer", str);
    }

    public interface GasketPlayerCallback {
        void onPath(String path);
    }

    /**
     * For each manifest path, an existing local copy is reported to the listener right away. A
     * missing one becomes a GET item whose URL is serverUrl plus the encoded path and whose target
     * is storageDir plus the unencoded path.
     */
    private void downloadMissing(List<String> gasketPaths) {
        List<DownloadItem> items = new ArrayList<>();
        for (String remotePath : gasketPaths) {
            if (isMissing(storageDir + remotePath))
                // 开始下载缺失的文件
                items.add(new DownloadItem(serverUrl +
                        encodeUrl(remotePath), storageDir + remotePath, "GET"));
            else if (pathListener != null)
                // 只回调存在的文件
                pathListener.onPath(storageDir + remotePath);
        }
        // Both branches post message 1 to the base handler: after the whole batch completes, or at
        // once when every file already exists.
        if (items.size() > 0)
            gasketTask = DownloadDispatcher.getInstance().downloadAll(items, new DownloadCallback<File>() {
                @Override
                public void onSuccess(File file) {
                    // HLSPlayer's NetWorkBroadcast receives this and adds the path to its fallback
                    // playlist.
                    updateIntent.putExtra("gasket", file.getAbsolutePath());
                    context.sendBroadcast(updateIntent);
                    log(file.getAbsolutePath());
                    if (pathListener != null)
                        pathListener.onPath(file.getAbsolutePath());
                }

                @Override
                public void onAllCompleted() {
                    log("垫片素材下载完毕，移除此垫片下载器");
                    getHandler().sendEmptyMessage(1);
                }
            });
        else {
            log("垫片均存在，无需下载，移除此垫片下载器");
            getHandler().sendEmptyMessage(1);
        }
    }

    // 编码路径，空格编码为%20，保留:和/
    private static String encodeUrl(String url) {
        // Starts as the input, so the input comes back unchanged if the charset is rejected.
        String newUrl = url;
        try {
            // URLEncoder does form encoding, turning spaces into '+' and ':' and '/' into %3A and
            // %2F; the replacements below undo these so the path keeps its structure, e.g.
            // "clips/a b.mp4" becomes "clips%2Fa+b.mp4", then "clips/a%20b.mp4". A literal '+' is
            // already %2B at this point, so the '+' replacement never touches it.
            newUrl = URLEncoder.encode(url, "utf-8");
            newUrl = newUrl.replaceAll("\\+", "%20");
            newUrl = newUrl.replaceAll("%3A", ":");
            newUrl = newUrl.replaceAll("%2F", "/");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return newUrl;
    }

    /**
     * Offline counterpart of parseGasketXml, used to build HLSPlayer's playlist. It returns null
     * when no manifest is stored; otherwise it returns storageDir-prefixed paths of listed videos
     * that pass isInsideStorage and already exist, and ignores the version. A parse error yields
     * the entries collected so far.
     */
    public static List<String> listLocalVideos() {
        File xmlFile = new File(storageDir + "gasket.xml");
        if (!xmlFile.exists()) {
            return null;
        }
        List<String> gasketPaths = new ArrayList<>();
        FileInputStream fis = null;
        try {
            // 创建pull生成器
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser pullParser = factory.newPullParser();
            fis = new FileInputStream(xmlFile);
            pullParser.setInput(fis, "UTF-8");
            // 获取当前事件类型
            int eventType = pullParser.getEventType();
            // 当前事件类型不为文档结束
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // 判断当前事件类型
                if (eventType == XmlPullParser.START_TAG) {
                    String tagName = pullParser.getName();
                    if ("video".equals(tagName)) {
                        if ("path".equals(pullParser.getAttributeName(1))) {
                            String gasketPath = pullParser.getAttributeValue(1).replace("\\", "/");
                            File file = new File(storageDir + gasketPath);
                            if (isInsideStorage(gasketPath) && file.exists())
                                gasketPaths.add(storageDir + gasketPath);
                        }
                    }
                }
                // 继续下一次事件
                eventType = pullParser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return gasketPaths;
    }

    // 判断路径是否位于垫片目录内
    private static boolean isInsideStorage(String relativePath) {
        // Compares canonical forms, so ".." segments and symbolic links are resolved before the
        // prefix test. With storageDir at /d/g/, "v/1.mp4" resolves to /d/g/v/1.mp4 and passes,
        // while "../x.mp4" resolves to /d/x.mp4 and fails. The appended separator also rejects a
        // sibling such as /d/gx. An I/O error during resolution counts as outside.
        try {
            String base = new File(storageDir).getCanonicalPath();
            String target = new File(storageDir + relativePath).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    //判断本地文件是否需要下载
    private boolean isMissing(String path) {
        // Only existence is checked, so any file already at the path, whatever its size or
        // content, counts as present and is not fetched.
        return !(new File(path).exists());
    }
}
