package com.meltevan.ijkplayer.media.widget.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.evvato.netservice.NetServiceStandIn;
import com.m.player.BasePlayer;
import com.m.player.PlayerFactory;
import com.meltevan.preference.PreferenceStore;
import com.meltevan.preference.StoragePaths;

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
public class HLSPlayerTest {

    private final List<ShadowMediaPlayer> engines = new CopyOnWriteArrayList<>();

    @Test
    public void liveStreamPlaysAndAFailingOneFallsBackToTheFillerLoop() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StoragePaths.initDirectories(app);
        MediaEngineStandIn.install();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> engines.add(shadow));
        NetServiceStandIn.install(app);
        String server = PreferenceStore.getValue(app, "http_server");
        try {
            String live = server + "live/live.m3u8";
            BasePlayer player = start(app, live);
            idle(Duration.ofMillis(100));
            assertTrue(playing(live));
            player.stop();
            player.release();

            String broken = server + "live/gone.m3u8";
            player = start(app, broken);
            idle(Duration.ofMillis(100));
            assertTrue(!playing(broken));
            for (int retry = 0; retry < 4; retry++) // retried every 5 s, more than 3 times
                idle(Duration.ofSeconds(5));
            // the filler player prepares on a thread pool and adds its view (after the stream's view and
            // the loading view) only then: wait for it in real time
            ViewGroup container = (ViewGroup) player.getView();
            for (long end = System.currentTimeMillis() + 10000; container.getChildCount() < 3 && System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            View filler = ((ViewGroup) container.getChildAt(container.getChildCount() - 1)).getChildAt(0);
            SurfaceHolder holder = ((SurfaceView) filler).getHolder();
            for (SurfaceHolder.Callback callback : shadowOf((SurfaceView) filler).getFakeSurfaceHolder().getCallbacks())
                callback.surfaceCreated(holder); // the window gives the filler player its surface
            idle(Duration.ofMillis(100));
            assertTrue(playing(StoragePaths.getGasketSubdir() + "/default.mp4")
                    || playing(StoragePaths.getGasketSubdir() + "/gasket/filler1.mp4"));
            player.stop();
            player.release();
        } finally {
            NetServiceStandIn.get().shutdown();
        }
    }

    @Test
    public void aClipWithAnEndStartsAgainFromTheBeginningWhenItEnds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StoragePaths.initDirectories(app);
        MediaEngineStandIn.install();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            engines.add(shadow);
            if (engines.size() > 10) // a clip reopened at its end ends again at once
                throw new AssertionError("opened " + engines.size() + " times");
        });
        NetServiceStandIn.install(app);
        String clip = PreferenceStore.getValue(app, "http_server") + "live/clip.m3u8"; // 4 s, #EXT-X-ENDLIST
        try {
            BasePlayer player = start(app, clip);
            idle(Duration.ofSeconds(10)); // ends at 4 s and at 8 s
            assertEquals(3, engines.size());
            assertTrue(playing(clip));
            assertEquals(2000, engines.get(2).getCurrentPositionRaw());
            player.stop();
            player.release();
        } finally {
            NetServiceStandIn.get().shutdown();
        }
    }

    private BasePlayer start(Application app, String url) throws InterruptedException {
        BasePlayer player = PlayerFactory.create(url);
        assertTrue(player instanceof HLSPlayer);
        final boolean[] prepared = {false};
        player.init(app, url);
        player.setOnPlayerPrepareListener(p -> prepared[0] = true);
        player.prepare();
        for (int i = 0; i < 1000 && !prepared[0]; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        player.start();
        return player;
    }

    private boolean playing(String source) {
        for (ShadowMediaPlayer engine : engines)
            if (DataSource.toDataSource(source).equals(engine.getDataSource()) && engine.isReallyPlaying())
                return true;
        return false;
    }

    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }
}
