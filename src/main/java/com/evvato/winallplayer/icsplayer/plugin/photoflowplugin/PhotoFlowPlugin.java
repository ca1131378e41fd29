/*
 * A player plugin that turns the LinkItem children of its XML arguments into bitmaps and shows
 * them in a CoverFlowView through a CoverFlowAdapter. handleInit must run before setArguments,
 * which needs the context and inflater, and setArguments before setWH, which sizes the inflated
 * view. handlePrepare reports ready at once, and the other playback and volume handlers do
 * nothing.
 */
package com.evvato.winallplayer.icsplayer.plugin.photoflowplugin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.io.util.cache.BitmapUtils;
import com.m.g.player.XmlNode;
import com.evvato.winallplayer.icsplayer.player.Plugin;
import com.evvato.winallplayer.icsplayer.plugin.photoflowplugin.view.CoverFlowAdapter;
import com.evvato.winallplayer.icsplayer.plugin.photoflowplugin.view.CoverFlowView;
import com.evvato.winallplayer.resources.IdRes;
import com.evvato.winallplayer.resources.LayoutRes;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 以 CoverFlow 形式显示图片的插件
 *
 */
public class PhotoFlowPlugin extends Plugin{
	private Context context;
	private ArrayList<Bitmap> frames; 
	private CoverFlowView<CoverFlowAdapter> coverFlow;
	private CoverFlowAdapter adapter;
	private View view;
	private LayoutInflater inflater;
	/**
	 * 读取图片，并按 JPEG 质量逐步压缩直到不超过 100KB
	 * @param path 路径
	 * @return 解码得到的原始图片
	 */
	public static Bitmap loadCompressedBitmap(String path) {
		// decodeFile returns null for a missing or undecodable file; null is returned then.
		Bitmap src = BitmapFactory.decodeFile(path);
		if (src == null) {
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		src.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		int quality = 100;
		// Compares whole kilobytes, so it stops once the JPEG is under 103,424 bytes, trying
		// quality 100, 90 and so on down to 0. The compressed bytes are dropped; the decoded src
		// is returned.
		while (baos.toByteArray().length/1024 > 100 && quality >= 0) {
			baos.reset();
			src.compress(Bitmap.CompressFormat.JPEG, quality, baos);
			quality -= 10;
		}
		return src;
	}
	@Override
	public View getView() {
		return view;
	}
	@Override
	public int getVolume() {
		return 0;
	}
	@Override
	protected void handleInit(Context context, String str) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	@Override
	protected void handleOtherMsg(Message msg) {
		
	}
	@Override
	protected long handlePause() {
		return 0;
	}
	@Override
	protected void handlePrepare() {
		ready();
	}
	@Override
	protected void handleRelease() {
		
	}
	@Override
	protected void handleStart() {
		
	}
	@Override
	protected void handleStop() {
		
	}
	@Override
	public void mute(boolean isMuted) {
		
	}
	@Override
	public void setArguments(XmlNode arg0) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics(); 
		wm.getDefaultDisplay().getMetrics(outMetrics);
		List<XmlNode> child = arg0.getChildren();
		// A fresh list each call, so a repeated setArguments replaces the frames; files that fail
		// to decode are skipped.
		frames = new ArrayList<Bitmap>(); 
		for(XmlNode nobj:child){
			if("LinkItem".equals(nobj.getName())){ 
				Bitmap bm;
				String path = (String) nobj.getAttributes().get("FilePath");
				bm = loadCompressedBitmap(path);
				if (bm == null) {
					continue;
				}
				// Integer division: 800x600 and 1920x1080 give 1 and are kept, while 2000x900
				// gives 2 and 600x800 gives 0, so those are decoded again and scaled to screen
				// width by width/16*10, e.g. 1080 gives 670.
				if( bm.getWidth()/bm.getHeight() !=1){
					bm = loadCompressedBitmap(path);
					bm = BitmapUtils.scaleImage(bm, outMetrics.widthPixels, (outMetrics.widthPixels/16)*10);
				}

                frames.add(bm); 
			}
		}  
		// Inflated without a parent, so it has no layout params until setWH sets them.
		view = inflater.inflate(LayoutRes.photoflow_view_layout, null);
		coverFlow = (CoverFlowView<CoverFlowAdapter>) view.findViewById(IdRes.photoflow);
		adapter = new CoverFlowAdapter(this.frames);
		coverFlow.setAdapter(adapter);
	}
	@Override
	public void setVolume(int volume) {
		
	}
	@Override
	public void setWH(int w, int h) {	
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(w, h);
		view.setLayoutParams(lp);
	}

}
