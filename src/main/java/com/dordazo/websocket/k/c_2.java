package com.dordazo.websocket.k;

/**
 * 消息分发器（WebSocketSetting 未设置时用 a_2）。
 */
public interface c_2 {
}
