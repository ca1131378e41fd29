/*
 * Holds one photo album's settings, read from an XML node. A "p" child supplies page style,
 * animation, zoom, timing, spacing and dot indicator settings. Each "LinkItem" child adds one file
 * path and one Viewport, in matching order, with the Viewport fields reused to hold the link's
 * type and page and project ids. Width and height come from the plugin rather than the XML.
 */
package com.evvato.winallplayer.icsplayer.plugin.photoplugin.model;

import android.util.Log;

import com.m.g.player.XmlNode;
import com.evvato.winallplayer.project.Viewport;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PhotoAlbumInfo {
	private int width,height; //得到WH
	private int spacing; //间隔
	/**
	 * In milliseconds.
	 */
	private int pageInterval;
	private boolean showPageButton;
	private boolean doubleClickable;
	private boolean allowZoom;
	private float scale;
	/**
	 * Boxed, unlike the other flags, so it stays null until parse sets it.
	 */
	private Boolean showMagnifierButton;
	private TabType tabType;
	private DotInfo dotInfo;
	
	private int displayMode; //显示方式
	private int animationTime;
	private PageStyle style;
	private int animationType;
	
//	ad="2" ← ad中2 快速，1正常，0慢速
//	bg="10" ←图片间距
//	d="5" ← 秒＊1000
	
	private List<Viewport> linkList; //存放跳转的信息
	private List<String> filePaths; //存放路径信息
	
	/**
	 * These defaults remain if the XML has no "p" child.
	 */
	public PhotoAlbumInfo() {
		//默认时间设置
		this.pageInterval = 5000;
		this.tabType = TabType.NONE;
	}
	
	public int getAnimationTime() {
		return animationTime;
	}
	
	public void setScale(float scale) {
		this.scale = scale;
	}
	
	public void setAnimationTime(int animationTime) {
		this.animationTime = animationTime;
	}
	
	public void parse(XmlNode node) {
		List<XmlNode> children = node.getChildren();
		List<Viewport> linkList = new ArrayList<Viewport>();
		List<String> paths = new ArrayList<String>();
		for(XmlNode nodes : children) {
			if("p".equals(nodes.getName())) {
				Map<String, String> properties = nodes.getAttributes();
				// ss picks the paging style. Any value other than 0 or 1 leaves style and
				// animation time unset. parseInt throws NumberFormatException if the attribute is
				// missing or not a number.
				int type = Integer.parseInt(properties.get("ss"));
				if(type == 0) { //平移滚动
					setStyle(PageStyle.Roll);
					int adNum = Integer.parseInt(properties.get("ad"));
					// ad is a speed code: 2 gives 600 ms, 1 gives 1000 ms, 0 gives 1500 ms, and
					// any other value keeps the current animation time.
					switch (adNum) {
					case 2:
						setAnimationTime(600);
						break;
					case 1:
						setAnimationTime(1000);
						break;
					case 0: // 慢速
						setAnimationTime(1500);
						break;
					default:
						break;
					}
				} else if(type == 1) {
						setStyle(PageStyle.Specially); 
						setAnimationTime(1000);
				}
				
				String atStr = properties.get("at");
				// A missing at attribute falls back to animation type 1.
				if(atStr != null) {
					int at = Integer.parseInt(properties.get("at"));
					setAnimationType(at);
				} else {
					setAnimationType(1);
				}
				
				// parseBoolean yields true only for "true" in any letter case, so missing or other
				// values mean false.
				setAllowZoom(Boolean.parseBoolean(properties.get("ab")));
				setDoubleClickable(Boolean.parseBoolean(properties.get("sz")));
				setDisplayMode(Integer.valueOf(properties.get("s"))); //显示样式
				setShowMagnifierButton(Boolean.parseBoolean(properties.get("eg")));
				setShowPageButton(Boolean.parseBoolean(properties.get("sb")));
				
				// d is in seconds; d="5" becomes 5000 ms.
				setPageInterval(Integer.parseInt(properties.get("d")) * 1000);
				
				// sc is stored offset by one, so sc="0.5" gives a scale of 1.5.
				setScale(Float.parseFloat(properties.get("sc")) + 1.0f);
				
				setSpacing(Integer.parseInt(properties.get("bg")));
				//设置TabType
				if(Boolean.parseBoolean(properties.get("st"))) {
					setTabType(TabType.TEXT);
				} else if(Boolean.parseBoolean(properties.get("se"))) {
					setTabType(TabType.DOT);
				}
				
				// Every dot attribute must be present and numeric, or parseInt throws.
				DotInfo dotinfo = new DotInfo();
				dotinfo.setDiameter(Integer.parseInt(properties.get("ed")));
				dotinfo.setSpacing(Integer.parseInt(properties.get("ei")));
				dotinfo.setMaxNum(Integer.parseInt(properties.get("en")));
				dotinfo.setBottom(Integer.parseInt(properties.get("eb")));
				
				setDotInfo(dotinfo);
			} else if("LinkItem".equals(nodes.getName())) { //跳转配置文件
				Viewport viewport = new Viewport();
				Map<String, String>properties = nodes.getAttributes();
				// The same FilePath goes into both the viewport and the path list, which keeps the
				// two lists index-aligned.
				viewport.setName(properties.get("FilePath")); //存放图片路径
				paths.add(properties.get("FilePath"));
				
				int linkType = Integer.valueOf(properties.get("LinkType"));
				viewport.setPadding(linkType); //类型
				viewport.setWidth(Integer.valueOf(properties.get("DestPageId")));
				viewport.setOffset(Integer.valueOf(properties.get("SourcePageId")));
				String idStr = properties.get("ProjectId");
				// An empty ProjectId skips setHeight; the attribute itself must be present.
				if(!idStr.isEmpty()) {
					viewport.setHeight(Integer.valueOf(idStr));
				}
				linkList.add(viewport);
			}
		}
		// Relies on a "p" child having set dotInfo; the dot total is the number of LinkItem
		// entries, e.g. three links give a total of 3.
		getDotInfo().setTotal(linkList.size());
		setLinkList(linkList);
		// Each parse replaces both lists rather than appending to them.
		this.filePaths = paths;
		Log.i("PhotoAlbumPlugin", "-------------info信息:"+this.toString()+"--------------");
	}

	public void setStyle(PageStyle style) {
		this.style = style;
	}

	public void setDotInfo(DotInfo dotinfo) {
		this.dotInfo = dotinfo;
	}

	public void setTabType(TabType tab) {
		this.tabType = tab;
	}

	/**
	 * The Boolean is unboxed into the primitive field.
	 */
	public void setDoubleClickable(Boolean doubleClickable) {
		this.doubleClickable = doubleClickable;
	}

	public void setLinkList(List<Viewport> linkList) {
		this.linkList = linkList;
	}

	public void setAllowZoom(boolean allowZoom) {
		this.allowZoom = allowZoom;
	}
	
	public int getDisplayMode() {
		return displayMode;
	}

	public int getAnimationType() {
		return animationType;
	}

	public void setAnimationType(int animationType) {
		this.animationType = animationType;
	}

	public void setShowPageButton(Boolean showPageButton) {
		this.showPageButton = showPageButton;
	}

	public void setShowMagnifierButton(boolean isShowMagnifierButton) {
		this.showMagnifierButton = isShowMagnifierButton;
	}
	
	public DotInfo getDotInfo() {
		return dotInfo;
	}

	public void setDisplayMode(int displayMode) {
		this.displayMode = displayMode;
	}

	public void setHeight(int height) {
		this.height = height;
	}
	
	public boolean isDoubleClickable() {
		return doubleClickable;
	}
	
	public int getHeight() {
		return height;
	}

	public void setPageInterval(int pageInterval) {
		this.pageInterval = pageInterval;
	}

	public void setSpacing(int spacing) {
		this.spacing = spacing;
	}

	public boolean isShowPageButton() {
		return showPageButton;
	}
	
	public List<Viewport> getLinkList() {
		return linkList;
	}
	
	public void setWidth(int width) {
		this.width = width;
	}
	
	public int getPageInterval() {
		return pageInterval;
	}
	
	public List<String> getFilePaths() {
		return filePaths;
	}
	
	public float getScale() {
		return scale;
	}
	
	public int getSpacing() {
		return spacing;
	}
	
	public PageStyle getStyle() {
		return style;
	}
	
	public TabType getTabType() {
		return tabType;
	}
	
	public int getWidth() {
		return width;
	}
	
	public enum TabType {
		DOT, TEXT, NONE
	}
	
	public enum PageStyle {
		Specially, Roll;
	}
	
	/**
	 * Inner, non-static class, so each instance belongs to an enclosing PhotoAlbumInfo; parse
	 * creates one for each "p" child.
	 */
	public class DotInfo {
		private int diameter; //圆点直径
		private int spacing; //每个间隔
		private int maxNum; //最多几个
		private int bottom; //距离底部距离
		/**
		 * Set by parse from the number of links, not from XML attributes.
		 */
		private int total = 0; //总共数量
		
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
		return "PhotoAlbumInfo [width=" + width + ", height=" + height
				+ ", spacing=" + spacing + ", pageInterval=" + pageInterval
				+ ", isShowPageButton=" + showPageButton + ", doubleClickable="
				+ doubleClickable + ", isAllowZoom=" + allowZoom + ", scale="
				+ scale + ", isShowMagnifierButton=" + showMagnifierButton
				+ ", tabType=" + tabType + ", dotinfo=" + dotInfo
				+ ", displayMode=" + displayMode + ", animationTime="
				+ animationTime + ", style=" + style + ", animationType="
				+ animationType + ", linkList=" + linkList + "]";
	}
	
}
