/*
 * Shows a web page as a player plugin. setArguments decodes the page address from the config XML.
 * handleInit builds a vertical layout with a WebView above a toolbar of back, forward, home and
 * refresh buttons. handleStart configures the WebView, loads the page and wires up the buttons.
 * PluginWebViewClient keeps the buttons' enabled state in step with the browsing history, and
 * handleRelease blanks and destroys the WebView.
 */
package com.evvato.winallplayer.icsplayer.plugin.webpageplugin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.io.util.DensityUtil;
import com.m.g.player.XmlNode;
import com.evvato.winallplayer.icsplayer.plugin.webpageplugin.model.PageUrl;
import com.evvato.winallplayer.icsplayer.player.Plugin;
import com.evvato.winallplayer.resources.ColorRes;
import com.evvato.winallplayer.resources.DrawableRes;
import com.evvato.winallplayer.resources.LayoutRes;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class WebpagePlugin extends Plugin {
	private WebView webView;
	private LinearLayout toolbar, contentLayout;
	private ImageButton backButton, forwardButton, homeButton, refreshButton;
	private PageUrl pageUrl;
	public WebpagePlugin() {
		Log.i("WebpagePlugin", "--------001版本--------------");
	}

	@Override
	public View getView() {
		// Returns the layout built in handleInit, which is null before init.
		return contentLayout;
	}
	@Override
	public int getVolume() {
		// A web page reports no volume, and mute, setVolume and setWH do nothing.
		return 0;
	}
	@Override
	protected void handleInit(Context context, String CustomerVideoPlugin) {
		Log.i("WebpagePlugin", "--------开始初始化--------------");
		// The inflated root is cast straight to WebView, so the layout's root element must be a
		// WebView or init throws ClassCastException.
		webView = (WebView) LayoutInflater.from(context).inflate(LayoutRes.webview_main, null);
		
		contentLayout = new LinearLayout(context);
		contentLayout.setHorizontalScrollBarEnabled(true);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		
		toolbar = new LinearLayout(context);
		toolbar.setBackgroundResource(ColorRes.webpage_toolbar_background);
		toolbar.setOrientation(LinearLayout.HORIZONTAL);
		toolbar.setGravity(Gravity.CENTER_HORIZONTAL);

		backButton = new ImageButton(context);
		forwardButton = new ImageButton(context);
		homeButton = new ImageButton(context);
		refreshButton = new ImageButton(context);

		// -2 and -1 are WRAP_CONTENT and MATCH_PARENT, so each button takes its natural width and
		// the toolbar's full height. One params object with 5 px side margins is shared by all
		// four buttons.
		LinearLayout.LayoutParams layoutParams0 = new LinearLayout.LayoutParams(-2, -1);

		layoutParams0.setMargins(5, 1, 5, 1);
		backButton.setLayoutParams(layoutParams0);
		forwardButton.setLayoutParams(layoutParams0);
		homeButton.setLayoutParams(layoutParams0);
		refreshButton.setLayoutParams(layoutParams0);

		/*** 设置toolbar的图标  ***/
		backButton .setBackgroundResource(DrawableRes.web_back_selector);
		forwardButton.setBackgroundResource(DrawableRes.web_forward_selector);
		refreshButton.setBackgroundResource(DrawableRes.web_refresh_selector);
		homeButton.setBackgroundResource(DrawableRes.web_home_selector);
		
		toolbar.addView(backButton);
		toolbar.addView(forwardButton);
		toolbar.addView(homeButton);
		toolbar.addView(refreshButton);
		// Back, forward and home start disabled, and doUpdateVisitedHistory enables them once
		// there is history to move through.
		backButton.setEnabled(false);
		forwardButton.setEnabled(false);
		homeButton.setEnabled(false);
		homeButton.setVisibility(View.VISIBLE);
		refreshButton.setVisibility(View.VISIBLE);

		// The toolbar is fixed at 40 dp with weight 0 while the WebView has weight 1, so the page
		// fills all the height left; the WebView is added first so it sits above the toolbar.
		LinearLayout.LayoutParams ll_layline = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, DensityUtil.dpToPx(context, 40));
		ll_layline.weight = 0;
		toolbar.setLayoutParams(ll_layline);
		LinearLayout.LayoutParams ll_para = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		ll_para.weight = 1;
		webView.setLayoutParams(ll_para);
		contentLayout.addView(webView,ll_para);
		contentLayout.addView(toolbar);
	}
	
	@Override
	protected void handleOtherMsg(Message msg) {
		switch (msg.what) {
		// handleStart sends message 100 500 ms after loading, to resume the timers it paused; any
		// exception is only printed.
		case 100:
			try {
				webView.resumeTimers();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}
	
	@Override
	protected long handlePause() {
		return 0;
	}
	
	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void handlePrepare() {
		Log.i("WebpagePlugin", "--------开始准备--------------");
		webView.setHorizontalScrollBarEnabled(true);
		webView.setVerticalScrollBarEnabled(true);
		// Signals readiness at once; the page itself is loaded only in handleStart.
		ready();
	}
	
	@Override
	protected void handleRelease() {
		Log.i("WebpagePlugin", "--------------开始释放--------------------");
		// An empty document is loaded first, then timers are paused and loading stopped before
		// destroy(); after destroy() this WebView cannot be used again.
		webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
		webView.pauseTimers();
		webView.stopLoading();
		webView.destroy();
	}
	
	@Override
	protected void handleStart() {
		Log.i("WebpagePlugin", "--------开始播放--------------");
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setPluginState(PluginState.ON);
		webSettings.setUseWideViewPort(true); 
		webSettings.setBuiltInZoomControls(true);  
		webSettings.setSupportZoom(true);  
		webSettings.setRenderPriority(RenderPriority.HIGH);
		// Images are blocked while the page loads and unblocked in onPageFinished, so text can
		// render before images are fetched.
		webSettings.setBlockNetworkImage(true);
		
		/*** webView加载网络地址  ***/
		webView.loadUrl(pageUrl.getUrl());
		// pauseTimers() affects every WebView in the process; the delayed message 100 sent below
		// resumes them in handleOtherMsg.
		webView.pauseTimers();
		
		getHandler().sendEmptyMessageDelayed(100, 500);
		
		webView.setWebChromeClient(new WebChromeClient());
		
		webView.setWebViewClient(new PluginWebViewClient());
		
		// webView的回退、前进、主页面、刷新按钮的设置
		OnClickListener  l = new OnClickListener() {
			// One listener serves all four buttons and branches on the clicked view. Back and
			// forward set their own state from where they will land: with 3 entries at index 1,
			// back disables itself because goBack reaches index 0. At index 1 = size-2, forward
			// disables itself because it reaches the last entry.
			public void onClick(View v) {
				WebBackForwardList webBackForwardList = webView.copyBackForwardList();
				if (v == backButton) {
					if (webBackForwardList.getCurrentIndex() == 1) {
						backButton.setEnabled(false);
					} else {
						backButton.setEnabled(true);
					}
					forwardButton.setEnabled(true);
					if (webView != null) {
						webView.goBack();
					}
				} else if (v == forwardButton) {
					if (webBackForwardList.getCurrentIndex() == webBackForwardList.getSize() - 2) {
						forwardButton.setEnabled(false);
					} else {
						forwardButton.setEnabled(true);
					}
					backButton.setEnabled(true);
					if (webView != null) {
						webView.goForward();
					}
				} else if (v == homeButton) {
					// Home reloads the decoded start address, while refresh reloads whatever page
					// is current.
					webView.loadUrl(pageUrl.getUrl());
				} else if (v == refreshButton) {
					webView.reload();// 刷新所访问的网页
				}
			}
		};
		backButton.setOnClickListener(l);
		forwardButton.setOnClickListener(l);
		homeButton.setOnClickListener(l);
		refreshButton.setOnClickListener(l);
		webView.requestFocusFromTouch();   	
	}
	
	@Override
	protected void handleStop() {
	}
	
	@Override
	public void mute(boolean mute) {
	}
	
	@Override
	public void setArguments(XmlNode x) {
		// Attribute u of the first child holds Base64 of UTF-16LE text; for example "YQA=" decodes
		// to bytes 0x61 0x00, which is "a". An encoding error is only printed and leaves the URL
		// null.
		pageUrl = new PageUrl();
		XmlNode param = x.getChildren().get(0);
		Map<String, String> params = param.getAttributes();
		try {
			String url = new String(Base64.decode(params.get("u").getBytes(), Base64.DEFAULT),"utf-16le");
			pageUrl.setUrl(url);
			Log.i("WebpagePlugin", "--------URL:" + url + "--------------");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void setVolume(int arg0) {
	}
	
	@Override
	public void setWH(int arg0, int arg1) {
	}

	private class PluginWebViewClient extends WebViewClient {
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets the WebView load each link itself instead of passing it to
			// another app.
			return false;
		}
		
		@Override
		public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
			super.doUpdateVisitedHistory(view, url, isReload);
			// A fresh copy of the history is read after each update, so back, forward and home
			// always reflect the current index.
			WebBackForwardList webBackForwardList = view.copyBackForwardList();

			if (webBackForwardList.getCurrentIndex() == 0) { // 判断回退列表是否已近最底部,true表示已经最底部了
				backButton.setEnabled(false);
			} else {
				backButton.setEnabled(true);
			}
			if (webBackForwardList.getCurrentIndex() == webBackForwardList.getSize() - 1) { // 判断前进列表是否已经最顶部，true表示表示已经是最顶部了
				forwardButton.setEnabled(false);
			} else {
				forwardButton.setEnabled(true);
			}
			// Exact string match, so a redirected address or one with an added trailing slash
			// keeps home enabled.
			if (url.equals(pageUrl.getUrl())) {
				homeButton.setEnabled(false);
			} else {
				homeButton.setEnabled(true);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Lifts the image block set in handleStart once any page finishes; only handleStart
			// sets it again.
			webView.getSettings().setBlockNetworkImage(false);
		}

	}

}
