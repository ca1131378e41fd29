/*
 * Embeds a WebView as a player that shows a web page, either whole or as a scaled and scrolled
 * region of it. setArguments reads size, offset, refresh and URL attributes from an XmlNode. When
 * a region size is given, it wraps the WebView in a RelativeLayout sized to fit the view.
 * handlePrepare posts loadWebPage to the main thread, which configures the WebView, loads the URL
 * and drives the rest through handler messages: 100 resumes JavaScript timers, 102 reloads the
 * page every refreshInterval ms while active, and 103 (a main-frame load error) moves the player
 * position. Pause and stop clear active, which lets the reload chain lapse, and handleRelease
 * destroys the WebView.
 */
package com.meltevan.playcore.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.m.player.BasePlayer;
import com.m.g.player.XmlNode;
import com.meltevan.preference.PreferenceStore;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;

public class GCWebPlayer extends BasePlayer {
    private String url;
    private WebView webView;
    /**
     * rectWidth and rectHeight give the page region to show; whenever their product is 0, the page
     * is shown unscaled and getView returns the bare WebView instead of container.
     */
    private int rectWidth;
    private int rectHeight;
    private int ieWidth;
    private int ieHeight;
    /**
     * Horizontal and vertical offsets that are added to rectLeft and rectTop before scaling to get
     * the scroll position.
     */
    private int ieOffsetH;
    private int ieOffsetV;
    private int rectTop;
    private int rectLeft;
    /**
     * Delay in ms between reloads driven by message 102; 0 means the page is never reloaded.
     */
    private int refreshInterval;
    /**
     * Gate checked by message 102; while false, a pending reload neither runs nor reschedules
     * itself.
     */
    private boolean active = true;

    private RelativeLayout container;
    /**
     * Set through setWH. setArguments reads them, so setWH has to run first or the scaled layout
     * is computed from zero sizes.
     */
    private int viewWidth;
    private int viewHeight;
    private double scaleRatio;
    private int initialScalePercent;
    private RelativeLayout.LayoutParams layoutParams;
    /**
     * Scaled scroll offsets, applied in setArguments and again in onPageFinished once the loaded
     * page can be scrolled.
     */
    int scrollX;
    int scrollY;
    /**
     * Set by handlePause so that the next loadWebPage only restarts the reload timer instead of
     * loading the URL again.
     */
    private boolean paused;


    @Override
    protected void handleInit(final Context context, String url) {
        this.context = context;
        // Runs before the first WebView is constructed, so a provider it installs in
        // WebViewFactory is already present when the constructor asks for one.
        hookWebView();
        webView = new WebView(context);
        webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        webView.setBackgroundColor(0);  // transparent
        // Software rendering stays on while the page loads; onPageFinished switches the view to a
        // hardware layer.
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null); // 关闭硬件加速
        this.getView().setBackgroundColor(Color.TRANSPARENT);

    }

    /**
     * Restores image loading and hardware rendering after a load, restores the region scroll,
     * cancels SSL errors and reports main-frame failures to the player handler.
     */
    private class PlayerWebViewClient extends WebViewClient {
        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
            view.copyBackForwardList();
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            super.onPageStarted(webView, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.i("GCWebPlayer", "onPageFinished");
            super.onPageFinished(view, url);
            webView.getSettings().setBlockNetworkImage(false);
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null); // 开启硬件加速
            // Only in region mode is there a scroll offset to restore.
            if (rectWidth * rectHeight != 0) {
                webView.scrollTo(scrollX, scrollY);
            }

        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling makes the WebView abandon any resource whose certificate check fails,
            // instead of loading it.
            handler.cancel();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Log.i("onReceivedError", "errorCode:" + errorCode);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);

            // WebResourceError.getDescription and getErrorCode exist only from API 23.
            if (android.os.Build.VERSION.SDK_INT >= 23) {
                Log.i("onReceivedError", "" + error.getDescription());
            }
            if (android.os.Build.VERSION.SDK_INT >= 23) {
                Log.i("onReceivedError", "errorCode:" + error.getErrorCode());
            }

            // Failed sub-resources such as images are ignored; only a failed page itself sends
            // message 103.
            if (request.isForMainFrame()) {
                getHandler().sendEmptyMessage(103);
            }
        }
    }

    /**
     * Either resumes after a pause or performs the full first load. A full load configures
     * settings, clears cookies unless told not to, loads the URL, installs the clients and the
     * "ics" JavaScript interface, and starts the reload chain.
     */
    @SuppressLint("JavascriptInterface")
    public void loadWebPage() {
        active = true;
        if (paused) {
            paused = false;
            if (refreshInterval != 0) {
                // Removing queued 102 messages first keeps a single reload chain, even if an
                // earlier one is still pending.
                getHandler().removeMessages(102);
                getHandler().sendEmptyMessageDelayed(102, refreshInterval);
            }
            return;
        }

        WebSettings settings = webView.getSettings();

        //清除cookies
        String cookie = PreferenceStore.getValue(context, "is_clean_cookie");
        // Cookies are kept only when the stored preference is exactly "true"; a missing or any
        // other value clears them.
        if (cookie == null || !"true".equals(cookie)) {
            clearCookies();
        }

        if (android.os.Build.VERSION.SDK_INT >= 21) {
            // Lets HTTPS pages load some HTTP sub-resources; this setting exists only from API 21.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        settings.setJavaScriptEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setAllowFileAccess(true);  // 允许访问文件

        // Without a region, the wide viewport lets the page lay out at its own width and shrink to
        // the view.
        if (rectWidth * rectHeight == 0) {  // 调整网页大小
            settings.setUseWideViewPort(true);
        }

        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(false);

        settings.setBlockNetworkImage(false);
        settings.setDomStorageEnabled(true);

        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setSavePassword(false);

        PreferenceStore.setValue(context, "demand_webPage_url", url);// 点播网页是记录 url
        System.out.println("load----333333 " + url);
        webView.loadUrl(url);
        // JavaScript timers are paused right after the load starts, and message 100 resumes them
        // 500 ms later.
        webView.pauseTimers();
        getHandler().sendEmptyMessageDelayed(100, 500);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                Log.i("GCWebPlayer", "加载进度:+" + newProgress);
                super.onProgressChanged(view, newProgress);
            }
        });
        webView.setWebViewClient(new PlayerWebViewClient());
        // Exposes this object to page scripts as "ics"; only methods annotated with
        // JavascriptInterface, here videoPlaying, are callable.
        webView.addJavascriptInterface(this, "ics");// 添加调用 java 接口
        settings.setLoadWithOverviewMode(true);
        settings.setDefaultTextEncodingName("GBK");// 设置编码格式
        settings.setLoadsImagesAutomatically(true);         // 加载图片

        if (refreshInterval != 0) {
            // First reload of the chain; each handled 102 schedules the next one while active.
            getHandler().sendEmptyMessageDelayed(102, refreshInterval);
        }
        webView.requestFocusFromTouch();

    }

    /**
     * 清除 BrowserFrame 中静态的 sConfigCallback 引用
     */
    public void clearWebViewCallback() {
        // Clears the static sConfigCallback field of BrowserFrame through reflection. Every lookup
        // failure is caught and ignored, so where the class or field does not exist the call does
        // nothing.
        try {
            Class clazz = null;
            Field field = null;
            // Below API 16, the BrowserFrame class is reached through the types of WebView's
            // mWebViewCore and mBrowserFrame fields instead of by name.
            if (Build.VERSION.SDK_INT < 16)
                clazz = WebView.class.getDeclaredField("mWebViewCore").getType().getDeclaredField("mBrowserFrame").getType();
            else
                clazz = Class.forName("android.webkit.BrowserFrame");
            field = clazz.getDeclaredField("sConfigCallback");
            if (field != null) {
                field.setAccessible(true);
                // The field is static, so the target object is null.
                field.set(null, null);
            }
        } catch (NoSuchFieldException e) {
        } catch (ClassNotFoundException e) {
        } catch (IllegalAccessException e) {
        }
    }

    /**
     * Creates a WebView provider through reflection and stores it in
     * WebViewFactory.sProviderInstance. It returns early when a provider already exists or the SDK
     * is below 22.
     */
    public static void hookWebView() {
        int sdkInt = Build.VERSION.SDK_INT;
        try {
            Class<?> factoryClass = Class.forName("android.webkit.WebViewFactory");
            Field sProviderInstanceField = factoryClass.getDeclaredField("sProviderInstance");
            sProviderInstanceField.setAccessible(true);
            Object sProviderInstance = sProviderInstanceField.get(null);
            // A provider is already cached, so there is nothing to install.
            if (sProviderInstance != null) {
                Log.i("hookWebView", "sProviderInstance isn't null");
                return;
            }

            Method getProviderClassMethod = null;
            // The method that returns the provider class is getProviderClass above API 22 and
            // getFactoryClass on API 22.
            if (sdkInt > 22) {
                getProviderClassMethod = factoryClass.getDeclaredMethod("getProviderClass");
            } else if (sdkInt == 22) {
                getProviderClassMethod = factoryClass.getDeclaredMethod("getFactoryClass");
            } else {
                Log.i("hookWebView", "Don't need to Hook WebView");
                return;
            }
            getProviderClassMethod.setAccessible(true);
            Class<?> factoryProviderClass = (Class<?>) getProviderClassMethod.invoke(factoryClass);
            Class<?> delegateClass = Class.forName("android.webkit.WebViewDelegate");
            Constructor<?> delegateConstructor = delegateClass.getDeclaredConstructor();
            delegateConstructor.setAccessible(true);
            // Below API 26 the provider is built through its constructor taking a WebViewDelegate.
            // From API 26 it is built through a static factory whose name is read from
            // CHROMIUM_WEBVIEW_FACTORY_METHOD, with "create" used when that field is null.
            if (sdkInt < 26) {//低于Android O版本
                Constructor<?> providerConstructor = factoryProviderClass.getConstructor(delegateClass);
                if (providerConstructor != null) {
                    providerConstructor.setAccessible(true);
                    sProviderInstance = providerConstructor.newInstance(delegateConstructor.newInstance());
                }
            } else {
                Field chromiumMethodName = factoryClass.getDeclaredField("CHROMIUM_WEBVIEW_FACTORY_METHOD");
                chromiumMethodName.setAccessible(true);
                String chromiumMethodNameStr = (String) chromiumMethodName.get(null);
                if (chromiumMethodNameStr == null) {
                    chromiumMethodNameStr = "create";//default method name
                }
                Method staticFactory = factoryProviderClass.getMethod(chromiumMethodNameStr, delegateClass);
                if (null != staticFactory) {
                    sProviderInstance = staticFactory.invoke(null, delegateConstructor.newInstance());
                }

            }
            if (sProviderInstance != null) {
                // sProviderInstance is static, so Field.set ignores the object passed as its first
                // argument.
                sProviderInstanceField.set("sProviderInstance", sProviderInstance);
                Log.i("hookWebView", "Hook success!");
            } else {
                Log.i("hookWebView", "Hook failed!");
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Removes session cookies and then all cookies, and syncs the store through CookieSyncManager.
     */
    private void clearCookies() {
        CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();//移除
        cookieManager.removeAllCookie();
        cookieSyncManager.sync();
        Log.i("GCWebPlayer", "removeAllCookie: 清除cookie成功");
    }

    @Override
    protected void handleStart() {
        // Only a paused player needs loadWebPage here, which then just restarts reloading; the
        // first load already happens from handlePrepare.
        if (paused)
            loadWebPage();
    }

    @Override
    protected void handleStop() {
        active = false;
    }

    @Override
    protected long handlePause() {
        // Reports position 0, since a web page has no playback position.
        active = false;
        paused = true;
        return 0;
    }

    @Override
    protected void handlePrepare() {
        webView.setHorizontalScrollBarEnabled(true);
        webView.setVerticalScrollBarEnabled(true);
        // loadWebPage runs later on the main looper, while ready() is signalled at once without
        // waiting for the page to load.
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                loadWebPage();
            }
        });
        ready();
    }

    @Override
    protected void handleRelease() {
        if (webView != null) {
            // Loading an empty document before stopping and destroying replaces the current page's
            // content. pauseTimers applies to all WebViews in the process.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.pauseTimers();
            webView.stopLoading();
            webView.destroy();
            // Runs after destroy to drop the static BrowserFrame callback.
            this.clearWebViewCallback();
        }
    }

    @Override
    protected void handleOtherMsg(Message msg) {
        switch (msg.what) {
            // Second half of the pause and resume pair started in loadWebPage.
            case 100: // resume
                try {
                    webView.resumeTimers();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 102:
                if (active) {
                    webView.reload(); // 刷新 web 页面
                    // Rescheduling happens only while active, so a stop or pause ends the chain at
                    // the next tick.
                    getHandler().sendEmptyMessageDelayed(102, refreshInterval);
                }
                break;
            case 103:
                // On a main-frame load error, the position is moved to 5000 ms before
                // getFinishTime().
                setPosition(getFinishTime() - 5000);
                break;
        }
    }

    @Override
    public void setLocation(String location, String bottomLeftMargin, int cropLeft, int cropRight, int cropTop, int cropBottom) {
        super.setLocation(location, bottomLeftMargin, cropLeft, cropRight, cropTop, cropBottom);
    }

    @Override
    public void setWH(int left, int top) {
        viewWidth = left;
        viewHeight = top;
    }

    @Override
    public int getVolume() {
        return 0;
    }

    @Override
    public void mute(final boolean mute) {
    }

    @Override
    public void setVolume(int volume) {
    }

    @Override
    public void setLP(int lp) {
    }

    /**
     * Parses the attributes and URL, then in region mode fits the region into the view. Example:
     * view 1920x1080 and region 800x600 give 1920*600 = 1,152,000, which is not less than 1080*800
     * = 864,000, so the height is fitted. The scale is then 1080/600 = 1.8, the initial scale 180
     * percent and the layout 1440x1080.
     */
    @Override
    public void setArguments(XmlNode xmlNode) {
        // 获取网页参数，并根据大小设置网页的大小, 调整网页的大小以及放置的位置
        try {
            String widthStr = xmlNode.getAttributes().get("rectwidth");
            rectWidth = parseAttr(widthStr, rectWidth);  // 获取要放置的网页的宽度

            String heightStr = xmlNode.getAttributes().get("rectheight");
            rectHeight = parseAttr(heightStr, rectHeight);   // 获取要放置的网页的高度

            String ieWeidthStr = xmlNode.getAttributes().get("iewidth");
            ieWidth = parseAttr(ieWeidthStr, ieWidth); // 获取网页的宽度

            String ieHeightStr = xmlNode.getAttributes().get("ieheight");
            ieHeight = parseAttr(ieHeightStr, ieHeight);  // 获取网页的高度

            String ieOffsetHStr = xmlNode.getAttributes().get("ieoffseth");
            ieOffsetH = parseAttr(ieOffsetHStr, ieOffsetH); // 获取网页剪切的宽度

            String ieOffsetVStr = xmlNode.getAttributes().get("ieoffsetv");
            ieOffsetV = parseAttr(ieOffsetVStr, ieOffsetV);  // 获取网页剪切的高度

            String rectTopStr = xmlNode.getAttributes().get("recttop");
            rectTop = parseAttr(rectTopStr, rectTop);  // 获取放置的网页距离上面的距离

            String rectLeftStr = xmlNode.getAttributes().get("rectleft");
            rectLeft = parseAttr(rectLeftStr, rectLeft);  // 获取放置的网页距离左面的距离

            String refreshStr = xmlNode.getAttributes().get("refreshInterval");
            refreshInterval = parseAttr(refreshStr, refreshInterval);  // 获取刷新间隔
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        this.url = normalizeUrl(xmlNode.getAttributes().get("url"));

        if (rectWidth * rectHeight == 0) {
            // Initial scale 0 leaves the WebView's default scaling.
            webView.setInitialScale(0);
        } else {
            System.out.println("iioooooo " + url + " " + rectWidth + " " + rectHeight + " " + ieWidth + " " + ieHeight + " " + ieOffsetH + " " + ieOffsetV + " " + rectTop + " " + rectLeft + " " + rectLeft + refreshInterval);
            container = new RelativeLayout(context);
            RelativeLayout.LayoutParams webPageParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            webPageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            // Cross-multiplying compares aspect ratios without division. If the view is relatively
            // taller than the region, the width is fitted and the height follows the region's
            // ratio.
            if (viewWidth * rectHeight < viewHeight * rectWidth) {
                double scale = Double.valueOf(viewWidth) / Double.valueOf(rectWidth);
                initialScalePercent = (int) (scale * 100);
                this.scaleRatio = Double.valueOf(viewWidth) / Double.valueOf(rectWidth);
                layoutParams = new RelativeLayout.LayoutParams(viewWidth, (viewWidth * rectHeight / rectWidth));
            } else {
                double scale = Double.valueOf(viewHeight) / Double.valueOf(rectHeight);
                initialScalePercent = (int) (scale * 100);
                this.scaleRatio = Double.valueOf(viewHeight) / Double.valueOf(rectHeight);
                layoutParams = new RelativeLayout.LayoutParams((viewHeight * rectWidth / rectHeight), viewHeight);
            }
            // Offsets are in page pixels and are scaled like the page. Example: ieOffsetH 0 and
            // rectLeft 100 at ratio 1.8 scroll 180 pixels right.
            scrollX = (int) ((ieOffsetH + rectLeft) * scaleRatio);
            scrollY = (int) ((ieOffsetV + rectTop) * scaleRatio);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            container.addView(webView, layoutParams);
            webView.setInitialScale(initialScalePercent);
            webView.scrollTo(scrollX, scrollY);
        }
    }

    @Override
    public View getView() {
        // The same test as setArguments decides whether the WebView was placed in container.
        if (rectWidth * rectHeight == 0)
            return webView;
        else
            return container;
    }

    /**
     * A null or non-numeric value makes Integer.parseInt throw, and the fallback, the field's
     * current value, is returned, so a missing attribute keeps the earlier setting.
     */
    private static int parseAttr(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return fallback;
        }
    }

    private String normalizeUrl(String url) {
        try {
            // Only the exception matters here; constructing the URL checks that the string has a
            // recognised protocol.
            new URL(url);
        } catch (MalformedURLException e1) {
            url = "http://" + url;
        }
        return url;
    }

    /**
     * Called from page script as ics.videoPlaying; it wraps the flag in a FlagHolder and posts it
     * on the default EventBus.
     */
    @JavascriptInterface
    public void videoPlaying(Boolean str1) {
        Log.i("GCWebPlayer", "videoPlaying: str1=" + str1);
        EventBus.getDefault().post(new FlagHolder(str1));
    }

    /**
     * Handler bound to the main looper, created lazily once through double-checked locking; the
     * volatile field makes a fully constructed instance visible to other threads.
     */
    public static class MainHandler extends Handler {
        private volatile static MainHandler instance;

        private MainHandler() {
            super(Looper.getMainLooper());
        }

        public static MainHandler getInstance() {
            if (instance == null) {
                synchronized (MainHandler.class) {
                    if (instance == null) {
                        instance = new MainHandler();
                    }
                }
            }
            return instance;
        }
    }
}
