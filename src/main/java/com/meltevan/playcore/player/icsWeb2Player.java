/*
 * Shows a local HTML page in a WebView as a player view, with a toolbar of back, forward, home and
 * refresh buttons below it. handleInit builds the layout and takes the first file ending in
 * index.html under the item's path as the home page. It then calls configureAndLoad, which applies
 * the WebView settings, installs the clients and the "ics" JavaScript bridge, and loads that page.
 * Delayed handler messages 100, 102 and 103 come back through handleOtherMsg to resume JavaScript
 * timers, run a periodic reload, and retry once after a main-frame error. The active and
 * skipResume flags, changed by the pause and stop callbacks, decide whether the periodic reload
 * continues and whether the next configureAndLoad repeats the setup.
 */
package com.meltevan.playcore.player;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.io.util.DensityUtil;
import com.m.player.BasePlayer;
import com.m.player.DrawableRes;
import com.m.g.player.XmlNode;
import com.meltevan.preference.PreferenceStore;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class icsWeb2Player extends BasePlayer {

    private WebView webView = null;
    /**
     * Set in handleInit to the first index page found; it stays null when the directory has none,
     * and configureAndLoad and the home button load it as it is.
     */
    private String homeUrl = null;
    /**
     * Cleared by handlePause and handleStop and set by configureAndLoad; message 102 reschedules
     * itself only while this is true.
     */
    private boolean active = true;
    /**
     * Only the product of the two sizes is read: when either one is zero, configureAndLoad turns
     * on the wide viewport.
     */
    private int videoWidth = 0;
    private int videoHeight = 0;
    /**
     * Milliseconds between periodic reloads; zero means no periodic reload is scheduled.
     */
    private int reloadDelay = 0;
    /**
     * Set by handlePause so that the next configureAndLoad only clears this flag instead of
     * reconfiguring and reloading the page.
     */
    private boolean skipResume = false;
    /**
     * Limits error recovery to one reload per configureAndLoad call, which resets it.
     */
    private boolean errorReloaded = false;
    private LinearLayout rootLayout = null;
    private LinearLayout toolbar = null;
    private ImageButton backButton = null;
    private ImageButton forwardButton = null;
    private ImageButton homeButton = null;
    private ImageButton refreshButton = null;

    private List<String> listIndexPages(String basePath) {//列出本地文件列表
        List<String> indexPages = new ArrayList<String>();
        File[] files = (new File(basePath)).listFiles();
        if (files == null)
            return indexPages;
        for (int i = 0; i < files.length; i++) {
            if (!files[i].isDirectory()) {
                String fullName = files[i].getName();
                if (fullName.trim().toLowerCase().endsWith("index.html"))
                    indexPages.add("file://" + basePath + File.separator + fullName);
            }
        }
        return indexPages;
    }

    /**
     * Builds the WebView provider by reflection on the framework's WebViewFactory and stores it in
     * its static sProviderInstance field, so handleInit can construct a WebView afterwards.
     * Returns early if a provider already exists or if the API level is below 22. API 22 uses
     * getFactoryClass and later levels use getProviderClass. Below API 26 the provider comes from
     * its constructor taking a WebViewDelegate; from 26 on it comes from the static factory method
     * named in CHROMIUM_WEBVIEW_FACTORY_METHOD, defaulting to "create". Every Throwable is caught
     * and printed, so callers never see an exception from here.
     */
    public static void hookWebViewProvider() {//通过反射创建WebView的provider实例
        int sdkInt = Build.VERSION.SDK_INT;
        try {
            Class<?> clazz = Class.forName("android.webkit.WebViewFactory");
            Field sProviderInstance = clazz.getDeclaredField("sProviderInstance");
            sProviderInstance.setAccessible(true);
            Object sProviderInstanceObject = sProviderInstance.get(null);
            if (sProviderInstanceObject != null) {
                Log.i("hookWebView",
                        "sProviderInstance isn't null");

                return;
            }
            Method getProviderClassMethod = null;
            if (sdkInt > 22) {
                getProviderClassMethod = clazz.getDeclaredMethod("getProviderClass");
            } else if (sdkInt == 22) {
                getProviderClassMethod = clazz.getDeclaredMethod("getFactoryClass");
            } else {
                Log.i("hookWebView", "Don't need to Hook WebView");
                return;
            }
            getProviderClassMethod.setAccessible(true);
            Class<?> factoryClass = (Class<?>) getProviderClassMethod.invoke(clazz);
            Class<?> delegateClass = Class.forName("android.webkit.WebViewDelegate");
            Constructor<?> delegateConstructor = delegateClass.getDeclaredConstructor();
            delegateConstructor.setAccessible(true);
            if (sdkInt < 26) {//低于Android O版本
                Constructor<?> providerConstructor = factoryClass.getConstructor(delegateClass);
                if (providerConstructor != null) {
                    providerConstructor.setAccessible(true);
                    sProviderInstanceObject = providerConstructor.newInstance(delegateConstructor.newInstance());
                }
            } else {
                Field chromiumMethodName = clazz.getDeclaredField("CHROMIUM_WEBVIEW_FACTORY_METHOD");
                chromiumMethodName.setAccessible(true);
                String chromiumMethodNameStr = (String) chromiumMethodName.get(null);
                if (chromiumMethodNameStr == null) {
                    chromiumMethodNameStr = "create";//default method name
                }
                Method staticFactory = factoryClass.getMethod(chromiumMethodNameStr, delegateClass);

                if (staticFactory != null) {
                    sProviderInstanceObject = staticFactory.invoke(null, delegateConstructor.newInstance());
                }

            }
            if (sProviderInstanceObject != null) {
                sProviderInstance.set("sProviderInstance", sProviderInstanceObject);
                Log.i("hookWebView", "Hook success!");
            } else {
                Log.i("hookWebView", "Hook failed!");
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * createInstance is called first because sync() is issued on the CookieSyncManager it returns;
     * session cookies and then all stored cookies are removed before the sync.
     */
    private void clearCookies() {//清除cookies
        CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();
        cookieManager.removeAllCookie();
        cookieSyncManager.sync();
        Log.i("icsWebPlayer", "removeAllCookie: 清除cookie成功");
    }

    /**
     * Keeps every navigation inside this WebView, logs requests, and starts the single error
     * reload.
     */
    private class PlayerWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {//返回是否覆盖
            Log.i("icsWebPlayer", "url-->" + url);
            view.loadUrl(url);
            return true;
        }

        @Nullable
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            Log.i("icsWebPlayer", "加载url-->" + url);
            return null;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {//页面加载完成后 回调
            Log.i("icsWebPlayer", "加载完成:+" + url);
            super.onPageFinished(view, url);
            // After each page finishes, network images are re-enabled and the view switches to a
            // hardware layer; handleInit starts it on a software layer.
            webView.getSettings().setBlockNetworkImage(false);
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            if (Build.VERSION.SDK_INT >= 23) {
                Log.i("icsWebPlayer", error.getDescription() + "");
            }
            if (Build.VERSION.SDK_INT >= 23) {
                Log.i("icsWebPlayer", "errorCode:" + error.getErrorCode());
            }
            // Only a main-frame failure triggers recovery, and errorReloaded allows one reload
            // through message 103 until configureAndLoad resets the flag; without it, a page that
            // keeps failing would reload without end.
            if (request.isForMainFrame() && !errorReloaded) {
                errorReloaded = true;
                getHandler().sendEmptyMessage(103);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Log.i("icsWebPlayer", "errorCode:" + errorCode);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

            // Cancelling stops the load of any resource whose certificate fails validation instead
            // of proceeding with it.
            handler.cancel();
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {

            super.doUpdateVisitedHistory(view, url, isReload);
            view.copyBackForwardList();
        }
    }


    /**
     * Unless the previous call came from handlePause, this applies the settings, records homeUrl
     * under demand_webPage_url, loads it, and installs the clients and bridge. Right after
     * handlePause it only clears skipResume and leaves the page as it is. Both paths first reset
     * active and errorReloaded.
     */
    @SuppressLint("JavascriptInterface")
    public void configureAndLoad() {//配置并加载
        Log.i("icsWebPlayer", "jiazaiWebview: ");
        active = true;
        errorReloaded = false;
        if (skipResume == false) {
            WebSettings settings = webView.getSettings();

            // Cookies are cleared unless the is_clean_cookie preference holds exactly the string
            // "true"; a missing value also clears them.
            if (!"true".equals(PreferenceStore.getValue(context, "is_clean_cookie")))
                clearCookies();

            if (Build.VERSION.SDK_INT >= 21) {
                settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            }
            settings.setJavaScriptEnabled(true);
            settings.setMediaPlaybackRequiresUserGesture(false);
            settings.setAllowFileAccess(true);
            // The product is zero when either size is zero, so 1920×0 also turns on the wide
            // viewport.
            if (videoWidth * videoHeight == 0)
                settings.setUseWideViewPort(true);

            settings.setBuiltInZoomControls(false);
            settings.setSupportZoom(false);
            settings.setBlockNetworkImage(false);
            settings.setDomStorageEnabled(true);//dom 存储
            settings.setSavePassword(false);//密码存储
            settings.setPluginState(WebSettings.PluginState.ON);
            PreferenceStore.setValue(context, "demand_webPage_url", homeUrl);
            Log.i("icsWebPlayer", "jiazaiWebview: " + homeUrl);

            settings.setDatabaseEnabled(true);//可以获取到html5的存储
            String dir = context.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
            settings.setDatabasePath(dir);

            // JavaScript timers are paused right after the load starts, and message 100 resumes
            // them 500 ms later through handleOtherMsg.
            webView.loadUrl(homeUrl);
            webView.pauseTimers();
            getHandler().sendEmptyMessageDelayed(100, 500);

            //当页面需要使用到HTML 5数据库的功能时，webview会回调此方法。
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
                    // Grants twice the estimated size; for example, an estimate of 5 MB gives a 10
                    // MB quota.
                    quotaUpdater.updateQuota(estimatedDatabaseSize * 2);
                }

                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    Log.i("icsWebPlayer", "加载进度:+" + newProgress);
                    super.onProgressChanged(view, newProgress);
                }
            });
            webView.setWebViewClient(new PlayerWebViewClient());
            // Exposes the @JavascriptInterface methods videoPlaying and openApp to page scripts as
            // window.ics.
            webView.addJavascriptInterface(this, "ics");
            settings.setLoadWithOverviewMode(true);
            // GBK is used only for pages that declare no encoding of their own.
            settings.setDefaultTextEncodingName("GBK");
            settings.setLoadsImagesAutomatically(true);
            // The first reload fires reloadDelay ms later, and each message 102 then reschedules
            // the next one while active is true.
            if (reloadDelay != 0) //定时刷新
                getHandler().sendEmptyMessageDelayed(102, reloadDelay);
            webView.requestFocusFromTouch();
        } else {
            // The pause left the page and its settings in place, so this call only consumes the
            // flag; the call after it reconfigures and reloads again.
            skipResume = false;
        }
    }

    /**
     * Clears the static sConfigCallback field of the framework's BrowserFrame by reflection. Below
     * API 16 the field is reached through mWebViewCore and mBrowserFrame; otherwise the class is
     * looked up by name. Missing classes or fields and access errors are swallowed, so on versions
     * without them nothing happens.
     */
    public void clearConfigCallback() {//清除配置回调
        if (Build.VERSION.SDK_INT < 16) {
            try {
                Field field22 = WebView.class.getDeclaredField("mWebViewCore");
                field22 = field22.getType().getDeclaredField("mBrowserFrame");
                field22 = field22.getType().getDeclaredField("sConfigCallback");
                field22.setAccessible(true);
                field22.set(null, null);
            } catch (final NoSuchFieldException e) {
            } catch (final IllegalAccessException e) {
            }
        } else {
            try {
                Class<?> mBrowserFrameClass = Class.forName("android.webkit.BrowserFrame");
                Field sConfigCallback = mBrowserFrameClass.getDeclaredField("sConfigCallback");
                if (sConfigCallback != null) {
                    sConfigCallback.setAccessible(true);
                    sConfigCallback.set(null, null);
                }
            } catch (final NoSuchFieldException e) {
            } catch (final ClassNotFoundException e) {
            } catch (final IllegalAccessException e) {
            }
        }
    }

    @Override
    public View getView() {
        // Returns the vertical container holding the WebView and toolbar; it is null until
        // handleInit runs.
        return rootLayout;
    }

    /**
     * The page handles its own audio: this player reports volume 0, and the volume, mute,
     * argument, LP and size setters below do nothing.
     */
    @Override
    public int getVolume() {
        return 0;
    }

    @Override
    public void mute(boolean muted) {
    }

    @Override
    public void setArguments(XmlNode arguments) {
    }

    @Override
    public void setLP(int lp) {
    }

    @Override
    public void setLocation(String name, String url, int video_width, int video_height, int window_width, int window_height) {
        super.setLocation(name, url, video_width, video_height, window_width, window_height);
    }

    @Override
    public void setVolume(int volume) {
    }

    @Override
    public void setWH(int width, int height) {
    }

    /**
     * hookWebViewProvider must run before new WebView so that a provider instance is already in
     * place.
     */
    @Override
    protected void handleInit(Context context, String url) {
        Log.i("icsWebPlayer", "handleInit: ");
        this.context = context;

        hookWebViewProvider();
        webView = new WebView(context);

        rootLayout = new LinearLayout(context);
        rootLayout.setHorizontalScrollBarEnabled(true);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        this.toolbar = new LinearLayout(context);

        this.toolbar.setBackgroundColor(0xfff2f2f2);
        this.toolbar.setOrientation(LinearLayout.HORIZONTAL);
        this.toolbar.setGravity(Gravity.CENTER_HORIZONTAL);


        backButton = new ImageButton(context);//返回按钮
        forwardButton = new ImageButton(context);//向前
        homeButton = new ImageButton(context);//主页
        refreshButton = new ImageButton(context);//刷新

        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        iconParams.setMargins(5, 1, 5, 1);
        backButton.setLayoutParams(iconParams);
        forwardButton.setLayoutParams(iconParams);
        homeButton.setLayoutParams(iconParams);
        refreshButton.setLayoutParams(iconParams);

        backButton.setBackgroundResource(DrawableRes.webplayer_back_selector);
        forwardButton.setBackgroundResource(DrawableRes.webplayer_forward_selector);
        refreshButton.setBackgroundResource(DrawableRes.webplayer_refresh_selector);
        homeButton.setBackgroundResource(DrawableRes.webplayer_home_selector);

        this.toolbar.addView(backButton);
        this.toolbar.addView(forwardButton);
        this.toolbar.addView(homeButton);
        this.toolbar.addView(refreshButton);
        homeButton.setVisibility(View.VISIBLE);
        refreshButton.setVisibility(View.VISIBLE);

        // The toolbar gets a fixed height of 40 dp and weight 0, so it never takes space away from
        // the WebView.
        LinearLayout.LayoutParams webParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(context, 40f));
        webParams.weight = 0f;
        this.toolbar.setLayoutParams(webParams);

        webParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(webParams);
        webView.setBackgroundColor(0);
        // A software layer is used until the first page finishes, when onPageFinished switches to
        // a hardware layer.
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // getView returns rootLayout, so this makes the container transparent.
        getView().setBackgroundColor(0);

        // Removes every ".ics" in the url to get a directory; for example, /sdcard/show/a.ics
        // becomes /sdcard/show/a, which is then scanned for index pages.
        String path = url.replace(".ics", "");

        List<String> indexPages = this.listIndexPages(path);
        if (indexPages != null && indexPages.size() > 0) {
            homeUrl = indexPages.get(0);
        }
        // These parameters with weight 1 replace the ones set earlier, letting the WebView fill
        // the height left over by the toolbar.
        webParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        webParams.weight = 1f;
        webView.setLayoutParams(webParams);
        rootLayout.addView(webView, webParams);
        rootLayout.addView(this.toolbar);
        configureAndLoad();
    }

    @Override
    protected void handleOtherMsg(Message msg) {

        //处理handler消息
        switch (msg.what) {
            case 100://恢复定时器
                try {
                    webView.resumeTimers();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Once active is false, the pending message still arrives but neither reloads nor
            // reschedules, which ends the loop.
            case 102://定时刷新
                if (active) {
                    webView.reload();
                    getHandler().sendEmptyMessageDelayed(102, reloadDelay);
                }
                break;
            // Message 103 comes from the main-frame error handler; after the reload it falls
            // through to default, which only breaks.
            case 103:
                webView.reload();
            default:
                break;
        }
    }

    /**
     * Stops the periodic reload and sets skipResume so the next configureAndLoad keeps the current
     * page; it always reports 0.
     */
    @Override
    protected long handlePause() {

        Log.i("icsWebPlayer", "handlePause: ");
        active = false;
        skipResume = true;
        return 0;
    }


    /**
     * Called from page JavaScript through the ics bridge, on the WebView's JavaScript thread
     * rather than the main thread. It posts the flag, wrapped in a FlagHolder, on the default
     * EventBus.
     */
    @JavascriptInterface
    public void videoPlaying(Boolean str1) {

        Log.i("icsWebPlayer", "videoPlaying: str1=" + str1);

        EventBus.getDefault().post(new FlagHolder(str1));
    }

    /**
     * Both arguments are only logged; the method always tries to launch the same fixed activity
     * component, and any exception from startActivity is caught and printed.
     */
    @JavascriptInterface
    public void openApp(String str1, String str2) {

        Log.i("icsWebPlayer", "openApp: str1=" + str1 + "  str2=" + str2);

        ComponentName componentName = new ComponentName("com.example.myapplication", "com.example.myapplication.MainActivity");

        try {
            Intent intent = new Intent();
            intent.setComponent(componentName);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns on both scrollbars before calling ready().
     */
    @Override
    protected void handlePrepare() {

        webView.setHorizontalScrollBarEnabled(true);
        webView.setVerticalScrollBarEnabled(true);
        ready();
    }

    /**
     * The page is blanked before the timers are paused, loading is stopped and the view is
     * destroyed. pauseTimers affects every WebView in the process, not only this one.
     */
    @Override
    protected void handleRelease() {
        Log.i("icsWebPlayer", "handleRelease: ");
        if (webView != null) {
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);

            webView.pauseTimers();
            webView.stopLoading();
            webView.destroy();
            clearConfigCallback();
        }
    }

    /**
     * One listener serves all four buttons and tells them apart by reference; the buttons do
     * nothing until this runs.
     */
    @Override
    protected void handleStart() {

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //获取当前webview中所有的浏览记录
                webView.copyBackForwardList();


                if (v == backButton) {
                    if (webView != null) {

                        Log.i("icsWebPlayer", "onClick: ibtn_back");
                        webView.goBack();
                    }

                } else if (v == forwardButton) {
                    if (webView != null) {
                        Log.i("icsWebPlayer", "onClick: ibtn_forward");
                        webView.goForward();
                    }
                } else if (v == homeButton) {
                    Log.i("icsWebPlayer", "onClick: ibtn_home");
                    // Reloads the home page found in handleInit, which may be null when no index
                    // page was found.
                    webView.loadUrl(homeUrl);

                } else if (v == refreshButton) {
                    Log.i("icsWebPlayer", "onClick: ibtn_refresh");
                    webView.reload();

                }

            }
        };
        backButton.setOnClickListener(onClickListener);
        forwardButton.setOnClickListener(onClickListener);
        homeButton.setOnClickListener(onClickListener);
        refreshButton.setOnClickListener(onClickListener);
    }

    @Override
    protected void handleStop() {

        // Unlike handlePause, this leaves skipResume unchanged, so the next configureAndLoad
        // reconfigures and reloads the page.
        Log.i("icsWebPlayer", "handleStop: ");
        active = false;
    }

}
