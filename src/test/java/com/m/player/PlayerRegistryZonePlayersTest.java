package com.m.player;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayerRegistryZonePlayersTest {
	private static String playerFor(String source, String path) {
		MediaItem item = new MediaItem();
		item.setPath(path);
		PlayerRegistry.resolvePlayerType(item, source);
		BasePlayer player = PlayerFactory.create(item.getPath());
		return player == null ? null : player.getClass().getName();
	}

	@Test
	public void eachZoneItemTypeGetsItsPlayer() {
		String p = "com.meltevan.playcore.player.";
		String[][] jobs = {{"video", "a.mp4", "VideoPlayer"}, {"pic", "b.jpg", "LocalPicturePlayer"},
				{"pic", "c.gif", "gif.GifPlayer"}, {"audio", "d.mp3", "AudioPlayer"}, {"text", "e.txt", "txt.TextPlayer"},
				{"font", "caption", "txt.TextPlayer"}, {"clock", "", "ClockPlayer"}, {"ie", "page", "GCWebPlayer"},
				{"ICS", "/p/proj", "icsWeb2Player"}, {"TDC", "", "two_dimension_code.TDCPlayer"}};
		for (String[] job : jobs)
			assertEquals(job[0], p + job[2], playerFor(job[0], job[1]));
		assertEquals(p + "DVideoPlayer", PlayerFactory.createFromFormat("/demand/a.mp4").getClass().getName());
	}

	@Test
	public void aZonePlayerWithNoPlayerTakesOnDemandModeAsItsOtherCalls() {
		PlayerWrapper zonePlayer = new PlayerWrapper();
		zonePlayer.enterDemand();
		zonePlayer.exitDemand();
	}
}
