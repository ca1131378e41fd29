/*
 * Abstract contract for selecting, clearing and querying the input source of a numbered window,
 * and for placing that window. SourceManagerImpl implements it with native calls.
 */
package com.selnelor.android.tvapi;

import com.selnelor.android.tvapi.callback2.RectInfo2;

import java.util.ArrayList;

public abstract class SourceControl {

    /**
     * 重新选择信号源。
     *
     * @param source
     *            信号源ID
     */
    abstract public int selectSource(int windowId, int source);

    /**
     * 获取当前信号源ID。
     *
     * @return 当前信号源ID
     */
    abstract public int getCurSourceId(int windowId);

    /**
     * Returns the IDs of the sources that can be selected, as Integer values.
     */
    abstract public ArrayList<Integer> getAvailSourceList();

    /**
     * 去除选择信号源。
     */
    abstract public int deselectSource(int windowId, boolean bDeSelect);

    /**
     * 设置窗口区域。
     *
     * @param   rectInfo
     *            RectInfo2实例{@link RectInfo2}
     * @param   windowIndex
     *            0,1,2 ...
     */
    abstract public int setWindowRect(RectInfo2 rectInfo, int windowIndex);
}
