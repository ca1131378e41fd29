/*
 * SurfaceView that shows TV video on its own surface through the TvManager API. Inflated with the
 * tag TvWidgetView, the two-argument constructor registers the view for surface callbacks and
 * switches to the power-on input source. surfaceCreated then hands the holder to the TV display,
 * applies the stored rectangle and may start an AudioConfig. surfaceDestroyed releases the video
 * surface and that AudioConfig. The three-argument constructor only stores the context, so init
 * must run before surface events arrive.
 */
package com.qt.qtreceiver;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.RemoteViews;

import com.telteren.android.tvcommon.TvCommonManager2;
import com.telteren.android.tv.widget.AudioConfig;
import com.telteren.android.tvapi.common.TvManager;
import com.telteren.android.tvapi.common.exception.TvApiException;
import com.telteren.android.tvapi.common.vo.VideoWindowType;
import com.telteren.android.tvapi.common.vo.h;
import com.telteren.android.tvapi.common.vo.InputSource;

@RemoteViews.RemoteView
public class TvSubView extends SurfaceView implements SurfaceHolder.Callback {
    private Context context = null;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    //点的坐标
    private int yPosition = 0;
    /**
     * Position and size shared by the window layout params and the TV video window rectangle. They
     * start at 0.
     */
    private int xPosition = 0;
    private int width = 0;
    private int height = 0;
    private AudioConfig audioConfig = null;
    private boolean useSurface = false;
    private SurfaceHolder surfaceHolder = null;

    public TvSubView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        useSurface = true;
        // The View constructor has already read android:tag here, so only a view declared with the
        // tag TvWidgetView sets itself up during inflation.
        if (getTag() != null && getTag().toString().equals("TvWidgetView")) {
            init(true);
            Log.i("TvSubView", "Switch to:" + TvCommonManager2.getInstance().getPowerOnSource());
            setInputSource(TvCommonManager2.getInstance().getPowerOnSource());
        }
    }


    public TvSubView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        useSurface = true;
    }

    /**
     * 切换输入源
     */
    private void setInputSource(InputSource inputSource) {
        try {
            // Skips the switch when the requested source is already current. Errors from the TV
            // API are logged and otherwise ignored.
            if (TvManager.getSourceManager().getCurrentInputSource() == inputSource) return;
            TvManager.getInstance().a(inputSource);
        } catch (TvApiException e) {
            e.printStackTrace();
        }
    }

    private void initSurface() {
        surfaceHolder = this.getHolder();
        // Registering this as callback ties surfaceCreated and surfaceDestroyed to the holder's
        // lifecycle. PUSH_BUFFERS marks a surface whose buffers come from outside the app.
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    private void initWindow() {
        //设置布局参数
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.x = xPosition;
        layoutParams.y = yPosition;
        layoutParams.width = width;
        layoutParams.height = height;
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        // The window takes neither focus nor touches, so input goes to the windows beneath it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        Log.v("TvSubView", "TvSubView==========>initWMVideoView===" + layoutParams);
        // TOP|LEFT gravity makes x and y offsets from the screen's top-left corner.
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        initSurface();
        // initSurface runs before addView, so the callback is registered by the time the new
        // window's surface is created.
        windowManager.addView(this, layoutParams);
    }

    /**
     * 设置预览区，调整预览的大小
     */
    public void setVideoRectangle() {
        Log.e("TvSubView", "TvSubView==========>setVideoRectangle");
        try {
            VideoWindowType videoWindowParam = new VideoWindowType();
            videoWindowParam.a = xPosition;
            videoWindowParam.b = yPosition;
            videoWindowParam.c = width;
            videoWindowParam.d = height;
            TvManager.getInstance().b().a(h.E_MAIN_WINDOW);
            TvManager.getInstance().b().setDisplayWindow(videoWindowParam);
            TvManager.getInstance().b().scaleWindow();
        } catch (TvApiException e) {
            e.printStackTrace();
        }
    }

    public void init(Boolean isSub) {
        isSub.booleanValue();
        if (useSurface) {
            initSurface();
        } else {
            initWindow();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // An invalid surface returns early and skips the rectangle and audio setup as well.
        if (!surfaceHolder.getSurface().isValid()) {
            return;
        }
        try {
            if (TvManager.getInstance() != null) {
                TvManager.getInstance().c().setDisplay(this.surfaceHolder);
            }
        } catch (TvApiException e) {
            e.printStackTrace();
        }
        // This runs even if setDisplay threw, because only that call is inside the try.
        setVideoRectangle();
        Log.i("TvSubView", "getCurrentTvInputSource=" + TvCommonManager2.getInstance().getCurrentInputSource());
        // AudioConfig is created only when the current source id is not 34 and the platform is API
        // 22 (LOLLIPOP_MR1) or newer.
        if (TvCommonManager2.getInstance().getCurrentInputSource() != 34) {
            Log.i("TvSubView", "TvSubView=========>mAudioConfig = new AudioConfig(mContext)");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                audioConfig = new AudioConfig(context);
                audioConfig.a();
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        try {
            // Catching Throwable rather than only TvApiException lets the audio cleanup below run
            // after any failure here.
            if (!TvManager.getInstance().c().releaseVideoSurface(this.surfaceHolder)) {
                Log.e("TvSubView", "destoryDisplay failed");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (context != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                if (this.audioConfig != null) {
                    //取消audioConfig
                    this.audioConfig.b();
                    // Clearing the field means a later destroy will not release the same
                    // AudioConfig twice.
                    this.audioConfig = null;
                }
            }
        }
    }
}
