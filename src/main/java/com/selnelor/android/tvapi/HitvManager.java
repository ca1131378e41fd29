/*
 * Entry point to the native TV services. Loading the class loads the hitvjni library and runs
 * native_init once, and getInstance lazily builds one manager that registers itself with native
 * code through native_setup. getPicture and getAudio return the source and audio singletons, whose
 * constructors call getInstance, so the library is loaded before their native methods run.
 * Incoming Messages go to the MessageListener lists keyed by their what code.
 */
package com.selnelor.android.tvapi;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.util.Log;
import android.util.SparseArray;

import com.selnelor.android.tvapi.callback.MessageListener;
import com.selnelor.android.tvapi.impl.AudioImpl;
import com.selnelor.android.tvapi.impl.SourceManagerImpl;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * This class provides access to the system tv services.
 */
public class HitvManager {

    static{
        // Runs once at class initialization, before any instance exists, so native_init always
        // precedes native_setup.
        System.loadLibrary("hitvjni");
        native_init();
    }

    private final static String TAG = "HitvManager";
    private static HitvManager instance = null;
    private SparseArray<List<MessageListener> > listeners;

    /**
     * Native context.
     */
    public int nativeContext;


    /**
     * Synchronized on the class so that concurrent first calls build only one manager.
     */
    synchronized public static HitvManager getInstance() {
        if (instance == null)
            instance = new HitvManager();
        return instance;
    }

    private HitvManager() {
        Looper looper;
        // Prefers the calling thread's Looper and falls back to the main Looper, so messages are
        // handled on one of those threads.
        if ((looper = Looper.myLooper()) != null) {
            new EventHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            new EventHandler(this, looper);
        }
        // The manager is passed to native code wrapped in a WeakReference.
        native_setup(new WeakReference<HitvManager>(this));

        listeners = new SparseArray<List<MessageListener> >();
        Log.i(TAG, "mNativeContext   :" + nativeContext);
    }

    public int getNativeContext() {
        return nativeContext;
    }

    private final static native void native_init();

    private final native void native_setup(Object hiDisplayManager_this);

    public SourceControl getPicture() {
        return SourceManagerImpl.getInstance();
    }

    public AudioControl getAudio() {
        return AudioImpl.getInstance();
    }

    private class EventHandler extends Handler {
        public EventHandler(HitvManager hiDisplayManager, Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.e(TAG, "msg --- what :" + msg.what);
            // msg.what selects the listener list, and obj is cast to Parcel, so a sender must put
            // a Parcel or null there.
            List<MessageListener> list = listeners.get((msg.what));
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).onMessage(msg.what, msg.arg1, msg.arg2, (Parcel) msg.obj);
                }
            }
        }
    }
}
