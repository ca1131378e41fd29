/*
 * Stand-in for the fee-display ("Feixian") QR server: a WebSocket server (Java-WebSocket) on 127.0.0.1 that
 * the player connects to at ws://<feixianDownloadIp>:<feixianDownloadPort>/v1/qrcode/<niis_name>/<niis_ID>.
 * When told, it sends every terminal connected on that path {"code":1,"text":<text for the QR code>}
 * (a stream starts) or {"code":0} (it ends). Connections on any other path are refused.
 *
 * Entry point:  QrServerStandIn.install(Context app): starts on a free port and writes feixianDownloadIp /
 *               feixianDownloadPort into the player's PreferenceStore; then show(text), end(), stop().
 */
package com.feixian;

import android.content.Context;

import com.meltevan.preference.PreferenceStore;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class QrServerStandIn extends WebSocketServer {
    private static final String PATH = "^/v1/qrcode/[^/]+/[^/]+$";
    private final CountDownLatch started = new CountDownLatch(1);

    public static QrServerStandIn install(Context app) throws IOException, InterruptedException {
        QrServerStandIn server = new QrServerStandIn();
        server.setReuseAddr(true);
        server.start();
        if (!server.started.await(10, TimeUnit.SECONDS)) {
            throw new IOException("QR server stand-in did not start");
        }
        PreferenceStore.setValue(app, "feixianDownloadIp", "127.0.0.1");
        PreferenceStore.setValue(app, "feixianDownloadPort", String.valueOf(server.getPort()));
        return server;
    }

    private QrServerStandIn() {
        super(new InetSocketAddress("127.0.0.1", 0));
    }

    /** A stream starts: its QR text goes to the connected terminals. */
    public void show(String text) throws JSONException {
        broadcast(new JSONObject().put("code", 1).put("text", text).toString());
    }

    /** The stream has ended. */
    public void end() throws JSONException {
        broadcast(new JSONObject().put("code", 0).toString());
    }

    /** Terminals connected now. */
    public int terminals() {
        return getConnections().size();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        if (!handshake.getResourceDescriptor().matches(PATH)) {
            conn.close(1008, "unknown path " + handshake.getResourceDescriptor());
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
    }

    @Override
    public void onStart() {
        started.countDown();
    }
}
