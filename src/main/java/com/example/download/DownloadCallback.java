package com.example.download;

import d.c.d.a_2.c_2;
import d.c.d.a_2.f;

public class DownloadCallback<File> implements f<File> {

    @Override
    public void a() {

    }

    @Override
    public void b() {

    }

    @Override
    public void onSuccess(File result) {
        throw null;
    }

    @Override
    public void onCancelled(c_2 cex) {

    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {

    }

    @Override
    @Deprecated
    public void a(long total, long current, boolean isDownloading) {

    }

    @Override
    @Deprecated
    public void onFinished() {

    }

    public void onItemProgress(String localPath, long total, long current, boolean isDownloading) {

    }

    public void onItemFinished(String localPath) {

    }

    public void onAllCompleted() {
        throw null;
    }
}
