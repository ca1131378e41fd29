/*
 * Shows a bundled HTML page in a WebView that fills a LinearLayout container. handleInit
 * configures and loads the WebView and places it in the container, handlePrepare reports ready at
 * once, and handleRelease detaches and destroys it; the other hooks and setters only log or do
 * nothing. The page runs with JavaScript and file access enabled and can reach this player through
 * the name android.
 */
package com.meltevan.playcore.player.txt;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.m.player.BasePlayer;
import com.m.g.player.XmlNode;

public class WebViewTextPlayer extends BasePlayer
{
	private WebView webView;
	LinearLayout container;

	public WebViewTextPlayer()
	{
	}

	@SuppressLint("NewApi")
	protected void configureWebView(WebView m)
	{
		WebSettings settings = m.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setAllowFileAccess(true);
		settings.setPluginState(WebSettings.PluginState.ON);
		// clearCache(true) also drops disk files, so each init starts with an empty cache; the
		// setCacheMode(LOAD_DEFAULT) call below replaces LOAD_NO_CACHE, so normal caching then
		// applies.
		m.clearCache(true);
		m.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setAppCacheEnabled(true);
		settings.setDomStorageEnabled(true);

		settings.setDatabaseEnabled(true);

		settings.setAllowFileAccess(true);
		// 1024 * 1024 * 8 = 8388608 bytes, that is 8 MiB.
		settings.setAppCacheMaxSize(1024 * 1024 * 8);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		if (Build.VERSION.SDK_INT > 15)
		{
			settings.setAllowUniversalAccessFromFileURLs(true);
		}

		m.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View view, MotionEvent event)
			{
				// Returning false leaves touches unconsumed, so the WebView still handles them
				// itself.
				return false;
			}
		});
		m.addJavascriptInterface(this, "android");
	}

	@Override
	public int getFrame()
	{
		return 0;
	}

	@Override
	public int getVolume()
	{
		return 0;
	}

	@Override
	public View getView()
	{
		return container;
	}

	@Override
	public View getView2()
	{
		return null;
	}

	@Override
	protected void handleInit(Context c, String path)
	{
		Log.i("WebViewTextPlayer", "------handleInit()----------");
		this.context = c;
		this.path = path;
		container = new LinearLayout(c);
		webView = new WebView(c);
		configureWebView(webView);
		webView.loadUrl("file:///android_asset/smdt/index.html");
		webView.setWebChromeClient(new WebChromeClient()
		{
			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
			{
				// Delegates to the default alert handling.
				return super.onJsAlert(view, url, message, result);
			}
		});

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -1);
		lp.gravity = Gravity.CENTER;
		container.addView(webView, lp);

	}

	@Override
	protected void handleOtherMsg(Message msg)
	{

	}

	@Override
	protected long handlePause()
	{
		return 0;
	}

	@Override
	protected void handlePrepare()
	{
		Log.i("WebViewTextPlayer", "------handlePrepare()----------");
		ready();
	}

	@Override
	protected void handleRelease()
	{
		if (webView != null)
		{
			if (container != null)
			{
				// The WebView is removed from its parent before destroy(), as the platform
				// expects, and nulled so a second release does nothing.
				container.removeView(webView);
			}
			webView.destroy();
			webView = null;
		}
	}

	@Override
	protected void handleStart()
	{
		Log.i("WebViewTextPlayer", "------handleStart()----------");
	}

	@Override
	protected void handleStop()
	{

	}

	@Override
	public void mute(boolean mute)
	{

	}

	@Override
	public void setArguments(XmlNode XmlNode)
	{
		Log.i("WebViewTextPlayer", "------setArguments()----------");
	}

	@Override
	public void setFrame(int z)
	{

	}

	@Override
	public void setLP(int lp)
	{

	}

	@Override
	public void setLocation(String modularId, String id, int x, int y, int w, int h)
	{
		super.setLocation(modularId, id, x, y, w, h);
	}

	@Override
	public void setVolume(int volume)
	{

	}

}
