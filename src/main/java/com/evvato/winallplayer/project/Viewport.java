/*
 * Named rectangle with offset and padding; width, height and offset are stored as absolute values,
 * while padding keeps its sign.
 */
package com.evvato.winallplayer.project;

public class Viewport {

	private String name;
	private int offset;
	private int padding;
	private int width;
	private int height;
	
	public  Viewport() {
		
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		// For example, setWidth(-1080) stores 1080.
		this.width = Math.abs(width);
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setPadding(int padding) {
		this.padding = padding;
	}

	public int getPadding() {
		return padding;
	}

	public void setHeight(int height) {
		this.height = Math.abs(height);
	}

	public int getHeight() {
		return height;
	}

	/**
	 * Follows the same rule as width, so setOffset(-20) stores 20.
	 */
	public void setOffset(int offset) {
		this.offset = Math.abs(offset);
	}

	public int getOffset() {
		return offset;
	}
}
