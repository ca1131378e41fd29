/*
 * Obtains a template file, checks it, parses it off the main thread and lays out one
 * PlayZoneContainer per template zone. onPlayerReady takes one of two paths. In HTTP mode
 * fetchTemplate downloads the template, then its .md5 file, then verifies it. Otherwise
 * verifyOrDownload registers the template with FileTransferManager and parses it on status 100003
 * or 100005. Parsing posts message 101, and handleOtherMsg then builds a LayoutScaler and calls
 * initZones, which acquires and prepares zones by title from config. Every zone, prepared or
 * skipped, ends in onPlayerPrepared, and ready() is called once readyCount reaches the zone count.
 */
package com.evvato.playtemplate;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.NiisLog;
import com.m.g.player.OnPlayerPrepareListener2;
import com.m.g.player.Player2;
import com.example.download.DownloadDispatcher;
import com.io.util.cache.BitmapSplitter;
import com.io.util.cache.BitmapTile;
import com.meltevan.preference.PreferenceStore;
import com.meltevan.preference.StoragePaths;
import com.evvato.filetransfer.consts.FileIntegrityChecker;
import com.evvato.filetransfer.consts.FileTransferManager;
import com.evvato.filetransfer.consts.TransferCallback;
import com.evvato.playdispatch.PlayContainer;
import com.evvato.playdispatch.PlayerControl;
import com.evvato.playzone.PlayZoneContainer;
import com.evvato.winallplayer.AppContext;
import com.evvato.winallplayer.core.PlaylistData;
import com.evvato.winallplayer.playlist.parser.TemplateParser;
import com.evvato.winallplayer.model.Playlist;
import com.evvato.winallplayer.model.TemplateDimenData;

import org.xutils.common.Callback;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 播放模板容器
 * 从网络或本地获取模板并解析
 * 按模板中的分区创建分区容器播放
 */
public class PlayTemplateContainer extends PlayContainer implements OnPlayerPrepareListener2 {
    /**
     * Pool of zone containers, looked up with acquire, find and release by the playlist entry for
     * a zone title.
     */
    private ZoneManager zoneManager;
    private PlaylistData config;
    private TemplateDimenData templateData;
    private LayoutScaler templateLayout;
    /**
     * Titles of the zones acquired in initZones, used later to find and release them.
     * handleRelease sets it to null, after which initZones returns early.
     */
    private List<String> zoneKeys;
    /**
     * Incremented by every onPlayerPrepared call, including the immediate calls for skipped zones,
     * and compared with the number of zone dimensions.
     */
    private int readyCount = 0;
    /**
     * Counts MD5 mismatch refetches across download callbacks.
     */
    private int templateRetryCount = 0;

    public PlayTemplateContainer(ZoneManager zm) {
        zoneManager = zm;
        zoneKeys = new ArrayList<>();
    }

    /**
     * 下载模板
     *
     * @param url      下载地址
     * @param filePath 保存地址
     */
    private void downloadTemplate(String url, String filePath) {
        // Two-step fetch. The .md5 file is requested only after the template itself has
        // downloaded, and it is saved beside the template as filePath + ".md5".
        DownloadDispatcher.getInstance()
                .download(url, filePath, "GET", new Callback.CommonCallback<File>() {
                    @Override
                    public void onSuccess(File file) {
                        Log.i("PlayTemplateContainer", "下载模板成功");
                        //下载完成后再校验md5
                        DownloadDispatcher.getInstance().download(url + ".md5", filePath + ".md5", "GET" ,new Md5VerifyCallback(this,file));
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // A failed template download is only logged; nothing here retries it.
                        Log.i("PlayTemplateContainer", "下载出错" + ex.getMessage());
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        Log.i("PlayTemplateContainer", "onCancelled" + cex.getMessage());
                    }

                    @Override
                    public void onFinished() {
                    }
                });
    }
    //校验MD5
    class Md5VerifyCallback implements Callback.CommonCallback<File> {
        /**
         * The error counter belongs to this callback instance only; the mismatch retry count is
         * kept by the container.
         */
        int retryCount = 0;
        /**
         * Counts IOExceptions during verification for this callback instance only.
         */
        int errorCount=0;
        /**
         * The downloaded template file that is checked against the .md5 file.
         */
        File file;

        public Md5VerifyCallback(Callback.CommonCallback<File> callback, File md5zip) {
            this.file = md5zip;
        }

        @Override
        public void onSuccess(File result) {
            // Verification runs on this download callback, so parseTemplate starts its own thread.
            Log.i("PlayTemplateContainer","下载模板md5成功");
            //校验
            verifyFile(result);
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {

        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {

        }

        @Override
        public void onFinished() {

        }

        /**
         * A match stops the transfer task keyed by the md5 path, then parses. On a mismatch, both
         * files are deleted and fetched again while templateRetryCount <= 5. On an IOException,
         * verification repeats until errorCount reaches 5, giving at most five attempts.
         */
        private void verifyFile(File md5file) {
            try {
                if (FileIntegrityChecker.isLocalFileComplete(md5file, file)) {
                    Log.i("PlayTemplateContainer"," 模板MD5校验通过！------------");
                    FileTransferManager.getInstance().stopTask(md5file.getAbsolutePath());
                    //加载模板成功后的任务
                    parseTemplate();
                } else {
                    Log.i("PlayTemplateContainer"," 模板MD5校验不通过，重新下载！------------");
                    // 重试次数未超限时，删除文件并重新获取模板
                    if (templateRetryCount<=5) {
                        templateRetryCount++;
                        md5file.delete();
                        file.delete();
                        // Both files were deleted, so needsDownload is true again and
                        // fetchTemplate downloads them again.
                        fetchTemplate();
                    }
                }
            } catch (IOException e) {
                Log.i("PlayTemplateContainer"," 模板校验异常！------------");
                errorCount++;
                if (errorCount<5){
                    verifyFile(md5file);
                }
                e.printStackTrace();
            }
        }
    }

    public static String encodePath(String url) {
        try {
            //注意此处使用的是java.net包中的URLEncoder
            url = URLEncoder.encode(url, "utf-8");
            // URLEncoder将空格编码为+，这里换成%20
            url = url.replaceAll("\\+", "%20");
            url = url.replaceAll("%3A", ":").replaceAll("%2F", "/");
        } catch (UnsupportedEncodingException e) {
            // If encoding throws, url has not been reassigned yet, so the input is returned as it
            // was.
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Each zone dimension leads to one onPlayerPrepared call. It comes at once for a missing
     * playlist or a zone that is not in state 0, and through the zone's listener for a newly
     * prepared zone. With zero zones, the single immediate call already meets the readyCount
     * check.
     */
    private void initZones() {
        if (zoneKeys == null) return;
        if (templateData.zoneDimens.size() == 0)
            onPlayerPrepared(this);
        for (int i = 0; i < templateData.zoneDimens.size(); i++) {
            TemplateDimenData.ZoneDimen dimen = templateData.zoneDimens.get(i);
            Playlist playlist = config.getEntry(dimen.title);
            if (playlist == null) {
                onPlayerPrepared(this);
                continue;
            }
            // The zone is acquired before its state is checked, so a zone not in state 0 is still
            // recorded in zoneKeys and released later.
            PlayZoneContainer pzc = zoneManager.acquire(config.getEntry(dimen.title));
            zoneKeys.add(dimen.title);
            if (pzc.getState() == 0) {
                // 初始化分区
                pzc.init(context, "");
                //playlist
                pzc.setInfo(config.getEntry(dimen.title));
                RelativeLayout.LayoutParams params = templateLayout.createLayoutParams(dimen.left, dimen.top, dimen.right, dimen.bottom);
                String file = "";
                // Takes the file name after the last slash. "/sd/t/main.tpl" gives "main.tpl",
                // while a path with no slash after index 0, or ending in a slash, leaves it "".
                int i1 = path.lastIndexOf("/");
                if (i1 > 0 && ++i1 < path.length())
                    file = path.substring(i1);
                pzc.setLocation(file, dimen.title, params.width, params.height, params.leftMargin, params.topMargin);
                pzc.setFrame(config.getEntry(dimen.title).getZIndex());
                pzc.setPrepared(config.getEntry(dimen.title).isCostType());
                // Registering this container as the listener is how a newly prepared zone adds to
                // readyCount.
                pzc.setOnPlayerPrepareListener(this);
                pzc.setLoadMode(2);
                pzc.prepare();
            } else onPlayerPrepared(this);
        }
    }

    //解析模板
    private void parseTemplate() {
        // release() clears path: a download or transfer callback that comes after it does nothing.
        if (path == null) return;
        Log.i("PlayTemplateContainer", "parseTemplate: ------------模板解析！path=" + path);
        // Parsing runs on a background thread, and the result goes back to the handler as message
        // 101, so initZones runs on the handler's thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    // "default" selects the bundled asset default.tpl instead of a file on disk.
                    if (!path.equals("default"))
                        templateData = TemplateParser.load(path, true);
                    else {
                        InputStream inputStream = context.getAssets().open("default.tpl");
                        templateData = TemplateParser.parse(inputStream, true);
                        inputStream.close();
                    }
                    // When parsing fails no message is sent, so zones are not created and
                    // templateData stays null.
                    if (templateData == null)
                        NiisLog.logWarn("模板解析失败 " + path);
                    else
                        getHandler().sendEmptyMessage(101);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 设置播放项信息
     */
    public void setConfig(PlaylistData config) {
        // Must be set before zones are built, since initZones, handleStart, releaseZones and
        // handleRelease all look up entries by zone title.
        this.config = config;
    }

    /**
     * 判断需不需要下载
     *
     * @return true,需要下载，false，已经存在
     */
    public boolean needsDownload(String path) {
        File file = new File(path);
        // The "default" template is never downloaded, even though no such file exists.
        return !file.exists() && !(path.equals("default"));

    }

    @Override
    protected void onPlayerReady() {
        // A null path means there is no template to load, so nothing is fetched.
        if (path == null) return;
        // HTTP mode downloads directly with an .md5 check; the other mode goes through
        // FileTransferManager.
        if (AppContext.config.getHttpMode()) {
            fetchTemplate();
        } else {
            verifyOrDownload();
        }
    }

    @Override
    public PlayerControl createPlayerControl() {
        // No player control is created, so the enterDemand and exitDemand calls to it are skipped
        // by their null checks.
        return null;
    }

    @Override
    public void setLP(int i) {

    }

    public void releaseContainer() {
        handleRelease();
    }

    @Override
    public void enterDemand() {
        Log.i("PlayTemplateContainer", "enterDemand: --------------");
        super.enterDemand();
        if (playerControl != null) playerControl.enterDemand();
    }

    @Override
    public void exitDemand() {
        Log.i("PlayTemplateContainer", "exitDemand: --------------");
        super.exitDemand();
        if (playerControl != null) playerControl.exitDemand();
    }

    /**
     * 释放分区
     */
    public void releaseZones() {
        // Releases only the zones' loaders; the zones stay acquired, unlike in handleRelease.
        for (int j = 0; j < zoneKeys.size(); j++) {
            PlayZoneContainer pc = zoneManager.find(config.getEntry(zoneKeys.get(j)));
            if (pc != null) pc.releaseLoader();
        }
    }

    //获取模板
    protected void fetchTemplate() {
        if (path == null) return;
        if (needsDownload(path)) {
            String url = PreferenceStore.getValue(context, "http_server");
            // Strips the storage prefix to get the path relative to the server. For example,
            // storage "/sd" and path "/sd/tpl/a.tpl" give "tpl/a.tpl", which is appended to the
            // server URL.
            String path2 = path.replace(StoragePaths.getExternalStorage() + "/", "");
            Log.i("PlayTemplateContainer", "下载地址" + url + path2);
            Log.i("PlayTemplateContainer", "保存地址：" + path);

            String url2 = encodePath(url + path2);
            Log.i("PlayTemplateContainer",   url2);

            downloadTemplate(url2, path);
        } else {
            Log.i("PlayTemplateContainer", "不需要下载");
            // The file already exists, so any transfer task for this path is stopped before
            // parsing.
            FileTransferManager.getInstance().stopTask(path);
            parseTemplate();
        }
    }

    @Override
    public View getView() {
        return null;
    }

    @Override
    public View getView2() {
        return null;
    }

    protected void verifyOrDownload() {
        Log.i("PlayTemplateContainer", path);
        // Verification is skipped for "default", which is always parsed from the assets.
        if (!FileIntegrityChecker.verifyFileIntegrity(path) && !path.equals("default")) {
            NiisLog.logWarn("模板不存或者校验MD5不通过，需重新下载");
            // The key is the path relative to storage, and the file is saved at the full path.
            FileTransferManager.getInstance().register(path.replace(StoragePaths.getExternalStorage() + "/", ""), path, new TransferCallback() {
                @Override
                public void onTransferUpdate(int status, String url, String data, long current, long total, boolean local, boolean timeout) {
                    NiisLog.logDebug(path + "下载状态为：" + status);
                    // Only statuses 100003 and 100005 lead to parsing; any other status is only
                    // logged.
                    switch (status) {
                        case 100003:
                            parseTemplate();
                            break;
                        case 100005:
                            parseTemplate();
                            break;
                    }
                }
            });
        } else {
            NiisLog.logWarn("模板已经存在并且校验MD5通过");
            parseTemplate();
        }
    }


    @Override
    protected void handleOtherMsg(final Message msg) {
        super.handleOtherMsg(msg);
        if (msg.what == 101) {
            // The scaler must exist before initZones, which uses it to turn zone bounds into
            // layout params.
            templateLayout = new LayoutScaler(templateData.width, templateData.height);
            initZones();
        }
    }

    @Override
    protected long handlePause() {
        return super.handlePause();
    }

    @Override
    protected void handleRelease() {
        NiisLog.logWarn("模板结束");
        if (templateData != null) {
            // Background resources are cleared before the data reference is dropped.
            templateData.clearBackground();
            templateData = null;
        }
        // Zones are released by the playlist entry of each recorded title, so config must still be
        // set here.
        for (int i = 0; i < zoneKeys.size(); i++) {
            zoneManager.release(config.getEntry(zoneKeys.get(i)));
        }
        // Set to null after releasing, which makes any later initZones return without acquiring
        // zones.
        zoneKeys = null;
        super.handleRelease();
    }

    @Override
    protected void handleStart() {
        // Before the template has been parsed there is nothing to show, and super.handleStart is
        // not reached.
        if (templateData == null) return;
        try {
            Bitmap background = templateData.background;
            if (background != null ) {
                // With a second display, the full background is set on both the primary layout and
                // the other layout.
                if (AppContext.hasSecondDisplay()) {
                    List<BitmapTile> list = BitmapSplitter.splitBitmap(background, 2, 1);
                    BitmapTile rightTileImg = list.get(0);
                    BitmapTile leftTileImg = list.get(1);
                    Drawable rightDrawable = new BitmapDrawable(rightTileImg.bitmap);//分坐标左右两边
                    Drawable leftDrawable = new BitmapDrawable(leftTileImg.bitmap);

                    zoneManager.getPrimaryLayout().setBackground(new BitmapDrawable(context.getResources(), background));
                    zoneManager.getLayout().setBackground(new BitmapDrawable(context.getResources(), background));
                } else {
                    zoneManager.getPrimaryLayout().setBackground(new BitmapDrawable(context.getResources(), background));
                }
            }
            // The layout at index 1 is set to colour 0. Any exception in the background setup is
            // only printed, and the zones are still started.
            zoneManager.getLayouts().get(1).setBackgroundColor(0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        for (int i = 0; i < templateData.zoneDimens.size(); i++) {
            TemplateDimenData.ZoneDimen dimen = templateData.zoneDimens.get(i);
            // Positions are recomputed and applied again on every start. Zones the manager no
            // longer holds, or that have no playlist entry, are skipped.
            if (config.getEntry(dimen.title) == null) continue;
            PlayZoneContainer pc = zoneManager.find(config.getEntry(dimen.title));
            if (pc == null) continue;

            // Positions are recomputed from the current scaler and the zone bounds on each start.
            RelativeLayout.LayoutParams params = templateLayout.createLayoutParams(dimen.left, dimen.top, dimen.right, dimen.bottom);
            String file = "";
            int i1 = path.lastIndexOf("/");
            if (i1 > 0 && ++i1 < path.length())
                file = path.substring(i1);
            pc.setLocation(file, dimen.title, params.width, params.height, params.leftMargin, params.topMargin);
            pc.start();
        }
        // The superclass start runs after all zones have been positioned and started.
        super.handleStart();
    }

    @Override
    protected void handleStop() {
        super.handleStop();
    }

    @Override
    public void onPlayerPrepared(Player2 p) {
        // Counted before the null check, so calls made before the template is parsed still add to
        // the total.
        readyCount++;
        if (templateData == null) return;
        // For example, three zone dimensions need three calls, whether each zone was prepared or
        // skipped.
        if (readyCount >= templateData.zoneDimens.size())
            ready();
    }

}
