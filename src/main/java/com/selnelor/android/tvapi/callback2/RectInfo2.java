/*
 * A mutable rectangle with position x, y and size w, h, set through setters and printed by
 * toString, and passed to setWindowRect.
 */
package com.selnelor.android.tvapi.callback2;

public class RectInfo2 {
	private int x;
	private int y;
	private int w; // width
	private int h; // height

	public void setH(int h) {
		this.h = h;
	}

	public void setW(int w) {
		this.w = w;
	}

	public void setX(int x) {
		this.x = x;
	}

	public void setY(int y) {
		this.y = y;
	}

	@Override
	public String toString() {
		return "RectInfo [x=" + x + ", y=" + y + ", w=" + w + ", h=" + h + "]";
	}

}
