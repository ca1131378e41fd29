package com.dordazo.websocket;

import java.nio.ByteBuffer;

/**
 * The a overloads are told apart only by parameter types.
 */
public interface SocketListener {
    void onDisconnect();

    void onSendDataError(com.dordazo.websocket.response.ErrorResponse message);

    void onPing(org.java_websocket.framing.Framedata frame);

    <T> void onMessage(String message, T o);

    void onConnectFailed(Throwable throwable);

    <T> void onMessage(ByteBuffer bytes, T o);

    void onPong(org.java_websocket.framing.Framedata frame);

    void onConnected();
}
