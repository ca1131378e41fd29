/*
 * A singleton source control, reached through HitvManager.getPicture, that forwards source
 * selection, current-source lookup, source listing, deselection and window placement to native
 * methods. It passes arguments unchanged and returns whatever the native side returns.
 */
package com.selnelor.android.tvapi.impl;

import com.selnelor.android.tvapi.HitvManager;
import com.selnelor.android.tvapi.SourceControl;
import com.selnelor.android.tvapi.callback2.RectInfo2;

import java.util.ArrayList;

public class SourceManagerImpl extends SourceControl {

    private static volatile SourceManagerImpl instance = null;
    private SourceManagerImpl() {
        // The return value is ignored, because this call makes HitvManager exist, and its class
        // initialization loads the library these native methods depend on.
        HitvManager.getInstance().getNativeContext();
    }

    /**
     * The volatile field and the second null check inside the synchronized block make concurrent
     * first callers share one instance.
     */
    public static SourceManagerImpl getInstance() {
        if (instance == null) {
            synchronized (SourceManagerImpl.class) {
                if (instance == null) {
                    instance = new SourceManagerImpl();
                }
            }
        }
        return instance;
    }
    public int selectSource(int windowId, int source) {
        return selectSourceNative(windowId,source);
    }

    public int getCurSourceId(int windowId) {
        return getCurSourceIdNative(windowId);
    }

    public int deselectSource(int windowId, boolean bDeSelect) {
        return deselectSourceNative(windowId,bDeSelect);
    }

    /**
     * Pass a RectInfo2 whose x, y, w and h were set through its setters, with windowIndex counted
     * from 0 as SourceControl documents.
     */
    public int setWindowRect(RectInfo2 rectInfo, int windowIndex) {
        return setWindowRectNative(rectInfo, windowIndex);
    }

    @Override
    public ArrayList<Integer> getAvailSourceList() {
        // The list built by native code is returned as is.
        return getAvailSourceListNative();
    }

    public native int selectSourceNative(int windowId, int source);

    public native int getCurSourceIdNative(int windowId);

    public native ArrayList<Integer> getAvailSourceListNative();

    public native int deselectSourceNative(int windowId, boolean bDeSelect);

    public native int setWindowRectNative(RectInfo2 rectInfo, int windowIndex);
}
