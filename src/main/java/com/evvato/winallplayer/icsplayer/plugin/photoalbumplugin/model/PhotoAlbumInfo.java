/*
 * Holds the settings of one photo album as plain mutable fields with no validation, so any range
 * rule belongs to the code that fills or reads them. Values go in through setters and most come
 * back through getters, but width, height, allowZoom, showMagnifierButton, animationType and
 * linkList are read back here only by toString.
 */
package com.evvato.winallplayer.icsplayer.plugin.photoalbumplugin.model;

import com.evvato.winallplayer.project.Viewport;

import java.util.List;

public class PhotoAlbumInfo {
	/**
	 * 图片专辑的总宽度
	 */
	private int width;
	/**
	 * 图片专辑的总高度
	 */
	private int height;
	/**
	 * 图片与图片之间的间隔
	 */
	private int spacing;
	/**
	 * 图片之间的播放间隔
	 */
	private int pageInterval;
	/**
	 * 是否显示分页按钮
	 */
	private boolean showPageButton;
	/**
	 * 是否支持双击
	 */
	private boolean doubleClickable;
	/**
	 * 是否支持放大缩小图片
	 */
	private boolean allowZoom;
	/**
	 * 图片的缩放比例
	 */
	private float scale;
	/**
	 * 是否显示放大镜
	 */
	private Boolean showMagnifierButton;
	private int animationTime;
	/**
	 * Null until setDotinfo is called; its note ties it to the dot page style, but nothing here
	 * checks tabType against it.
	 */
	private DotInfo dotinfo;
	private int displayMode;
	private AlbumStyle style;
	/**
	 * Starts as NONE rather than null, so getTabType returns null only after setTabType(null).
	 */
	private TabType tabType = TabType.NONE;//0代表圆点 1代表文字

	public int getAnimationTime() {
		return animationTime;
	}

	public void setAnimationTime(int animationTime) {
		this.animationTime = animationTime;
	}
	private int animationType;
	private List<Viewport> linkList;
	public enum TabType{
		DOT,TEXT,NONE// 0,1,2
	}
	
	public enum AlbumStyle{
		Specially,
		Roll
	}
	public void setScale(float scale) {
		this.scale = scale;
	}
	/**
	 * 分页样式为圆点时使用
	 */
	public void setDotinfo(DotInfo dotinfo) {
		this.dotinfo = dotinfo;
	}

	public void setTabType(TabType tabType) {
		this.tabType = tabType;
	}

	/**
	 * Takes a boxed Boolean into a primitive field, so passing null throws NullPointerException on
	 * unboxing; setShowPageButton behaves the same way.
	 */
	public void setDoubleClickable(Boolean value) {
		this.doubleClickable = value;
	}

	public void setLinkList(List<Viewport> linkList) {
		this.linkList = linkList;
	}

	public void setAllowZoom(boolean allowZoom) {
		this.allowZoom = allowZoom;
	}
	/**
	 * 幻灯片切换的显示效果
	 */
	public int getDisplayMode() {
		return displayMode;
	}
	/**
	 * 动画类型
	 */
	public void setAnimationType(int displayMode) {
		// Writes animationType, not displayMode, whatever the parameter is called; displayMode
		// changes only through setDisplayMode.
		this.animationType = displayMode;
	}

	public void setShowPageButton(Boolean value) {
		this.showPageButton = value;
	}

	/**
	 * 是否显示放大镜
	 */
	public void setShowMagnifierButton(boolean showMagnifierButton) {
		this.showMagnifierButton = showMagnifierButton;
	}

	public DotInfo getDotinfo() {
		return dotinfo;
	}
/**
 * 幻灯片切换的显示效果
 */
	public void setDisplayMode(int displayMode) {
		this.displayMode = displayMode;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public boolean isDoubleClickable() {
		return doubleClickable;
	}

	public void setPageInterval(int pageInterval) {
		this.pageInterval = pageInterval;
	}

	public boolean isShowPageButton() {
		return showPageButton;
	}

	public int getPageInterval() {
		return pageInterval;
	}

	public void setSpacing(int spacing) {
		this.spacing = spacing;
	}

	public float getScale() {
		return scale;
	}

	public void setWidth(int width) {
		this.width = width;
	}
	public int getSpacing() {
		return spacing;
	}

	public AlbumStyle getStyle() {
		return style;
	}

	public void setStyle(AlbumStyle style) {
		this.style = style;
	}

	public TabType getTabType() {
		return tabType;
	}

	/**
	 * A non-static inner class, so each instance needs an enclosing album and is created as
	 * album.new DotInfo(); it is not attached to that album until setDotinfo is called.
	 */
	public class DotInfo {
		/**
		 * 圆点的直径
		 */
		private int diameter;
		/**
		 * 圆点与圆点之间的间隔
		 */
		private int spacing;
		/**
		 * 最大圆点显示数量
		 */
		private int maxNum;
		/**
		 * 距离底部的高度
		 */
		private int bottom;
		/**
		 * Starts at 0 and changes only through setTotal; nothing relates it to maxNum.
		 */
		private int total = 0;
		public int getBottom() {
			return bottom;
		}

		public void setBottom(int bottom) {
			this.bottom = bottom;
		}

		public int getDiameter() {
			return diameter;
		}

		public void setDiameter(int diameter) {
			this.diameter = diameter;
		}

		public int getMaxNum() {
			return maxNum;
		}

		public void setMaxNum(int maxNum) {
			this.maxNum = maxNum;
		}

		public int getSpacing() {
			return spacing;
		}

		public void setSpacing(int spacing) {
			this.spacing = spacing;
		}

		public int getTotal() {
			return total;
		}

		public void setTotal(int total) {
			this.total = total;
		}

		@Override
		public String toString() {
			return "DotInfo [diameter=" + diameter + ", spacing=" + spacing
					+ ", maxNum=" + maxNum + ", bottom=" + bottom + ", total="
					+ total + "]";
		}

	}

	@Override
	public String toString() {
		// Prints showPageButton and allowZoom under the labels isShowPageButton and isAllowZoom,
		// and shows null for dotinfo and showMagnifierButton until their setters run.
		return "PhotoAlbumInfo [width=" + width + ", height=" + height
				+ ", spacing=" + spacing + ", pageInterval=" + pageInterval
				+ ", isShowPageButton=" + showPageButton + ", doubleClickable="
				+ doubleClickable + ", isAllowZoom=" + allowZoom + ", scale="
				+ scale + ", isShowMagnifierButton=" + showMagnifierButton
				+ ", tabType=" + tabType + ", dotinfo=" + dotinfo
				+ ", displayMode=" + displayMode + ", animationTime="
				+ animationTime + ", style=" + style + ", animationType="
				+ animationType + ", linkList=" + linkList + "]";
	}

}
