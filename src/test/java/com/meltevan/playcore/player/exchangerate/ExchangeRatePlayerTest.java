package com.meltevan.playcore.player.exchangerate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evvato.rtda.RtdaServerStandIn;
import com.evvato.winallplayer.model.Playlist;
import com.evvato.winallplayer.playlist.parser.ZonePlaylistXmlParser;
import com.m.player.BasePlayer;
import com.m.player.IdRes;
import com.m.player.MediaItem;
import com.m.player.PlayerFactory;
import com.meltevan.playcore.player.PlayerTestSupport;
import com.meltevan.playcore.player.exchangerate.model.RateSettingInfo2;
import com.meltevan.playcore.player.exchangerate.services.RateServices;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ExchangeRatePlayerTest {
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

	private static boolean idleUntil(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!done.call() && System.currentTimeMillis() < end) {
			// the clock moves too, for layout frames and the player's delayed page turns
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
		return done.call();
	}

	private static String name(RecyclerView list, int row) {
		return ((TextView) list.getChildAt(row).findViewById(IdRes.Name)).getText().toString();
	}

	public static class RateCounter {
		final AtomicInteger lists = new AtomicInteger();

		@Subscribe
		public void onRates(RateListEvent event) {
			lists.incrementAndGet();
		}
	}

	@Test
	public void theRateServicePostsTheCachedRatesAgainEveryRefreshInterval() throws Exception {
		File er = new File(Environment.getExternalStorageDirectory(), "er");
		er.mkdirs();
		PlayerTestSupport.write(er, "1.xml", "<Exchange_Rate><ER><Name>美元</Name></ER></Exchange_Rate>".getBytes("UTF-8"));
		RateCounter counter = new RateCounter();
		EventBus.getDefault().register(counter);
		try {
			RateSettingInfo2 settings = new RateSettingInfo2();
			settings.setRefreshInterval(200);
			Robolectric.buildService(RateServices.class, new Intent().putExtra("settinginfo", settings)).create().startCommand(0, 1);
			assertTrue(idleUntil(() -> counter.lists.get() >= 2));
		} finally {
			EventBus.getDefault().unregister(counter);
		}
	}

	@Test
	public void showsTheGroupsRatesFromTheDataServerPageByPage() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		server = RtdaServerStandIn.install(activity.getApplication());
		String pl = "<PL name=\"C\" ZIndex=\"0\"><P name=\"er\" path=\"rate\" type=\"ExRate\" len=\"60\" ex=\"1\" RTDAHttpIP=\"127.0.0.1\""
				+ " RTDAHttpPort=\"" + server.getPort() + "\" g=\"G1\" rt=\"60\" idleTime=\"1\" disp=\"1\" color=\"#FFFFFF\" fsize=\"20\"/></PL>";
		Playlist playlist = ZonePlaylistXmlParser.parseStream(new ByteArrayInputStream(pl.getBytes("GBK")));
		MediaItem item = playlist.getPrograms().get(0);
		player = PlayerFactory.create(item.getPath());
		player.init(activity, item.getPath());
		player.setLocation("", "", 1280, 400, 0, 0);
		player.setArguments(item.getInfo());
		boolean[] prepared = {false};
		player.setOnPlayerPrepareListener(p -> prepared[0] = true);
		player.prepare();
		assertTrue(idleUntil(() -> prepared[0]));
		FrameLayout zone = new FrameLayout(activity);
		zone.addView(player.getView(), new FrameLayout.LayoutParams(1280, 400));
		activity.setContentView(zone, new ViewGroup.LayoutParams(1280, 400));
		player.start();

		RecyclerView list = (RecyclerView) player.getView().findViewById(IdRes.recycleview);
		assertTrue(idleUntil(() -> list.getChildCount() > 1 && name(list, 1).equals("美元")));
		assertEquals("货币名称", name(list, 0));
		int rows = list.getChildCount() - 1;
		assertTrue("rows per page: " + rows, rows > 0 && rows < 12);
		String[] names = {"美元", "欧元", "日元", "港币", "英镑", "澳大利亚元", "加拿大元", "瑞士法郎", "新加坡元", "新西兰元", "泰国铢", "韩元"};
		assertTrue(idleUntil(() -> list.getChildCount() > 1 && name(list, 1).equals(names[rows])));
	}
}
