/*
 * Shows a photo album as a player plugin. setArguments parses the XML into PhotoAlbumInfo and
 * decodes the first photo into a placeholder ImageView, so handleInit must run first to create
 * that view and the inflated container. handlePrepare then wires the pager, arrows and zoom view
 * to the same info and calls ready(). handleStart swaps in the pager's first cached bitmap and
 * posts message 102 to drop the placeholder. Clicks on the arrows page through the album, and a
 * click on the pager follows the link entry for the current photo.
 */
package com.evvato.winallplayer.icsplayer.plugin.photoplugin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.m.g.player.XmlNode;
import com.evvato.winallplayer.icsplayer.plugin.photoplugin.model.PhotoAlbumInfo;
import com.evvato.winallplayer.icsplayer.player.Plugin;
import com.evvato.winallplayer.icsplayer.plugin.photoplugin.view.LocalPhotoAlbumView;
import com.evvato.winallplayer.icsplayer.plugin.photoplugin.view.ScaleImageView1;
import com.evvato.winallplayer.project.Viewport;
import com.evvato.winallplayer.resources.DrawableRes;
import com.evvato.winallplayer.resources.IdRes;
import com.evvato.winallplayer.resources.LayoutRes;

import java.util.List;

public class PhotoAlbumPlugin extends Plugin implements View.OnClickListener,ScaleImageView1.ResetListener {	
	private ImageView image;
	private RelativeLayout container;
	private LocalPhotoAlbumView  pager;
	private ScaleImageView1 scaleView;
	private PhotoAlbumInfo info;
	
	public PhotoAlbumPlugin() {
		Log.i("PhotoAlbumPlugin", "-------------002版本--------------");
	}
	
	@Override
	public View getView() {
		Log.i("PhotoAlbumPlugin", "-------------getView--------------");
		// info is only set by setArguments, so that call must precede this one.
		List<String> paths = info.getFilePaths();
		if(paths != null && paths.size() >= 1) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
			
			// With at least one path, the placeholder is stretched over the inflated layout until
			// handleStart removes it; with none, a lone default image is returned instead.
			container.addView(image,params);
			return container;
		} else {
			Log.i("PhotoAlbumPlugin", "没有图片");
			ImageView img = new ImageView(context);
			img.setBackgroundResource(DrawableRes.ics_default_images);
			img.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
			return img;
		}
	}
	
	@Override
	protected void handleInit(Context context, String name) {
		 Log.i("PhotoAlbumPlugin", "-------------开始初始化-------------");
		 
		 image = new ImageView(context);
		 // Inflated without a parent; the host attaches whatever getView returns.
		 container = (RelativeLayout) LayoutInflater.from(context).inflate(LayoutRes.photoalbum_main2, null);
	}

	@Override
	protected void handlePrepare() {
		 Log.i("PhotoAlbumPlugin", "-------------准备开始-------------");
		 //首先获取相关view
		 
		 pager = (LocalPhotoAlbumView) container.findViewById(IdRes.photopager);
		 scaleView = (ScaleImageView1) container.findViewById(IdRes.iv_scale);
		 // The scale is applied before the context check, so it holds even when the method returns
		 // early.
		 scaleView.setScale(info.getScale());
		 
		 	if(context == null) {
		 		return ;
		 	}
		 	 
			pager.setLeftView(container.findViewById(IdRes.iv_left));
			pager.setRightView(container.findViewById(IdRes.iv_right));
			pager.setScaleView(scaleView);
			pager.setInfo(info);
			
			container.findViewById(IdRes.iv_left).setOnClickListener(this);
			container.findViewById(IdRes.iv_right).setOnClickListener(this);
			pager.setOnClickListener(this);
			scaleView.setOnResetListener(this);

			// Reached only when context is set, after every listener is attached.
			ready();
	}

	@Override
	public void setWH(int width, int height) {	
		info.setWidth(width);
		info.setHeight(height);
	}

	@Override
	public void setArguments(XmlNode node) {
		Log.i("PhotoAlbumPlugin", "-------------开始解析参数-------------");
		info = new PhotoAlbumInfo();
		info.parse(node);
		List<String> paths = info.getFilePaths();
		if(paths != null && paths.size() > 0) {
			String path = paths.get(0);
			BitmapFactory.Options option = new BitmapFactory.Options();
			// Decodes at a quarter of each side, so a 4000x3000 photo becomes 1000x750, a
			// sixteenth of the pixels, which is enough for a placeholder.
			option.inSampleSize = 4;
			Bitmap bitmap = BitmapFactory.decodeFile(path, option);
			image.setImageBitmap(bitmap);
			// Mode 0 stretches the photo to fill the view; any other mode keeps its aspect ratio,
			// centred.
			if(info.getDisplayMode() != 0) {
				image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			} else {
				image.setScaleType(ImageView.ScaleType.FIT_XY);
			}
		}
	}

	@Override
	protected void handleStart() {
		Log.i("PhotoAlbumPlugin", "-------------播放开始-------------");	
		// Only the first cached entry is used; message 102 is sent only when caches exist, so
		// otherwise the placeholder stays.
		if(pager.getCaches() != null) {
			Bitmap bitmap = (Bitmap) pager.getCaches().get(0);
			if(bitmap != null) {
				image.setImageBitmap(bitmap);
			}
			getHandler().sendEmptyMessage(102);
		}
		pager.resume();
	}

	@Override
	public void onReset() {
		pager.setVisibility(View.VISIBLE);
		// Message 101 hides the zoom view once the pager is visible again.
		getHandler().sendEmptyMessage(101);
	}

	@Override
	protected long handlePause() {
		return 0;
	}
	
	@Override
	protected void handleRelease() {
		Log.i("PhotoAlbumPlugin", "-------------结束播放-------------");
		if(pager != null) {
			// pager is set only by handlePrepare, hence the null check.
			pager.pause();
		}
	}
	
	@Override
	protected void handleStop() {
	}
	
	@Override
	public void mute(boolean flag) {
		
	}

	@Override
	public int getVolume() {
		return 0;
	}

	@Override
	public void setVolume(int volume) {
		
	}

	@Override
	protected void handleOtherMsg(Message msg) {
		// 100 hides the pager, 101 removes the zoom view from layout, 102 detaches and drops the
		// placeholder image.
		switch (msg.what) {
		case 100:
			pager.setVisibility(View.INVISIBLE);
			break;
		case 101:
			scaleView.setVisibility(View.GONE);
			break;
		case 102:
			if(image != null) {
				ViewParent parent = image.getParent();
				if(parent != null) {
					((RelativeLayout)parent).removeView(image);
				}
				// Clearing the field makes a repeated 102 do nothing.
				image = null;
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View view) {
		if(view.getId() == IdRes.iv_left) {
			pager.showPrevious();
		} else if(view.getId() == IdRes.iv_right) {
			pager.showNext();
		} else if(view.getId() == IdRes.photopager) {
			// 作为超链接功能， 单击photopager之后,切换到显示
			if(info.getLinkList() == null) {
				return ;
			}
			int currentPosition = pager.getCurrentPosition();
			// The position indexes the link list directly, because each LinkItem adds one path and
			// one Viewport in the same order.
			Viewport viewport = info.getLinkList().get(currentPosition);

			// Viewport fields carry link data here: padding is the link type, height the project
			// id, width the destination page and offset the source page. Type 0 does nothing, 5
			// switches project, and any other type changes the display.
			switch (viewport.getPadding()) {
				case 0: // 不做任何操作

					break;
				case 5:
					// 切换工程
					if(projectListener != null) {
						projectListener.onProjectChanged(viewport.getHeight());
					} 
					break;
				default:
					// 显示
					if(sizeListener != null) {
						// For example, type 3 with width 7 and offset 2 reports type 3,
						// destination page 7 and source page 2.
						sizeListener.onDisplayChanged(viewport.getPadding(), viewport.getWidth(), viewport.getOffset());
					}
			}
		}
	}
}
