/*
 * Receives response and state broadcasts. For a response it rebuilds a ControlPackHead2 and
 * parameter list from the intent extras, then routes them either to the callback given at register
 * or to NiisNetServiceClient for the waiting request. Subclasses add versions through the
 * configureFilter hooks and handle state changes in onStateChanged. register must come before
 * unregister, and unregister drops the callback.
 */
package com.evvato.netlogic.aidl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.pelrenia.protocol.pack.ControlPackHead2;
import com.evvato.netlogic.mutil.NetServiceIntentFilter;

import java.util.ArrayList;
import java.util.List;

public abstract class NiisPlayerDisplayBroadcastReceiver extends BroadcastReceiver {

    private NetServiceAidl callback;

    public NiisPlayerDisplayBroadcastReceiver() {
    }

    public void unregister(Context context) {
        callback = null;
        context.unregisterReceiver(this);
    }

    public abstract void onStateChanged(int type, int reCount, int waitTime);

    public void register(Context context, NetServiceAidl callback) {
        this.callback = callback;
        NetServiceIntentFilter intentFilter = new NetServiceIntentFilter();
        intentFilter.addAction("CMD_STATE_ACTION");
        // Both hooks run, the deprecated one first; addPrefixedActions(null) then turns each
        // version added in them into an action like Action.NIIS.network.version.revision.
        configureFilter((IntentFilter) intentFilter);
        configureFilter(intentFilter);
        intentFilter.addPrefixedActions(null);
        // Only senders holding this permission can deliver to the receiver.
        context.registerReceiver(this, intentFilter, "com.permission.MyBroadcast", null);
    }

    @Deprecated
    public void configureFilter(IntentFilter filter) {
    }

    public void configureFilter(NetServiceIntentFilter filter) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any action containing this text counts as a response, whatever version follows.
        if (intent.getAction().contains("Action.NIIS.network.")) {
            ControlPackHead2 cph = new ControlPackHead2();
            cph.setTimestamp(intent.getIntExtra("Context", 0));
            // Missing extras fall back to 32767 or Integer.MAX_VALUE, and a missing Context to 0,
            // which lands in the reserved range.
            cph.setProtocol(intent.getShortExtra("Protocol", (short) 32767));
            cph.setCommand(intent.getShortExtra("Command", (short) 32767));
            cph.setParamCount(intent.getShortExtra("ParamCount", (short) 32767));
            cph.setDataSize(intent.getIntExtra("DataSize", Integer.MAX_VALUE));
            cph.setReturnCode(intent.getIntExtra("iReturn", Integer.MAX_VALUE));
            List<byte[]> lst = new ArrayList<>();

            // Reads one extra per declared parameter from param0 upward; a missing extra adds
            // null.
            for (int i = 0; i < cph.getParamCount(); i++) {
                lst.add(intent.getByteArrayExtra("param" + i));
            }
            // Contexts in the reserved range go to the registered callback, others to the waiting request.
            if (cph.getTimestamp() >= 0 && cph.getTimestamp() <= 134567) {
                if (callback != null) {
                    callback.onResult(cph, lst);
                }
            } else {
                // Example: a context of 134568 or any negative value lands here, and dispatch
                // ignores it when no request waits under that key.
                NiisNetServiceClient.getInstance().dispatch(cph, lst);
            }
        } else if (intent.getAction().equals("CMD_STATE_ACTION")) {
            // A missing state reads as 0, and missing counts read as -1.
            onStateChanged(intent.getIntExtra("state", 0), intent.getIntExtra("reCount", -1), intent.getIntExtra("waitTime", -1));
        }
    }
}
