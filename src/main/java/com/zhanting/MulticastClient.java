package com.zhanting;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

/**
 * 接收局域网控制端的组播控制消息，解析为 MulticastBean 后在主线程交给回调。
 */
public class MulticastClient {
    private static final String TAG = "MulticastClient";
    public static final String GROUP = "239.10.10.10";
    public static final int PORT = 10010;

    private final Handler handler;
    private volatile MulticastSocket socket;
    private volatile boolean stopped;

    public MulticastClient(Context context) {
        handler = new Handler(context.getMainLooper());
    }

    public void startReceive(final CommitCallback callback) {
        stopped = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                MulticastSocket receiver = null;
                try {
                    receiver = new MulticastSocket(PORT);
                    receiver.joinGroup(InetAddress.getByName(GROUP));
                    socket = receiver;
                    if (stopped) {
                        receiver.close();
                    }
                    byte[] buffer = new byte[4096];
                    while (!receiver.isClosed()) {
                        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                        receiver.receive(packet);
                        String json = new String(packet.getData(), 0, packet.getLength(), "UTF-8");
                        Log.i(TAG, "收到控制消息：" + json);
                        final MulticastBean bean;
                        try {
                            bean = new Gson().fromJson(json, MulticastBean.class);
                        } catch (JsonSyntaxException e) {
                            Log.i(TAG, "控制消息格式错误：" + e);
                            continue;
                        }
                        if (bean != null && bean.getTerm_ID() != null && bean.getCtrl_type() != null && bean.getData() != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.commitCall(bean);
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    Log.i(TAG, "组播接收结束：" + e);
                } finally {
                    if (receiver != null) {
                        receiver.close();
                    }
                }
            }
        }, TAG).start();
    }

    public void stopReceive() {
        stopped = true;
        if (socket != null) {
            socket.close();
        }
    }

    public interface CommitCallback {
        void commitCall(MulticastBean multicastBean);
    }
}
