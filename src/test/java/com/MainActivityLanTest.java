package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.evvato.netservice.NetServiceStandIn;
import com.evvato.playroot.PlayRootContainer;
import com.feixian.QrServerStandIn;
import com.m.g.player.Player2;
import com.meltevan.playcore.player.feixian.DisplayInfo;
import com.meltevan.preference.PreferenceStore;
import com.meltevan.preference.StoragePaths;
import com.zhanting.LanControllerStandIn;
import com.zhanting.MulticastClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/** MainActivity from onStart on (its onCreate runs the licence check): LAN control beans and the QR feed. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityLanTest {
	private ActivityController<MainActivity> controller;
	private QrServerStandIn qrServer;
	private final List<DisplayInfo> shown = new ArrayList<>();

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Subscribe
	public void onDisplayInfo(DisplayInfo info) {
		shown.add(info);
	}

	private Object field(String name) throws Exception {
		Field f = MainActivity.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(controller.get());
	}

	/** The client joins the group on its own thread; a bean sent before that is lost, one sent after arrives once. */
	private boolean joined() throws Exception {
		Field socket = MulticastClient.class.getDeclaredField("socket");
		socket.setAccessible(true);
		return socket.get(field("multicastClient")) != null;
	}

	private View content() {
		return ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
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
	public void theQrServersMessagesArePostedAsDisplayInfoAndOthersDropped() throws Exception {
		EventBus.getDefault().register(this);
		startBehindTheLicenceCheck();
		assertTrue(idleUntil(() -> qrServer.terminals() == 1));
		// a line that is not DisplayInfo JSON is dropped and the feed goes on
		qrServer.broadcast("this is not json");
		qrServer.show("https://example.org/pay?lane=3");
		assertTrue(idleUntil(() -> shown.size() == 1));
		qrServer.end();
		assertTrue(idleUntil(() -> shown.size() == 2));
		assertEquals(1, shown.get(0).getCode());
		assertEquals("https://example.org/pay?lane=3", shown.get(0).getText());
		assertEquals(0, shown.get(1).getCode());
	}

	@Test
	public void idxTwoPlaysTheSecondProgramFullScreenAndStopBringsTheRootBack() throws Exception {
		// a day of one zone with two pictures, numbered 1 and 2 (MateNo), on the server and already in the playlist folder
		File server = tmp.newFolder("server");
		String day = "<Day><TPL n=\"TL.xml\" p=\"day\" i=\"0\" b=\"86399\"><Z n=\"PL_A.xml\" p=\"A\"/></TPL></Day>";
		String tl = "<TL repeatifspot=\"1\"><T name=\"one.tpl\" path=\"tpl\" len=\"60\" istiming=\"0\"/></TL>";
		String pl = "<PL name=\"A\" ZIndex=\"0\"><P name=\"p1.png\" path=\"m\" type=\"pic\" dl=\"1\" len=\"10\" ttimes=\"-1\" etimes=\"1\" MateNo=\"1\"/>"
				+ "<P name=\"p2.png\" path=\"m\" type=\"pic\" dl=\"1\" len=\"10\" ttimes=\"-1\" etimes=\"1\" MateNo=\"2\"/></PL>";
		for (File dir : new File[] {server, new File(StoragePaths.getPlaylistDir())}) {
			write(dir, "TPL.xml", day);
			write(dir, "TL.xml", tl);
			write(dir, "PL_A.xml", pl);
		}
		write(new File(server, "tpl"), "one.tpl", "<Template Width=\"1920\" Height=\"1080\"><Areas>"
				+ "<Area Title=\"A\" Left=\"0\" Top=\"0\" Right=\"1920\" Bottom=\"1080\"/></Areas></Template>");
		new File(server, "m").mkdirs();
		ImageIO.write(new BufferedImage(11, 11, BufferedImage.TYPE_INT_RGB), "png", new File(server, "m/p1.png"));
		ImageIO.write(new BufferedImage(12, 12, BufferedImage.TYPE_INT_RGB), "png", new File(server, "m/p2.png"));
		Application app = RuntimeEnvironment.getApplication();
		NetServiceStandIn.install(app, server, new File("stubs/data/netservice.properties"));
		controller = Robolectric.buildActivity(MainActivity.class).start().resume();

		// the stored status (none: 5) is shown first; then the terminal is authorised by hand and the root plays
		assertTrue(idleUntil(() -> field("authReceiver") != null));
		controller.get().getHandler().sendEmptyMessage(4);
		assertTrue(idleUntil(() -> field("rootContainer") != null && content() == ((PlayRootContainer) field("rootContainer")).getView()
				&& new File(StoragePaths.getExternalStorage(), "m/p2.png").exists()));
		View root = content();

		String terminal = PreferenceStore.getValue(app, "niis_ID");
		LanControllerStandIn lan = new LanControllerStandIn();
		assertTrue(idleUntil(this::joined));
		lan.send(terminal, "Idx", "2");
		assertTrue(idleUntil(() -> field("player") != null));
		Player2 player = (Player2) field("player");
		assertEquals(StoragePaths.getExternalStorage() + "/m/p2.png", player.getInitString());
		assertTrue(content() == player.getView());

		lan.send(terminal, "PlayCtrl", "Stop");
		assertTrue(idleUntil(() -> content() == root));
		assertEquals(null, field("player"));
	}

	private static void write(File dir, String name, String xml) throws Exception {
		dir.mkdirs();
		Files.write(new File(dir, name).toPath(), ("<?xml version=\"1.0\" encoding=\"GBK\"?>" + xml).getBytes(Charset.forName("GBK")));
	}
}
