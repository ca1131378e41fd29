/*
 * Callback with a() overloads for a message, an error, and a future with a count and throwable,
 * plus onConnected.
 */
package com.dordazo.websocket;

public interface e_2 {
    void a();

    void a(com.dordazo.websocket.l.a_2 future, int count, Throwable throwable);

    void a(com.dordazo.websocket.m.e_2 message);

    void a(Throwable throwable);

    void onConnected();
}
