/*
 * Common contract for download back ends: fetch a program item by item or as one batch, and cancel
 * pending work.
 */
package com.evvato.playzone.download;

import android.util.SparseArray;

import com.evvato.playdispatch.PlayItem2;

public interface Downloader {
	public void cancelAll();
	public void downloadSequentially(SparseArray<PlayItem2> program,DownloadListener listener);
	public void downloadBatch(SparseArray<PlayItem2> program,DownloadListener listener);
}
