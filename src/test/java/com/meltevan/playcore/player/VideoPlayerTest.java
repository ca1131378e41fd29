package com.meltevan.playcore.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.ViewGroup;

import com.m.g.player.XmlNode;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void playsOnceBothPreparedAndStartedThenEndsAtItsLength() throws Exception {
		File video = PlayerTestSupport.write(dir.getRoot(), "clip.mp4", new byte[16]);
		Context context = RuntimeEnvironment.getApplication();
		VideoPlayer player = new VideoPlayer();
		player.init(context, video.getPath());
		player.setLocation("", "", 320, 180, 0, 0);
		player.setFinishTime(1000);
		player.setDisplayMode(1);
		player.setArguments(new XmlNode());

		assertTrue(PlayerTestSupport.prepare(player));
		player.start();
		ShadowVideoView view = shadowOf((ScalableVideoView) ((ViewGroup) player.getView()).getChildAt(0));
		assertEquals(video.getPath(), view.getVideoPath());
		// The surface reports prepared after start: the video starts then.
		view.getOnPreparedListener().onPrepared(new MediaPlayer());
		assertEquals(ShadowVideoView.START, view.getCurrentVideoState());

		assertTrue(PlayerTestSupport.awaitEnd(player, 5000));
	}
}
