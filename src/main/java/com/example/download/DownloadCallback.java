/*
 * Base ProgressCallback for batch downloads: the dispatcher reports each item's progress through
 * onItemProgress, its end through onItemFinished and the end of the whole batch through
 * onAllCompleted, and subclasses override the hooks they need.
 */
package com.example.download;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.ProgressCallback;

/**
 * File is this class's own type parameter, not java.io.File; the dispatcher uses it as
 * DownloadCallback<java.io.File>.
 */
public class DownloadCallback<File> implements ProgressCallback<File> {

    @Override
    public void onWaiting() {

    }

    @Override
    public void onStarted() {

    }

    @Override
    public void onSuccess(File result) {
        throw null;
    }

    @Override
    public void onCancelled(CancelledException cex) {

    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {

    }

    @Override
    @Deprecated
    public void onLoading(long total, long current, boolean isDownloading) {

    }

    @Override
    @Deprecated
    public void onFinished() {

    }

    /**
     * Gets the item's save path, so one callback can tell concurrent items apart.
     */
    public void onItemProgress(String localPath, long total, long current, boolean isDownloading) {

    }

    public void onItemFinished(String localPath) {

    }

    public void onAllCompleted() {
        throw null;
    }
}
