package com.selnelor.android.tvapi.callback;

import android.os.Parcel;

/**
 * Receives messages dispatched by {@link com.selnelor.android.tvapi.HitvManager}.
 */
public interface MessageListener {

    /**
     * Receives msg.what, arg1, arg2 and msg.obj from HitvManager's handler, on that handler's
     * looper thread. obj may be null.
     */
    public void onMessage(int msg_type, int ext1, int ext2, Parcel obj);
}
