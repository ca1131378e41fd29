/*
 * Stand-in for the MStar-type TV API's TvEventListener (vendor firmware library, absent off the board).
 * Only the members the tree's classes use.
 */
package com.telteren.android.tvapi.common.listener;

public interface TvEventListener {
    boolean onChannelChange(int what, int arg1, int arg2);

    boolean onScreenSaver(int what);

    boolean onPasswordUpdate(int what, int arg1, int arg2);

    boolean onHdmiSdInfo(int what, int arg1, int arg2);

    boolean onRecordInfo(int what, int arg1, int arg2);

    boolean onNoAvSignal(int what);

    boolean onXcReset(int what);
}
