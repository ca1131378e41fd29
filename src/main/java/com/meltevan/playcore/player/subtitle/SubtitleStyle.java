/*
 * Holds the look and motion of one subtitle: text, font, size, colours, underline, font style,
 * per-frame step and scroll direction. SubtitlePlayer fills it from XML attributes, and
 * SubtitleView2 copies the values when its surface is created.
 */
package com.meltevan.playcore.player.subtitle;

public class SubtitleStyle {
	/**
	 * In SubtitleView2, LTR moves from off-screen left to the right edge, RTL moves from the right
	 * edge to off-screen left, and STATIC draws at x 0 without moving.
	 */
	public enum TextDirection {
		DIRECTION_LTR,
		DIRECTION_RTL,
		DIRECTION_STATIC
	}

	public enum FontStyle {
		NORMAL,
		BOLD,
		ITALIC,
		BOLD_ITALIC
	}
	
	private String text;
	private int fontSize;
	private int color;
	/**
	 * Color.TRANSPARENT makes SubtitleView2 translucent and on top, and clears each frame instead
	 * of filling it.
	 */
	private int backgroundColor;
	private String font;
	private boolean underline;
	private FontStyle fontStyle;
	/**
	 * The number of pixels x moves per drawn frame; the view negates it for RTL.
	 */
	private int moveSpeed;
	private TextDirection direction;

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public void setDirection(TextDirection direction) {
		this.direction = direction;
	}

	public void setFontStyle(FontStyle fontStyle) {
		this.fontStyle = fontStyle;
	}

	public void setFont(String font) {
		this.font = font;
	}

	public void setUnderline(boolean underline) {
		this.underline = underline;
	}

	public int getColor() {
		return color;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public String getFont() {
		return font;
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	public int getFontSize() {
		return fontSize;
	}

	public void setMoveSpeed(int moveSpeed) {
		this.moveSpeed = moveSpeed;
	}

	public TextDirection getDirection() {
		return direction;
	}

	public int getMoveSpeed() {
		return moveSpeed;
	}

	public FontStyle getFontStyle() {
		return fontStyle;
	}

	public String getText() {
		return text;
	}

	public boolean isUnderline() {
		return underline;
	}
}
