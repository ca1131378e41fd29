/*
 * A TextView subclass that only forwards the two attribute-set constructors to TextView and adds
 * no behavior of its own.
 */
package com.meltevan.playcore.player.txt;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 
 * 自定义跑马灯组件
 * 
 *
 */
public class MarqueeText extends TextView {

	public MarqueeText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public MarqueeText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
