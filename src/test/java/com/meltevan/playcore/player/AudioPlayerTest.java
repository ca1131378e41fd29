package com.meltevan.playcore.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import com.m.g.player.XmlNode;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void playsTheFileThenEndsAtItsLength() throws Exception {
		File mp3 = PlayerTestSupport.write(dir.getRoot(), "tone.mp3", new byte[16]);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp3.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
		AudioPlayer player = new AudioPlayer();
		player.init(RuntimeEnvironment.getApplication(), mp3.getPath());
		player.setFinishTime(1000);
		player.setArguments(new XmlNode());

		assertTrue(PlayerTestSupport.prepare(player));
		player.start();
		Field f = AudioPlayer.class.getDeclaredField("mediaPlayer");
		f.setAccessible(true);
		ShadowMediaPlayer media = shadowOf((MediaPlayer) f.get(player));
		assertEquals(ShadowMediaPlayer.State.STARTED, media.getState());

		assertTrue(PlayerTestSupport.awaitEnd(player, 5000));
	}
}
