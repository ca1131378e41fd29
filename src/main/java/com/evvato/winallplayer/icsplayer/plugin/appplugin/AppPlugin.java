/*
 * Shows one image button that, when clicked, starts another Android activity named in the plugin's
 * XML arguments. setArguments turns the "p" child nodes into an AppInfo, and handleInit creates
 * the ImageView that getView returns. handlePrepare does no loading of its own. handleStart reads
 * both the AppInfo and the view, so setArguments and handleInit must run before it; it attaches
 * the image and click action only for platform type 1. On a click, launchApp starts the named
 * component in a new task and then sends an interrupt broadcast.
 */
package com.evvato.winallplayer.icsplayer.plugin.appplugin;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.io.util.Base64Utils;
import com.io.util.cache.BitmapUtils;
import com.pelrenia.monitor.InterruptMonitor;
import com.m.g.player.XmlNode;
import com.meltevan.preference.StoragePaths;
import com.evvato.winallplayer.download.PathUtil;
import com.evvato.winallplayer.icsplayer.plugin.appplugin.bean.AppInfo;
import com.evvato.winallplayer.icsplayer.player.Plugin;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * 		 应用插件
 */
public class AppPlugin extends Plugin {

	/**
	 * Created in handleInit. It stays without an image or click action unless handleStart sees
	 * platform type 1.
	 */
	private ImageView imageView;
	/**
	 * Set by setArguments and read by handleStart and by the click listener.
	 */
	private AppInfo appInfo;
	public AppPlugin() {
		Log.i("AppPlugin", "-------------001版本--------------");
	}
	@Override
	public View getView() {
		return imageView;
	}

	@Override
	public int getVolume() {
		return 0;
	}

	@Override
	protected void handleInit(Context context, String params) {
		imageView = new ImageView(context);
		// FIT_XY stretches the bitmap to fill the whole view and ignores its aspect ratio.
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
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
		Log.i("AppPlugin", "-------------开始准备-----------------");
		// Nothing is loaded here; the button image is read from storage later, in handleStart.
		ready();
	}

	@Override
	protected void handleRelease() {
		
	}

	@Override
	protected void handleStart() {
		Log.i("AppPlugin", "-------------开始播放-----------------");
		// Any other type leaves the view blank and unclickable, including the default 0 that
		// remains when "pt" is missing or not numeric.
		if(appInfo.getPlatformType()==1){
			Bitmap bitmap = BitmapUtils.loadBitmap(appInfo.getBtnImgPath());
			// If the image fails to load, the view stays empty but still gets the click listener
			// below.
			if(bitmap!=null){
				imageView.setImageBitmap(bitmap);
			}
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// appInfo is read when the click happens, so the click uses the values from
					// the latest setArguments.
					launchApp(appInfo.getPackName(), appInfo.getClassName());
				}
			});
		}
	}

	@Override
	protected void handleStop() {
		
	}

	@Override
	public void mute(boolean mute) {
		
	}
	@Override
	public void setArguments(XmlNode data) {
		appInfo = new AppInfo();
		List<XmlNode> lists = data.getChildren();
		// Each "p" child writes the same AppInfo fields, so if there are several, the last one
		// wins; other children are ignored.
		for (XmlNode parameter : lists) {
			if("p".equals(parameter.getName())){
				Map<String, String> attributes = parameter.getAttributes();
				String sF = attributes.get("pt");
				if (sF != null) {
					try {
						// A non-numeric "pt" is logged and skipped, so the platform type keeps its
						// earlier value, which is 0 for a fresh AppInfo.
						int pt = Integer.valueOf(sF);
						appInfo.setPlatformType(pt);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
				appInfo.setAppPath(attributes.get("ap"));
				// The "bip" value is placed under the external storage root after
				// PathUtil.normalizeSeparators processes it.
				appInfo.setBtnImgPath(StoragePaths.getExternalStorage()+File.separator+PathUtil.normalizeSeparators(attributes.get("bip")));
				// bp1, bp2 and bp3 hold Base64 text whose decoded bytes are read as UTF-16LE; they
				// give the package name, the activity class name and the extra parameter.
				appInfo.setPackName(Base64Utils.decodeBase64ToString(attributes.get("bp1").getBytes(),"UTF-16LE"));
				appInfo.setClassName(Base64Utils.decodeBase64ToString(attributes.get("bp2").getBytes(),"UTF-16LE"));
				appInfo.setExpandParam(Base64Utils.decodeBase64ToString(attributes.get("bp3").getBytes(),"UTF-16LE"));
			}
		}
		Log.i("AppPlugin", "-------------info信息:"+appInfo.toString()+"--------------");
	}

	@Override
	public void setVolume(int value) {
		
	}

	@Override
	public void setWH(int width, int height) {
		
	}
	private void launchApp(String packageName,String className){
		Log.i("AppPlugin", "-------------开始跳转到其他应用:(应用包名:'"+packageName+"',主activity类名:'"+className+"')-----------------");
		ComponentName componentName = new ComponentName(packageName,className);
		try {
			Intent intent = new Intent();
			intent.setComponent(componentName);
			// NEW_TASK lets the launch work even when context is not an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			// The broadcast is sent only if startActivity returned without throwing.
			InterruptMonitor.sendInterruptBroadcast(context, packageName, className);
			Log.i("AppPlugin", "-------------成功跳转到其他应用-----------------");
		} catch (Exception e) {
			Log.e("AppPlugin", "-------------跳转到其他应用发生异常-----------------");
			e.printStackTrace();
		}
		
	}
}
