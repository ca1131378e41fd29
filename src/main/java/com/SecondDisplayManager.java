/*
 * Shows a status screen on the second display as an Android Presentation, rotating and resizing
 * its content for portrait or landscape from stored preferences. Other code changes that screen by
 * posting coded messages to a shared handler. showSecondScreen must run first: it creates the
 * presentation that the handler, setConnectionState and captureScreen all act on, and it records
 * the rotation that captureScreen later undoes. Status fields are filled from preference values,
 * the network service client's bound state and the device's IP address.
 */
package com;

import android.annotation.SuppressLint;
import android.app.Presentation;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.io.util.IpAddressHelper;
import com.example.playdispatch.R;
import com.io.util.cache.BitmapUtils;
import com.meltevan.preference.PreferenceStore;
import com.evvato.netlogic.aidl.NiisNetServiceClient;
import com.evvato.winallplayer.AppContext;

import java.io.File;
import java.io.FileOutputStream;

@SuppressLint({"NewApi", "HandlerLeak"})
@SuppressWarnings("FieldCanBeLocal")
public class SecondDisplayManager {

    DisplayManager DisplayManager;
    Display[] displays;
    SecondPresentation presentation;
    View contentView;

    // Bound to the looper of the thread that created this manager, and drops every message until
    // showSecondScreen has made a presentation. Codes 10, 20, 5, 6 and 7 put back R.layout.main
    // and then refresh it. Code 4 refreshes without replacing the layout, and code 1 shows the
    // View carried in obj.
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (presentation != null) {
                switch (msg.what) {
                    case 10:
                    case 20:
                        presentation.setContentView(R.layout.main);
                        presentation.updateStatus(msg.what);
                        break;
                    case 1: {
                        presentation.setContentView((View) msg.obj);
                    }
                    break;
                    case 4:
                        presentation.updateStatus(4);
                        break;
                    case 5:
                        presentation.setContentView(R.layout.main);
                        presentation.updateStatus(5);
                        break;
                    case 6:
                        presentation.setContentView(R.layout.main);
                        presentation.updateStatus(6);
                        break;
                    case 7:
                        presentation.setContentView(R.layout.main);
                        presentation.updateStatus(7);
                        break;
                }
            }
        }
    };
    boolean enabled = true;
    //显示宽度
    int screenWidth = 1920;
    //显示高度
    int screenHeight = 1080;
    //横屏还是竖屏 0横 1竖 默认-横屏
    int orientation = 0;
    //副屏画面旋转的角度 0 90 180 270
    int rotation = 90;

    /**
     * 截取副屏画面并保存为 secondScreen.png
     *
     * @return 截取到的画面
     */
    public Bitmap captureScreen() {
        // Reads the presentation's window through the drawing cache, so showSecondScreen must
        // already have created the presentation. The cache is destroyed first so the capture is
        // rebuilt from the current frame rather than an earlier one.
        Bitmap temBitmap;
        View dView = presentation.getWindow().getDecorView().getRootView();
        dView.destroyDrawingCache();
        dView.setDrawingCacheEnabled(true);
        dView.buildDrawingCache();
        temBitmap = dView.getDrawingCache();

        Log.d("kitchee", "screenShotPresentation: 原始temBitmap = " + temBitmap);

        String pngFileName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/secondScreen.png";
        File cache = new File(pngFileName);
        if (cache.exists()) {
            cache.delete();
        }

        Log.d("kitchee", "screenShotPresentation: 开始截取副屏------");

        FileOutputStream fos = null;
        try {
            cache.createNewFile();

            fos = new FileOutputStream(pngFileName);
            // The PNG is written before rotating, so the file holds the capture as drawn. The
            // returned bitmap is turned back: 90 plus 270 makes a full turn, as does 270 plus 90,
            // and for 0 or 180 it is returned as captured.
            temBitmap.compress(Bitmap.CompressFormat.PNG, 80, fos);

            if (rotation == 90) {
                temBitmap = BitmapUtils.rotateBitmap(temBitmap, 270);
            } else if (rotation == 270) {
                temBitmap = BitmapUtils.rotateBitmap(temBitmap, 90);
            }

            fos.flush();
            fos.close();

            Log.d("kitchee", "screenShotPresentation: 截取副屏成功------");

        } catch (Exception ex) {
            // Failures are only logged, so the caller still gets a bitmap, possibly without the
            // rotation applied.
            Log.i("Show", ex.toString());
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception ignored) {
                }
            }
        }

        return temBitmap;
    }

    /**
     * 在副屏上显示状态界面
     */
    public void showSecondScreen(Context mContext) {
        // Nothing happens unless there are at least two displays and AppContext.hasSecondDisplay()
        // agrees; the second entry of getDisplays() is taken as the target.
        DisplayManager = (DisplayManager) mContext.getSystemService(Context.DISPLAY_SERVICE);
        displays = DisplayManager.getDisplays();
        if (displays.length > 1) {
            if (AppContext.hasSecondDisplay()) {
                int tmp_rotation = displays[1].getRotation();
                Log.d("kitchee", "showSecondActivity: 当前副屏的rotation = " + tmp_rotation);

                presentation = new SecondPresentation(mContext, displays[1]);

                // Read from the presentation's own resources, so the sizes describe the second
                // display rather than the main one.
                screenWidth = presentation.getResources().getDisplayMetrics().widthPixels;
                screenHeight = presentation.getResources().getDisplayMetrics().heightPixels;
                Log.d("kitchee", "showSecondActivity: 宽 = " + screenWidth + ", 高 = " + screenHeight);

                int displayrotation = tmp_rotation;
                String orientationstr = PreferenceStore.getValue(mContext, "second_display_orientation");
                String rotationAngle = PreferenceStore.getValue(mContext, "second_display_rotation");
                Log.d("SecondDisplay", "showSecondActivity: orientationstr = " + orientationstr + ", rotationAngle = " + rotationAngle);

                // If either preference is missing, the result is portrait with 90. Otherwise
                // orientation "1" gives 90 for angle "0" and 270 for anything else, and "0" gives
                // 0 or 180 the same way. Any other orientation value keeps the previous
                // orientation field and the display's own getRotation() value.
                if (TextUtils.isEmpty(orientationstr) || TextUtils.isEmpty(rotationAngle)) {
                    orientation = 1; //竖屏
                    displayrotation = 90; //逆时针旋转 270度
                    Log.d("SecondDisplay", "showSecondActivity: 当前是竖屏，旋转方向是 = " + displayrotation);
                } else {
                    if ("1".equals(orientationstr)) {
                        orientation = 1;
                        displayrotation = Integer.parseInt("0".equals(rotationAngle) ? "90" : "270");
                        Log.d("SecondDisplay", "showSecondActivity: 当前是竖屏，旋转方向是 = " + displayrotation);
                    } else if ("0".equals(orientationstr)) {
                        orientation = 0;
                        displayrotation = Integer.parseInt("0".equals(rotationAngle) ? "0" : "180");
                        Log.d("SecondDisplay", "showSecondActivity: 当前是横屏，旋转方向是 = " + displayrotation);
                    }
                }

                // Kept so captureScreen can turn its capture back by the matching angle.
                rotation = displayrotation;

                // Window type, flags and features must be set before show(). requestFeature has to
                // come before content is added, which happens in onCreate during show().
                // From API 30 the presentation gets a window context of TYPE_PRESENTATION, and a
                // window of any other type is refused, so the type is set only below API 30.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    presentation.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                }
                presentation.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
                presentation.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

                contentView = presentation.getWindow().getDecorView().findViewById(android.R.id.content);
                // For portrait, the content box gets swapped sizes and is shifted so its centre
                // stays on the screen centre after rotation. On 1920 by 1080 it becomes 1080 wide
                // and 1920 high, moved 420 right and 420 up, which puts its centre at 960, 540.
                contentView.setRotation(displayrotation);
                //如果是竖屏显示内容将内容宽度和高度进行适当的比例调整
                if (orientation == 1) {
                    // 用来设置控件的宽和高
                    contentView.getLayoutParams().width = screenHeight;
                    // 用来设置控件平移的距离在x轴上(竖屏)
                    contentView.setTranslationX((screenWidth - screenHeight) / 2);
                    // 用来设置控件平移的距离在y轴上(竖屏)
                    contentView.setTranslationY((screenHeight - screenWidth) / 2);
                    // 用来设置控件的宽和高
                    contentView.getLayoutParams().height = screenWidth;
                    // 更新整体结构
                    contentView.setLayoutParams(contentView.getLayoutParams());
                }

                // show() triggers onCreate, whose setContentView fills the already rotated content
                // container.
                presentation.show();
            }
        }
    }

    /**
     * update connection status
     */
    public void setConnectionState(boolean connected) {
        // Does nothing until showSecondScreen has made the presentation.
        if (presentation != null) {
            presentation.updateConnection(connected);
        }
    }

    private class SecondPresentation extends Presentation {

        /**
         * Keeps the outer context because every preference read and the IP lookup go through it.
         */
        private Context mContext;

        public SecondPresentation(Context outerContext, Display display) {
            super(outerContext, display);
            mContext = outerContext;
        }

        private void updateConnection(boolean status) {
            // When the current content has no state view, as can happen after handler code 1 puts
            // in an arbitrary View, neither the status text nor the server address is touched.
            final TextView state = findViewById(R.id.state);
            if (state != null) {
                state.setText(status ? R.string.connected : R.string.disconnect);
                String niisRealIP = PreferenceStore.getValue(mContext, "niis_real_ip");
                String niisRealPort = PreferenceStore.getValue(mContext, "niis_real_port");
                ((TextView) findViewById(R.id.serverip)).setText(niisRealIP + ":" + niisRealPort);
            }
        }

        protected void updateStatus(final int mark) {
            // Needs serverip, ip, id and authorization in the current layout; the handler sets
            // R.layout.main first for every code except 4. Connection state is whether the network
            // service client is bound.
            boolean connected = NiisNetServiceClient.getInstance().isBound();
            updateConnection(connected);

            String niisRealIP = PreferenceStore.getValue(mContext, "niis_real_ip");
            String niisRealPort = PreferenceStore.getValue(mContext, "niis_real_port");
            ((TextView) findViewById(R.id.serverip)).setText(niisRealIP + ":" + niisRealPort);

            String ip = IpAddressHelper.getIpAddress(mContext);
            ((TextView) findViewById(R.id.ip)).setText(ip);

            String mID = PreferenceStore.getValue(mContext, "niis_ID");
            ((TextView) findViewById(R.id.id)).setText(mID);

            TextView status = findViewById(R.id.authorization);
            // Codes 4 to 7 and 10 each pick an authorization text; any other code, such as 20,
            // leaves it unchanged.
            switch (mark) {
                case 4:
                    status.setText(R.string.authorised);
                    break;
                case 5:
                    status.setText(R.string.unauthorized);
                    break;
                case 6:
                    status.setText(R.string.conflict);
                    break;
                case 7:
                    status.setText(com.artifex.mupdfdemo.R.string.more);
                    break;
                case 10:
                    status.setText("名称冲突");
                    break;
            }
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            String orientationstr = PreferenceStore.getValue(mContext, "second_display_orientation");
            // Portrait, the default when the preference is unset, uses second_main and landscape
            // uses main, matching how showSecondScreen treats an empty value; most later handler
            // messages replace this with main.
            if (TextUtils.isEmpty(orientationstr) || "1".equals(orientationstr)) {
                //竖屏layout
                setContentView(R.layout.second_main);
            } else {
                //横屏layout
                setContentView(R.layout.main);
            }
        }
    }
}
