/*
 * Shows TV hardware video through a SurfaceView, either inside the layout or, when surfaceMode is
 * false, as a separate application window added through WindowManager. setupDisplay picks the
 * path, and both register this view as its own SurfaceHolder callback. When the surface becomes
 * valid, the holder goes to setDisplay on TvManager.getInstance().c(), the video window is set
 * from the stored position fields, and an AudioConfig is created unless the current input is 34.
 * surfaceDestroyed releases that surface and the AudioConfig, while syncVideoWithView sizes the
 * video window from the view's on-screen bounds instead.
 */
package com.meltevan.playcore.player.mstar648;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.telteren.android.tvcommon.TvCommonManager2;
import com.telteren.android.tv.widget.AudioConfig;
import com.telteren.android.tvapi.common.TvManager;
import com.telteren.android.tvapi.common.exception.TvApiException;
import com.telteren.android.tvapi.common.vo.VideoWindowType;
import com.telteren.android.tvapi.common.vo.h;
import com.telteren.android.tvapi.common.vo.i;
import com.telteren.android.tvapi.common.vo.InputSource;

/**
 * TV视频显示视图
 * 可显示在SurfaceView中，或通过WindowManager显示在独立窗口中
 * 在setupDisplay(Boolean bIsPipMode)中初始化
 * 在removeWindowView 中移除窗口
 */
public class TvSubView2 extends SurfaceView implements SurfaceHolder.Callback {

    private Context context = null;
    /**
     * Position and size in pixels used by initWindowView and setVideoRectangle; each starts at 0.
     */
    private int posY = 0;
    private int posX = 0;
    private int width = 0;
    private int height = 0;
    /**
     * This AudioConfig is the widget class. The exception type with the same short name is written fully
     * qualified below.
     */
    private AudioConfig audioConfig = null;

    //Display TV video in Surface View or independent window
    //If you do not want to use WindowManager and WindowView, set surfaceMode to true
    private boolean surfaceMode = false;
    /**
     * Set by initSurfaceHolder; the surface callbacks pass this field rather than their holder
     * argument.
     */
    private SurfaceHolder surfaceHolder = null;

    private WindowManager windowManager;   //窗口管理器
    private WindowManager.LayoutParams windowParams;  //窗口布局参数

    /**
     * Skips the switch when the requested source is already current; a TvApiException is printed
     * and swallowed.
     */
    private void setVideoSource(InputSource videoSource) {
        try {
            if (videoSource == TvManager.getSourceManager().getCurrentInputSource())
                return;
            TvManager.getInstance().a(videoSource);
        } catch (TvApiException e) {
            e.printStackTrace();
        }

    }

    //设置SurfaceHolder
    private void initSurfaceHolder() {
        surfaceHolder = this.getHolder();
        surfaceHolder.addCallback(this);
        // Deprecated call that newer Android versions ignore, choosing the surface type
        // themselves.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    //设置WindowView
    @SuppressLint("WrongConstant")
    private void initWindowView() {
        windowParams = new WindowManager.LayoutParams();  //新建窗口参数
        windowParams.x = posX;
        windowParams.y = posY;
        windowParams.width = width;
        windowParams.height = height;
        windowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION; //设置窗口类型为应用窗口
        // The window takes neither focus nor touches, so input goes to the windows behind it.
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        Log.v("TvSubView", "TvSubView==========>initWMVideoView===" + windowParams);

        // With LEFT and TOP gravity, x and y are offsets from the screen's top-left corner.
        windowParams.gravity = Gravity.LEFT | Gravity.TOP; //设置窗口对齐
        // Same string as Context.WINDOW_SERVICE.
        windowManager = (WindowManager) context.getSystemService("window");
        // Registers the callback before addView, so surfaceCreated fires for the new window's
        // surface.
        initSurfaceHolder();   //为WindowView设置SurfaceHolder
        windowManager.addView(this, windowParams); //将视图添加到窗口
    }


    /**
     * Only the window path added this view to WindowManager; in surface mode there is nothing to
     * remove.
     */
    public void removeWindowView() {
        if (!surfaceMode) {
            windowManager.removeView(this);  //删除WindowView
        }
    }

    public void setupDisplay(Boolean bIsPipMode) {
        bIsPipMode.booleanValue();

        // Every constructor here sets surfaceMode to true, so this branch runs unless the field is
        // changed.
        if (surfaceMode) {
            initSurfaceHolder();
        } else {
            initWindowView();
        }

    }


    /**
     * Same three window calls as syncVideoWithView, but the rectangle comes from posX, posY, width
     * and height, with no calls around them.
     */
    public void setVideoRectangle() {
        Log.e("TvSubView", "TvSubView==========>setVideoRectangle");
        VideoWindowType videoWindowType = null;
        try {
            videoWindowType = new VideoWindowType();
            videoWindowType.a = posX;
            videoWindowType.b = posY;
            videoWindowType.c = width;
            videoWindowType.d = height;
            TvManager.getInstance().b().a(h.E_MAIN_WINDOW);
            TvManager.getInstance().b().setDisplayWindow(videoWindowType);
            TvManager.getInstance().b().scaleWindow();
        } catch (TvApiException e) {
            e.printStackTrace();
        }

    }


    public void syncVideoWithView() {
        // A failure anywhere in the try still reaches the closing call with false, because the
        // catch repeats it.
        try {
            int[] loc = new int[2];
            VideoWindowType videoWindowType = new VideoWindowType();
            // Screen coordinates keep the rectangle right for nested views: a view at x 100, y 50
            // sized 640 by 360 sends 100, 50, 640, 360.
            getLocationOnScreen(loc);
            videoWindowType.a = loc[0];
            videoWindowType.b = loc[1];
            videoWindowType.c = getWidth();
            videoWindowType.d = getHeight();

            Log.i("TvSubView", "setVideoRectangleByView  w:" + videoWindowType.c + " h:" + videoWindowType.d + " x:" + loc[0] + " y:" + loc[1]);
            Log.e("TvSubView", "TvSubView==========>setVideoRectangleByView");
            TvManager.getInstance().a(true, i.E_BLACK, 0, TvManager.getSourceManager().getCurrentInputSource());
            TvManager.getInstance().b().a(h.E_MAIN_WINDOW);
            TvManager.getInstance().b().setDisplayWindow(videoWindowType);
            TvManager.getInstance().b().scaleWindow();
            TvManager.getInstance().a(false, i.E_BLACK, 0, TvManager.getSourceManager().getCurrentInputSource());
        } catch (TvApiException e) {
            e.printStackTrace();
            try {
                TvManager.getInstance().a(false, i.E_BLACK, 0, TvManager.getSourceManager().getCurrentInputSource());
            } catch (TvApiException e2) {
                e2.printStackTrace();
            }
        }

    }

    /**
     * Each constructor turns on surface mode, so setupDisplay takes the SurfaceHolder path.
     */
    public TvSubView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        this.surfaceMode = true;
    }

    public TvSubView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.surfaceMode = true;

        // For an inflated view the View superclass reads android:tag during construction, so only
        // a tag of TvWidgetView starts the display and switches to the power-on source here.
        if (this.getTag() != null && this.getTag().toString().equals("TvWidgetView")) {

            setupDisplay(true);

            Log.i("TvSubView", "Switch to:" + TvCommonManager2.getInstance().getPowerOnSource());
            setVideoSource(TvCommonManager2.getInstance().getPowerOnSource());

        }

    }

    public TvSubView2(Context context) {
        super(context);
        this.surfaceMode = true;
        this.context = context;
    }

    //WindowView的SurfaceHolder
    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        // Nothing is set up unless the surface is valid.
        boolean isCreated = holder.getSurface().isValid();
        if (isCreated) {
            try {
                if (TvManager.getInstance() != null) {
                    TvManager.getInstance().c().setDisplay(surfaceHolder);
                }
            } catch (TvApiException e) {
                e.printStackTrace();
            }
            setVideoRectangle();

            Log.i("TvSubView", "getCurrentTvInputSource=" +
                    TvCommonManager2.getInstance().getCurrentInputSource());
            // AVPlayer.handleStop switches to 34, and no AudioConfig is created while it is
            // current.
            if (TvCommonManager2.getInstance().getCurrentInputSource() !=
                    34) {

                Log.i("TvSubView", "TvSubView=========>mAudioConfig = new AudioConfig(mContext)");
                // Creation and teardown are both limited to API level 22 and above, so on older
                // versions audioConfig stays null.
                if (Build.VERSION.SDK_INT >= 22) {
                    this.audioConfig = new AudioConfig(context);
                    this.audioConfig.a();
                }
            }

        }

    }


    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

        try {
            // Catching Throwable keeps any failure here from skipping the audio cleanup below.
            if (!TvManager.getInstance().c().releaseVideoSurface(surfaceHolder))
                Log.e("TvSubView", "destoryDisplay failed");
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        if (this.context != null) {
            if (Build.VERSION.SDK_INT >= 22) {
                if (this.audioConfig != null) {
                    this.audioConfig.b();
                    // Clearing the field stops a second surfaceDestroyed from calling b() again.
                    this.audioConfig = null;
                }
            }
        }
    }
}
