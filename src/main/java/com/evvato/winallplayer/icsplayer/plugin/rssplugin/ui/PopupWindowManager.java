/*
 * Shows a web page in a system overlay window sized to most of the screen. It hides the window on
 * the back button or after about 30 seconds without a touch. Most of the state is static,
 * including the window manager, the added view, the running flag and the idle counter, so all
 * instances drive one popup. show starts a thread that ticks once a second and posts message 103
 * to the handler, which checks the idle count, while touches on the WebView reset that count. hide
 * removes the view and stops the ticker, and release then tears down the WebView.
 */
package com.evvato.winallplayer.icsplayer.plugin.rssplugin.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.evvato.winallplayer.resources.IdRes;
import com.evvato.winallplayer.resources.LayoutRes;

public class PopupWindowManager {
    private static WindowManager windowManager;
    private static Context appContext;
    private static View popupView;
    private static ImageButton backButton;
    private static int idleSeconds;
    private static boolean running;
    /**
     * show increments this value and each ticker thread keeps its own copy, so an older thread
     * exits once a newer show has started.
     */
    private static volatile int counterGeneration;
    /**
     * This field is per instance, unlike the static popup state.
     */
    private OnHideListener hideListener;

    // for timeout
    Handler handler = new Handler() {
        // The no-argument Handler binds to the looper of the thread that constructs the manager,
        // so hide runs there. After 30 ticks without a touch, idleSeconds reaches 30 and the popup
        // is hidden.
        public void handleMessage(Message msg) {

            // 103 is the only message the ticker thread in show sends.
            if (msg.what == 103) {
                if (idleSeconds >= 30) {
                    hide();// hide popup after 30 idle seconds
                    idleSeconds = 0;
                }
            }
            super.handleMessage(msg);
        }
    };

    public static boolean hidden = true;    // for closing

    /**
     * Keeps the view from being added or removed twice. show sets it, and hide clears it only
     * after removeView.
     */
    public static Boolean shown = false;   // for opening .it can make sure
    // that hide run only once.

    public WebView webView;

    /**
     * Track the drag and pinch state of the current gesture.
     */
    private Matrix currentMatrix = new Matrix();
    private Matrix savedMatrix = new Matrix();

    /**
     * The touch modes: NONE when no gesture is active, DRAG for one finger, and ZOOM for a pinch.
     */
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    private int touchMode = NONE;
    private PointF startPoint = new PointF();
    private PointF midPoint = new PointF();
    private float startDistance = 1.f;

    /**
     * Distance between the first two pointers. For example, (0,0) and (30,40) give 50. It is only
     * called when a second pointer is down.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Midpoint of the first two pointers. For example, (0,0) and (30,40) give (15,20).
     */
    private PointF midPoint(MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        return new PointF(x / 2, y / 2);
    }

    /**
     * Inflates the popup layout with the caller's context. It wires the back button to hide, loads
     * the URL, then sets the client and the settings. The WebView's touch listener resets the idle
     * counter.
     */
    private View createView(final Context context, final String url) {
        Log.i("WindowUtils", "setUp view");

        // construct popup window
        final View view1;
        {

            view1 = LayoutInflater.from(context).inflate(
                    LayoutRes.popupwindow, null);
            webView = (WebView) view1.findViewById(IdRes.wv_webView);
            backButton = (ImageButton) view1.findViewById(IdRes.ib_back);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view2) {
                    hide();
                }
            });

            webView.loadUrl(url);
            PopupWebViewClient webViewClient = new PopupWebViewClient();
            webView.setWebViewClient(webViewClient);
            configureWebView();
            webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Any touch resets the idle count, so the 30-second timeout runs from the last
                    // touch.
                    idleSeconds = 0;
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                            idleSeconds = 0;
                            currentMatrix.set(webView.getMatrix());
                            savedMatrix.set(currentMatrix);
                            startPoint.set(event.getX(), event.getY());
                            touchMode = DRAG;
                            break;
                        case MotionEvent.ACTION_POINTER_DOWN:
                            idleSeconds = 0;
                            startDistance = spacing(event);
                            // A pinch starts only when the fingers are more than 10 pixels apart,
                            // so the scale ratio is not taken from a tiny distance.
                            if (startDistance > 10f) {
                                savedMatrix.set(currentMatrix);
                                midPoint = midPoint(event);
                                touchMode = ZOOM;
                            }
                            break;
                        // Falls through to ACTION_UP, so lifting any finger ends the drag or zoom.
                        case MotionEvent.ACTION_POINTER_UP:
                            idleSeconds = 0;
                        case MotionEvent.ACTION_UP:
                            idleSeconds = 0;
                            touchMode = NONE;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            idleSeconds = 0;
                            if (touchMode == DRAG) {
                                currentMatrix.set(savedMatrix);
                                currentMatrix.postTranslate(event.getX()
                                                - startPoint.x,
                                        event.getY() - startPoint.y);

                            } else if (touchMode == ZOOM) {
                                float endDistance = spacing(event);
                                if (endDistance > 10f) {
                                    currentMatrix.set(savedMatrix);
                                    // For a start distance of 100 and an end distance of 120, the
                                    // scale is 1.2, which gives one zoomIn step. Storing 120 as
                                    // the new start means each move is compared with the previous
                                    // one.
                                    float scale = (endDistance / startDistance);

                                    if (scale > 1) {
                                        if (webView != null) {
                                            webView.zoomIn();
                                        }
                                    } else if (scale < 1) {

                                        if (webView != null) {
                                            webView.zoomOut();
                                        }
                                    }

                                    currentMatrix.postScale(scale, scale,
                                            midPoint.x, midPoint.y);
                                    startDistance = endDistance;

                                }
                            }
                            break;
                    }
                    // Returning false lets the WebView still handle the event itself for scrolling
                    // and links.
                    return false;
                }
            });
            view1.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View arg0, MotionEvent event) {
                    Log.i("WindowUtils", "onTouch");
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    Rect frame = new Rect();
                    boolean result = frame.contains(x, y);
                    if (!result) {
                        hide();
                    }
                    Log.i("WindowUtils", "onTouch : " + x + ", " + y + ", rect: " + frame);

                    return false;
                }
            });
        }
        return view1;
    }

    /**
     * Keeps every navigation inside the popup by loading the URL in the same WebView and returning
     * true. When a page finishes, it lifts the image block that configureWebView sets, so text
     * appears before images.
     */
    private static class PopupWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            view.getSettings().setBlockNetworkImage(false);
        }
    }

    /**
     * web view configuration
     */
    private void configureWebView() {
        // Wide viewport with overview mode fits the page width to the popup. resumeTimers acts on
        // the WebView timers of the whole process.
        WebSettings ws = webView.getSettings();
        // enable javascript
        ws.setJavaScriptEnabled(true);
        ws.setPluginState(WebSettings.PluginState.ON);
        ws.setSupportZoom(true);
        ws.setRenderPriority(WebSettings.RenderPriority.HIGH);
        ws.setBlockNetworkImage(true);

        ws.setUseWideViewPort(true);
        ws.setLoadWithOverviewMode(true);

        // resume all timers
        webView.resumeTimers();
    }

    /**
     * The view is removed only when shown is set and popupView is non-null; clearing running there
     * stops the ticker. The listener is called on every hide call, even when nothing was removed.
     */
    public void hide() {
        hidden = true;
        Log.i("WindowUtils", "hide count" + shown + ", " + popupView);

        if (shown) {
            if (popupView != null) {
                Log.i("WindowUtils", "hidePopupWindow");
                windowManager.removeView(popupView);
                running = false;
                shown = false;
            }

        }
        if (hideListener != null) {
            hideListener.hide();
        }
    }

    /**
     * Every call starts a new ticker, even when the popup is already shown; the view is added only
     * when shown is false.
     */
    public void show(Context context, String url) {
        hidden = false;
        running = true;
        idleSeconds = 0;
        // For example, if a first show set the count to 1, a second show makes it 2, and the first
        // thread exits at its next check.
        final int generation = ++counterGeneration;
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Loops until hide or release clears running. show starts a new thread on every
                // call, and the older thread stops at its next check.
                while (running && generation == counterGeneration) {

                    try {
                        Thread.sleep(1000);

                        idleSeconds++;
                        handler.sendEmptyMessage(103);//send empty message to call handleMessage

                    } catch (InterruptedException ignored) {
                        ignored.printStackTrace();
                    }

                }

            }
        }).start();
        String message;
        if (shown) {
            message = "return cause already shown";
        } else {
            shown = true;
            Log.i("WindowUtils", "showPopupWindow");
            // The window service comes from the application context, while the layout is inflated
            // with the caller's context.
            appContext = context.getApplicationContext();
            windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);

            {
                popupView = createView(context, url);

            }
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            // TYPE_SYSTEM_ALERT draws above other apps and needs the SYSTEM_ALERT_WINDOW
            // permission.
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            params.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
            params.format = PixelFormat.TRANSLUCENT;

            int screenWidth = windowManager.getDefaultDisplay().getWidth();
            int screenHeight = windowManager.getDefaultDisplay().getHeight();
            // On a 1920 by 1080 display the popup is 1440 by 756 pixels, centred.
            params.width = (int) (screenWidth * 0.75f);
            params.height = (int) (screenHeight * 0.7f);
            params.gravity = Gravity.CENTER;
            windowManager.addView(popupView, params);


            message = "add view";

        }
        Log.i("WindowUtils", message);
    }

    public void setHideListener(OnHideListener hideListener) {
        this.hideListener = hideListener;
    }

    /**
     * Called at the end of every hide call.
     */
    public interface OnHideListener {
        void hide();
    }

    /**
     * Destroys the WebView and stops the counter thread. It neither removes the window nor resets
     * shown; hide does that.
     */
    public void release() {
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
        }
        if (windowManager != null) {
            windowManager = null;
        }
        if (popupView != null) {
            popupView = null;
        }
        // The ticker sees the cleared flag when it next wakes, within about a second.
        running = false;
    }

}
