/*
 * Plugin that shows a default image and, once started, turns it into a button that opens another
 * app's activity. handleInit builds the ImageView and fills AppInfo with fixed values.
 * handlePrepare reports ready straight away. handleStart loads the button image and sets the click
 * listener when the platform type is 1. A tap calls startOtherApp, which launches the activity by
 * component name and then sends the interrupt broadcast.
 */
package com.evvato.winallplayer.icsplayer.plugin.testplugin;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.io.util.cache.BitmapUtils;
import com.pelrenia.monitor.InterruptMonitor;
import com.m.g.player.XmlNode;
import com.evvato.winallplayer.R;
import com.evvato.winallplayer.icsplayer.plugin.testplugin.model.AppInfo;
import com.evvato.winallplayer.icsplayer.player.Plugin;

public class TestPlugin  extends Plugin{
	private AppInfo appInfo;
	private ImageView imageView;
	
	@Override
	public View getView() {
		// Null until handleInit has run.
		return imageView;
	}

	@Override
	public int getVolume() {
		return 0;
	}

	@Override
	protected void handleInit(Context c, String arg1) {
		//页面显示
		imageView = new ImageView(c);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setImageResource(R.drawable.ics_default_images);
		//假数据,应用信息
		appInfo=new AppInfo();
		appInfo.setBtnImgPath("");
		appInfo.setClassName("com.meltevan.test.ViewPagerTestActivity");
		appInfo.setPackName("com.meltevan.test");
		appInfo.setPlatformType(1);
	}
	
	/**
	 * FLAG_ACTIVITY_NEW_TASK lets the activity start from a context that is not an Activity. The
	 * broadcast is sent only if startActivity returns without throwing, and any failure is logged
	 * and swallowed.
	 */
	private void startOtherApp(String packName,String className){
		Log.i(TestPlugin.class.getSimpleName(), "-------------开始跳转到其他应用:"+"(应用包名:'"+packName+"',主activity类名:'"+className+"')-----------------");
		ComponentName cn = new ComponentName(packName, className);
		try {//系统调用
			Intent intent = new Intent();
			intent.setComponent(cn);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			//发送中止广播消息
			InterruptMonitor.sendInterruptBroadcast(context, packName, className);
			Log.i(TestPlugin.class.getSimpleName(), "-------------成功跳转到其他应用-----------------");
		} catch (Exception e) {
			Log.e(TestPlugin.class.getSimpleName(), "-------------跳转到其他应用发生异常-----------------");
			e.printStackTrace();
		}
	}

	@Override
	protected void handleOtherMsg(Message msg) {
		
	}

	@Override
	protected long handlePause() {
		// Returns 0 as the paused position, because nothing is playing.
		return 0;
	}

	@Override
	protected void handlePrepare() {
		//准备好了，通知上层
		ready();
	}

	@Override
	protected void handleRelease() {
		
	}

	@Override
	protected void handleStart() {
		//点击图片，实现应用跳转
		if (appInfo.getPlatformType() == 1) {
			// If no bitmap loads, the default drawable set in handleInit stays on screen.
			Bitmap btnImage=BitmapUtils.loadBitmap(appInfo.getBtnImgPath());
			if (btnImage!=null) {
				imageView.setImageBitmap(btnImage);
			}
			// The listener is attached when the plugin starts, so taps before handleStart do
			// nothing.
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					startOtherApp(appInfo.getPackName(), appInfo.getClassName());
				}
			});
		}
	}

	@Override
	protected void handleStop() {
		
	}

	@Override
	public void mute(boolean arg0) {
	
	}

	@Override
	public void setArguments(XmlNode arg0) {
		
	}

	@Override
	public void setVolume(int arg0) {
		
	}

	@Override
	public void setWH(int arg0, int arg1) {
		
	}

	
}
