package com.meltevan.playcore.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.m.g.player.XmlNode;
import com.meltevan.preference.PreferenceStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class icsWeb2PlayerTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void opensTheFoldersIndexPageAndHomeGoesBackToIt() throws Exception {
		File project = dir.newFolder("proj");
		PlayerTestSupport.write(project, "readme.txt", "x".getBytes());
		PlayerTestSupport.write(project, "index.html", "<html><body>ICS</body></html>".getBytes());
		Context context = RuntimeEnvironment.getApplication();
		icsWeb2Player player = new icsWeb2Player();
		player.init(context, project.getPath() + ".ics");
		player.setFinishTime(1000);
		player.setArguments(new XmlNode());
		assertTrue(PlayerTestSupport.prepare(player));
		player.start();

		ViewGroup root = (ViewGroup) player.getView();
		WebView web = (WebView) root.getChildAt(0);
		String home = "file://" + project.getPath() + "/index.html";
		assertEquals(home, shadowOf(web).getLastLoadedUrl());
		assertEquals(home, PreferenceStore.getValue(context, "demand_webPage_url"));
		web.loadUrl("file://" + project.getPath() + "/readme.txt");
		ViewGroup toolbar = (ViewGroup) root.getChildAt(1);
		toolbar.getChildAt(2).performClick(); // home
		assertEquals(home, shadowOf(web).getLastLoadedUrl());
		assertTrue(PlayerTestSupport.awaitEnd(player, 5000));
	}
}
