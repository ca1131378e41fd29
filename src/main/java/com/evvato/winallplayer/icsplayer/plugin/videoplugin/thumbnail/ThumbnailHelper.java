/*
 * Builds a square thumbnail from a frame of a video file, or falls back to a bundled default image
 * when no frame can be extracted.
 */
package com.evvato.winallplayer.icsplayer.plugin.videoplugin.thumbnail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.evvato.winallplayer.resources.DrawableRes;
import com.evvato.winallplayer.icsplayer.plugin.videoplugin.settings.VideoSettings;

public class ThumbnailHelper {

	public static Bitmap createThumbnail(String path, Context context,
			VideoSettings setting) {
		Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(path,
				MediaStore.Images.Thumbnails.MINI_KIND);
		// The fallback bitmap is returned at its own size, without cropping to the gallery height.
		if (thumbnail == null) {
			Drawable drawable = context.getResources().getDrawable(
					DrawableRes.ics_default_images);
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Centre-crops to a square whose side is the gallery height; the recycle option frees the
		// larger source bitmap.
		thumbnail = ThumbnailUtils.extractThumbnail(thumbnail,
				setting.getGalleryHeight(), setting.getGalleryHeight(),
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		return thumbnail;
	}
}
