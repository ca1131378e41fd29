/*
 * Keeps one process-wide connection to a transfer service in the package "com.evvato.netservice",
 * reached over AIDL. bind and bindPlain both start the service and then bind to it, and the
 * connection callback stores the resulting proxy. On disconnect the proxy is cleared, and
 * bindPlain rebinds as long as a context is held. unbind releases the binding and drops the
 * singleton, so the next getInstance builds a new connector.
 */
package com.evvato.filetransfer.mutil;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.util.IntentResolver;
import com.evvato.filetransfer.aidl.TransferServiceAidl;

/**
 * 该service位于netservice 的process 中，
 * 这里我们使用aidl 方式进行跨进程的ipc通信
 */
public class FileTransferServiceConnector {
    private static FileTransferServiceConnector instance;
    /**
     * Set only in onServiceConnected; null before that and after a disconnect.
     */
    private TransferServiceAidl service;
    private Context context;

    private FileTransferServiceConnector() {

    }

    public static FileTransferServiceConnector getInstance() {
        if (instance == null) {
            instance = new FileTransferServiceConnector();
        }
        return instance;
    }

    /**
     * With context cleared, onServiceDisconnected no longer rebinds; clearing instance makes the
     * next getInstance create a fresh connector.
     */
    public void unbind() {
        Context cont = context != null
                && connection != null ? context : null;
        if (cont != null)
            cont.unbindService(connection);
        context = null;
        instance = null;
    }

    public boolean bind(Context con) {
        try {
            context = con;
            Intent intent = new Intent();
            intent.setAction("com.evvato.MutilFileTransferService");
            intent.setPackage("com.evvato.netservice");
            // Falls back to the implicit intent, already limited by setPackage, when no explicit
            // one is produced.
            final Intent explicitIntent = IntentResolver.createExplicitIntent(con,intent);
            if(explicitIntent!=null){
                // Starting before binding keeps the service running on its own, not only while
                // bound; the bindService result is returned, and any exception gives false.
                con.startService(explicitIntent);
                return context.bindService(explicitIntent, connection, Context.BIND_AUTO_CREATE);
            }else{
                con.startService(intent);
                return context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
    /**
     * Does the same start-and-bind without the explicit-intent step or the exception catch, so
     * failures reach the caller, which for a rebind is onServiceDisconnected.
     */
    public boolean bindPlain(Context con) {
        context = con;
        Intent intent = new Intent();
        intent.setAction("com.evvato.MutilFileTransferService");
        intent.setPackage("com.evvato.netservice");
        con.startService(intent);
        return context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }
    /**
     * 进行Service的绑定
     * com.evvato.MutilFileTransferService
     */
    private ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder bindes) {
            // Wraps the raw binder as a TransferServiceAidl for use in this process.
            TransferServiceAidl transferService = TransferServiceAidl.TransferServiceAidlStub.asInterface(bindes);
            service = transferService;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
            if (context != null) {
                bindPlain(context);
            }
        }
    };
}
