/*
 * Adapts a MediaItem to PlayItem2: bind copies and converts timing, counts and paths once, and the
 * other getters read the stored item directly. bind must run before any getter, because they
 * depend on the stored source or on values computed there.
 */
package com.evvato.playzone;

import android.util.Log;

import com.io.util.TimeUtil;
import com.m.player.MediaItem;
import com.m.player.PlayerRegistry.PlayerType;
import com.m.g.player.Player2;
import com.m.g.player.XmlNode;
import com.meltevan.preference.StoragePaths;
import com.evvato.playdispatch.PlayItem2;
import com.evvato.winallplayer.AppContext;

import java.util.ArrayList;
import java.util.List;

public class PlayZoneItem implements PlayItem2 {
	private String url;
	private MediaItem source;
	private int remaining; // 剩余播放次数
	private int mode;
	private long duration; // 播放时长
	public long startTime; // 默认播放开始时间
	public long preloadTime;
	private String rePath;		//解压缩相关路径
	public List<String> files;

	@Override
	public int getType() {
		return source.getPriority();
	}

	/**
	 * Video that is not playable is redirected to .rtsp2 when the config enables it, and COST
	 * items always return .cost. Everything else gets the url built in bind.
	 */
	public String resolveResource(Player2 player) {
		boolean isVideoWeb=getMedia().isPlayable();
		Log.i("loadResuource",""+isVideoWeb);
		if (PlayerType.VIDEO.equals(source.getType()) && !isVideoWeb && AppContext.config.getToRtsp()){
			return ".rtsp2";
		}

		if(PlayerType.COST.equals(source.getType())){
			return ".cost";
		}
		return url;
	}

	public void bind(MediaItem item) {
		source = item;
		startTime = item.getPosition();
		long loadTime = item.getPosition();
		// Non-negative positions are converted with TimeUtil.toMillis, while negative ones, which
		// mark untimed items, are kept as they are.
		startTime = startTime >= 0 ? TimeUtil.toMillis(loadTime) : loadTime;
		// Length is taken as seconds; for example, 15 becomes 15000.
		duration = (long) item.getLength() * 1000;
		mode = item.getHeight();
		remaining = item.getWidth();
		if (PlayerType.HLS.equals(item.getType())) {
			url = item.getKey();
			rePath = item.getKey().replace("\\", "/");
		} else {
			url = StoragePaths.getExternalStorage() + "/" + item.getKey().replace("\\", "/") + "/" + item.getPath();
			rePath = item.getKey().replace("\\", "/") + "/" + item.getPath();
		}

		// Preloading begins five seconds before the start time; for an untimed item at -1 this
		// gives -5001.
		preloadTime = startTime - 5000;
		files = item.getPlaylist();
		 
	}

	public void setUrl(String path) {
		url = path;
	}

	@Override
	public int getRemainingCount() {
		// Post-decrement returns the value before this call, so a width of 3 yields 3, 2, 1, 0 on
		// successive calls.
		return remaining--;
	}

	@Override
	public String getRepeatRule() {
		return source.getCover();
	}

	@Override
	public long getDuration() {
		return duration;
	}

	@Override
	public String getTimeRange() {
		return source.getSubtitle();
	}

	@Override
	public List<String> getUrls() {
		// Returns null when there is no file list, otherwise a new list with each entry prefixed
		// by external storage.
		if (files == null)
			return null;
		List<String> list = new ArrayList<String>();
		for (String file : files) {
			list.add(StoragePaths.getExternalStorage() + "/" + file);
		}
		return list;
	}

	@Override
	public XmlNode getArguments() {
		return source.getInfo();
	}

	@Override
	public String getRePath() {
		return rePath;
	}
	@Override
	public String getPath() {
		return url;
	}

	@Override
	public long getOffset() {
		return startTime;
	}

	@Override
	public String getDateRange() {
		return source.getTitle();
	}

	@Override
	public int getFrameIndex() {
		return source.getRotation();
	}

	@Override
	public MediaItem getMedia() {
		return source;
	}

	@Override
	public long getTimeout() {
		return preloadTime;
	}

	@Override
	public int getMaxPlayCount() {
		return mode;
	}

}
