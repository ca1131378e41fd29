/*
 * Readiness callback: receives an item index, or -1 when a whole batch is ready.
 */
package com.evvato.playzone.download;

public interface DownloadListener {
	public void onItemReady(int i);
}
