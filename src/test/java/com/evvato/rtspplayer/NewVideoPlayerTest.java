package com.evvato.rtspplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.m.player.BasePlayer;
import com.m.player.MediaItem;
import com.m.player.PlayerFactory;
import com.m.player.PlayerRegistry;

import mediaengine.MediaEngineStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NewVideoPlayerTest {

    @Test
    public void anMkvItemPlaysThroughLibVlcAndEndsAtTheEndOfTheClip() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MediaEngineStandIn.install();
        final List<ShadowMediaPlayer> engines = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> engines.add(shadow));
        String clip = new File("stubs/data/video/clip.mkv").getAbsolutePath(); // 2 s

        MediaItem item = new MediaItem();
        item.setPath(clip);
        assertEquals(PlayerRegistry.PlayerType.VIDEO, PlayerRegistry.resolvePlayerType(item, "video"));
        final BasePlayer player = PlayerFactory.create(item.getPath());
        assertTrue(player instanceof NewVideoPlayer);
        final int[] ended = {0};
        player.setOnPlayerEndListener(p -> ended[0]++);
        StreamPlayerSupport.initAndStart(player, app, clip, () -> player.setFinishTime(2000));
        StreamPlayerSupport.giveSurfaces(player.getView());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(StreamPlayerSupport.playing(engines, clip));
        player.setVolume(40);
        assertEquals(0.4f, engines.get(engines.size() - 1).getLeftVolume(), 0.001f);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertFalse(StreamPlayerSupport.playing(engines, clip));
        assertEquals(1, ended[0]);
        player.stop();
        player.release();
    }
}
