package com.dordazo.websocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.dordazo.websocket.response.ErrorResponse;
import com.feixian.QrServerStandIn;
import com.meltevan.preference.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class WebSocketHandlerTest {
	private static boolean idleUntil(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!done.call() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		return done.call();
	}

	@Test
	public void theQrServersMessagesReachTheListenersOnTheMainThread() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		QrServerStandIn server = QrServerStandIn.install(app);
		List<String> messages = new ArrayList<>();
		SocketListener listener = new SimpleListener() {
			public void onConnected() {
			}

			public void onDisconnect() {
			}

			public void onConnectFailed(Throwable throwable) {
			}

			public void onSendDataError(ErrorResponse failure) {
			}

			public <T> void onMessage(String message, T rawMessage) {
				assertTrue(Looper.getMainLooper().isCurrentThread());
				messages.add(message);
			}

			public <T> void onMessage(ByteBuffer bytes, T rawMessage) {
			}
		};
		try {
			// the setting MainActivity.connectFeixianSocket makes
			WebSocketSetting setting = new WebSocketSetting();
			setting.setConnectUrl("ws://" + PreferenceStore.getValue(app, "feixianDownloadIp") + ":"
					+ PreferenceStore.getValue(app, "feixianDownloadPort") + "/v1/qrcode/terminal-01/T00000001");
			setting.setConnectTimeout(15000);
			setting.setConnectionLostTimeout(60);
			setting.setReconnectFrequency(Integer.MAX_VALUE);
			setting.setReconnectWithNetworkChanged(true);
			WebSocketHandler.init(setting).start();
			WebSocketHandler.getDefault().addListener(listener);

			assertTrue(idleUntil(() -> server.terminals() == 1));
			server.show("https://example.org/pay?lane=3");
			server.end();
			assertTrue(idleUntil(() -> messages.size() == 2));
			assertEquals("{\"code\":1,\"text\":\"https:\\/\\/example.org\\/pay?lane=3\"}", messages.get(0));
			assertEquals("{\"code\":0}", messages.get(1));
		} finally {
			WebSocketHandler.getDefault().a();
			WebSocketHandler.getDefault().removeListener(listener);
			server.stop();
		}
	}
}
