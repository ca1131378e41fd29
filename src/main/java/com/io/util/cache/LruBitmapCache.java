package com.io.util.cache;

import android.graphics.Bitmap;
import android.util.Log;
import android.util.LruCache;

// Bitmap LruCache cache  
public class LruBitmapCache  
{  
	private LruCache<String, Bitmap> cache;
	/**
	 * The budget is one fifth of the heap limit in bytes, so 256 MB gives about 51 MB. sizeOf must
	 * report bytes to match.
	 */
	private int maxSize = (int) (Runtime.getRuntime().maxMemory() / 5);
	
	public LruBitmapCache() {
		// Get max available VM memory and capacity of cache for about 1/5
		// memory.
		this.cache = new LruCache<String, Bitmap>(maxSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// The cache size will be measured in bytes rather than number
				// of items. Return the Bitmap byte count.
				return value.getByteCount();
			}
		};
	}
	
    /**
     * The holder class defers creating the cache until getInstance is first called.
     */
    private static class InstanceHolder {
    	private static LruBitmapCache instance = new LruBitmapCache();
    }
    
    public static LruBitmapCache getInstance() {
	    return InstanceHolder.instance;
    }  
	
	public Bitmap get(String key) {
		Bitmap bitmap = cache.get(key);
		if(bitmap != null) {
			Log.i("BitmapLruCache", key + "存在内存中");
			// A recycled bitmap is reported as a miss but stays in the cache.
			if(!bitmap.isRecycled()) {
				Log.i("BitmapLruCache", key + "并且没有被回收");
				return bitmap;
			}else {
				Log.i("BitmapLruCache", key + "已经被回收");
				return null;
			}
		}
		return null;
	}
	
	/**
	 * LruCache throws NullPointerException for a null key or value.
	 */
	public void put(String key, Bitmap bitmap) {
		cache.remove(key);
		cache.put(key, bitmap);
	}
}
