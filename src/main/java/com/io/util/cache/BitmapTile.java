/*
 * Holds one tile's bitmap. The field stays null until BitmapSplitter assigns it.
 */
package com.io.util.cache;

import android.graphics.Bitmap;

public class BitmapTile {
	
	public Bitmap bitmap = null;
	
	public BitmapTile() {}
}
