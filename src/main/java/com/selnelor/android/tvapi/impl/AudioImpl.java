/*
 * A singleton audio control whose methods pass volume and mute arguments unchanged to native
 * methods and return their int results.
 */
package com.selnelor.android.tvapi.impl;

import com.selnelor.android.tvapi.AudioControl;
import com.selnelor.android.tvapi.HitvManager;

public class AudioImpl extends AudioControl {
    private static volatile AudioImpl instance = null;

    private AudioImpl() {
        // The result is discarded, because the call is only there to make sure HitvManager exists,
        // which loads the native library these methods need.
        HitvManager.getInstance().getNativeContext();
    }

    /**
     * Double-checked locking: the volatile field plus the second null check under the class lock
     * limit concurrent first calls to one instance.
     */
    public static AudioImpl getInstance() {
        if (instance == null) {
            synchronized (AudioImpl.class) {
                if (instance == null) {
                    instance = new AudioImpl();
                }
            }
        }
        return instance;
    }

    @Override
    public int setVolume(int volumeId, int volume) {
        return setVolumeNative(volumeId,volume);
    }

    @Override
    public int getVolume(int volumeId) {
        return getVolumeNative(volumeId);
    }

    @Override
    public int setMute(int iMuteId, boolean bEnable) {
        return setMuteNative(iMuteId, bEnable );
    }

    public native int setVolumeNative(int volumeId, int volume);

    public native int getVolumeNative(int volumeId);

    public native int setMuteNative(int iMuteId, boolean bEnable);
}
