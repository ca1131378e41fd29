/*
 * Turns rectangles given in a standard design size into RelativeLayout parameters sized for the
 * screen, using separate X and Y factors that are fixed at construction; with a second display
 * both factors are 1.
 */
package com.evvato.playtemplate;

import android.widget.RelativeLayout;

import com.evvato.winallplayer.AppContext;

public class LayoutScaler {
	private float scaleX;
	private float scaleY;

	public LayoutScaler(int stdW, int stdH) {
		if (AppContext.hasSecondDisplay()) {
			scaleX = 1;
			scaleY = 1;
		} else {
			scaleX = AppContext.getInstance().getScreenSize()[0] / (float) stdW;
			scaleY = AppContext.getInstance().getScreenSize()[1] / (float) stdH;
		}
	}

	public RelativeLayout.LayoutParams createLayoutParams(float startX,
			float startY, float endX, float endY) {
		// Size and margins are scaled and truncated to int; for example, with scaleX 2, startX 10
		// and endX 60, the width is 100 and leftMargin is 20.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				(int) (scaleX * (endX - startX)), (int) (scaleY * (endY - startY)));
		params.topMargin = (int) (scaleY * startY);
		params.leftMargin = (int) ((scaleX) * startX);
		return params;
	}
}
