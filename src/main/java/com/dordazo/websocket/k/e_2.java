package com.dordazo.websocket.k;

/**
 * 消息分发的另一种实现，WebSocketSetting.h() 返回它（未设置时为 null）。
 */
public interface e_2 {
}
