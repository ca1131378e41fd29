package com.dordazo.websocket;

import java.nio.ByteBuffer;

/**
 * The a overloads are told apart only by parameter types.
 */
public interface d_2 {
    void a();

    void a(com.dordazo.websocket.m.b_2 message);

    void a(d.a.k.f frame);

    <T> void a(String message, T o);

    void a(Throwable throwable);

    <T> void a(ByteBuffer bytes, T o);

    void b(d.a.k.f frame);

    void onConnected();
}
