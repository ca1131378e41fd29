package com.evvato.rtspplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvato.netservice.NetServiceStandIn;
import com.evvato.winallplayer.KeyBroadcaster;
import com.m.g.player.XmlNode;
import com.m.player.BasePlayer;
import com.m.player.MediaItem;
import com.m.player.PlayerFactory;
import com.m.player.PlayerRegistry;
import com.meltevan.preference.PreferenceStore;

import mediaengine.MediaEngineStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RtspPlayerTest {

    private final List<ShadowMediaPlayer> engines = new CopyOnWriteArrayList<>();

    @Test
    public void aDigitKeySwitchesChannelAndTheChannelIsPlayedAgainAfterARestart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MediaEngineStandIn.install();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> engines.add(shadow));
        NetServiceStandIn.install(app);
        String server = PreferenceStore.getValue(app, "http_server");
        XmlNode item = new XmlNode();
        for (int no = 1; no <= 3; no++) {
            XmlNode channel = new XmlNode();
            channel.putAttribute("channelNo", "" + no);
            channel.putAttribute("name", "CH" + no);
            channel.putAttribute("address", server + "live/live.m3u8?ch=" + no);
            channel.putAttribute("isDefaultChannel", no == 1 ? "1" : "0");
            item.addChild(channel);
        }
        newProcess(app);
        try {
            BasePlayer player = play(app, item);
            assertTrue(StreamPlayerSupport.playing(engines, server + "live/live.m3u8?ch=1"));

            // channel keys are taken 5 s after a channel starts, when a timer thread enables them
            for (long end = System.currentTimeMillis() + 15000; !((RtspPlayer) player).inputActive && System.currentTimeMillis() < end; )
                Thread.sleep(50);
            KeyBroadcaster.sendKeyCode(KeyEvent.KEYCODE_0, app);
            KeyBroadcaster.sendKeyCode(KeyEvent.KEYCODE_3, app);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(StreamPlayerSupport.playing(engines, server + "live/live.m3u8?ch=3"));
            assertFalse(StreamPlayerSupport.playing(engines, server + "live/live.m3u8?ch=1"));

            // a first digit left alone drops when its number hides; a later digit starts a new number
            for (long end = System.currentTimeMillis() + 15000; !((RtspPlayer) player).inputActive && System.currentTimeMillis() < end; )
                Thread.sleep(50);
            KeyBroadcaster.sendKeyCode(KeyEvent.KEYCODE_0, app);
            shadowOf(Looper.getMainLooper()).idle();
            TextView number = shownNumber(player.getView(), "0");
            for (long end = System.currentTimeMillis() + 15000; number.getVisibility() == View.VISIBLE && System.currentTimeMillis() < end; ) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            KeyBroadcaster.sendKeyCode(KeyEvent.KEYCODE_2, app);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("2", number.getText().toString());
            assertTrue(StreamPlayerSupport.playing(engines, server + "live/live.m3u8?ch=3"));
            player.stop();
            player.release();

            newProcess(app);
            engines.clear();
            play(app, item);
            assertTrue(StreamPlayerSupport.playing(engines, server + "live/live.m3u8?ch=3"));
        } finally {
            NetServiceStandIn.get().shutdown();
        }
    }

    @Test
    public void theMediaPlayerRtspPlayerStartsOnTheDefaultChannelTunesAChannelByItsNumberAndStopsOnPause() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MediaEngineStandIn.install();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> engines.add(shadow));
        NetServiceStandIn.install(app);
        String server = PreferenceStore.getValue(app, "http_server");
        XmlNode item = new XmlNode();
        for (int no = 3; no >= 1; no--) {
            XmlNode channel = new XmlNode();
            channel.putAttribute("channelNo", "" + no);
            channel.putAttribute("address", server + "live/live.m3u8?ch=" + no);
            channel.putAttribute("isDefaultChannel", no == 2 ? "1" : "0");
            item.addChild(channel);
        }
        newProcess(app);
        try {
            BasePlayer player = new com.meltevan.playcore.player.RtspPlayer();
            StreamPlayerSupport.initAndStart(player, app, "tv.rtsp", () -> player.setArguments(item));
            StreamPlayerSupport.giveSurfaces(player.getView());
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(StreamPlayerSupport.playing(engines, server + "live/live.m3u8?ch=2"));
            Field input = player.getClass().getDeclaredField("inputEnabled");
            input.setAccessible(true);
            for (long end = System.currentTimeMillis() + 15000; !input.getBoolean(player) && System.currentTimeMillis() < end; )
                Thread.sleep(50);
            KeyBroadcaster.sendKeyCode(KeyEvent.KEYCODE_0, app);
            KeyBroadcaster.sendKeyCode(KeyEvent.KEYCODE_3, app);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(StreamPlayerSupport.playing(engines, server + "live/live.m3u8?ch=3"));
            engines.get(engines.size() - 1).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            player.pause();
            assertFalse(StreamPlayerSupport.playing(engines, server + "live/live.m3u8?ch=3"));

            // after an error, a later stream's end reconnects (a start plays the default channel)
            player.start();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(StreamPlayerSupport.playing(engines, server + "live/live.m3u8?ch=2"));
            int started = engines.size();
            engines.get(started - 1).invokeCompletionListener();
            for (long end = System.currentTimeMillis() + 15000; engines.size() == started && System.currentTimeMillis() < end; ) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(engines.size() > started);
            assertTrue(StreamPlayerSupport.playing(engines, server + "live/live.m3u8?ch=2"));
            player.stop();
            player.release();
        } finally {
            NetServiceStandIn.get().shutdown();
        }
    }

    @Test
    public void aStartBeforeTheChannelsPlaysThemVolumeReachesTheStreamAndAPausedPlayerIgnoresTheNetwork() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MediaEngineStandIn.install();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> engines.add(shadow));
        NetServiceStandIn.install(app);
        String live = PreferenceStore.getValue(app, "http_server") + "live/live.m3u8?ch=1";
        XmlNode item = new XmlNode();
        XmlNode channel = new XmlNode();
        channel.putAttribute("channelNo", "1");
        channel.putAttribute("address", live);
        item.addChild(channel);
        newProcess(app);
        try {
            BasePlayer player = play(app, null);
            player.setArguments(item);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(StreamPlayerSupport.playing(engines, live));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the volume set when it began playing

            player.setVolume(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            assertEquals(0.3f, engines.get(engines.size() - 1).getLeftVolume(), 0.001f);
            player.mute(true);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            assertEquals(0f, engines.get(engines.size() - 1).getLeftVolume(), 0.001f);

            player.pause();
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(StreamPlayerSupport.playing(engines, live));
            player.stop();
            player.release();
        } finally {
            NetServiceStandIn.get().shutdown();
        }
    }

    /** The channel number overlay: the player's TextView that shows the given digits. */
    private static TextView shownNumber(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
            return (TextView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = shownNumber(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    private BasePlayer play(Application app, final XmlNode item) throws Exception {
        MediaItem media = new MediaItem();
        media.setPath("tv");
        PlayerRegistry.resolvePlayerType(media, "rtsp");
        final BasePlayer player = PlayerFactory.create(media.getPath());
        assertTrue(player instanceof RtspPlayer);
        StreamPlayerSupport.initAndStart(player, app, media.getPath(), item == null ? null : () -> player.setArguments(item));
        StreamPlayerSupport.giveSurfaces(player.getView());
        shadowOf(Looper.getMainLooper()).idle();
        return player;
    }

    /** The channel store is per process: a new process reads the saved channel again. */
    private static void newProcess(Application app) throws Exception {
        Field instance = ChannelSaver.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Field context = ChannelSaver.class.getDeclaredField("appContext");
        context.setAccessible(true);
        context.set(null, null);
    }
}
