package com.io.util.cache;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.Hashtable;
import java.util.Map;

/** 
 * title:软引用内存缓存 
 *  
 **/  
public final class SoftBitmapCache {  
    /**
     * Created eagerly at class load. Hashtable synchronizes each call and throws on a null path.
     */
    private static SoftBitmapCache instance = new SoftBitmapCache();
  
    // 存储Bitmap软引用的map容器  
    private Map<String, SoftReference<Bitmap>> cache;  
  
    // no instance  
    private SoftBitmapCache() {  
        cache = new Hashtable<String, SoftReference<Bitmap>>();  
    }  
  
    // singleton.  
    public static SoftBitmapCache getInstance() {  
        return instance;  
    }  
  
    /** Puts a bitmap into SoftBitmapCache. */  
    public Bitmap put(String path, Bitmap bmp) {  
        // First remove from cache. Maybe we should check the old cache first?  
        cache.remove(path);  
        // Soft references may be cleared by the garbage collector under memory pressure; contains
        // then reports false.
        cache.put(path, new SoftReference<Bitmap>(bmp));  
        return bmp;  
    }  
  
    /** Checks whether a usable bitmap is cached for the key. */  
    public boolean contains(String path) {  
        boolean contains = false;  
        if (cache.containsKey(path)) {  
            SoftReference<Bitmap> cachedSRef = cache.get(path);  
            Bitmap cachedBitmap = cachedSRef.get();  
            // A cleared or recycled bitmap counts as absent, though its key stays in the map.
            if (cachedBitmap != null && !cachedBitmap.isRecycled()) {  
                contains = true;  
            }  
        }  
        return contains;  
    }  
  
    /** Returns the cached bitmap for the key. */  
    public Bitmap get(String path) {  
        // Call contains first, because for an absent key cachedSRef is null. The result can still
        // be null once cleared.
        Bitmap cacheBitmap = null;  
        SoftReference<Bitmap> cachedSRef = cache.get(path);  
        cacheBitmap = cachedSRef.get();  
        return cacheBitmap;  
    }  
  
}
