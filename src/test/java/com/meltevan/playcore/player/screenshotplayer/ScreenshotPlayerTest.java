package com.meltevan.playcore.player.screenshotplayer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

import com.evvato.rtda.RtdaServerStandIn;
import com.evvato.winallplayer.model.Playlist;
import com.evvato.winallplayer.playlist.parser.ZonePlaylistXmlParser;
import com.m.player.BasePlayer;
import com.m.player.MediaItem;
import com.m.player.PlayerFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ScreenshotPlayerTest {
	private RtdaServerStandIn server;
	private BasePlayer player;

	@After
	public void tearDown() {
		if (player != null) {
			player.stop();
			player.release();
		}
		if (server != null) {
			server.stop();
		}
	}

	@Test
	public void showsTheServersScreenshotsInTurnAndCachesThem() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		server = RtdaServerStandIn.install(app);
		String pl = "<PL name=\"D\" ZIndex=\"0\"><P name=\"shots\" path=\"shot\" type=\"WebScreenshot\" len=\"60\" ex=\"1\" scaleType=\"1\">"
				+ "<i name=\"lobby\" len=\"1500\" refreshInterval=\"500\"/><i name=\"counter\" len=\"1500\" refreshInterval=\"500\"/></P></PL>";
		Playlist playlist = ZonePlaylistXmlParser.parseStream(new ByteArrayInputStream(pl.getBytes("GBK")));
		MediaItem item = playlist.getPrograms().get(0);
		player = PlayerFactory.create(item.getPath());
		player.init(app, item.getPath());
		player.setArguments(item.getInfo());
		player.setOnPlayerPrepareListener(p -> p.start());
		player.prepare();

		// the images are told apart by their size: lobby.png is 32x18, counter.png 18x32. Each is set on a
		// view of the switcher (which one is current is Robolectric's ViewAnimator's own count)
		Set<String> shown = new LinkedHashSet<>();
		ImageSwitcher switcher = (ImageSwitcher) player.getView();
		long end = System.currentTimeMillis() + 15000;
		while (!(shown.contains("32x18") && shown.contains("18x32")) && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			for (int i = 0; i < switcher.getChildCount(); i++) {
				Drawable drawable = ((ImageView) switcher.getChildAt(i)).getDrawable();
				if (drawable instanceof BitmapDrawable) {
					Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
					shown.add(bitmap.getWidth() + "x" + bitmap.getHeight());
				}
			}
			Thread.sleep(20);
		}
		assertTrue(shown.toString(), shown.contains("32x18") && shown.contains("18x32"));
		File cache = new File(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				? new File(Environment.getExternalStorageDirectory(), "meltevan") : app.getFilesDir(), "screenshot/Cache");
		assertTrue(new File(cache, "lobby.png").isFile() && new File(cache, "counter.png").isFile());
	}
}
