/*
 * Turns response broadcasts into a ControlPackHead2 header and parameter list and delivers each to
 * one listener. Contexts in the reserved range go to a fixed listener; any other context goes to a
 * per-request listener looked up by that context and removed once used. No action is checked, so
 * which broadcasts arrive depends entirely on the filter used at registration.
 */
package com.evvato.netlogic.mutil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import com.pelrenia.protocol.pack.ControlPackHead2;
import com.evvato.netlogic.aidl.NetServiceAidl;

import java.util.ArrayList;
import java.util.List;

public class NetServiceReceiver extends BroadcastReceiver {
    /**
     * Keyed by the response context; each entry serves one response.
     */
    private SparseArray<NetServiceAidl> listenersById = new SparseArray<>();
    private NetServiceAidl listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        ControlPackHead2 cph = new ControlPackHead2();
        // A missing Context reads as 0 and so goes to the fixed listener.
        cph.setTimestamp(intent.getIntExtra("Context", 0));
        cph.setProtocol(intent.getShortExtra("Protocol", (short) 32767));
        cph.setCommand(intent.getShortExtra("Command", (short) 32767));
        cph.setParamCount(intent.getShortExtra("ParamCount", (short) 32767));
        cph.setDataSize(intent.getIntExtra("DataSize", Integer.MAX_VALUE));
        cph.setReturnCode(intent.getIntExtra("iReturn", Integer.MAX_VALUE));
        List<byte[]> lst = new ArrayList<>();

        // A missing ParamCount reads as 32767, giving that many lookups, each adding null.
        for (int i = 0; i < cph.getParamCount(); i++) {
            lst.add(intent.getByteArrayExtra("param" + i));
        }
        NetServiceAidl back;
        // Contexts in the reserved range go to the fixed listener, others to the waiting request.
        if (cph.getTimestamp() >= 0 && cph.getTimestamp() <= 134567) {
            back = listener;
            // Without a fixed listener the response is dropped.
            if (back == null) {
                return;
            }
        } else {
            back = listenersById.get(cph.getTimestamp());
            if (back == null) {
                return;
            } else {
                // Removed before the call, so a repeated broadcast with the same context finds
                // nothing.
                listenersById.remove(cph.getTimestamp());
            }
        }
        back.onResult(cph, lst);
    }
}
