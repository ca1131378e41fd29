/*
 * Shows weather data in a transparent WebView that loads an HTML template from the app's assets
 * and updates it through a JavaScript refreshui call. setArguments builds a ServerConfig from XML
 * attributes and stored preferences, and it also collects the city names; handlePrepare uses these
 * to create the WeatherUpdater. On the first start, a Timer polls the updater's summary and posts
 * it as message 100, and handleOtherMsg passes that message on to the page. handleStop and
 * handleStart pause and resume through the stopped flag, and handleRelease tears everything down.
 */
package com.meltevan.winallplayer.weatherplayer;

import android.content.Context;
import android.graphics.Color;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.m.player.BasePlayer;
import com.m.g.player.XmlNode;
import com.meltevan.preference.PreferenceStore;
import com.evvato.winallplayer.weather.ServerConfig;
import com.evvato.winallplayer.weather.sync.WeatherUpdater;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class WeatherPlayer extends BasePlayer
{
	/**
	 * Guarded by stopLock: handleStop sets it, while handleStart and the timer task read it.
	 */
	Boolean stopped = false;
	private final Object stopLock = new Object();
	View webView;
	RelativeLayout container;
	Timer refreshTimer;
	WeatherUpdater weatherWorker;
	ServerConfig config;
	List<String> cityNames;

	@Override
	public View getView()
	{
		return container;
	}

	@Override
	public int getVolume()
	{
		return 0;
	}

	@Override
	protected void handleInit(Context context, String argument)
	{
		// The field is declared as a View, so every WebView-specific call casts it.
		webView = new WebView(context);
		container = new RelativeLayout(context);
		container.setBackgroundColor(Color.TRANSPARENT);
		((WebView) webView).getSettings().setJavaScriptEnabled(true);
		webView.setHorizontalScrollBarEnabled(false);// 水平不显示
		webView.setVerticalScrollBarEnabled(false); // 垂直不显示
		webView.setFocusable(false);
		webView.setFocusableInTouchMode(false);
		((WebView) webView).setBackgroundColor(Color.TRANSPARENT);
		// A value of -1 is MATCH_PARENT, so the web view fills the container.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
		container.addView(webView, params);

	}

	@Override
	protected void handleOtherMsg(Message msg)
	{
		// 100 is the code the timer task puts on its messages, and the summary string is placed
		// inside single quotes as the argument of the JavaScript call.
		if (msg.what == 100)
		{
			String data = (String) msg.obj;
			((WebView) webView).loadUrl("javascript:refreshui('" + data + "')");

		}
	}

	@Override
	protected long handlePause()
	{
		return 0;
	}

	@Override
	protected void handlePrepare()
	{
		Log.i("WeatherPlayer", "-----------准备开始---------------");
		weatherWorker = new WeatherUpdater(context, cityNames, config);
		Log.i("WeatherPlayer", "-----------准备结束---------------");
		ready();
	}

	@Override
	protected void handleRelease()
	{
		Log.i("WeatherPlayer", "-------------释放资源开始---------------");
		if (refreshTimer != null)
		{
			refreshTimer.cancel();
			refreshTimer = null;
		}
		if (weatherWorker != null)
		{
			weatherWorker.stop();
			weatherWorker = null;
		}
		if (webView != null)
		{
			container.removeView(webView);
			((WebView) webView).destroy();
		}
		synchronized (stopLock)
		{
			// Resetting the flag makes the next handleStart take the full start path instead of
			// the resume path.
			stopped = false;
		}
		Log.i("WeatherPlayer", "-------------释放资源结束---------------");
	}

	@Override
	protected void handleStart()
	{
		Log.i("test", "restart:" + stopped);
		// 如果暂停过，再开始播放时恢复更新
		synchronized (stopLock)
		{
			Log.i("synchronized", "start restart 同步快");
			// Resuming only restarts the updater; it creates no second timer and does not reload
			// the template.
			if (stopped)
			{
				weatherWorker.resume();
				stopped = false;
				return;
			}
		}
		Log.d("", "天气预报开是线程");
		Thread startUIThread = new Thread(){
			public void run()
			{
				refreshTimer = new Timer();
				// The first run comes after 1000 ms and then repeats every getTimeout ms; with a
				// timeout of 30000, it runs at 1 s, 31 s, 61 s, and so on.
				refreshTimer.schedule(new TimerTask(){
					@Override
					public void run()
					{
						Log.i("WeatherPlayer", "-----------开始刷新界面---------------");
						if(weatherWorker != null)
						{
							String data = weatherWorker.getSummary();
							
							if (data != null)
							{

								Message msg = new Message();
								msg.what = 100;
								msg.obj = data;
								// stopped is checked under the lock, so a stop that lands between
								// fetching the summary and sending it causes that update to be
								// dropped.
								synchronized (stopLock)
								{
									Log.i("synchronized", "Thread restart 同步快");
									// 未暂停状态时才刷新界面
									if (!stopped)
									{
										getHandler().sendMessage(msg);
									}
								}
								Log.i("WeatherPlayer", "界面接收到的data:" + data);
							}
							
						}
						Log.i("WeatherPlayer", "-----------结束刷新界面---------------");
					}
				}, 1000, config.getTimeout());
			}
		};
		startUIThread.start();
		// 加载选用的模板
		Log.i("WeatherPlayer", "-------------选用模板:" + config.getTemplate() + "---------------");
		((WebView) webView).loadUrl("file:///android_asset/" + config.getTemplate());

		((WebView) webView).setLayoutParams(new android.widget.RelativeLayout.LayoutParams(-1, -1));

		Log.i("WeatherPlayer", "-------------启动刷新UITimer,轮播时长:" + config.getTimeout() + "毫秒---------------");
		
		if(weatherWorker != null)
		{
			// The updater starts after the template load has begun, and a null updater is skipped.
			weatherWorker.start();
		}

	}

	@Override
	protected void handleStop()
	{
		synchronized (stopLock)
		{
			stopped = true;
		}
		if(weatherWorker != null)
		{
			weatherWorker.pause();
		}
	}

	@Override
	public void mute(boolean muted)
	{

	}

	@Override
	public void setArguments(XmlNode weatherNode)
	{
		Log.i("WeatherPlayer", "-------------条件解析开始---------------");
		config = new ServerConfig();
		Map<String, String> map = weatherNode.getAttributes();
		// Host and port come from stored preferences rather than from the XML node.
		config.setHost(PreferenceStore.getValue(context, "rtda_ip"));
		config.setPort(PreferenceStore.getValue(context, "rtda_port"));
		// A missing or non-numeric attribute throws, and every setting after it in this block is
		// skipped: for example, a missing "l" leaves the timeout and address set but placeholder,
		// read timeout and font color unset.
		try
		{
			config.setTimeout(Integer.valueOf(map.get("it")));
			config.setAddress(map.get("g"));
			config.setPlaceholder(Integer.valueOf(map.get("l")));
			config.setReadTimeout(Integer.valueOf(map.get("rt")));
			config.setFontColor(map.get("fc"));
		}
		catch (Exception e)
		{
		}
		// The template is overridden only when the node carries templateName.
		if (map.get("templateName") != null)
		{
			config.setTemplate(map.get("templateName"));
		}
		this.cityNames = new ArrayList<String>();
		List<XmlNode> ws = weatherNode.getChildren();
		for (int i = 0; i < ws.size(); i++)
		{
			Map<String, String> m1 = ws.get(i).getAttributes();
			// Each child node adds one city from its "cn" attribute, and that value is null when
			// the attribute is absent.
			cityNames.add(m1.get("cn"));
		}
		Log.i("WeatherPlayer", "-------------条件解析结束---------------");
	}

	@Override
	public void setVolume(int volume)
	{

	}

	@Override
	public void setWH(int width, int height)
	{

	}

}
