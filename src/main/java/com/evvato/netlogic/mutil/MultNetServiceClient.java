/*
 * Process-wide singleton that binds to a second service in the same package as
 * NiisNetServiceClient's and holds its MultNetServiceAidl handle. The connection listener stores
 * the interface on connect and, while a context is set, rebinds when the connection is lost.
 * unbind clears the context and drops the singleton, so the next getInstance starts afresh.
 */
package com.evvato.netlogic.mutil;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.util.IntentResolver;
import com.evvato.netlogic.aidl.MultNetServiceAidl;

public class MultNetServiceClient {
    private static MultNetServiceClient instance;
    /**
     * Null until the connection arrives and again after it is lost.
     */
    private MultNetServiceAidl service;
    private Context context;
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            service = MultNetServiceAidl.MultNetServiceStub.asInterface(iBinder);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
            // A null context means unbind ran, so no rebind is attempted.
            if (context != null) {
                // Rebinds through bindDirect with the last context, so exceptions are caught
                // here.
                try {
                    bindDirect(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
    public static MultNetServiceClient getInstance() {
        if (instance == null) {
            instance = new MultNetServiceClient();
        }
        return instance;
    }

    private MultNetServiceClient() {
    }

    public void unbind() {
        if (connection != null && context != null) {
            // unbindService does not call onServiceDisconnected, and the context is cleared right
            // after, so no rebind follows.
            context.unbindService(connection);
        }
        context = null;
        instance = null;
    }

    public boolean bind(Context context) {
        try {
            this.context = context;
            Intent intent = new Intent();
            intent.setAction("com.evvato.MultNetService");
            intent.setPackage("com.evvato.netservice");
            // Tries an explicit intent from IntentResolver first and falls back to the
            // package-limited implicit one; starting before binding keeps the service alive beyond
            // this binding.
            Intent explicitIntent = IntentResolver.createExplicitIntent(context, intent);
            if (explicitIntent != null) {
                context.startService(explicitIntent);
                return context.bindService(explicitIntent, connection, Context.BIND_AUTO_CREATE);
            } else {
                context.startService(intent);
                return context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            }
        } catch (Exception e) {
            // Any exception during start or bind is printed and reported as false.
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Binds without explicit resolution and lets exceptions propagate, which is why the listener
     * wraps its call.
     */
    public boolean bindDirect(Context context) {
        this.context = context;

        Intent intent = new Intent();
        intent.setAction("com.evvato.MultNetService");
        intent.setPackage("com.evvato.netservice");
        context.startService(intent);
        return context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }
}
