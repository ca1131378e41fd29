/*
 * Process-wide bitmap cache keyed by URL, held in one eagerly built instance and bounded by an LRU
 * whose budget and entry sizes are both counted in kilobytes.
 */
package com.calrilor.ui.cache;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

public class BitmapCache {
    private static BitmapCache instance = new BitmapCache();
    // Uses an eighth of the available heap, measured in kilobytes.
    private LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(((int) (Runtime.getRuntime().maxMemory() / 1024)) / 8) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            // Matches the kilobyte budget: a 100x100 ARGB_8888 bitmap is 40000 bytes, which counts
            // as 39.
            return value.getByteCount() / 1024;
        }
    };

    private BitmapCache() {
    }

    public static BitmapCache getInstance() {
        return instance;
    }

    public Bitmap get(String url) {
        return (Bitmap) this.cache.get(url);
    }

    public void put(String url, Bitmap bitmap) {
        // An existing entry for the URL is kept, and the new bitmap is dropped.
        if (get(url) == null) {
            this.cache.put(url, bitmap);
        }
    }

    public synchronized void remove(String url) {
        if (!(url == null || this.cache == null)) {
            Bitmap bmp = (Bitmap) this.cache.remove(url);
            if (bmp != null) {
                // The removed bitmap is recycled, so callers must stop drawing it.
                bmp.recycle();
            }
        }
    }
}
