/*
 * A SurfaceView that gives its surface to TvManager as the display for hardware video and places
 * the video window over itself. attachView either registers this view as its own surface callback
 * or adds it as a separate window through WindowManager. All three constructors set
 * useSurfaceHolder, so they select the callback path. surfaceCreated attaches the display, applies
 * the stored rectangle and starts an AudioConfig, and surfaceDestroyed releases both.
 * setVideoRectangleByView moves the window to the view's actual screen bounds.
 */
package com.meltevan.playcore.player.mstar358;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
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

public class TvSubView2 extends SurfaceView implements SurfaceHolder.Callback {
    private Context context = null;

    /**
     * Rectangle used by setVideoRectangle and addWindowView; setVideoRectangleByView measures the
     * view instead.
     */
    private int yPosition = 0;
    private int xPosition = 0;
    private int viewWidth = 0;
    private int viewHeight = 0;

    private AudioConfig audioConfig = null;

    /**
     * Chooses between the surface-callback path and the separate-window path in attachView and
     * removeWindowView.
     */
    private boolean useSurfaceHolder = false;

    private SurfaceHolder surfaceHolder = null;

    private WindowManager windowManager;

    private WindowManager.LayoutParams windowParams;

    public TvSubView2(Context context) {
        super(context);
        this.useSurfaceHolder = true;
        this.context = context;
    }

    public TvSubView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        this.useSurfaceHolder = true;
    }

    public TvSubView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.useSurfaceHolder = true;

        // Only a view inflated with the tag TvWidgetView attaches itself and switches to the
        // power-on source when it is built. The other constructors wait for attachView.
        if (getTag() != null && getTag().toString().equals("TvWidgetView")) {
            attachView(true);
            Log.i("TvSubView", "Switch to:" + TvCommonManager2.getInstance().getPowerOnSource());
            setVideoSource(TvCommonManager2.getInstance().getPowerOnSource());
        }
    }


    private void setVideoSource(InputSource source) {
        try {
            // Skips the switch when the requested source is already the current one.
            if (source == TvManager.getSourceManager().getCurrentInputSource()) {
                return;
            }
            TvManager.getInstance().a(source);

        } catch (TvApiException e) {
            e.printStackTrace();
        }
    }

    private void setupSurface() {
        surfaceHolder = this.getHolder();
        // With this view registered as the callback, surfaceCreated and surfaceDestroyed below
        // drive display setup and teardown.
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(3);
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
    }


    @SuppressLint({"WrongConstant"})
    private void addWindowView() {
        this.windowParams = new WindowManager.LayoutParams();
        this.windowParams.x = this.xPosition;
        this.windowParams.y = this.yPosition;
        this.windowParams.width = this.viewWidth;
        this.windowParams.height = this.viewHeight;
        this.windowParams.type = 2;
        this.windowParams.flags = 24;
        Log.v("TvSubView", "TvSubView==========>initWMVideoView===" + this.windowParams);
        this.windowParams.gravity = 51;
        this.windowManager = (WindowManager) this.context.getSystemService("window");
        this.setupSurface();
        // Adds the view to the window manager directly instead of to a parent layout, placed by
        // the stored rectangle fields.
        this.windowManager.addView(this, this.windowParams);
    }

    public void removeWindowView() {
        // Only the separate-window path added the view to WindowManager, so only that path removes
        // it.
        if (!this.useSurfaceHolder) {
            this.windowManager.removeView(this);
        }

    }

    public void attachView(Boolean keepHistory) {
        if (keepHistory) {
            ;
        }

        // With useSurfaceHolder true the surface comes from this view's own holder; otherwise it
        // comes from a new WindowManager window.
        if (this.useSurfaceHolder) {
            this.setupSurface();
        } else {
            this.addWindowView();
        }
    }


    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // An invalid surface skips the display attach, the rectangle and the audio setup entirely.
        if (holder.getSurface().isValid()) {
            try {
                if (TvManager.getInstance() != null) {
                    TvManager.getInstance().c().setDisplay(this.surfaceHolder);
                }
            } catch (TvApiException e) {
                e.printStackTrace();
            }

            this.setVideoRectangle();

            Log.i("TvSubView", "getCurrentTvInputSource=" + TvCommonManager2.getInstance().getCurrentInputSource());

            // Audio setup is skipped while the current input is 34 or on SDK levels below 22;
            // surfaceDestroyed uses the same SDK check when releasing.
            if (TvCommonManager2.getInstance().getCurrentInputSource() != 34) {
                Log.i("TvSubView", "TvSubView=========>mAudioConfig = new AudioConfig(mContext)");
                if (android.os.Build.VERSION.SDK_INT >= 22) {
                    this.audioConfig = new AudioConfig(this.context);
                    this.audioConfig.a();
                }
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        try {
            // Catches Throwable so a failure here still lets the audio release below run.
            if (!TvManager.getInstance().c().releaseVideoSurface(this.surfaceHolder)) {
                Log.e("TvSubView", "destoryDisplay failed");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (this.context != null) {
            if (android.os.Build.VERSION.SDK_INT >= 22) {
                if (this.audioConfig != null) {
                    this.audioConfig.b();
                    // Cleared so a later destroy without a new create does not release it again.
                    this.audioConfig = null;
                }
            }
        }
    }


    public void setVideoRectangle() {
        Log.e("TvSubView", "TvSubView==========>setVideoRectangle");
        try {
            // Filled from the stored rectangle fields rather than from the view's measured bounds.
            VideoWindowType e = new VideoWindowType();
            e.a = this.xPosition;
            e.b = this.yPosition;
            e.c = this.viewWidth;
            e.d = this.viewHeight;
            TvManager.getInstance().b().a(h.E_MAIN_WINDOW);
            TvManager.getInstance().b().setDisplayWindow(e);
            TvManager.getInstance().b().scaleWindow();
        } catch (TvApiException e) {
            e.printStackTrace();
        }
    }

    public void setVideoRectangleByView() {
        try {
            // Example: a 640x360 view whose top-left corner is at (100, 50) on screen sets fields
            // a, b, c and d to 100, 50, 640 and 360.
            int[] pos = new int[2];
            VideoWindowType vw = new VideoWindowType();

            this.getLocationOnScreen(pos);
            vw.a = pos[0];
            vw.b = pos[1];
            vw.c = this.getWidth();
            vw.d = this.getHeight();
            Log.i("TvSubView", "setVideoRectangleByView  w:" + vw.c + " h:" + vw.d + " x:" + pos[0] + " y:" + pos[1]);
            Log.e("TvSubView", "TvSubView==========>setVideoRectangleByView");

            // The true call before the window steps is matched by the false call after them. The
            // catch repeats the false call so that a failure in between still gets its matching
            // false call.
            TvManager.getInstance().a(true, i.E_BLACK, 0, TvManager.getSourceManager().getCurrentInputSource());
            TvManager.getInstance().b().a(h.E_MAIN_WINDOW);
            TvManager.getInstance().b().setDisplayWindow(vw);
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

}
