package com.meltevan.playcore.player.txt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;

import com.m.g.player.XmlNode;
import com.meltevan.playcore.player.PlayerTestSupport;
import com.meltevan.preference.PreferenceStore;
import com.meltevan.preference.StoragePaths;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TextPlayerTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test
	public void scrollsTheTextFileInItsColourWithTheFetchedFont() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/fonts/simhei.ttf", x -> {
			byte[] body = new byte[64];
			x.sendResponseHeaders(200, body.length);
			x.getResponseBody().write(body);
			x.close();
		});
		server.start();
		try {
			Context context = RuntimeEnvironment.getApplication();
			PreferenceStore.setValue(context, "http_server", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
			File txt = PlayerTestSupport.write(dir.getRoot(), "notice.txt", "欢迎光临\n".getBytes("GBK"));
			TextPlayer player = new TextPlayer();
			player.init(context, txt.getPath());
			player.setFinishTime(1000);
			XmlNode args = new XmlNode();
			String[][] attrs = {{"bgcolor", "#00000000"}, {"bold", "1"}, {"italic", "0"}, {"udl", "0"}, {"fsize", "40"},
					{"color", "#FF0000FF"}, {"speed", "2"}, {"movemode", "1"}, {"font", "黑体"}};
			for (String[] a : attrs)
				args.putAttribute(a[0], a[1]);
			player.setArguments(args);
			assertTrue(PlayerTestSupport.prepare(player));
			assertTrue(new File(StoragePaths.getExternalStorage2() + "/meltevan/fonts/simhei.ttf").exists());

			player.start();
			TextSurfaceView2 view = (TextSurfaceView2) player.getView();
			assertEquals(View.VISIBLE, view.getVisibility());
			for (SurfaceHolder.Callback c : shadowOf(view).getFakeSurfaceHolder().getCallbacks())
				c.surfaceCreated(view.getHolder());
			assertEquals("欢迎光临\r\n", field(view, "text"));
			assertEquals(1, field(view, "orientation"));
			assertEquals(4f, (float) field(view, "distance"), 0f);
			assertEquals(0xFFFF0000, ((Paint) field(view, "paint")).getColor());
			assertTrue((boolean) field(view, "looping"));
			assertTrue(PlayerTestSupport.awaitEnd(player, 5000));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void theTextViewCaptionPlayerStaysStillWhilePausedAndScrollsAgainOnResume() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		File txt = PlayerTestSupport.write(dir.getRoot(), "notice.txt", "欢迎光临".getBytes("GBK"));
		com.meltevan.playcore.player.TextPlayer player = new com.meltevan.playcore.player.TextPlayer();
		player.init(activity, txt.getPath());
		player.setFinishTime(60000);
		XmlNode args = new XmlNode();
		String[][] attrs = {{"color", "#FF0000"}, {"fsize", "20"}, {"speed", "1"}, {"movemode", "1"}};
		for (String[] a : attrs)
			args.putAttribute(a[0], a[1]);
		player.setArguments(args);
		assertTrue(PlayerTestSupport.prepare(player));
		activity.setContentView(player.getView());
		player.start();
		assertTrue(PlayerTestSupport.idleUntil(() -> (boolean) field(player, "scrolling"), 5000));
		player.pause();
		player.getView().requestLayout();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertFalse((boolean) field(player, "scrolling"));
		player.start();
		assertTrue(PlayerTestSupport.idleUntil(() -> (boolean) field(player, "scrolling"), 5000));
	}

	@Test
	public void captionWithMissingAttributesStillGetsReady() throws Exception {
		TextPlayer player = new TextPlayer();
		player.init(RuntimeEnvironment.getApplication(), "caption");
		player.setFinishTime(1000);
		XmlNode args = new XmlNode();
		args.putAttribute("caption", "hello");
		player.setArguments(args);
		assertTrue(PlayerTestSupport.prepare(player));
		assertNull(player.getView());
	}
}
