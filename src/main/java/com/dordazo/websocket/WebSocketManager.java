package com.dordazo.websocket;

import android.os.Handler;
import android.os.Looper;

import com.dordazo.websocket.response.ErrorResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理一条 WebSocket 连接：在 WebSocketEngine 线程上连接和断开，事件在主线程交给监听器；
 * 连接失败或断开后按 WebSocketSetting 的重连次数重连。
 */
public class WebSocketManager {
    private static final long RECONNECT_DELAY = 5000;

    private final WebSocketSetting setting;
    private final WebSocketEngine engine;
    private final j channel;
    private final List<SocketListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int reconnectCount;
    private boolean stopped;

    private final e_2 events = new e_2() {
        @Override
        public void onConnected() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    reconnectCount = 0;
                    for (SocketListener listener : new ArrayList<>(listeners)) {
                        listener.onConnected();
                    }
                }
            });
        }

        @Override
        public void a() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (SocketListener listener : new ArrayList<>(listeners)) {
                        listener.onDisconnect();
                    }
                    reconnect();
                }
            });
        }

        @Override
        public void a(final Throwable throwable) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (SocketListener listener : new ArrayList<>(listeners)) {
                        listener.onConnectFailed(throwable);
                    }
                    reconnect();
                }
            });
        }

        @Override
        public void a(final com.dordazo.websocket.m.e_2 message) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (SocketListener listener : new ArrayList<>(listeners)) {
                        if (message.text != null) {
                            listener.onMessage(message.text, message);
                        } else {
                            listener.onMessage(message.bytes, message);
                        }
                    }
                }
            });
        }

        @Override
        public void a(final com.dordazo.websocket.l.a_2 future, final int count, final Throwable throwable) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (SocketListener listener : new ArrayList<>(listeners)) {
                        listener.onSendDataError(new ErrorResponse(future, count, throwable));
                    }
                }
            });
        }
    };

    WebSocketManager(WebSocketSetting setting, WebSocketEngine engine) {
        this.setting = setting;
        this.engine = engine;
        this.channel = new j(setting, events);
    }

    WebSocketSetting getSetting() {
        return setting;
    }

    boolean isConnected() {
        return channel.isConnected();
    }

    boolean isStopped() {
        return stopped;
    }

    public WebSocketManager start() {
        stopped = false;
        engine.a(channel, events);
        return this;
    }

    /** 断开连接，不再重连 */
    public void a() {
        stopped = true;
        handler.removeCallbacksAndMessages(null);
        engine.b(channel, events);
    }

    public void addListener(SocketListener listener) {
        listeners.add(listener);
    }

    public void removeListener(SocketListener listener) {
        listeners.remove(listener);
    }

    private void reconnect() {
        if (!stopped && reconnectCount < setting.g()) {
            reconnectCount++;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    start();
                }
            }, RECONNECT_DELAY);
        }
    }
}
