/*
 * Declares error, boolean-query and connection callbacks; nested a_2 has a() and onConnected.
 */
package com.dordazo.websocket;

public interface b_2 {
    void a(Throwable throwable);

    boolean a();

    void b();

    void onConnected();

    interface a_2 {
        void a();

        void onConnected();
    }
}
