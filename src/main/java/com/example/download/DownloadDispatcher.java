/*
 * Runs HTTP downloads through xUtils and deduplicates them by URL: a request for a URL already in
 * flight is not sent again but parked until the first request succeeds. downloadAll turns a list
 * of items into several concurrent chains, and each chain takes the next item from the shared list
 * when its current download ends. Progress and results go to a DownloadCallback, and completion is
 * counted in a DownloadBatch. The static pendingUrls list and callbacks map are shared by every
 * caller, and both are cleared for a URL when that URL's request finishes.
 */
package com.example.download;

import android.app.Application;

import org.xutils.common.Callback;
import org.xutils.common.task.Priority;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 下载调度者
 */
public class DownloadDispatcher {
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * object.
     */
    private static volatile DownloadDispatcher instance;

    /**
     * URLs with a request in flight; each is added just before sending and removed in onFinished.
     */
    public static List<String> pendingUrls = new ArrayList<>();
    /**
     * Callbacks parked for an in-flight URL; only the first request's onSuccess delivers to them,
     * and onFinished then drops the entry.
     */
    public static HashMap<String, List<Callback.CommonCallback<File>>> callbacks = new HashMap<>();
    private int maxConcurrent;

    private DownloadDispatcher() {
        new PriorityExecutor(1, true);
        // Number of chains downloadAll starts, so at most this many of one batch's items are
        // requested at once.
        maxConcurrent = 3;
    }

    public static DownloadDispatcher getInstance() {
        if (instance == null) {
            synchronized (DownloadDispatcher.class) {
                if (instance == null) {
                    instance = new DownloadDispatcher();
                }
            }
        }

        return instance;
    }

    /**
     * Sends a POST through xUtils without the URL deduplication that download applies.
     */
    public static Callback.Cancelable submit(RequestParams request, Callback.CommonCallback callback) {
        return x.http().post(request, callback);
    }

    /**
     * Call once with the Application before any x.http() request, because xUtils needs this
     * initialisation.
     */
    public static void init(Application application) {
        x.Ext.init(application);
    }

    /**
     * Takes the head of downloadItems, removing it from the caller's list, and starts it. On
     * success, cancel or error it counts the item and recurses, so each chain runs its items one
     * after another. Once the list is empty the chain ends, and the chain that finds completed
     * equal to added fires onAllCompleted. Example: with 5 items, 3 chains start items 1 to 3, the
     * first two to end take items 4 and 5, and the last item to end sees 5 == 5.
     */
    private void dispatchNext(final List<DownloadItem> downloadItems, final DownloadCallback<File> downloadCallback, final DownloadBatch downloadBatch) {
        if (downloadItems.size() > 0) {
            DownloadItem item = downloadItems.remove(0);
            String method = item.getMethod();
            final String localPath = item.getLocalPath();
            String url = item.getUrl();
            Callback.Cancelable task = DownloadDispatcher.getInstance().download(url, localPath, method, new Callback.ProgressCallback<File>() {

                @Override
                public void onWaiting() {
                    downloadCallback.onWaiting();
                }

                @Override
                public void onLoading(long total, long current, boolean isDownloading) {
                    downloadCallback.onItemProgress(localPath, total, current, isDownloading);
                }

                @Override
                public void onSuccess(File file) {
                    downloadCallback.onSuccess(file);
                    // Count before recursing so that isAllDone, checked once the list is empty,
                    // already includes this item.
                    downloadBatch.incrementCompleted();
                    dispatchNext(downloadItems, downloadCallback, downloadBatch);
                }

                @Override
                public void onStarted() {
                    downloadCallback.onStarted();
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                    downloadCallback.onCancelled(cex);
                    downloadBatch.incrementCompleted();
                    dispatchNext(downloadItems, downloadCallback, downloadBatch);
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    downloadCallback.onError(ex, isOnCallback);
                    downloadBatch.incrementCompleted();
                    dispatchNext(downloadItems, downloadCallback, downloadBatch);
                }

                @Override
                public void onFinished() {
                    // xUtils calls onFinished after the success, cancel or error callback, so
                    // onItemFinished arrives after the item has been counted.
                    downloadCallback.onItemFinished(localPath);
                }
            });
            // The handle is added only after download returns. When the file already exists,
            // download calls onSuccess synchronously, so that item is counted before its handle is
            // added.
            downloadBatch.addTask(task);
        } else if (downloadBatch.isAllDone()) {
            downloadCallback.onAllCompleted();
        }
    }

    public DownloadBatch downloadAll(List<DownloadItem> downloadItems, DownloadCallback<File> downloadCallback) {
        // Returns null for null or empty items or a null callback, so callers must check the
        // result.
        if (downloadItems == null || downloadItems.size() == 0 || downloadCallback == null) return null;
        DownloadBatch batch = new DownloadBatch();

        // With fewer items than chains, the extra calls find the list empty and only check
        // isAllDone.
        for (int n = 0; n < maxConcurrent; n++) {
            dispatchNext(downloadItems, downloadCallback, batch);
        }

        return batch;
    }

    public Callback.Cancelable download(final String url, final String localPath, final String method, final Callback.CommonCallback<File> callback) {

        // The first request for a URL goes to the network. A repeat while that request is pending
        // either succeeds at once from an existing file at localPath or is parked in callbacks.
        if (!pendingUrls.contains(url)) {
            final RequestParams request = new RequestParams(url);
            // Resume partial downloads into localPath, allow fast cancel and run at low background
            // priority.
            request.setAutoResume(true);
            request.setSaveFilePath(localPath);
            request.setCancelFast(true);
            request.setPriority(Priority.BG_LOW);
            // Wraps the caller's callback. Progress events pass through only if the callback is a
            // ProgressCallback, and success also fans out to callbacks parked for the same URL.
            final Callback.CommonCallback<File> proxyCallback = new Callback.ProgressCallback<File>() {

                @Override
                public void onWaiting() {
                    if (callback instanceof Callback.ProgressCallback)
                        ((Callback.ProgressCallback) callback).onWaiting();
                }

                @Override
                public void onStarted() {
                    if (callback instanceof Callback.ProgressCallback)
                        ((Callback.ProgressCallback) callback).onStarted();
                }

                @Override
                public void onLoading(long total, long current, boolean isDownloading) {
                    if (callback instanceof Callback.ProgressCallback)
                        ((Callback.ProgressCallback) callback).onLoading(total, current, isDownloading);
                }

                @Override
                public void onSuccess(File file) {
                    callback.onSuccess(file);
                    // remove both reads and clears the parked list, so each parked callback gets
                    // onSuccess once.
                    List<Callback.CommonCallback<File>> tmp = callbacks.remove(url);
                    if (null == tmp || tmp.size() <= 0)
                        return;
                    for (Callback.CommonCallback<File> cb : tmp) {
                        cb.onSuccess(file);
                    }
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                    cex.printStackTrace();
                    callback.onCancelled(cex);
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ex.printStackTrace();
                    callback.onError(ex, isOnCallback);
                }

                @Override
                public void onFinished() {
                    try {
                        // Runs after success, cancel or error and frees the URL, so a later call
                        // sends a new request.
                        pendingUrls.remove(url);
                        callbacks.remove(url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    callback.onFinished();
                }
            };
            pendingUrls.add(url);
            // 'post' in any letter case selects POST; any other method value selects GET.
            return method.equalsIgnoreCase("post") ? x.http().post(request, proxyCallback) : x.http().get(request, proxyCallback);
        } else {
            File file = new File(localPath);
            if (file.exists()) {
                callback.onSuccess(file);
                return null;
            } else {
                if (null == callbacks.get(url)) {
                    callbacks.put(url, new ArrayList<Callback.CommonCallback<File>>());
                }
                callbacks.get(url).add(callback);
            }
        }
        // A parked request returns null, so the caller has no handle to cancel it.
        return null;
    }


}
