/*
 * Stand-in for the MStar-type TV API's TvEventCallback (vendor firmware library).
 */
package com.telteren.android.tvcommon.callback;

public interface TvEventCallback {
    boolean onEvent(int what, int arg1, int arg2, Object obj);
}
