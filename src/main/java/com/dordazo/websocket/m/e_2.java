package com.dordazo.websocket.m;

import java.nio.ByteBuffer;

/**
 * 收到的一条消息：文本或二进制。
 */
public class e_2 {
    public final String text;
    public final ByteBuffer bytes;

    public e_2(String text, ByteBuffer bytes) {
        this.text = text;
        this.bytes = bytes;
    }

    @Override
    public String toString() {
        return text != null ? text : String.valueOf(bytes);
    }
}
