package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;

import com.evvato.netservice.NetServiceStandIn;
import com.feixian.QrServerStandIn;
import com.meltevan.playcore.player.feixian.DisplayInfo;
import com.meltevan.preference.PreferenceStore;
import com.zhanting.LanControllerStandIn;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** MainActivity from onStart on (its onCreate runs the licence check): LAN control beans and the QR feed. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityLanTest {
	private ActivityController<MainActivity> controller;
	private QrServerStandIn qrServer;
	private final List<DisplayInfo> shown = new ArrayList<>();

	@Subscribe
	public void onDisplayInfo(DisplayInfo info) {
		shown.add(info);
	}

	@After
	public void tearDown() throws Exception {
		if (controller != null) {
			controller.pause().stop();
		}
		if (qrServer != null) {
			qrServer.stop();
		}
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	private static boolean idleUntil(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!done.call() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		return done.call();
	}

	private void startBehindTheLicenceCheck() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		qrServer = QrServerStandIn.install(app);
		NetServiceStandIn.install(app);
		controller = Robolectric.buildActivity(MainActivity.class).start().resume();
	}

	@Test
	public void volumeBeansForThisTerminalStepTheMusicVolumeAndOthersAreIgnored() throws Exception {
		startBehindTheLicenceCheck();
		AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		String terminal = PreferenceStore.getValue(RuntimeEnvironment.getApplication(), "niis_ID");
		LanControllerStandIn lan = new LanControllerStandIn();

		// the client joins the group on its own thread: send the maximum until a bean gets through;
		// beans arrive in the order sent, so the steps below come after every one of these
		assertTrue(idleUntil(() -> {
			lan.send(terminal, "Volume", "2");
			return audio.getStreamVolume(AudioManager.STREAM_MUSIC) == max;
		}));
		lan.send("T99999999", "Volume", "0");
		lan.send(terminal, "Volume", "0");
		assertTrue(idleUntil(() -> audio.getStreamVolume(AudioManager.STREAM_MUSIC) == max - 2));
		lan.send(terminal, "Volume", "1");
		assertTrue(idleUntil(() -> audio.getStreamVolume(AudioManager.STREAM_MUSIC) == max));
	}

	@Test
	public void theQrServersMessagesArePostedAsDisplayInfo() throws Exception {
		EventBus.getDefault().register(this);
		startBehindTheLicenceCheck();
		assertTrue(idleUntil(() -> qrServer.terminals() == 1));
		qrServer.show("https://example.org/pay?lane=3");
		assertTrue(idleUntil(() -> shown.size() == 1));
		qrServer.end();
		assertTrue(idleUntil(() -> shown.size() == 2));
		assertEquals(1, shown.get(0).getCode());
		assertEquals("https://example.org/pay?lane=3", shown.get(0).getText());
		assertEquals(0, shown.get(1).getCode());
	}
}
