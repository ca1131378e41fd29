package com.meltevan.playcore.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.m.g.player.XmlNode;
import com.meltevan.preference.PreferenceStore;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GCWebPlayerTest {
	public static class Flags {
		Boolean playing;

		@Subscribe
		public void on(FlagHolder flag) {
			playing = flag.getEnabled();
		}
	}

	@Test
	public void loadsTheCroppedPageAndPassesTheVideoFlag() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		GCWebPlayer player = new GCWebPlayer();
		player.init(context, "page.webpage");
		player.setLocation("", "", 400, 400, 0, 0);
		player.setFinishTime(1000);
		XmlNode args = new XmlNode();
		String[][] attrs = {{"url", "127.0.0.1:8089/board/index.html"}, {"rectwidth", "800"}, {"rectheight", "600"},
				{"iewidth", "1024"}, {"ieheight", "768"}, {"ieoffseth", "20"}, {"ieoffsetv", "10"}, {"recttop", "30"},
				{"rectleft", "40"}, {"refreshInterval", "0"}};
		for (String[] a : attrs)
			args.putAttribute(a[0], a[1]);
		player.setArguments(args);
		assertTrue(PlayerTestSupport.prepare(player));
		player.start();

		// the 800x600 rectangle fits the 400x400 zone at half size, scrolled to its offset
		WebView web = (WebView) ((ViewGroup) player.getView()).getChildAt(0);
		assertEquals(400, web.getLayoutParams().width);
		assertEquals(300, web.getLayoutParams().height);
		assertEquals(30, web.getScrollX());
		assertEquals(20, web.getScrollY());
		String url = "http://127.0.0.1:8089/board/index.html";
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		assertEquals(url, PreferenceStore.getValue(context, "demand_webPage_url"));

		Flags flags = new Flags();
		EventBus.getDefault().register(flags);
		try {
			assertSame(player, shadowOf(web).getJavascriptInterface("ics"));
			player.videoPlaying(Boolean.TRUE);
			assertEquals(Boolean.TRUE, flags.playing);
		} finally {
			EventBus.getDefault().unregister(flags);
		}
		assertTrue(PlayerTestSupport.awaitEnd(player, 5000));
	}
}
