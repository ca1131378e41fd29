package com.dordazo.websocket;

/**
 * Frame methods are no-ops here, so subclasses need implement only the rest of SocketListener.
 */
public abstract class SimpleListener implements SocketListener {
    @Override
    public void onPing(org.java_websocket.framing.Framedata frame) {

    }

    @Override
    public void onPong(org.java_websocket.framing.Framedata frame) {

    }
}
