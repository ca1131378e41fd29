/*
 * Process-wide singleton that binds to a network service in another package and sends raw request
 * bytes through NetServiceAidl2. It keeps a callback for each request until a response arrives.
 * The first four bytes of a request form the key that links it to its callback. When a response
 * carrying that value arrives, the broadcast receiver calls dispatch, which removes the entry and
 * invokes the callback. Losing the connection clears service and rebinds with the last context.
 * bind or bindDirect must run first for send to succeed.
 */
package com.evvato.netlogic.aidl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.SparseArray;

import com.io.util.ByteConverter;
import com.util.IntentResolver;
import com.pelrenia.protocol.pack.ControlPackHead2;

import java.util.List;

public class NiisNetServiceClient {
    /**
     * Cleared by unbind, so the next getInstance builds a fresh client with an empty callback
     * table.
     */
    private static NiisNetServiceClient instance;
    private NetServiceAidl2 service;
    /**
     * Maps a request key to the callback waiting for its response; an entry leaves on dispatch or
     * when sending fails.
     */
    private SparseArray<NetServiceAidl> callbacks;
    private Context context;
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            service = NetServiceAidl2.NetServiceStub.asInterface(iBinder);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
            // context is null after unbind, so no rebind follows then.
            if (context != null) {
                bind(context);
            }
        }
    };

    public static NiisNetServiceClient getInstance() {
        if (instance == null) {
            instance = new NiisNetServiceClient();
        }
        return instance;
    }

    private NiisNetServiceClient() {
        callbacks = new SparseArray<>();
    }

    public void dispatch(ControlPackHead2 head, List<byte[]> datas) {
        // The header timestamp carries the request key, so it is the lookup key.
        NetServiceAidl back = callbacks.get(head.getTimestamp());
        if (back != null) {
            // Removed before the callback runs, so each response reaches it once even if the
            // callback sends again under the same key.
            callbacks.remove(head.getTimestamp());
            back.onResult(head, datas);
        }
    }

    public void send(byte[] data, NetServiceAidl back) {
        // Without a connection the request is dropped. bind only starts connecting, and back is
        // never stored or called, so the caller has to send again later.
        if (service == null) {
            bind(context);
            return;
        }
        // The first four bytes form the int key; data shorter than four bytes throws
        // ArrayIndexOutOfBoundsException before anything is sent.
        int context = ByteConverter.bytesToIntLittleEndian(new byte[] {data[0], data[1], data[2], data[3]});
        // If a callback already waits under this key, the new one is not stored but the request
        // still goes out, so the earlier callback gets the response.
        boolean added = callbacks.get(context) == null;
        if (added) {
            callbacks.append(context, back);
        }
        ByteArrayData byteArrayData = new ByteArrayData();
        byteArrayData.setData(data);
        try {
            service.send(byteArrayData);
        } catch (RemoteException e) {
            e.printStackTrace();
            // Only an entry this call added is removed, leaving an earlier request's callback in
            // place.
            if (added) {
                callbacks.remove(context);
            }
        }
    }

    public boolean isBound() {
        try {
            // True only for a live connection whose service also reports ready; a failed remote
            // call counts as not bound.
            return service == null ? false : service.isReady();
        } catch (RemoteException e) {
            return false;
        }
    }
    public boolean bind(Context context) {
        try {
            this.context = context;
            Intent intent = new Intent();
            intent.setAction("com.evvato.NiisNetService");
            intent.setPackage("com.evvato.netservice");
            // Prefers an explicit intent from IntentResolver and falls back to the package-limited
            // implicit intent when none comes back.
            Intent explicitIntent = IntentResolver.createExplicitIntent(context, intent);
            if (explicitIntent != null) {
                // Starting the service before binding makes it a started service, so unbinding
                // alone does not end it.
                context.startService(explicitIntent);
                return context.bindService(explicitIntent, connection, Context.BIND_AUTO_CREATE);
            } else {
                context.startService(intent);
                return context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            }
        } catch (Exception e) {
            // Any failure to start or bind is printed and reported as false.
            e.printStackTrace();
            return false;
        }
    }

    public void unbind() {
        if (connection != null && context != null) {
            context.unbindService(connection);
        }
        // After this the table is null and the singleton is dropped, so this object must not be
        // used again; getInstance then returns a new client.
        callbacks.clear();
        callbacks = null;
        context = null;
        instance = null;
    }

    /**
     * Same as bind but without explicit resolution or exception handling, so failures reach the
     * caller.
     */
    public boolean bindDirect(Context context) {
        this.context = context;

        Intent intent = new Intent();
        intent.setAction("com.evvato.NiisNetService");
        intent.setPackage("com.evvato.netservice");
        context.startService(intent);
        return context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }
}
