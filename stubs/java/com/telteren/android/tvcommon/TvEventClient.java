/*
 * Stand-in for the MStar-type TV service's event client (vendor firmware library): the TV service
 * delivers its events to a registered MessageReceiver.
 */
package com.telteren.android.tvcommon;

import android.os.Message;

public class TvEventClient {

    public static abstract class MessageReceiver {
        /** Takes one event of the TV service; true when handled. */
        public abstract boolean dispatchMessage(Message msg);
    }
}
