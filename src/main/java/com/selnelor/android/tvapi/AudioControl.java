package com.selnelor.android.tvapi;

/**
 * Volume and mute calls are addressed by an id. The meaning of each int result comes from the
 * implementation.
 */
public abstract class AudioControl {

    /**
     * 设置音量。
     *
     * @param volume
     *            音量范围值
     *
     * @see #getVolume(int)
     */
    abstract public int setVolume(int volumeId, int volume);

    /**
     * 获取音量
     *
     * @return 获取当前音量
     */
    abstract public int getVolume(int volumeId);

    /**
     * 设置静音。
     *
     */
    abstract public int setMute(int iMuteId, boolean bEnable);


}
