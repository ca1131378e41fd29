/*
 * Shares one PlayZoneContainer per playlist path among callers and counts references, so a
 * container is built on the first acquire and is stopped and released when release brings its
 * count to zero. Type, cache directory and mute state are held here and copied into each new
 * container. setType and setCacheDir only affect containers created afterwards, while setMuted
 * also reaches existing ones. The bulk methods forward demand entry and exit, pause and stop to
 * every live container.
 */
package com.evvato.playtemplate;

import android.util.Log;
import android.widget.RelativeLayout;

import com.evvato.playzone.PlayZoneContainer;
import com.evvato.winallplayer.model.Playlist;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 区域管理类
 * 
 */
public class ZoneManager {

	/**
	 * Both maps are keyed by playlist path, and acquire and release add and remove entries in both
	 * together.
	 */
	private Map<String, PlayZoneContainer> containers;
	private Map<String, Counter> counters;
	private int type;
	private String cacheDir;
	private boolean muted = false; // 静音标志
	private List<RelativeLayout> layouts;
	private RelativeLayout layout;

	public ZoneManager(List<RelativeLayout> layouts, RelativeLayout layout) {
		containers = new HashMap<String, PlayZoneContainer>();
		counters = new HashMap<String, Counter>();
		this.layouts = layouts;
		this.layout = layout;
	}

	/**
	 * 申请区域播放
	 * 
	 * @param playlist
	 *            播放列表信息
	 * @return 播放区域实例
	 */
	public PlayZoneContainer acquire(Playlist playlist) {
		PlayZoneContainer pzc = containers.get(playlist.getPath());
		if (pzc == null) {
			// Settings are applied only at creation, so a reused container keeps the values it was
			// given then.
			pzc = new PlayZoneContainer(layouts, layout);
			pzc.mute(muted);
			pzc.setType(type);
			pzc.setPath(cacheDir);
			containers.put(playlist.getPath(), pzc);
			counters.put(playlist.getPath(), new Counter());
		}

		// Every acquire counts, including the first, so two acquires of one path give a count of 2
		// and need two releases.
		int times = counters.get(playlist.getPath()).increment();
		Log.i("ZoneManager", "区域创建(" + playlist.getPath() + ")"+playlist.getName() + "引用次数+1:" +times);

		return pzc;
	}

	/**
	 * 设置类型
	 * 
	 * @param type
	 *            区域类型
	 */
	public void setType(int type) {
		this.type = type;
	}

	public void setCacheDir(String cacheDir) {
		this.cacheDir = cacheDir;
	}

	/**
	 * 设置静音
	 * 
	 * @param muted
	 *            是否设置为静音
	 */
	public void setMuted(boolean muted) {
		this.muted = muted;
		for (HashMap.Entry<String, PlayZoneContainer> item : containers
				.entrySet()) {
			item.getValue().mute(muted);
		}
	}

	/**
	 * 释放区域播放
	 * 
	 * @param playlist
	 *            播放列表信息
	 */
	public void release(Playlist playlist) {

		// 减少引用计数
		int times = counters.get(playlist.getPath()).decrement();
		Log.i("ZoneManager", "区域释放(" + playlist.getPath() + ") " +playlist.getName() + "引用次数-1:" + times);

		// 引用计数为0时释放区域
		if (times > 0)
			return;
		// Reached only when the count drops to zero or below. The container is stopped before it
		// is released, and both entries are removed, so a later acquire builds a new container.
		PlayZoneContainer pzc = containers.remove(playlist.getPath());
		pzc.stop();
		pzc.release();
		counters.remove(playlist.getPath());
	}

	/**
	 * 所有区域进入点播
	 */
	public void enterDemandAll() {
		for (HashMap.Entry<String, PlayZoneContainer> item : containers
				.entrySet()) {
			item.getValue().enterDemand();
		}
	}

	public void exitDemandAll() {
		for (HashMap.Entry<String, PlayZoneContainer> item : containers
				.entrySet()) {
			item.getValue().exitDemand();
		}
	}

	public void pauseAll() {
		for (HashMap.Entry<String, PlayZoneContainer> item : containers
				.entrySet()) {
			item.getValue().pause();
		}
	}

	public void stopAll() {

		for (HashMap.Entry<String, PlayZoneContainer> item : containers
				.entrySet()) {
			item.getValue().stop();
		}
	}

	/**
	 * 查找区域播放
	 */
	public PlayZoneContainer find(Playlist playlist) {
		return containers.get(playlist.getPath());
	}

	public RelativeLayout getPrimaryLayout() {
		// Returns the first entry of the layouts list given to the constructor.
		return layouts.get(0);
	}

	public RelativeLayout getLayout() {
		return layout;
	}

	public List<RelativeLayout> getLayouts() {
		return layouts;
	}
}
