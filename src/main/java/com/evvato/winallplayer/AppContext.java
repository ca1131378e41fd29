/*
 * Sets up the process as the Android Application: onCreate records the attached displays,
 * publishes the instance, starts the download, font, storage and play-log services, reads the app
 * version, then loads feature switches from res/raw/config into the static config. Shared state
 * lives in static fields, so readers must run after onCreate; hasSecondDisplay, for example, needs
 * the display list. For processes running as the system uid, onCreate ends by building the WebView
 * provider through reflection on hidden framework fields.
 */
package com.evvato.winallplayer;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.display.DisplayManager;
import android.util.Log;
import android.view.Display;

import com.SecondDisplayManager;
import com.example.download.DownloadDispatcher;
import com.example.playdispatch.R;
import com.util.CacheManager;
import com.meltevan.playcore.player.txt.FontRegistry;
import com.meltevan.preference.StoragePaths;
import com.meltevan.uploadlogstatistics.playlog.PlayLogManager;
import com.meltevan.uploadlogstatistics.playlog.ReBean;
import com.meltevan.uploadlogstatistics.playlog.StBean;
import device.DeviceHelper;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class AppContext extends Application  {
    public static   ConfigMessage config = new ConfigMessage();
    private static Display[] displays;

    private static AppContext instance;

    public static AppContext getInstance() {
        return instance;
    }
    /**
     * True only with two or more displays attached and the secondscreen switch on; displays is
     * null until onCreate runs.
     */
    public static boolean hasSecondDisplay() {
        return displays.length>1&&config.getSecondScreen();
    }
    /**
     * 4L * 1024 * 1024 * 1024 is 4,294,967,296 bytes (4 GiB); the long literal keeps the product
     * from overflowing int, where 4 * 1024^3 would wrap to 0.
     */
    public static CacheManager cache = new CacheManager(4L * 1024 * 1024 * 1024);

    public static int screenIndex = 0;

    public static int status;

    public static int board; // 副屏模板方向：0 横，90 竖（BasePlayController.setLocation 写入）

    public static SecondDisplayManager player;

    //查询版本号
    private String getAppVersion(Context context) {
        // Falls back to "0.0.0" when the package lookup fails.
        String version = "0.0.0";
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (pi != null) {
            version = pi.versionName;
        }
        return version;
    }
    /**
     * Holds the app's versionName once onCreate has run.
     */
    public static String rk3288Helper = "";

    @Override
    public void onCreate() {
        // Displays and instance are assigned before any service init, so both are available from
        // the start of setup.
        displays = ((DisplayManager) getSystemService(Context.DISPLAY_SERVICE)).getDisplays();

        instance = this;
        DownloadDispatcher.init(this);
        FontRegistry.setContext(this);
        StoragePaths.initDirectories(this);
        PlayLogManager.init(this);

        Log.d("HitvManager", "版本型号:" + android.os.Build.DEVICE);
        rk3288Helper = getAppVersion(this);
        Log.d("HitvManager", "播放端版本号:" + rk3288Helper);
        // getBoard runs after the service inits, so anything they read from config during init
        // sees the defaults, not the file's values.
        getBoard();
        // One fixed statistics entry and one fixed play record go into PlayLogManager on each
        // start, which depends on PlayLogManager.init having run above.
        StBean test = new StBean();
        test.setLen(5);
        test.setMtl_name("pic/a.jpg");
        test.setMtl_type("pic");
        test.setPlay_type(0);
        test.setPlay_list_id("2022/09/24/12.49.14.39.l");
        test.setStatis_time("2022-10-12 13:00:34");
        test.setTime_segment("2022-10-11 12");
        test.setTotal(1);
        PlayLogManager.getInstance().addToStat(test);

        // The date is parsed in the device's default time zone; if parsing fails the play record
        // is not added.
        SimpleDateFormat fommater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        try {
            ReBean record = new ReBean("pic/a.jpg", fommater.parse("2022-10-12 13:00:34").getTime(),500,0, "2022/09/24/12.49.14.39.l");
            PlayLogManager.getInstance().add(record);
        }catch (Exception e){

        }
        // super.onCreate runs only after this setup, and the WebView fix comes last.
        super.onCreate();
        fixWebViewProvider();
    }
    /***
     * 修复WebView的无法创建问题
     */
    public static void fixWebViewProvider() {

        // 检查是否存在provider
        // 1000 - system
        if (android.os.Process.myUid() != android.os.Process.SYSTEM_UID)
            return;
        int sdk = android.os.Build.VERSION.SDK_INT;
        try {
            Class<?> factoryClass = null;
            Field providerInstanceField = null;
            factoryClass = Class.forName("android.webkit.WebViewFactory");
            providerInstanceField = factoryClass.getDeclaredField("sProviderInstance");
            providerInstanceField.setAccessible(true);
            // A provider that already exists is left alone.
            Object arg_object = providerInstanceField.get(null);
            if (arg_object != null)
                return;
            Method staticFactoryMethod = null;
            // SDK 22 looks up the class with getFactoryClass, 23 and above with getProviderClass,
            // and older versions return without doing anything.
            if (sdk > 22)
                staticFactoryMethod = factoryClass.getDeclaredMethod("getProviderClass");
            else if (sdk == 22)
                staticFactoryMethod = factoryClass.getDeclaredMethod("getFactoryClass");
            else
                return;
            staticFactoryMethod.setAccessible(true);
            // The lookup method is static, so the receiver passed to invoke is ignored; it returns
            // the provider class.
            Class<?> providerClass = (Class<?>) staticFactoryMethod.invoke(factoryClass);
            Class<?> delegateClass = Class.forName("android.webkit.WebViewDelegate");
            Constructor<?> delegateConstructor = delegateClass.getDeclaredConstructor();
            delegateConstructor.setAccessible(true);
            // Below SDK 26 the provider is built through its public constructor that takes a
            // WebViewDelegate.
            if (sdk < 26) {
                Constructor<?> providerConstructor = providerClass.getConstructor(delegateClass);
                if (providerConstructor != null) {
                    providerConstructor.setAccessible(true);
                    arg_object = providerConstructor.newInstance(delegateConstructor.newInstance());
                }
            } else {
                // From SDK 26 the factory method name is read from
                // CHROMIUM_WEBVIEW_FACTORY_METHOD, falling back to "create" if the field holds
                // null, and called statically with a new delegate.
                Field chromiumMethodName = factoryClass.getDeclaredField("CHROMIUM_WEBVIEW_FACTORY_METHOD");
                chromiumMethodName.setAccessible(true);
                String chromiumMethodNameStr = (String) chromiumMethodName.get(null);
                if (chromiumMethodNameStr == null) {
                    chromiumMethodNameStr = "create";//default method name
                }
                Method staticFactory = providerClass.getMethod(chromiumMethodNameStr, delegateClass);
                if (staticFactory != null) {
                    arg_object = staticFactory.invoke(null, delegateConstructor.newInstance());
                }
            }
            if (arg_object != null) {
                // sProviderInstance is static, so Field.set ignores the string passed as its
                // target and stores the new provider for the whole process.
                providerInstanceField.set("sProviderInstance", arg_object);
            }
        } catch (Exception e) {
            // Any reflection failure, such as a hidden field absent on this platform version, is
            // printed and startup continues without a provider.
            e.printStackTrace();
        }

    }

    @Override
    public void onTerminate() {
        // 程序终止的时候执行
        super.onTerminate();
    }

    /**
     * Replaces config with fresh defaults and streams the raw XML, acting only on start tags named
     * httpmode, demand, logstictis, tortsp and secondscreen; other tags are ignored and a missing
     * tag keeps its default of true.
     */
    private void getBoard() {

        try {
            config = new ConfigMessage();
            InputStream is = getResources()
                    .openRawResource(R.raw.config);
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlPullParser = factory.newPullParser();
            xmlPullParser.setInput(is, "utf-8");
            int type = xmlPullParser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if (xmlPullParser.getName().equals("httpmode")) {
                            // nextText reads the element's text and moves to its end tag;
                            // Boolean.parseBoolean gives true only for "true" in any letter case,
                            // so "1" or "yes" turn a switch off.
                            config.setHttpMode(Boolean.parseBoolean(xmlPullParser.nextText()));
                        } else if (xmlPullParser.getName().equals("demand")) {
                            config.setOpenDemand(Boolean.parseBoolean(xmlPullParser.nextText()));
                        } else if (xmlPullParser.getName().equals("logstictis")) {
                            config.setOpenStatistics(Boolean.parseBoolean(xmlPullParser.nextText()));
                        } else if (xmlPullParser.getName().equals("tortsp")) {
                            config.setToRtsp(Boolean.parseBoolean(xmlPullParser.nextText()));
                        }else if (xmlPullParser.getName().equals("secondscreen")) {
                                config.setSecondScreen(Boolean.parseBoolean(xmlPullParser.nextText()));
                            }
                        break;
                }
                type = xmlPullParser.next();
            }

            Log.i("AppContext",config.toString());
    } catch (IOException e) {
            // On a read or parse error, config keeps whatever switches were set before the
            // failure.
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }

    }

    public int[] getScreenSize() {
        return DeviceHelper.getScreenSize(this);
    }

}
