package com.meltevan.winallplayer.weatherplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.evvato.rtda.RtdaServerStandIn;
import com.evvato.winallplayer.model.Playlist;
import com.evvato.winallplayer.playlist.parser.ZonePlaylistXmlParser;
import com.m.player.BasePlayer;
import com.m.player.MediaItem;
import com.m.player.PlayerFactory;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WeatherPlayerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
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

	/** A weather item of a zone playlist, played the way the zone plays it; returns the refreshui calls seen. */
	private List<String> play(String cities, int calls) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String pl = "<PL name=\"B\" ZIndex=\"0\"><P name=\"w1\" path=\"weather\" type=\"weather\" len=\"60\" ex=\"1\""
				+ " it=\"1\" g=\"G1\" l=\"0\" rt=\"60\" fc=\"#FFFFFF\" templateName=\"defaultTemplate.html\">" + cities + "</P></PL>";
		Playlist playlist = ZonePlaylistXmlParser.parseStream(new ByteArrayInputStream(pl.getBytes("GBK")));
		MediaItem item = playlist.getPrograms().get(0);
		player = PlayerFactory.create(item.getPath());
		player.init(app, item.getPath());
		player.setArguments(item.getInfo());
		boolean[] prepared = {false};
		player.setOnPlayerPrepareListener(p -> {
			prepared[0] = true;
			p.start();
		});
		player.prepare();
		WebView web = (WebView) ((ViewGroup) player.getView()).getChildAt(0);
		List<String> seen = new ArrayList<>();
		long end = System.currentTimeMillis() + 15000;
		while (seen.size() < calls && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (!prepared[0]) {
				continue;
			}
			String url = shadowOf(web).getLastLoadedUrl();
			if (url != null && url.startsWith("javascript:refreshui(") && (seen.isEmpty() || !url.equals(seen.get(seen.size() - 1)))) {
				seen.add(url);
			}
			Thread.sleep(20);
		}
		return seen;
	}

	@Test
	public void showsEachCityFromTheDataServerInTurn() throws Exception {
		server = RtdaServerStandIn.install(RuntimeEnvironment.getApplication());
		List<String> seen = play("<c cn=\"北京\"/><c cn=\"广州\"/>", 2);
		assertEquals(2, seen.size());
		String both = seen.get(0) + seen.get(1);
		assertTrue(both, both.contains("\"name\":\"北京\"") && both.contains("\"temperature\":\"13℃~26℃\"") && both.contains("\"ws\":\"晴\""));
		assertTrue(both, both.contains("\"name\":\"广州\"") && both.contains("\"liveTemperature\":\"28℃\"") && both.contains("\"ws\":\"阵雨\""));
	}

	@Test
	public void aReplyThatIsNotWeatherXmlLeavesTheCachedCityShown() throws Exception {
		File data = tmp.newFolder("rtda");
		new File(data, "weather").mkdirs();
		Files.write(new File(data, "weather/北京.xml").toPath(), "服务器忙，请稍后再试".getBytes(StandardCharsets.UTF_8));
		File cache = new File(Environment.getExternalStorageDirectory(), "meltevan/weather/cache/北京.xml");
		cache.getParentFile().mkdirs();
		String cached = "{\"weatherinfo\":{\"city\":{\"name\":\"北京\",\"code\":\"101010100\"},\"foreacast\":{\"day\":[{\"temperature\":\"9℃~18℃\"}]},\"setting\":{\"fontcolor\":\"#FFFFFF\"}}}";
		Files.write(cache.toPath(), cached.getBytes(StandardCharsets.UTF_8));
		server = RtdaServerStandIn.install(RuntimeEnvironment.getApplication(), data);

		List<String> seen = play("<c cn=\"北京\"/>", 1);
		assertEquals("javascript:refreshui('" + cached + "')", seen.get(0));
	}
}
