package com.dordazo.websocket;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * WebSocket 入口：init 创建默认连接，getDefault 取得它；
 * 注册网络变化广播后，网络恢复时按设置重连（a() 断开的连接除外）。
 */
public final class WebSocketHandler {
    private static WebSocketEngine engine;
    private static WebSocketManager defaultManager;

    public static synchronized WebSocketManager init(WebSocketSetting setting) {
        if (engine == null) {
            engine = new WebSocketEngine();
        }
        if (defaultManager != null) {
            defaultManager.a();
        }
        defaultManager = new WebSocketManager(setting, engine);
        return defaultManager;
    }

    public static WebSocketManager getDefault() {
        return defaultManager;
    }

    public static void registerNetworkChangedReceiver(Context context) {
        context.getApplicationContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                WebSocketManager manager = defaultManager;
                if (info != null && info.isConnected() && manager != null
                        && manager.getSetting().k() && !manager.isConnected() && !manager.isStopped()) {
                    manager.start();
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
