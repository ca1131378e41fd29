/*
 * Decodes, scales, rotates and caches bitmaps. For file paths, loadBitmap checks the shared LRU
 * cache and otherwise decodes through decodeScaledFile. For raw bytes, loadBitmapFromBytes looks
 * up the soft-reference cache, keyed by the MD5 hex of the bytes. The decoders handle
 * OutOfMemoryError by retrying with a larger sample size, and file decodes above 10 MB are scaled
 * down.
 */
package com.io.util.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import com.io.util.HexUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class BitmapUtils {  
    private static String TAG = "BitmapUtil";
  
    /** 
     * 对图片进行旋转操作 
     *  
     * @param bitmap 输入一张图片 
     * @param degrees 输入一个旋转的角度 
     * @return 返回一张操作后的图片 
     */  
    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {  
        // setRotate turns the bitmap about the origin. createBitmap sizes the output to the
        // rotated bounds, and the filter flag smooths the result.
        Matrix matrix = new Matrix();  
        matrix.reset();  
        matrix.setRotate(degrees);  
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),  
                matrix, true);  
    }  
  
    /**
     * Calls are serialized on the class lock, so a cache miss is decoded once before other callers
     * read the cache. If the decode returns null, LruCache.put throws, and the catch turns that
     * into a null result.
     */
    public synchronized static Bitmap loadBitmap(String path) {  
        Bitmap bmp = LruBitmapCache.getInstance().get(path);  
        if (bmp == null) {  
            try {  
                bmp = decodeScaledFile(path);  
                LruBitmapCache.getInstance().put(path, bmp);  
    
            } catch (Exception e) {  
                e.printStackTrace();  
               return null;  
            }  
        }
        return bmp;  
    }  
  
    /**
     * Decodes as RGB_565 (2 bytes per pixel) at the given inSampleSize. On OutOfMemoryError it
     * retries with sampleSize + 1 (1, then 2, then 3 and so on). A missing file yields null.
     */
    private static Bitmap decodeFileSampled(String path, int sampleSize) {  
        Bitmap bmp = null;  
        InputStream is = null;  
        try {  
            // 配置skBitmap  
            BitmapFactory.Options options = new BitmapFactory.Options();  
            options.inPreferredConfig = Bitmap.Config.RGB_565;  
            options.inSampleSize = sampleSize;  
            File mfile = new File(path);  
            is = new FileInputStream(mfile);  
            bmp = BitmapFactory.decodeStream(is, null, options);
            return bmp;
        } catch (FileNotFoundException e) {  
            return null;
        } catch (OutOfMemoryError e) {  
            Log.i(TAG, "getNotMemoryBitmap: error = " + sampleSize);
            e.printStackTrace();
            return decodeFileSampled(path, sampleSize + 1);
        } finally {  
            // This finally runs after any recursive retry returns, so each attempt's stream is
            // closed.
            if (is != null) {  
                try {  
                    is.close();  
                } catch (IOException e) {  
                    e.printStackTrace();
                }  
            }  
        }  
    }  
  
    /** Attempts to load from SoftBitmapCache cache first, then decodes the bytes. */  
    public static Bitmap loadBitmapFromBytes(byte[] bytes) {  
        Bitmap bmpFromCache = null;  
        SoftBitmapCache softBmpCache = null;  
  
        softBmpCache = SoftBitmapCache.getInstance();  
        // compute key  
        String bmpKey = computeMd5Key(bytes);  
        // contains also rejects entries whose bitmap was cleared or recycled, so a hit returns a
        // usable bitmap.
        if (softBmpCache.contains(bmpKey)) {  
            // Bitmap缓存命中  
            bmpFromCache = softBmpCache.get(bmpKey);  
            return bmpFromCache;
        } else {  
            Bitmap bmp;
			try {
				// Decodes at full size. decodeBytesSampled itself raises the sample size on
				// OutOfMemoryError.
				bmp = decodeBytesSampled(bytes, 1);
	            // put into SoftReferenceMap cache  
	            softBmpCache.put(bmpKey, bmp);  
	            return bmp;  
			} catch (Exception e) {
				return null;
			}
        }  
    }  
  
    /** Returns our sampled bitmap. 根据sampleSize进行采样处理。 */  
    public static Bitmap decodeBytesSampled(byte[] bytes, int sampleSize) {  
        Bitmap bmp;
        BitmapFactory.Options options = new BitmapFactory.Options();  
        // A sample size of n decodes roughly 1/n of the width and height. Each retry raises n by
        // one.
        options.inSampleSize = sampleSize ; 
		try {
			bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length,  
			        options);
			return bmp;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return decodeBytesSampled(bytes, sampleSize + 1);
		}
    }  
  
    /**Returns our scaled bitmap. 超过10M时按比例缩小。 */  
    public static Bitmap decodeScaledFile(String path)  
    {  
        // The scale stays 1 unless the full decode exceeds 10 MB (10*1024*1024 bytes).
        float scale = 1;  
        Bitmap oldBmp = decodeFileSampled(path, 1);  
        try {
	        // A failed decode leaves oldBmp null. getByteCount then throws NullPointerException,
	        // which is caught below to return null.
	        long byteCount = oldBmp.getByteCount();
	        if(byteCount > 10*1024*1024) { // size超过10M
	        	// The same factor applies to both axes, so area shrinks by its square. For
	        	// example, 20 MB gives a scale of 0.5 per side, so the result is about 5 MB.
	        	scale = 10.0f*1024*1024/byteCount;
	        } 
        } catch(NullPointerException e) {
        	e.printStackTrace();
        	return null;
        }
        Log.i(TAG, "getFileBitmap: size=" + scale);

        //创建图片放大或者缩小的矩阵  
        Matrix m = new Matrix();    
        //设置缩放系数
        m.setScale(scale, scale);
        //新建立的对图片处理之后的图片  
        Bitmap newBmp = null;
        try {
        	// If building the scaled copy runs out of memory, the unscaled decode is returned
        	// instead.
        	newBmp = Bitmap.createBitmap(oldBmp, 0, 0, oldBmp.getWidth(),  
                    oldBmp.getHeight(), m, true); 
        } catch (OutOfMemoryError e) {
        	newBmp = oldBmp;
        }
        return newBmp;  
    }  
  
    /** 缩放到指定宽高 */
    public static Bitmap scaleImage(Bitmap bitmap, int width, int height) {
        // Filtering is on. The aspect ratio changes whenever width and height are not proportional
        // to the source.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** 计算md5key */  
    public static String computeMd5Key(byte[] bytes) {  
        // The empty string is returned only when MD5 is unavailable. Otherwise the digest bytes
        // are converted by HexUtils.toHexString.
        String key = "";  
        try {  
            final MessageDigest messageDigest = MessageDigest  
                    .getInstance("MD5");  
            // Add bitmap bytes to digest  
            messageDigest.update(bytes);  
            // Get the hash's bytes  
            byte[] bookBytes = messageDigest.digest();  
            return HexUtils.toHexString(bookBytes); 
        } catch (NoSuchAlgorithmException e) {  
            e.printStackTrace();  
        }  
        return key;  
    }   
}
