/*
 * Plain holder for one display page as ProjectParser fills it: id, parent id, size, top,
 * background image path, animation type and the items drawn on the page.
 */
package com.evvato.winallplayer.project;

import java.util.List;

public class Page {
	private int id;
	private int top;
	private int width;
	private int height;
	private int parentId;
	private String bgImage;
	/**
	 * Stays 0 unless the page's AnimationType attribute sets it.
	 */
	private int animationType = 0;
	/**
	 * The parser sets this to a list, possibly empty, of the page's CommonPageItem children in
	 * document order.
	 */
	private List<PageItem> items;
	
	public Page() {
		
	}
	
    public int getAnimationType() {
		return animationType;
	}

	public void setAnimationType(int animationType) {
		this.animationType = animationType;
	}

	public void setName(String name) {
	}
	
	public void setBgImage(String bgImage) {
		this.bgImage = bgImage;
	}
	
	public void setItems(List<PageItem> items) {
		this.items = items;
	}
	
	public String getBgImage() {
		return bgImage;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public int getParentId() {
		return parentId;
	}

	public void setLeft(int left) {
	}

	public List<PageItem> getItems() {
		return items;
	}
	
	public void setBottom(int bottom) {
	}

	public int getTop() {
		return top;
	}

	public void setOpacity(int opacity) {
	}

	public int getWidth() {
		return width;
	}

	public void setTop(int top) {
		this.top = top;
	}
	
	public void setWidth(int width) {
		this.width = width;
	}

}
