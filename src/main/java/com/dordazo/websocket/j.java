package com.dordazo.websocket;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.nio.ByteBuffer;

/**
 * 一条 WebSocket 连接（Java-WebSocket 客户端），事件交给回调 e_2。
 * e() 连接，c() 断开，b() 断开并丢弃客户端，a(request) 发送。
 */
class j {
    private final WebSocketSetting setting;
    private final e_2 callback;
    private WebSocketClient client;
    private boolean opened;

    j(WebSocketSetting setting, e_2 callback) {
        this.setting = setting;
        this.callback = callback;
    }

    boolean isConnected() {
        return client != null && client.isOpen();
    }

    void e() {
        if (isConnected()) {
            return;
        }
        client = new WebSocketClient(URI.create(setting.b()),
                setting.d() == null ? new Draft_6455() : setting.d(), setting.e(), setting.a()) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                opened = true;
                callback.onConnected();
            }

            @Override
            public void onMessage(String message) {
                callback.a(new com.dordazo.websocket.m.e_2(message, null));
            }

            @Override
            public void onMessage(ByteBuffer bytes) {
                callback.a(new com.dordazo.websocket.m.e_2(null, bytes));
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                if (opened) {
                    opened = false;
                    callback.a();
                }
            }

            @Override
            public void onError(Exception ex) {
                if (!opened) {
                    callback.a(ex);
                }
            }
        };
        client.setConnectionLostTimeout(setting.c());
        if (setting.f() != null) {
            client.setProxy(setting.f());
        }
        client.connect();
    }

    void c() {
        if (client != null) {
            client.close();
        }
    }

    void b() {
        c();
        client = null;
    }

    void a(com.dordazo.websocket.l.a_2 request) {
        try {
            request.a(client);
        } catch (Exception e) {
            callback.a(request, 0, e);
        }
    }
}
