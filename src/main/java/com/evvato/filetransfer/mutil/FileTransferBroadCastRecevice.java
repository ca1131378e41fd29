/*
 * Receives transfer-status broadcasts for one action and handles them on a private looper thread.
 * onReceive wraps each intent in a Message, and the worker unpacks its extras and passes them to
 * every registered TransferCallback. It then asks the TransferCanceller to stop the transfer
 * unless the state is in a fixed set. The constructor blocks until that thread has created its
 * Handler. register then subscribes with a permission-guarded filter, and dispose quits the
 * looper, clears the callbacks and unregisters.
 */
package com.evvato.filetransfer.mutil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evvato.filetransfer.consts.TransferCallback;
import com.evvato.filetransfer.consts.TransferCanceller;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * @despions :    因为每个广播的Action含有自己的文件操作的唯一标示，所以可以不用区分文件操作标示
 */
public class FileTransferBroadCastRecevice extends BroadcastReceiver {

    /**
     * Set on the worker thread once its Looper is prepared; the constructor waits for it.
     */
    private Handler handler;
    /**
     * The worker counts this down once, after handler is assigned, which also makes that
     * assignment visible to the constructing thread.
     */
    private final CountDownLatch handlerReady = new CountDownLatch(1);
    /**
     * Copy-on-write lets callbacks be added or removed from any thread while the looper thread
     * iterates over a snapshot.
     */
    private List<TransferCallback> listeners = new CopyOnWriteArrayList<>();
    private TransferCanceller transferHandler;
    private String actionSuffix;

    /**
     * If the wait is interrupted, the constructor returns with the interrupt flag restored and
     * handler possibly still null, in which case onReceive drops intents.
     */
    public FileTransferBroadCastRecevice(TransferCanceller canceller,String id ) {
        actionSuffix = id;
        transferHandler = canceller;
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                // The no-argument Handler binds to the looper just prepared on this worker thread,
                // so handleMessage runs here rather than on the main thread.
                handler = new Handler() {
                    @Override
                    public void handleMessage(Message m) {
                        Intent intent = (Intent) m.obj;
                        // Missing extras fall back to 0, null or false.
                        int state = intent.getIntExtra("state", 0);
                        String fileName = intent.getStringExtra("fileName");
                        String localFilePath = intent.getStringExtra("localFilePath");
                        long completeLength = intent.getLongExtra("completeLength", 0);
                        long fileLength = intent.getLongExtra("fileLength", 0);
                        boolean isMD5 = intent.getBooleanExtra("isMD5", false);
                        boolean isDownload = intent.getBooleanExtra("isDownload", false);

                        // Every callback sees the update before the stop decision is made.
                        for (TransferCallback rev : listeners) {
                            rev.onTransferUpdate(state, fileName, localFilePath, completeLength, fileLength, isMD5, isDownload);
                        }

                        // 除以下状态外，交给 transferHandler 处理该文件
                        if (state != 100000 &&
                                state != 100001 &&
                                state != 100002 &&
                                state != 100006 &&
                                state != 100006) {
                            // The default 0 from a missing state is outside the listed set, so it
                            // also reaches stopTransfer.
                            transferHandler.stopTransfer(fileName,localFilePath);
                        }

                    }
                };
                handlerReady.countDown();
                // Processes messages until dispose quits this looper, which ends the thread.
                Looper.loop();
            }
        }.start();
        // register follows construction, so the handler is there before any intent can arrive
        try {
            handlerReady.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public void release() {
        dispose();
    }

    /**
     * Kept from register so that dispose can unregister with the same context.
     */
    private Context context;

    public void register(Context context, String transport, String fileTransferOperatorUUID) {
        this.context = context;
        IntentFilter filter = new IntentFilter();
        // E.g. suffix "7", transport "tcp" and UUID "u1" give
        // "com.evvato.FileTransferService7.tcp.u1"; only senders holding the named permission are
        // delivered, and with a null scheduler onReceive runs on the main thread.
        filter.addAction("com.evvato.FileTransferService"+actionSuffix +"." + transport + "." + fileTransferOperatorUUID);
        context.registerReceiver(FileTransferBroadCastRecevice.this, filter, "com.permission.MyBroadcast", null);
    }

    public void addListener(TransferCallback transferCallbackl) {
        listeners.add(transferCallbackl);
    }

    public boolean hasNoListeners() {
        return listeners.isEmpty();
    }

    public boolean removeListener(TransferCallback transferCallbackl) {
        return listeners.remove(transferCallbackl);
    }

    public void dispose() {
        // Quitting discards pending messages; the unregister below throws IllegalArgumentException
        // when the receiver isn't registered, and that exception is ignored.
        handler.getLooper().quit();
        listeners.clear();
        try {
            context.unregisterReceiver(this);
        } catch (IllegalArgumentException e) {
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Hands the intent off so that callbacks run on the worker thread rather than here.
        if (handler != null) {
            Message message = handler.obtainMessage();
            message.obj = intent;
            handler.sendMessage(message);
        }
    }
}
