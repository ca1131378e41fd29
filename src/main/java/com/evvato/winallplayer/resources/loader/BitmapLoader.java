package com.evvato.winallplayer.resources.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Bitmap loading abstraction
 *
 */
public class BitmapLoader  {

	/**
	 * file path decode
	 */
	public static Bitmap decodeBitmap(String filePath){
		// Returns null when the file is missing or cannot be decoded.
		return BitmapFactory.decodeFile(filePath);
	}
}
