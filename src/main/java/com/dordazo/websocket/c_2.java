package com.dordazo.websocket;

/**
 * Frame methods are no-ops here, so subclasses need implement only the rest of d_2.
 */
public abstract class c_2 implements d_2 {
    @Override
    public void a(d.a.k.f frame) {

    }

    @Override
    public void b(d.a.k.f frame) {

    }
}
