package com.dordazo.websocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class WebSocketHandlerTest {

    @Test
    public void aNetworkChangeLeavesAConnectionDisconnectedOnPurposeClosed() throws Exception {
        final AtomicInteger opens = new AtomicInteger();
        final AtomicInteger closes = new AtomicInteger();
        WebSocketServer server = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
            public void onOpen(WebSocket conn, ClientHandshake handshake) { opens.incrementAndGet(); }
            public void onClose(WebSocket conn, int code, String reason, boolean remote) { closes.incrementAndGet(); }
            public void onMessage(WebSocket conn, String message) { }
            public void onError(WebSocket conn, Exception ex) { }
            public void onStart() { }
        };
        server.start();
        assertTrue(within(30000, () -> server.getPort() > 0));
        Application app = RuntimeEnvironment.getApplication();
        // Built as MainActivity.connectFeixianSocket builds it.
        WebSocketSetting socketOptions = new WebSocketSetting();
        socketOptions.setConnectUrl("ws://127.0.0.1:" + server.getPort() + "/v1/qrcode/t/1");
        socketOptions.setConnectTimeout(15000);
        socketOptions.setConnectionLostTimeout(60);
        socketOptions.setReconnectFrequency(Integer.MAX_VALUE);
        socketOptions.setReconnectWithNetworkChanged(true);
        WebSocketHandler.init(socketOptions).start();
        WebSocketHandler.registerNetworkChangedReceiver(app);
        try {
            // A start before the engine thread has its handler fails and is retried 5 s later on the main looper.
            assertTrue(within(30000, () -> opens.get() == 1));
            WebSocketHandler.getDefault().a();
            assertTrue(within(30000, () -> closes.get() == 1));

            ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            within(2000, () -> opens.get() > 1);
            assertEquals("connections the server saw", 1, opens.get());
        } finally {
            WebSocketHandler.getDefault().a();
            server.stop(1000);
        }
    }

    private static boolean within(long millis, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }
}
