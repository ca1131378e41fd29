/*
 * Holds the settings for a grid of buttons: the row and column counts, the spacing between rows
 * and between columns, the size of the whole grid, and a list of Viewport links. ButtonTableLayout
 * reads the counts, spacings and size and splits the size into one button's width and height.
 */
package com.evvato.winallplayer.icsplayer.plugin.buttonplugin.model;

import com.evvato.winallplayer.project.Viewport;

import java.util.List;

/**
 * 按钮模块配置实例
 * */
public class ButtonInfo {

	private int rowNumber;
	private int columnNumber;
	/**
	 * The spacings are floats, but they are truncated to whole pixels when ButtonTableLayout turns
	 * them into margins.
	 */
	private float rowSpacing;
	private float columnSpacing;
	/**
	 * Height and Width describe the whole grid rather than one button, because setButtonInfo
	 * subtracts the gaps and divides the remainder by the row or column count.
	 */
	private int Height;
	private int Width;
	private List<Viewport> linkList;

	public int getColumnNumber() {
		return columnNumber;
	}

	public void setColumnSpacing(float columnSpacing) {
		this.columnSpacing = columnSpacing;
	}

	public void setColumnNumber(int columnNumber) {
		this.columnNumber = columnNumber;
	}

	public void setLinkList(List<Viewport> linkList) {
		this.linkList = linkList;
	}

	public float getColumnSpacing() {
		return columnSpacing;
	}

	public void setRowSpacing(float rowSpacing) {
		this.rowSpacing = rowSpacing;
	}

	public void setHeight(int height) {
		Height = height;
	}

	public int getHeight() {
		return Height;
	}

	public void setRowNumber(int rowNumber) {
		this.rowNumber = rowNumber;
	}

	public List<Viewport> getLinkList() {
		return linkList;
	}

	public void setWidth(int width) {
		Width = width;
	}

	public int getRowNumber() {
		return rowNumber;
	}

	public float getRowSpacing() {
		return rowSpacing;
	}

	public int getWidth() {
		return Width;
	}

	@Override
	public String toString() {
		return "ButtonInfo [rowNumber=" + rowNumber + ", columnNumber="
				+ columnNumber + ", rowSpacing=" + rowSpacing
				+ ", columnSpacing=" + columnSpacing + ", Height=" + Height
				+ ", Width=" + Width + ", linkList=" + linkList + "]";
	}

}
