package com.meltevan.playcore.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.m.g.player.XmlNode;
import com.m.player.IdRes;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DVideoPlayerTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void demandVideoLoopsAndTakesSeekAndVolumeControls() throws Exception {
		File video = PlayerTestSupport.write(dir.getRoot(), "demand.mp4", new byte[16]);
		Context context = RuntimeEnvironment.getApplication();
		DVideoPlayer player = new DVideoPlayer();
		// MainActivity's order for a demand item
		player.init(context, video.getPath());
		player.setFinishTime(60000);
		player.setLP(-1);
		player.setDisplayMode(0);
		player.setArguments(new XmlNode());
		assertTrue(PlayerTestSupport.prepare(player));
		player.start();

		ViewGroup root = (ViewGroup) player.getView();
		ShadowVideoView video0 = shadowOf((ScalableVideoView) root.getChildAt(0));
		video0.setDuration(120000);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(120000, 0));
		MediaPlayer media = new MediaPlayer();
		media.setDataSource(video.getPath());
		video0.getOnPreparedListener().onPrepared(media);
		assertEquals(ShadowVideoView.START, video0.getCurrentVideoState());

		// a swipe to the right seeks 15 s on
		long t = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 400, 310, 0));
		TextView info = root.findViewById(IdRes.id_textview);
		assertEquals(15000, ((ScalableVideoView) root.getChildAt(0)).getCurrentPosition());
		assertEquals("00:15 / 02:00", info.getText().toString());

		player.seekBy(false, 30000); // before the start shows 00:00
		assertEquals("00:00 / 02:00", info.getText().toString());

		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		player.setMaxVolume();
		assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		player.adjustVolume(false, 5);
		assertEquals(max - 5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		player.setMinVolume();
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		// loop mode -1: at the end the clip is loaded and started again
		((ScalableVideoView) root.getChildAt(0)).pause(); // where a finished clip stands
		video0.getOnCompletionListener().onCompletion(media);
		assertEquals(ShadowVideoView.START, video0.getCurrentVideoState());
		assertEquals(video.getPath(), video0.getVideoPath());
		player.stop();
		player.release();
	}
}
