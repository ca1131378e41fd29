/*
 * Plays one playlist zone: once the player reports ready, it splits the playlist's supported
 * programs into untimed and timed items, downloads them, and hands them to the player control
 * before preparing playback. Untimed items are downloaded one at a time or as a batch, depending
 * on loadMode. Timed items are always fetched as a batch and installed as the control's queue. A
 * downloaded path containing .ics is unzipped to that path with .ics removed, but only when both
 * paths resolve under external storage. startPrepare's flag binds and prepares the player at most
 * once per container.
 */
package com.evvato.playzone;

import android.util.SparseArray;
import android.widget.RelativeLayout;

import com.NiisLog;
import com.m.player.MediaItem;
import com.meltevan.preference.StoragePaths;
import com.evvato.playdispatch.PlayContainer;
import com.evvato.playdispatch.PlayItem2;
import com.evvato.playdispatch.PlayerBinder;
import com.evvato.playdispatch.PlayerControl;
import com.evvato.playdispatch.SparseQueue;
import com.evvato.playzone.download.DownloadListener;
import com.evvato.playzone.download.DownloadManager;
import com.evvato.playzone.download.Downloader;
import com.evvato.playzone.download.HttpDownloader;
import com.evvato.winallplayer.AppContext;
import com.evvato.winallplayer.model.Playlist;
import com.zhanting.ZipUnloading;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class PlayZoneContainer extends PlayContainer implements PlayerBinder {
	private int loadMode = 2;

	private Downloader loader;
	private String path;
	private Playlist info;//待缓存的播放列表
	private boolean preparing = false;
	private SparseArray<PlayItem2> pendingItems; // 待播放节目集合
	private SparseQueue<PlayItem2> timedItems; // 定时节目集合
	private List<RelativeLayout> layouts;
    private RelativeLayout layout;
	public PlayZoneContainer(RelativeLayout layout){
		// 分屏帧为 PlayLayouts.leftLayout（调用方先设好），传入的为全屏布局
		this(Collections.singletonList(PlayLayouts.leftLayout), layout);
	}
	public PlayZoneContainer(List<RelativeLayout> layouts, RelativeLayout layout) {
		this.layouts = layouts;
		this.layout = layout;
		loader = createLoader();
	}

	/**
	 * Both paths are made canonical before comparing, so .. segments are resolved; for example,
	 * base /sdcard and target /sdcard/../etc give /etc, which fails. The trailing separator stops
	 * /sdcard2 from matching /sdcard, and an IOException counts as outside.
	 */
	private static boolean isInsideStorage(String target) {
		try {
			String base = new File(String.valueOf(StoragePaths.getExternalStorage())).getCanonicalPath();
			String child = new File(target).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return child.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	private Downloader createLoader() {
		if (AppContext.config.getHttpMode())
			return new HttpDownloader(AppContext.getInstance());
		return new DownloadManager();
	}
	/**
	 * Synchronized together with the flag, so only the first download callback posts the prepare
	 * and later callbacks return at once. The Runnable runs on the container's handler.
	 */
	private synchronized void startPrepare() {
		if (preparing)
			return;

		preparing = true;
		getHandler().post(new Runnable() {
			@Override
			public void run() {
				// 绑定播放控制器并准备播放
				playerControl.setListener(PlayZoneContainer.this);
				playerControl.prepare();
			}
		});
	}

	@Override
	public void attachPlayer(PlayerControl control) {
		ready();
	}

	public void setInfo(Playlist info) {
		this.info=info;
	}

	/**
	 * setInfo must have been called first. Both collections are rebuilt on each call, and programs
	 * with a negative position become pending; for example, positions -1, 3600, -1 give pending
	 * keys 0 and 1 and timed key 0. With no items of either kind, ready() is called and nothing
	 * downloads.
	 */
	@Override
	protected void onPlayerReady() {
		((ZonePlayDispatcher) playerControl).setZoneName(info.getName());
		pendingItems = new SparseArray<PlayItem2>();
		timedItems = new SparseQueue<PlayItem2>();
		SparseArray<MediaItem> items = DownloadManager.filterSupported(info.getPrograms());
		MediaItem pItem = null;
		int pi = 0, ti = 0;

		for (int i = 0; i < items.size(); i++) {
			pItem = items.get(i);
			PlayZoneItem item = new PlayZoneItem();
			item.bind(pItem);
			if (pItem.getPosition() < 0) {
				pendingItems.append(pi++, item);
			} else {
				timedItems.append(ti++, item);
			}
		}
		if (pendingItems.size() <= 0 && timedItems.size() <= 0) {
			ready();
			return;
		}
		// Mode 2, the default, calls back per item, so each finished item is put into the control
		// and preparation can start after the first one. Any other value waits for the batch and
		// replaces all items at once.
		if (loadMode == 2) { // 顺序下载方式
			loader.downloadSequentially(pendingItems, new DownloadListener() {
				@Override
				public void onItemReady(int pos) {
				
					// Joins external storage, the key with backslashes turned to slashes, and the
					// media path. The .ics test matches anywhere in that text, not only at the
					// end.
					String rePath =StoragePaths.getExternalStorage()+ "/"+pendingItems.get(pos).getMedia().getKey().replace("\\", "/") + "/"
							+ pendingItems.get(pos).getMedia().getPath(); //解压相关地址

					System.out.println("hhhhhhhhh "+rePath);
					if(rePath.contains(".ics")){
						String target = rePath.replace(".ics", "");
						File file = new File(rePath);
						if(isInsideStorage(rePath) && isInsideStorage(target) && file.exists()) {
							ZipUnloading.unzip(rePath, target);
						}
					}
						playerControl.putItem(pos, pendingItems.get(pos));
					startPrepare();
				}
			});
		} else { // 批量下载方式

			loader.downloadBatch(pendingItems, new DownloadListener() {
				@Override
				public void onItemReady(int pos) {
					// The batch callback checks every pending item, not only the one at pos.
					for(int i=0;i<pendingItems.size();i++){
						String rePath = StoragePaths.getExternalStorage() + "/"
								+ pendingItems.get(i).getMedia().getKey()
								.replace("\\", "/") + "/"
								+ pendingItems.get(i).getMedia().getPath();
						if (rePath.contains(".ics")) {
							String target = rePath.replace(".ics", "");
							File file = new File(rePath);
							if (isInsideStorage(rePath) && isInsideStorage(target) && file.exists()) {
								ZipUnloading.unzip(rePath, target);
							}
						}
					}
					playerControl.replaceItems(pendingItems);
					startPrepare();
				}
			});
		}

		// 下载定时节目
		if (timedItems.size() != 0) {
			NiisLog.logWarn("下载定时节目....." + timedItems.size());
			loader.downloadBatch(timedItems, new DownloadListener() {
				@Override
				public void onItemReady(int pos) {
					NiisLog.logWarn("定时节目下载完成" + timedItems.size());
					playerControl.setQueue(timedItems);
					// When untimed items exist, their own callback starts preparation, so here
					// only a playlist with timed items alone triggers it.
					if (pendingItems.size() > 0) {
						return;
					}
					startPrepare();
				}
			});
		}
	}

	@Override
	public BasePlayController createPlayerControl() {
		// The dispatcher gets this container's layouts, its zone type, and the cache directory set
		// through setPath.
		ZonePlayDispatcher dispatcher = new ZonePlayDispatcher(context, layouts,layout);
		dispatcher.setSourceFlag(getType());
		dispatcher.setProgramListId(path);
		return dispatcher;
	}

	/**
	 * Advances the dispatcher to its next item, and does so only once a player control exists.
	 */
	public void releaseLoader() {
		if (playerControl != null) {
			((ZonePlayDispatcher) playerControl).advanceToNext();
		}
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setLoadMode(int mode) {
		loadMode = mode;
	}

	@Override
	public void setLP(int lp) {
	}
	
	@Override
	public void enterDemand() {
		super.enterDemand();
		if (playerControl != null) {
			playerControl.enterDemand();
		}
	}

	@Override
	public void exitDemand() {
		super.exitDemand();
		if (playerControl != null) {
			playerControl.exitDemand();
		}
	}

	@Override
	protected void handleRelease() {
		// Cancels outstanding downloads before the base release runs.
		loader.cancelAll();
		super.handleRelease();
	}

	@Override
	protected void handleStart() {
		super.handleStart();
	}
	
}
