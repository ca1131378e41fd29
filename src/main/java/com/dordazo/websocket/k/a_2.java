package com.dordazo.websocket.k;

/**
 * 默认的消息分发器：消息原样交给监听器。
 */
public class a_2 implements c_2 {
}
