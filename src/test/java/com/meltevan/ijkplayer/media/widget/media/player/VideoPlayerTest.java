package com.meltevan.ijkplayer.media.widget.media.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.evvato.netservice.NetServiceStandIn;
import com.evvato.rtspplayer.StreamPlayerSupport;
import com.m.player.BasePlayer;
import com.m.player.PlayerFactory;
import com.meltevan.preference.PreferenceStore;

import mediaengine.MediaEngineStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoPlayerTest {

    @Test
    public void aVideoNotYetDownloadedIsStreamedFromTheHlsServerUntilItsEnd() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MediaEngineStandIn.install();
        final List<ShadowMediaPlayer> engines = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> engines.add(shadow));
        NetServiceStandIn.install(app);
        String server = PreferenceStore.getValue(app, "http_server");
        try {
            // BasePlayController.loadPlayer for a VIDEO item that is not local yet
            BasePlayer player = PlayerFactory.create(".rtsp2");
            assertTrue(player instanceof VideoPlayer);
            final boolean[] prepared = {false};
            final int[] ended = {0};
            player.init(app, ".rtsp2");
            player.setRePath("gasket/filler1.mp4");
            player.setOnPlayerPrepareListener(p -> prepared[0] = true);
            player.setOnPlayerEndListener(p -> ended[0]++);
            player.prepare();
            for (int i = 0; i < 1000 && !prepared[0]; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            player.start();
            shadowOf(Looper.getMainLooper()).idle();
            ShadowMediaPlayer engine = engines.get(engines.size() - 1);
            assertEquals(DataSource.toDataSource(server + "gasket/filler1.mp4"), engine.getDataSource());
            assertTrue(engine.isReallyPlaying());

            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the clip lasts 2 s
            assertEquals(1, ended[0]);
            player.stop();
            player.release();
        } finally {
            NetServiceStandIn.get().shutdown();
        }
    }

    @Test
    public void theSeekBarMovesOnAfterAPauseAndAResume() throws Exception {
        // a stream that takes half a second to open: the zone starts the player before it is open
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100000, 500));
        Application app = RuntimeEnvironment.getApplication();
        PreferenceStore.setValue(app, "hls_server", "http://localhost/");
        BasePlayer player = PlayerFactory.create(".rtsp2");
        StreamPlayerSupport.initAndStart(player, app, ".rtsp2", () -> player.setRePath("live/live.m3u8"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        player.pause();
        Thread.sleep(1500); // the seek bar's refresh thread looks at the player once a second
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ProgressBar seekBar = (ProgressBar) ((ViewGroup) player.getView()).getChildAt(2); // after video and spinner
        int before = seekBar.getProgress();
        player.start();
        for (long end = System.currentTimeMillis() + 5000; seekBar.getProgress() <= before && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(50);
        }
        assertTrue(seekBar.getProgress() > before);
        player.release();
    }
}
