/*
 * Stand-in for the MStar-type TV API's PlayerMessageListener (vendor firmware library, absent off the board).
 * Only the members the tree's classes use.
 */
package com.telteren.android.tvapi.common.listener;

import android.os.Message;

public interface PlayerMessageListener {
    boolean onMessage(Message msg);
}
