package com.example.download;

import android.app.Application;

import d.c.i;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 下载调度者
 */
public class DownloadDispatcher {
    private static volatile DownloadDispatcher instance;

    public static List<String> pendingUrls = new ArrayList<>();
    public static HashMap<String, List<d.c.d.a_2.d_2<File>>> callbacks = new HashMap<>();
    private int maxConcurrent;

    private DownloadDispatcher() {
        new d.c.d.c.c_2(1, true);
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

    public static d.c.d.a_2.b_2 submit(d.c.h.f request, d.c.d.a_2.d_2 callback) {
        return i.b().a(request, callback);
    }

    public static void init(Application application) {
        i.a_2.b(application);
    }

    private void dispatchNext(final List<DownloadItem> downloadItems, final DownloadCallback<File> downloadCallback, final DownloadBatch downloadBatch) {
        if (downloadItems.size() > 0) {
            DownloadItem item = downloadItems.remove(0);
            String method = item.getMethod();
            final String localPath = item.getLocalPath();
            String url = item.getUrl();
            downloadBatch.addTask(DownloadDispatcher.getInstance().download(url, localPath, method, new d.c.d.a_2.f<File>() {

                @Override
                public void a() {
                    downloadCallback.a();
                }

                @Override
                public void a(long total, long current, boolean isDownloading) {
                    downloadCallback.onItemProgress(localPath, total, current, isDownloading);
                }

                @Override
                public void onSuccess(File file) {
                    downloadCallback.onSuccess(file);
                    downloadBatch.incrementCompleted();
                    dispatchNext(downloadItems, downloadCallback, downloadBatch);
                }

                @Override
                public void b() {
                    downloadCallback.b();
                }

                @Override
                public void onCancelled(d.c.d.a_2.c_2 cex) {
                    downloadCallback.onCancelled(cex);
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    downloadCallback.onError(ex, isOnCallback);
                }

                @Override
                public void onFinished() {
                    downloadCallback.onItemFinished(localPath);
                }
            }));
        } else if (downloadBatch.isAllDone()) {
            downloadCallback.onAllCompleted();
        }
    }

    public DownloadBatch downloadAll(List<DownloadItem> downloadItems, DownloadCallback<File> downloadCallback) {
        if (downloadItems == null || downloadItems.size() == 0 || downloadCallback == null) return null;
        DownloadBatch batch = new DownloadBatch();

        for (int n = 0; n < maxConcurrent; n++) {
            dispatchNext(downloadItems, downloadCallback, batch);
        }

        return batch;
    }

    public d.c.d.a_2.b_2 download(final String url, final String localPath, final String method, final d.c.d.a_2.d_2<File> callback) {

        if (!pendingUrls.contains(url)) {
            final d.c.h.f request = new d.c.h.f(url);
            request.setAutoResume(true);
            request.setSaveFilePath(localPath);
            request.setCancelFast(true);
            request.setPriority(d.c.d.c.b_2.BG_LOW);
            final d.c.d.a_2.d_2<File> proxyCallback = new d.c.d.a_2.d_2<File>() {

                @Override
                public void onSuccess(File file) {
                    callback.onSuccess(file);
                    List<d.c.d.a_2.d_2<File>> tmp = callbacks.remove(url);
                    if (null == tmp || tmp.size() <= 0)
                        return;
                    for (d.c.d.a_2.d_2<File> cb : tmp) {
                        cb.onSuccess(file);
                    }
                }

                @Override
                public void onCancelled(d.c.d.a_2.c_2 cex) {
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
                        pendingUrls.remove(url);
                        callbacks.remove(url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    callback.onFinished();
                }
            };
            pendingUrls.add(url);
            return method.equalsIgnoreCase("post") ? i.b().a(request, proxyCallback) : i.b().b(request, proxyCallback);
        } else {
            File file = new File(localPath);
            if (file.exists()) {
                callback.onSuccess(file);
                return null;
            } else {
                if (null == callbacks.get(url)) {
                    callbacks.put(url, new ArrayList<d.c.d.a_2.d_2<File>>());
                }
                callbacks.get(url).add(callback);
            }
        }
        return null;
    }


}
