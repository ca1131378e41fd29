/*
 * Holds one playable item's data: path, window size, timing, display text and the resolved player
 * type. setSource is the one setter with logic. It asks PlayerRegistry.resolvePlayerType to
 * classify the item, and that call reads the path and may rewrite it, so setPath must come before
 * setSource. Every other member simply stores or returns a field.
 */
package com.m.player;

import com.m.g.player.XmlNode;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 媒体信息单元（也称播放单元、播放项、播放多媒体条目、多媒体播放项、多媒体项）
 * 
 */
public class MediaItem {
	
	public MediaItem() {
	}
	
	public XmlNode getInfo() {
		return info;
	}

	public void setRotation(int rotation) {
		this.rotation = rotation;
	}

	/**
	 * Only this long overload stores the progress; the field starts at -1 until it is first set
	 * here.
	 */
	public void setPosition(long position) {
		this.position = position;
	}

	public void setInfo(XmlNode info) {
		this.info = info;
	}

	/**
	 * 播放器类型
	 */
	private PlayerRegistry.PlayerType source;
	
	/**
	 * 直播flag
	 */
	private boolean live;
	
	/**
	 * 播放器播放状态
	 */
	private int state;
	
	/**
	 * 播放内容路径
	 */
	private String path;
	
	/**
	 * 起播位置
	 */
	private int offset;
	
	private int index;
	
	private int count;
	
	/**
	 * 所在播表的层次（PL的ZIndex）
	 */
	private int zIndex;
	
	/**
	 * 窗口宽度
	 */
	private int width;
	
	/**
	 * 窗口高度
	 */
	private int height;
	
	
	/**
	 * Returns null unless setSource("hls") has run, because the list is created only there.
	 */
	public List<String> getPlaylist() {
		return playlist;
	}

	/**
	 * 专用于播放流
	 */
	private List<String> playlist;
	
	/**
	 * The list exists only after setSource was called with exactly "hls"; "HLS" resolves to the
	 * same player type but does not create the list.
	 */
	public void addPlaylistItem(String item) {
		playlist.add(item);
	}
	
	public int getHeight() {
		return height;
	}

	/**
	 * 该节目是否可播
	 */
	private boolean playable;


	private String key;
	
	private int priority;


	/**
	 * 媒体资源总时长
	 */
	private long length;
	
	/**
	 * 播放进度
	 */
	private long position = -1;
	
	/**
	 * 视频旋转角度
	 */
	private int rotation;
	
	public int getRotation() {
		return rotation;
	}

	/**
	 * 封面图片路径
	 */
	private String cover;
	
	/**
	 * 视频标题
	 */
	private String title;
	
	/**
	 * 视频副标题
	 */
	private String subtitle;

	public String getSubtitle() {
		return subtitle;
	}
	
	public boolean isPlayable() {
		return playable;
	}

	public boolean isLive() {
		return live;
	}
	
	private XmlNode info;
	
	
	public int getOffset() {
		return offset;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setPlayable(boolean playable) {
		this.playable = playable;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}


	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * 
	 * 设置媒体播放器资源类型，以便决定播放器类型。
	 */
	public void setSource(String source) {
		// Exact, case-sensitive match. Each call with "hls" installs a fresh empty list and drops
		// any items added before. A null source throws here, before resolution.
		if(source.equals("hls")){
			playlist = new ArrayList<String>();
		}
		// Resolution may append a suffix to the path, e.g. path "live" with source "rtsp" becomes
		// "live.rtsp", so calling setSource again appends again.
		this.source = PlayerRegistry.resolvePlayerType(this, source);
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setHeight(int height) {
		this.height = height;
	}
	
	/**
	 * 设置播放起点
	 */
	public void setOffset(int offset) {
		this.offset = offset;
	}
	
	public void setCount(int count) {
		this.count = count;
	}
	
	/**
	 * 新建播放项时调用，记下所在播表的层次。
	 */
	public void reset(int zIndex) {
		// Touches only zIndex; a reused item keeps its earlier path, state, type and progress.
		this.zIndex = zIndex;
	}
	
	/**
	 * 每次播放次数（etimes、HlsPlayCount），存于 height：PlayZoneItem.getMaxPlayCount 读 getHeight
	 */
	public void setEveryTimes(int everyTimes) {
		this.height = everyTimes;
	}
	
	/**
	 * 如果播放的是直播源，则该flag应该为真。
	 */
	public void setLive(boolean live) {
		this.live = live;
	}
	
	public void setIndex(int index) {
		this.index = index;
	}
	
	public void setKey(String key) {
		this.key = key;
	}
	
	public String getKey(){
		return this.key;
	}
	
	public String getTitle() {
		return title;
	}


	public void setLength(long length) {
		this.length = length;
	}

	// int 参数不修改播放进度
	public void setPosition(int position) {
	}

	public int getWidth() {
		return width;
	}

	public int getState() {
		return state;
	}

	public int getIndex() {
		return index;
	}

	public int getCount() {
		return count;
	}

	public int getPriority() {
		return priority;
	}

	public String getCover() {
		return cover;
	}
	
	/**
	 * 媒体资源文件路径，不一定是本地文件路径。
	 */
	public String getPath() {
		return path;
	}

	public long getLength() {
		return length;
	}

	public long getPosition() {
		return position;
	}

	/**
	 * Null until setSource has been called.
	 */
	public PlayerRegistry.PlayerType getType() {
		return source;
	}
	
	@Override
	public int hashCode() {
		// Delegates to key, so key must be set before the item is hashed, for example as a HashMap
		// key, or this throws NullPointerException; changing key afterwards changes the hash.
		return key.hashCode();
	}

}
