package com.dordazo.websocket.l;

import org.java_websocket.client.WebSocketClient;

/**
 * 一条待发送的数据，由连接线程交给客户端发送。
 */
public interface a_2 {
    void a(WebSocketClient client);
}
