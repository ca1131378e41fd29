/*
 * Bridges a native TV player library to Java listeners through one shared instance. The static
 * block loads the JNI library. The constructor binds a handler to a looper and hands native_setup
 * a weak reference to itself. Native code calls postEventFromNative, which queues a Message on
 * that handler. MessageHandler first shows the message to messageListener, then dispatches it by
 * its what code to playerCallback, mediaListener or eventListener, choosing the listener for some
 * codes from the current input source. The surface methods pass a holder's Surface to native code.
 */
package com.telteren.android.tvapi.impl;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.telteren.android.player.atv.VideoSurfaceCallback;
import com.telteren.android.player.atv.listener.PlayerFallbackListener;
import com.telteren.android.player.dtv.callback.PlayerCallback;
import com.telteren.android.player.dtv.listener.PlayerEventSink;
import com.telteren.android.player.dtv.state.PlayerStateListener;
import com.telteren.android.tvapi.common.TvManager;
import com.telteren.android.tvapi.common.exception.TvApiException;
import com.telteren.android.tvapi.common.listener.PlayerEventListener;
import com.telteren.android.tvapi.common.listener.PlayerMessageListener;
import com.telteren.android.tvapi.common.vo.InputSource;

import java.lang.ref.WeakReference;

public class PlayerImpl implements VideoSurfaceCallback, PlayerCallback, PlayerStateListener {

    static {
        // native_init runs only if the library loaded. On failure the error is printed and the
        // class still initializes, so any later native call throws UnsatisfiedLinkError.
        try {
            System.loadLibrary("playerimpl_jni");
            native_init();
        } catch (UnsatisfiedLinkError e) {
            System.err.println("Cannot load playerimpl_jni library:\n" + e.toString());
        }
    }

    /**
     * Set the media play surface.
     */
    private native void _setVideoSurface(Surface surface, int startX);

    /**
     * Destroy the media play surface that was set up before.
     */
    private native boolean _destoryVideoSurface(Surface surface);

    /**
     * The Surface taken from the holder at the last attach, or null when the attach was given a
     * null holder.
     */
    private Surface surface;
    /**
     * The holder from the last attach. updateKeepScreenOn acts on it only when it is non-null.
     */
    private SurfaceHolder holder;

    /**
     * handleMessage drops every event while this is 0, so dispatch works only once native code has
     * set it.
     */
    private long nativeContext; // accessed by native methods

    // the singleton instance
    private static volatile PlayerImpl instance;

    // Receives the native player's events (postEventFromNative) on the looper chosen at creation.
    private MessageHandler eventHandler;

    // Receives every message before it is dispatched.
    private PlayerMessageListener messageListener;

    // Play-related listener list.
    private PlayerFallbackListener playerCallback;
    /**
     * Receives codes 2003, 2005, 3002, 4002, 13001 to 15016 and 16001 to 17004. It also receives
     * 2002, 11001 and 11002 when the current source is neither ATV nor DTV.
     */
    private PlayerEventListener eventListener;
    /**
     * Receives most remaining codes. It also receives 2002, 11001 and 11002 when the current
     * source is DTV.
     */
    private PlayerEventSink mediaListener;

    // Get the instance.
    protected static PlayerImpl getInstance(Object object) {
        // Only the three proxy classes, matched by fully qualified class name, may create the
        // instance. Any other caller just reads the current value, which stays null until a proxy
        // has asked. A null object throws NullPointerException at getClass.
        if (object.getClass().getName()
                .equals("com.telteren.android.tvapi.atv.AtvPlayerImplProxy")
                || object
                        .getClass()
                        .getName()
                        .equals("com.telteren.android.tvapi.dtv.common.DtvPlayerImplProxy")
                || object
                        .getClass()
                        .getName()
                        .equals("com.telteren.android.tvapi.common.TvPlayerImplProxy")) {
            if (instance == null) { // this check for better performance
                // The volatile field plus this lock ensure that two proxies racing here create
                // only one instance and that both see it fully built.
                synchronized (PlayerImpl.class) {
                    if (instance == null) // this check for thread safety
                        instance = new PlayerImpl();
                }
            }
        }
        // Returned outside the name check, so every caller reads the shared field.
        return instance;
    }

    protected PlayerImpl() {
        Looper looper;
        // Prefers the constructing thread's looper so events are delivered on that thread. A
        // thread without a looper falls back to the main looper. If neither exists, eventHandler
        // stays null and postEventFromNative drops every event.
        if ((looper = Looper.myLooper()) != null) {
            eventHandler = new MessageHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            eventHandler = new MessageHandler(this, looper);
        }
        // Native code gets only a weak reference, which does not keep this object reachable.
        // postEventFromNative resolves it back and drops events once it has been cleared.
        native_setup(new WeakReference<PlayerImpl>(this));
    }

    /**
     * Call this to keep the screen on.
     */
    private void updateKeepScreenOn() {
        // With no holder attached there is nothing to flag, so the call is skipped.
        if (holder != null) {
            holder.setKeepScreenOn(true);
        }
    }

    /**
     * Set player display.
     *
     * @param display {@link android.view.SurfaceHolder SurfaceHolder}
     */
    @Override
    public void setDisplay(SurfaceHolder display) {
        // Uses 0 as startX.
        attachVideoSurface(display, 0);
    }

    /**
     * @param holder {@link android.view.SurfaceHolder SurfaceHolder}
     * @param startX value passed on to the native surface setup.
     */
    public void attachVideoSurface(SurfaceHolder holder, int startX) {
        // Holder and surface are stored before the native call so updateKeepScreenOn sees the new
        // holder. A null holder sends a null Surface to native code: attachVideoSurface(null, 0)
        // passes null and then skips keep-screen-on.
        this.holder = holder;
        this.surface = ((holder != null) ? holder.getSurface() : null);
        _setVideoSurface(this.surface, startX);
        updateKeepScreenOn();
    }

    @Override
    public boolean releaseVideoSurface(SurfaceHolder holder) {
        // A null holder returns false without reaching native code. The fields stored by
        // attachVideoSurface are left unchanged.
        if (null != holder) {
            return _destoryVideoSurface(holder.getSurface());
        }
        return false;
    }

    /**
     * Releases the native player and clears the singleton.
     */
    @Override
    public void finalize() throws Throwable {
        super.finalize();
        // Native resources are released before the singleton is cleared. After that, the next
        // proxy call to getInstance builds a fresh instance.
        native_finalize();
        instance = null;
    }

    private final native void native_setup(Object mediaplayer_this);

    private final native void native_finalize();

    private static final native void native_init();

    /**
     * Called by native code with the weak reference given to native_setup: queues the event on
     * the player's handler.
     */
    private static void postEventFromNative(Object playerRef, int what, int arg1, int arg2, Object obj) {
        // The weak reference may have been cleared, or the constructor may have found no looper.
        // In either case the event is dropped.
        PlayerImpl player = (PlayerImpl) ((WeakReference) playerRef).get();
        if (player == null || player.eventHandler == null) {
            return;
        }
        // obtainMessage copies what, arg1, arg2 and obj into a Message. handleMessage runs it
        // later on the handler's looper thread, so listeners are called there rather than on the
        // native caller's thread.
        player.eventHandler.sendMessage(player.eventHandler.obtainMessage(what, arg1, arg2, obj));
    }

    private class MessageHandler extends Handler {
        /**
         * The same object as the enclosing instance, since the constructor passes this.
         * handleMessage reads nativeContext through it, while the listener fields are read from
         * the enclosing instance.
         */
        private PlayerImpl player;

        public MessageHandler(PlayerImpl mp, Looper looper) {
            super(looper);
            player = mp;
        }

        @Override
        public void handleMessage(Message msg) {
            // Events that arrive while nativeContext is 0 are dropped before any listener sees
            // them.
            if (player.nativeContext == 0) {
                return;
            }

            // Set only by the cases that route by input source.
            InputSource inputSource = null;

            if (messageListener != null) {
                // The payload is parked in a bundle under messageObj so messageListener sees the
                // message without obj. This requires msg.obj to be null or a Parcelable.
                Bundle msgBundle = new Bundle();
                msgBundle.putParcelable("messageObj", (Parcelable) msg.obj);

                // Only these four codes expose the bundle as message data to messageListener. For
                // others, e.g. 2003, the listener sees neither obj nor data.
                if (msg.what == 1
                        || msg.what == 4002
                        || msg.what == 1001
                        || msg.what == 1002) {

                    msg.setData(msgBundle);
                }

                msg.obj = null;

                messageListener.onMessage(msg);

                // obj is restored from the bundle so the dispatch below still receives the
                // original payload.
                msg.obj = (Object) msgBundle.getParcelable("messageObj");
            }

            // dispatch by message code to the listener responsible for it
            switch (msg.what) {
                // The payload is attached as message data under messageObj. The listener itself
                // receives only the code and null.
                case 1:
                    if (mediaListener != null) {
                        Bundle b = new Bundle();
                        b.putParcelable("messageObj", (Parcelable) msg.obj);
                        msg.setData(b);
                        mediaListener.onEvent1(msg.what, null);
                    }
                    return;

                // Codes 1001, 1002 and 4002 follow the same bundle pattern as code 1.
                case 1001:
                    if (playerCallback != null) {
                        Bundle b = new Bundle();
                        b.putParcelable("messageObj", (Parcelable) msg.obj);
                        msg.setData(b);
                        playerCallback.onEvent1001(msg.what, null);
                    }
                    return;

                case 1002:
                    if (playerCallback != null) {
                        Bundle b = new Bundle();
                        b.putParcelable("messageObj", (Parcelable) msg.obj);
                        msg.setData(b);
                        playerCallback.onEvent1002(msg.what, null);
                    }
                    return;

                case 2001:
                    if (mediaListener != null) {
                        mediaListener.onEvent2001(msg.what);
                    }
                    return;

                case 2002:
                    try {
                        // If the source lookup throws, the stack trace is printed and the event is
                        // dropped with no listener called.
                        inputSource = TvManager.getSourceManager().getCurrentInputSource();
                    } catch (TvApiException e) {
                        e.printStackTrace();
                        return;
                    }
                    // route to the listener of the current input source
                    switch (inputSource) {
                        // ATV goes to playerCallback, DTV goes to mediaListener, and every other
                        // source goes to eventListener.
                        case E_INPUT_SOURCE_ATV:
                            if (playerCallback != null) {
                                playerCallback.onEvent2002(msg.what);
                            }
                            break;
                        case E_INPUT_SOURCE_DTV:
                            if (mediaListener != null) {
                                mediaListener.onEvent2002(msg.what);
                            }
                            break;
                        default:
                            if (eventListener != null) {
                                eventListener.onEvent2002(msg.what);
                            }
                            break;
                    }
                    return;

                // Both arguments are passed through unchanged.
                case 2003:
                    if (eventListener != null) {
                        eventListener.onEvent2003(msg.what, msg.arg1, msg.arg2);
                    }
                    return;

                case 2004:
                    if (mediaListener != null) {
                        mediaListener.onEvent2004(msg.what);
                    }
                    return;

                case 2005:
                    if (eventListener != null) {
                        eventListener.onEvent2005(msg.what, msg.arg1, msg.arg2);
                    }
                    return;

                case 2006:
                    if (mediaListener != null) {
                        mediaListener.onEvent2006(msg.what);
                    }
                    return;

                case 3001:
                    if (mediaListener != null) {
                        mediaListener.onEvent3001(msg.what, msg.arg1);
                    }
                    return;

                case 3002:
                    if (eventListener != null) {
                        eventListener.onEvent3002(msg.what, msg.arg1);
                    }
                    return;

                case 4001:
                    if (mediaListener != null) {
                        // Any nonzero arg1 counts as true, e.g. arg1 2 gives true and arg1 0 gives
                        // false.
                        if (msg.arg1 != 0) {
                            mediaListener.onEvent4001(msg.what, true);
                        } else {
                            mediaListener.onEvent4001(msg.what, false);
                        }
                    }
                    return;

                case 4002:
                    if (eventListener != null) {
                        Bundle b = new Bundle();
                        b.putParcelable("messageObj", (Parcelable) msg.obj);
                        msg.setData(b);
                        eventListener.onEvent4002(msg.what, null);
                    }
                    return;

                case 5001:
                    if (mediaListener != null) {
                        mediaListener.onEvent5001(msg.what, msg.arg1);
                    }
                    return;

                case 5002:
                    if (mediaListener != null) {
                        mediaListener.onEvent5002(msg.what, msg.arg1);
                    }
                    return;

                case 5003:
                    if (mediaListener != null) {
                        mediaListener.onEvent5003(msg.what, msg.arg1);
                    }
                    return;

                case 6001:
                    if (mediaListener != null) {
                        mediaListener.onEvent6001(msg.what);
                    }
                    return;

                case 6002:
                    if (mediaListener != null) {
                        mediaListener.onEvent6002(msg.what);
                    }
                    return;

                case 6003:
                    if (mediaListener != null) {
                        mediaListener.onEvent6003(msg.what);
                    }
                    return;

                case 6004:
                    if (mediaListener != null) {
                        mediaListener.onEvent6004(msg.what);
                    }
                    return;

                case 7001:
                    if (mediaListener != null) {
                        // Same nonzero-means-true rule as 4001. 8001 and 10001 use it too.
                        if (msg.arg1 != 0) {
                            mediaListener.onEvent7001(msg.what, true);
                        } else {
                            mediaListener.onEvent7001(msg.what, false);
                        }
                    }
                    return;

                case 8001:
                    if (mediaListener != null) {
                        if (msg.arg1 != 0) {
                            mediaListener.onEvent8001(msg.what, true);
                        } else {
                            mediaListener.onEvent8001(msg.what, false);
                        }
                    }
                    return;

                case 9001:
                    if (mediaListener != null) {
                        mediaListener.onEvent9001(msg.what, msg.arg1);
                    }
                    return;

                case 9002:
                    if (mediaListener != null) {
                        mediaListener.onEvent9002(msg.what, msg.arg1, msg.arg2);
                    }
                    return;

                case 9003:
                    if (mediaListener != null) {
                        mediaListener.onEvent9003(msg.what, msg.arg1);
                    }
                    return;

                case 10001:
                    if (mediaListener != null) {
                        if (msg.arg1 != 0) {
                            mediaListener.onEvent10001(msg.what, true);
                        } else {
                            mediaListener.onEvent10001(msg.what, false);
                        }
                    }
                    return;

                // Routed by the current input source exactly like 2002, including dropping the
                // event when the lookup throws.
                case 11001:
                    try {
                        inputSource = TvManager.getSourceManager().getCurrentInputSource();
                    } catch (TvApiException e) {
                        e.printStackTrace();
                        return;
                    }
                    // route to the listener of the current input source
                    switch (inputSource) {
                        case E_INPUT_SOURCE_ATV:
                            if (playerCallback != null) {
                                playerCallback.onEvent11001(msg.what);
                            }
                            break;
                        case E_INPUT_SOURCE_DTV:
                            if (mediaListener != null) {
                                mediaListener.onEvent11001(msg.what);
                            }
                            break;
                        default:
                            if (eventListener != null) {
                                eventListener.onEvent11001(msg.what);
                            }
                            break;
                    }
                    return;

                // Same source-based routing as 2002 and 11001.
                case 11002:
                    try {
                        inputSource = TvManager.getSourceManager().getCurrentInputSource();
                    } catch (TvApiException e) {
                        e.printStackTrace();
                        return;
                    }
                    // route to the listener of the current input source
                    switch (inputSource) {
                        case E_INPUT_SOURCE_ATV:
                            if (playerCallback != null) {
                                playerCallback.onEvent11002(msg.what);
                            }
                            break;
                        case E_INPUT_SOURCE_DTV:
                            if (mediaListener != null) {
                                mediaListener.onEvent11002(msg.what);
                            }
                            break;
                        default:
                            if (eventListener != null) {
                                eventListener.onEvent11002(msg.what);
                            }
                            break;
                    }
                    return;

                case 12001:
                    if (mediaListener != null) {
                        mediaListener.onEvent12001(msg.what);
                    }
                    return;

                case 12002:
                    if (mediaListener != null) {
                        mediaListener.onEvent12002(msg.what);
                    }
                    return;

                case 12003:
                    if (mediaListener != null) {
                        mediaListener.onEvent12003(msg.what);
                    }
                    return;

                case 12004:
                    if (mediaListener != null) {
                        mediaListener.onEvent12004(msg.what);
                    }
                    return;

                // From here to 17004, codes go to eventListener, except 15017.
                case 13001:
                    if (eventListener != null) {
                        eventListener.onEvent13001(msg.what, msg.arg1);
                    }
                    return;

                case 14001:
                    if (eventListener != null) {
                        eventListener.onEvent14001(msg.what, msg.arg1, msg.arg2);
                    }
                    return;

                case 15001:
                    if (eventListener != null) {
                        eventListener.onEvent15001(msg.what, msg.arg1);
                    }
                    return;

                case 15002:
                    if (eventListener != null) {
                        eventListener.onEvent15002(msg.what);
                    }
                    return;

                case 15003:
                    if (eventListener != null) {
                        eventListener.onEvent15003(msg.what);
                    }
                    return;

                case 15004:
                    if (eventListener != null) {
                        eventListener.onEvent15004(msg.what);
                    }
                    return;

                case 15005:
                    if (eventListener != null) {
                        eventListener.onEvent15005(msg.what, msg.arg1);
                    }
                    return;

                case 15006:
                    if (eventListener != null) {
                        eventListener.onEvent15006(msg.what, msg.arg1);
                    }
                    return;

                case 15007:
                    if (eventListener != null) {
                        eventListener.onEvent15007(msg.what);
                    }
                    return;

                case 15008:
                    if (eventListener != null) {
                        eventListener.onEvent15008(msg.what, msg.arg1);
                    }
                    return;

                case 15009:
                    if (eventListener != null) {
                        eventListener.onEvent15009(msg.what, msg.arg1);
                    }
                    return;

                case 15010:
                    if (eventListener != null) {
                        eventListener.onEvent15010(msg.what);
                    }
                    return;

                case 15011:
                    if (eventListener != null) {
                        eventListener.onEvent15011(msg.what, msg.arg1);
                    }
                    return;

                case 15012:
                    if (eventListener != null) {
                        eventListener.onEvent15012(msg.what);
                    }
                    return;

                case 15013:
                    if (eventListener != null) {
                        eventListener.onEvent15013(msg.what, msg.arg1);
                    }
                    return;

                case 15014:
                    if (eventListener != null) {
                        eventListener.onEvent15014(msg.what, msg.arg1);
                    }
                    return;

                case 15015:
                    if (eventListener != null) {
                        eventListener.onEvent15015(msg.what);
                    }
                    return;

                case 15016:
                    if (eventListener != null) {
                        eventListener.onEvent15016(msg.what);
                    }
                    return;

                // Alone among the 15001 to 15017 codes, this one goes to mediaListener.
                case 15017:
                    if (mediaListener != null) {
                        mediaListener.onEvent15017(msg.what);
                    }
                    return;

                case 16001:
                    if (eventListener != null) {
                        eventListener.onEvent16001(msg.what, msg.arg1, msg.arg2);
                    }
                    return;

                case 17001:
                    if (eventListener != null) {
                        eventListener.onEvent17001(msg.what, msg.arg1, msg.arg2);
                    }
                    return;

                case 17002:
                    if (eventListener != null) {
                        eventListener.onEvent17002(msg.what, msg.arg1, msg.arg2);
                    }
                    return;

                case 17003:
                    if (eventListener != null) {
                        eventListener.onEvent17003(msg.what, msg.arg1, msg.arg2);
                    }
                    return;

                case 17004:
                    if (eventListener != null) {
                        eventListener.onEvent17004(msg.what, msg.arg1, msg.arg2);
                    }
                    return;
                // Codes not listed are ignored, though messageListener, if set, has already seen
                // them.
                default:
                    return;
            }
        }
    }
}
