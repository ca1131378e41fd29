/*
 * Listens for a single broadcast action that only permission holders can send. It parses the byte
 * array in extra "param0" as a ReturnPack and passes its value to the subclass through
 * onAuthorizationResult. register must run before unregister, because unregister uses the context
 * that register stores.
 */
package com.evvato.initnetstate.authorization;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.pelrenia.protocol.pack.ReturnPack;

public abstract class AuthorizationReceiver extends BroadcastReceiver {

    private Context context;

    public AuthorizationReceiver() {
    }

    public void unregister() {
        context.unregisterReceiver(this);
    }

    public abstract void onAuthorizationResult(int code);

    public void register(Context context) {
        this.context = context;
        IntentFilter intentFilter = new IntentFilter("Action.NIIS.network.273.1");
        context.registerReceiver(this, intentFilter, "com.permission.MyBroadcast", null);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ReturnPack rp = new ReturnPack();
        rp.parse(intent.getByteArrayExtra("param0"));
        onAuthorizationResult(rp.getValue());
    }
}
