/*
 * A LinearLayout with 8-pixel padding holding one ImageView that shows a QR bitmap; setImageView
 * swaps the bitmap and keeps the image's background transparent.
 */
package com.meltevan.playcore.player.two_dimension_code;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class QrCodeView extends LinearLayout
{
	private ImageView imageView;

	private int backgroundColor = Color.WHITE;

	public QrCodeView(Context context, Bitmap bitmap)
	{
		super(context);

		this.setBackgroundColor(backgroundColor);
		// This later call replaces the white set just above, so the layout's own background ends
		// up transparent.
		this.setBackgroundColor(Color.TRANSPARENT);

		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.setPadding(8, 8, 8, 8);
		this.setLayoutParams(layoutParams);

		imageView = new ImageView(context);

		setImageView(bitmap);

		addView(imageView, layoutParams);
	}

	public void setImageView(Bitmap bitmap)
	{
		imageView.setImageBitmap(bitmap);
		imageView.setBackgroundColor(Color.TRANSPARENT);
	}

}
