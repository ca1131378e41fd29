/*
 * Loads a photo from a local path and renders it into a new bitmap of the requested size, using a
 * bundled default drawable when decoding returns null. Type 0 stretches the whole source over the
 * target; any other type scales it to fit while keeping its aspect ratio and centres it, leaving
 * the remaining bands undrawn.
 */
package com.evvato.winallplayer.icsplayer.plugin.photoplugin.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

import com.evvato.winallplayer.resources.DrawableRes;
import com.evvato.winallplayer.resources.loader.BitmapLoader;

/**
 * 照片缩略图生成工具
 * 
 */
public class ThumbnailFactory
{
    /**
     * 根据指定路径返回图片的缩略图
     *
     * @param ctx
     *            上下文
     * @param animationType
     *            创建类型，为0时直接拉伸，否则同比例缩放后居中
     * @param imagePath
     *            本地图片路径,若能读取该路径的图片，方法会使用该图片，否则方法会使用默认图片。
     * @param width
     *            缩略图的宽度
     * @param height
     *            缩略图的高度
     * @return Bitmap
     */
    static public Bitmap create(Context ctx, int animationType, String imagePath, int width, int height) {
        // A null result here covers both a path that cannot be read and an image that cannot be
        // decoded, and both lead to the default picture.
        Bitmap targetImage = BitmapLoader.decodeBitmap(imagePath);// 获取指定的路径的原图资源
        if (targetImage == null) {
            targetImage = ((BitmapDrawable) ctx.getResources().getDrawable(DrawableRes.ics_default_images))
                    .getBitmap();// 创建一个默认原图
        }
        // The target takes the source's pixel config, so thumbnails of the default image and of
        // decoded photos can differ in format.
        Bitmap thumbnail = Bitmap.createBitmap(width, height, targetImage.getConfig());// 新建一张缩略图
        if (animationType == 0) {
            Canvas canvas = new Canvas(thumbnail);
            Rect src = new Rect();
            src.set(0, 0, targetImage.getWidth(), targetImage.getHeight());
            Rect dest = new Rect();
            dest.set(0, 0, width, height);
            Paint paint = new Paint();
            canvas.drawBitmap(targetImage, src, dest, paint);
        }
        else {// 对原图进行同比例缩放，以起到强制锁定照片长宽高比例的作用
            Canvas canvas = new Canvas(thumbnail);
            Matrix matrix = new Matrix();
            Paint paint = new Paint();
            float yxRate = (float) targetImage.getHeight() / targetImage.getWidth();// 原图的“高/宽”比例
            int temp = (int) Math.ceil(yxRate * width);
            // Example: a 400x300 source into 200x200 gives temp 150, which fits, so it scales to
            // 200x150 and shifts down 25. A 300x400 source gives temp 267, which is too tall, so
            // wTemp is 150, it scales to 150x200 and shifts right 25.
            if (temp > height) {
                int wTemp = (int) Math.ceil(((float) targetImage.getWidth() / targetImage.getHeight()) * height);
                matrix.setScale((float) wTemp / targetImage.getWidth(), (float) height / targetImage.getHeight());
                matrix.postTranslate((float) (width - wTemp) / 2, 0);
            }
            else {
                matrix.setScale((float) width / targetImage.getWidth(), (float) temp / targetImage.getHeight());
                matrix.postTranslate(0, (float) (height - temp) / 2);
            }
            canvas.drawBitmap(targetImage, matrix, paint);
        }
        return thumbnail;
    }
}
