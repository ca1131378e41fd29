/*
 * Plays a folder of web content: handleInit removes ".ics" from the area path to get a folder,
 * picks the first file whose name ends in "index.html", creates a WebView, and calls loadWebView
 * to configure and load it. The player's handler drives later behaviour through message codes: 100
 * resumes JavaScript timers after the initial load, 102 reloads the page every reloadDelay
 * milliseconds while active, and 103 reloads after a main-frame load error. The active and paused
 * flags are shared between pause, stop, message handling and loadWebView. Pages can call back into
 * the player through the "ics" JavaScript interface, and release tears down the WebView and clears
 * a static framework callback by reflection.
 */
package com.meltevan.playcore.player;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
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
import android.widget.LinearLayout;

import com.m.player.BasePlayer;
import com.m.g.player.XmlNode;
import com.meltevan.preference.PreferenceStore;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class icsWebPlayer extends BasePlayer {
    private String url;
    private WebView webView;
    /**
     * Read by message 102 to decide whether to keep rescheduling reloads; cleared by handlePause
     * and handleStop and set again by loadWebView.
     */
    private boolean active = true;
    /**
     * Set by handlePause so that the next loadWebView call only reactivates the player instead of
     * rebuilding and reloading the page.
     */
    private boolean paused;
    /**
     * Reload period in milliseconds for message 102; 0 turns periodic reload off.
     */
    private int reloadDelay;
    private int width;
    private int height;
    private List<String> listIndexPages(String path) {
        List<String> urls = new ArrayList<>();
        File folder = new File(path);
        File[] files = folder.listFiles();
        if (files == null) {
            return urls;
        }

        for(int i = 0; i < files.length; i++){
            if (!files[i].isDirectory()) {
                String name = files[i].getName();
                if (!name.trim().toLowerCase().endsWith("index.html")) {
                    continue;
                }
                urls.add("file://" + path + File.separator + name);
            }
        }
        return urls;
    }
    /**
     * Fills WebViewFactory's static sProviderInstance by reflection if it is empty. On SDK 22 it
     * gets the provider class from getFactoryClass and above 22 from getProviderClass. Below 22 it
     * returns without changes. It then builds a WebViewDelegate through that class's no-argument
     * constructor and passes it to the provider. Any Throwable is printed and swallowed, so a
     * failed hook does not stop the WebView from being created afterwards.
     */
    public static void hookWebViewProvider(){
            int sdkInt = Build.VERSION.SDK_INT;
            try {
                // step 1: 先得到Factory Class中的sProviderInstance字段
                Class factoryClass = Class.forName("android.webkit.WebViewFactory");
                Field sProviderInstanceField = factoryClass
                        .getDeclaredField("sProviderInstance");
                sProviderInstanceField.setAccessible(true);
                Object providerInstance = sProviderInstanceField.get(null);
                // 已有Provider实例时无需替换
                if (providerInstance != null) {
                    Log.i("hookWebView","sProviderInstance isn't null");
                    return;
                }

                // step 2: 获取getProviderClass或getFactoryClass，用于反射后面构造Provider实例
                Method getProviderClassMethod;
                if (sdkInt > 22) {
                    getProviderClassMethod = factoryClass
                            .getDeclaredMethod("getProviderClass");
                } else if (sdkInt == 22) {
                    getProviderClassMethod = factoryClass
                            .getDeclaredMethod("getFactoryClass");
                } else {
                    Log.i("hookWebView","Don't need to Hook WebView");
                    return;
                }
                getProviderClassMethod.setAccessible(true);
                Class<?> providerClass = (Class<?>) getProviderClassMethod
                        .invoke(factoryClass);

                // step 3: 获取WebViewDelegate的构造器
                Class<?> providerDelegate = Class.forName("android.webkit.WebViewDelegate");
                Constructor<?> providerDelegateConstructor = providerDelegate
                        .getDeclaredConstructor();
                providerDelegateConstructor.setAccessible(true);

                // step 4: 该反射Provider的构造方法了
                if (sdkInt < 26) {
                    // 1. 先获取构造方法的对象
                    Constructor<?> providerConstructor = providerClass
                            .getConstructor(providerDelegate);
                    if (providerConstructor != null) {
                        providerConstructor.setAccessible(true);
                        // 2. 构造出对象实例赋值给原始对象
                        providerInstance = providerConstructor
                                .newInstance(providerDelegateConstructor
                                        .newInstance());
                    }
                } else {
                    // 1. 在高版本中，Provider实例由Provider类的静态工厂方法创建
                    Field chromiumMethodName = factoryClass
                            .getDeclaredField("CHROMIUM_WEBVIEW_FACTORY_METHOD");
                    chromiumMethodName.setAccessible(true);
                    String chromiumMethodNameStr = (String) chromiumMethodName.get(null);
                    if (chromiumMethodNameStr == null) {
                        chromiumMethodNameStr = "create";
                    }
                    // 2. 得到Provider的静态工厂方法
                    Method staticFactory = providerClass.getMethod(
                            chromiumMethodNameStr, providerDelegate);
                    if (staticFactory != null) {
                        providerInstance = staticFactory
                                .invoke(null, providerDelegateConstructor.newInstance());
                    }
                }

                if (providerInstance != null) {
                    // step 5: 替换掉sProviderInstance实例
                    sProviderInstanceField.set("sProviderInstance", providerInstance);
                    Log.i("hookWebView","Hook success!");
                } else {
                    Log.i("hookWebView","Hook failed!");
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
    }
    /**
     * Removes session cookies and then all cookies. CookieSyncManager.createInstance is called
     * before CookieManager is used, and sync() is called at the end to push the removal to
     * storage.
     */
    private void clearCookies(){
         CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(context);
         CookieManager cookieManager = CookieManager.getInstance();
         cookieManager.setAcceptCookie(true);
         cookieManager.removeSessionCookie();
         cookieManager.removeAllCookie();// 移除所有的cookie
         cookieSyncManager.sync();// 执行清除
         Log.i("icsWebPlayer","removeAllCookie: 清除cookie成功");
    }

    @SuppressLint("JavascriptInterface")
    public void loadWebView() {
        Log.i("icsWebPlayer","jiazaiWebview: ");
        active = true;
        if(paused){
            paused = false;
            return;
        }
        WebSettings settings = webView.getSettings();
        // Cookies are cleared unless the "is_clean_cookie" preference is exactly "true"; a missing
        // value also leads to clearing.
        if(!"true".equals(PreferenceStore.getValue(context,"is_clean_cookie"))){
            clearCookies();
        }
        //适配5.0不允许http和https混合使用情况
        if(Build.VERSION.SDK_INT >= 21){
            // 0 is WebSettings.MIXED_CONTENT_ALWAYS_ALLOW, so an https page may load http
            // resources.
            settings.setMixedContentMode(0);
        }
        //是否允许JavaScript运行，默认为false。设置true时，会提醒可能造成XSS漏洞
        settings.setJavaScriptEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        //设置可以访问文件
        settings.setAllowFileAccess(true);
        // The wide viewport is enabled only when the product of width and height is 0, for example
        // a width of 0 and a height of 1080.
        if(width*height==0){

            settings.setUseWideViewPort(true);
        }
        //是否缩放
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(false);
        //不阻止加载网络图片
        settings.setBlockNetworkImage(false);
        //存储
        settings.setDomStorageEnabled(true);
        //不保存密码
        settings.setSavePassword(false);
        //启用插件
        settings.setPluginState(WebSettings.PluginState.ON);
        // The URL about to be shown is saved in preferences under "demand_webPage_url" before
        // loading, even when it is null.
        PreferenceStore.setValue(context,"demand_webPage_url",url);
        Log.i("icsWebPlayer","jiazaiWebview: "+url);
        //数据库存储
        settings.setDatabaseEnabled(true);
            // getDir with mode 0 (MODE_PRIVATE) creates or returns an app-private "database"
            // folder for WebSQL storage.
            String dir=context.getApplicationContext().getDir("database", 0).getPath();
        //设置数据库存储路径
        settings.setDatabasePath(dir);
        //加载需要显示的网页
        webView.loadUrl(url);
        webView.pauseTimers();
        getHandler().sendEmptyMessageDelayed(100,500);
        webView.setWebChromeClient(new WebChromeClient(){

            @Override
            public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
                // Grants twice the size the page estimates it needs; for example, an estimate of 5
                // MB gives a quota of 10 MB.
                quotaUpdater.updateQuota(estimatedDatabaseSize*2);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                Log.i("icsWebPlayer","加载进度:+"+newProgress);
                super.onProgressChanged(view, newProgress);
            }
        });
        webView.setWebViewClient(new PlayerWebViewClient());
        //添加js支持
        webView.addJavascriptInterface(this,"ics");
        settings.setLoadWithOverviewMode(true);
        settings.setDefaultTextEncodingName("GBK");
        settings.setLoadsImagesAutomatically(true);
        // Starts the periodic reload chain; each 102 message schedules the next one while active
        // stays true.
        if (reloadDelay != 0)
            getHandler().sendEmptyMessageDelayed(102, reloadDelay);
        webView.requestFocusFromTouch();
    }
    /**
     * Handles page events for the player's WebView, keeps every navigation inside it and asks for
     * a reload when the main page fails.
     */
    private class PlayerWebViewClient extends WebViewClient {


        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
            view.copyBackForwardList();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.i("icsWebPlayer","加载完成:+"+url);
            super.onPageFinished(view, url);
            webView.getSettings().setBlockNetworkImage(false);
            // handleInit creates the view with a software layer; it switches to hardware rendering
            // only after a page has finished loading.
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Log.i("icsWebPlayer","errorCode:"+errorCode);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M){
                Log.i("icsWebPlayer",error.getDescription()+"");
            }

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M){
                Log.i("icsWebPlayer","errorCode:"+error.getErrorCode()+"");
            }
            // Only a failure of the top-level document triggers message 103 and a reload; failed
            // images, scripts or other subresources are just logged.
            if (request.isForMainFrame()) {
                getHandler().sendEmptyMessage(103);
            }
        }


        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
        }

        @Nullable
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            Log.i("icsWebPlayer","加载url-->"+url);
            // Returning null lets the WebView fetch every resource normally, so this override only
            // logs requests.
            return null;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.i("icsWebPlayer", "url-->" + url);
            // Loading the URL here and returning true keeps every link inside this player instead
            // of handing it to another app.
            view.loadUrl(url);
            return true;
        }
    }

    /**
     * Sets the static sConfigCallback of the framework's BrowserFrame to null after the WebView is
     * destroyed. Below SDK 16 the class is found through the types of WebView's mWebViewCore and
     * mBrowserFrame fields, and from 16 on by name. A missing class or field, or denied access, is
     * silently ignored.
     */
    public void clearConfigCallback() {
        if (Build.VERSION.SDK_INT < 16) {
            try {
                Class<?> mWebViewCoreClass = WebView.class.getDeclaredField("mWebViewCore").getType();
                Class<?> mBrowserFrameClass = mWebViewCoreClass.getDeclaredField("mBrowserFrame").getType();
                Field sConfigCallbackField = mBrowserFrameClass.getDeclaredField("sConfigCallback");
                sConfigCallbackField.setAccessible(true);
                sConfigCallbackField.set(null, null);
            } catch (NoSuchFieldException e) {
            } catch (IllegalAccessException e) {

            }
        } else {
            try {
                Class<?> mBrowserFrameClass = Class.forName("android.webkit.BrowserFrame");
                Field sConfigCallbackField = mBrowserFrameClass.getDeclaredField("sConfigCallback");
                if (sConfigCallbackField != null) {
                    sConfigCallbackField.setAccessible(true);
                    sConfigCallbackField.set(null, null);
                }
            } catch (NoSuchFieldException e) {
            } catch (ClassNotFoundException e) {

            } catch (IllegalAccessException e) {

            }
        }
    }
    @Override
    public View getView() {
        return webView;
    }

    @Override
    public int getVolume() {
        return 0;
    }

    @Override
    public void mute(boolean mute) {

    }
    /**
     * Callable from page JavaScript as ics.videoPlaying(...). It posts the flag, which may be
     * null, to the default EventBus wrapped in a FlagHolder.
     */
    @JavascriptInterface
    public void videoPlaying(Boolean str1){
        Log.i("icsWebPlayer","videoPlaying: str1="+str1);
        EventBus.getDefault().post(new FlagHolder(str1));
    }
    @JavascriptInterface
    public void openApp(String str1,String str2){
        Log.i("icsWebPlayer","openApp: str1="+str1+"  str2="+str2);

        ComponentName componentName = new ComponentName("com.example.myapplication", "com.example.myapplication.MainActivity");
        try {
            Intent intent = new Intent();
            intent.setComponent(componentName);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    protected void handleInit(Context context, String area) {
        Log.i("icsWebPlayer","handleInit: ");
        this.context = context;
        icsWebPlayer.hookWebViewProvider();
        webView = new WebView(context);
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(linearParams);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        getView().setBackgroundColor(Color.TRANSPARENT);
        String dir = area.replace(".ics","");
        List<String> urls = listIndexPages(dir);
        if(urls!=null&&urls.size()>0){
            url = urls.get(0);
        }
        loadWebView();
    }

    @Override
    protected void handleOtherMsg(Message msg) {
        switch (msg.what) {

            case 100:
                try {
                    // Paired with pauseTimers in loadWebView; any failure is printed so that the
                    // handler keeps running.
                    webView.resumeTimers();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 102:
                // Once active is false the chain stops because no new 102 message is sent;
                // loadWebView restarts it when reloadDelay is non-zero.
                if (active) {
                    webView.reload();
                    getHandler().sendEmptyMessageDelayed(102, reloadDelay);
                }
                break;
            case 103:
                webView.reload();
                break;
            default:
                break;
        }

    }

    @Override
    protected long handlePause() {
        Log.i("icsWebPlayer","handlePause: ");
        active = false;
        paused = true;
        return 0;
    }

    @Override
    protected void handlePrepare() {
        // Scrollbars are turned on here, and the player then reports itself ready straight away
        // because the page load already began in handleInit.
        webView.setHorizontalScrollBarEnabled(true);
        webView.setVerticalScrollBarEnabled(true);
        ready();
    }

    @Override
    protected void handleRelease() {
        Log.i("icsWebPlayer","handleRelease: ");
        // The null check covers release without a prior init. The view is blanked, its timers
        // paused and loading stopped before destroy, and the static callback is cleared last.
        if (webView != null) {
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8",null);
            webView.pauseTimers();
            webView.stopLoading();
            webView.destroy();
            clearConfigCallback();
        }

    }

    @Override
    protected void handleStart() {

    }

    @Override
    protected void handleStop() {
        Log.i("icsWebPlayer","handleStop: ");
        // Clears only the reload flag, which ends the 102 chain; unlike handlePause it leaves
        // paused unchanged, so the next loadWebView does a full reload.
        active = false;
    }

    @Override
    public void setArguments(XmlNode params) {

    }

    @Override
    public void setLP(int flag) {

    }

    @Override
    public void setLocation(String sid, String gid, int row, int column, int width, int height){
        super.setLocation(sid, gid, row, column, width, height);
    }

    @Override
    public void setVolume(int volume) {

    }

    @Override
    public void setWH(int width, int height) {

    }

}
