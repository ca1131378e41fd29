/*
 * Builds a bitmap of exactly the given width and height from an image file. It decodes the file
 * through BitmapLoader, falls back to a default drawable resource when that gives null, then draws
 * the source into a blank bitmap of the source's config, stretched for FIT_XY and fitted whole and
 * centred for any other scale type.
 */
package com.evvato.winallplayer.icsplayer.plugin.photoalbumplugin.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.evvato.winallplayer.resources.DrawableRes;
import com.evvato.winallplayer.resources.loader.BitmapLoader;

public class BitmapScaler {
	public static Bitmap createScaledBitmap(Context context, ImageView.ScaleType ty, 
			String file, int width, int height) {
		Bitmap bitmap ;
		bitmap = BitmapLoader.decodeBitmap(file);
		//获取图片失败，使用默认图片
		if (null == bitmap){
			bitmap = ((BitmapDrawable) context.getResources().getDrawable(DrawableRes.ics_default_images)).getBitmap();
		}
		// Bitmap.createBitmap throws IllegalArgumentException for a width or height of zero or
		// below.
		Bitmap scaleBitmap = Bitmap.createBitmap(width, height, bitmap.getConfig());
		switch (ty) {
		// Maps the whole source rect onto the whole target, so the aspect ratio is not kept.
		case FIT_XY:
			Canvas canvas = new Canvas(scaleBitmap);
			Rect rect = new Rect();
			rect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
			Rect rect2 = new Rect();
			rect2.set(0, 0, width, height);
			Paint paint1 = new Paint();
			canvas.drawBitmap(bitmap, rect, rect2, paint1);
			break;
		default: //ScaleType.FIT_CENTER
			Canvas canvas1 = new Canvas(scaleBitmap);
			Matrix matrix = new Matrix();
			Paint paint = new Paint();
			// Source 400x200 into 300x300 projects ceil(0.5*300)=150, not above 300, so both axes
			// scale by 0.75 and the image shifts down (300-150)/2=75; a 200x400 source projects
			// 600, so newWidth=150 and it shifts right by 75.
			if ((int)Math.ceil((float)bitmap.getHeight()/(float)bitmap.getWidth()*(float)width)>height){
				int newWidth = (int)Math.ceil((float)bitmap.getWidth()/(float)bitmap.getHeight()*(float)height);
				matrix.setScale((float)newWidth/(float)bitmap.getWidth(), (float)height/(float)bitmap.getHeight());
				matrix.postTranslate((float)(width-newWidth)/2, 0);
			}else{
				matrix.setScale((float)width/(float)bitmap.getWidth(),
						(float)(int)Math.ceil((float)bitmap.getHeight()/(float)bitmap.getWidth()*(float)width)/(float)bitmap.getHeight());
				matrix.postTranslate(0, (float)(height-(int)Math.ceil((float)bitmap.getHeight()/(float)bitmap.getWidth()*(float)width))/2);
			}
			canvas1.drawBitmap(bitmap, matrix, paint);
			break;
		}
		return scaleBitmap;
	}

}
