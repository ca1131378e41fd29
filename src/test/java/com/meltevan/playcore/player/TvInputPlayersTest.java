package com.meltevan.playcore.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Looper;
import android.os.RemoteException;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.byter.hardware.hdmi_hpd.hdmi_hpd;
import com.m.player.BasePlayer;
import com.m.player.MediaItem;
import com.m.player.PlayerFactory;
import com.m.player.PlayerRegistry;
import com.meltevan.playcore.player.haisiplayer.WbPlayer;
import com.telteren.android.tvapi.common.TvManager;
import com.telteren.android.tvapi.common.vo.InputSource;
import com.telteren.android.tvapi.common.vo.VideoWindowType;
import com.telteren.android.tvcommon.TvCommonManager2;
import com.telteren.android.tvcommon.TvCommonService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import softwinner.tv.TVDecoder;
import tvboard.HiSiliconBoard;
import tvboard.MStarBoard;
import tvboard.NvRamAgentStandIn;

/** A DTMB/DTMB2 zone item on each board: the registry's player shows the board's input in the zone. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class,
        shadows = {HiSiliconBoard.Manager.class, HiSiliconBoard.Sources.class, HiSiliconBoard.Audio.class},
        instrumentedPackages = "com.selnelor.android.tvapi")
public class TvInputPlayersTest {
    private Map<String, String> defaults;
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        defaults = new HashMap<>(PlayerRegistry.playerMap);
    }

    @After
    public void restoreRegistry() {
        PlayerRegistry.playerMap.clear();
        PlayerRegistry.playerMap.putAll(defaults);
    }

    @Test
    public void hiSiliconShowsTheHdmiInputInTheZoneRectAndTakesItOffOnStop() throws Exception {
        HiSiliconBoard.reset(5); // HDMI input 5 carries a signal
        BasePlayer player = playerOn("LgHi3751V310_1024M", "DTMB");
        assertTrue(player instanceof WbPlayer);
        player.init(app, "in.dtmb");
        player.setLocation("0", "0", 640, 360, 100, 50);
        start(player);
        idle(1000); // the input is shown 1 s after the first start
        assertEquals(5, HiSiliconBoard.sourceOf(0));
        assertArrayEquals(new int[] {100, 50, 640, 360}, HiSiliconBoard.rectOf(0));
        player.stop();
        assertEquals(HiSiliconBoard.NONE, HiSiliconBoard.sourceOf(0));
        player.release();
    }

    @Test
    public void mstarSwitchesToTheInputWithASignalScalesTheWindowToTheZoneAndGoesBackToAndroidOnStop() throws Exception {
        MStarBoard.install(23, 23); // HDMI (23) carries a signal
        BasePlayer player = playerOn("bennet", "DTMB");
        assertEquals("com.meltevan.playcore.player.mstar358.AVPlayer", player.getClass().getName());
        player.init(app, "in.dtmb");
        placeInZone(player.getView(), 100, 50, 640, 360);
        start(player);
        idle(1000); // the window follows the view's place 1 s after the start
        assertEquals(InputSource.E_INPUT_SOURCE_HDMI, TvManager.getSourceManager().getCurrentInputSource());
        VideoWindowType window = TvManager.getInstance().b().getDisplayWindow();
        assertArrayEquals(new int[] {100, 50, 640, 360}, new int[] {window.a, window.b, window.c, window.d});
        assertFalse(TvManager.getInstance().isVideoMuted());
        player.stop();
        assertEquals(InputSource.E_INPUT_SOURCE_STORAGE, TvManager.getSourceManager().getCurrentInputSource());
        player.release();
    }

    @Test
    public void mstar648IgnoresASignalReportWhileTheTvServiceGivesNoSourceStates() throws Exception {
        MStarBoard.install(23, 23);
        BasePlayer player = new com.meltevan.playcore.player.mstar648.AVPlayer();
        player.init(app, "in.dtmb");
        Field field = TvCommonManager2.class.getDeclaredField("tvService");
        field.setAccessible(true);
        Object board = field.get(null);
        // the TV service fails the source-state call, as when its process has died
        field.set(null, Proxy.newProxyInstance(TvCommonService.class.getClassLoader(), new Class<?>[] {TvCommonService.class}, (p, m, a) -> {
            if (m.getName().equals("getSourceStates"))
                throw new RemoteException("dead");
            return m.invoke(board, a);
        }));
        try {
            Intent signal = new Intent("com.telteren.tv.service.COMMON_EVENT_SIGNAL_STATUS_UPDATE").putExtra("SwitchSourceIndex", 23);
            app.sendBroadcast(signal, "com.permission.MyBroadcast");
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            field.set(null, board);
        }
        player.release();
    }

    @Test
    public void allwinnerDecodesTheTvInputIntoTheZonesSurfaceAndDisconnectsOnRelease() throws Exception {
        BasePlayer player = playerOn("sugar-ref001", "DTMB2");
        assertEquals("com.meltevan.playcore.player.guiruiplayer.AVPlayer", player.getClass().getName());
        player.init(app, "in.dtmb2");
        start(player);
        giveSurfaces(player.getView());
        TVDecoder decoder = TVDecoder.current();
        assertTrue(decoder.isConnected());
        assertTrue(decoder.isDecoding());
        AudioManager audio = (AudioManager) app.getSystemService(Application.AUDIO_SERVICE);
        assertEquals(AudioManager.MODE_IN_CALL, audio.getMode());
        player.stop();
        player.release();
        assertFalse(decoder.isConnected());
        assertFalse(decoder.isDecoding());
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
    }

    @Test
    public void cameraBoardPreviewsTheHdmiInAndSwitchesTheHdmiChannelBackOnStop() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        NvRamAgentStandIn.install(2);
        BasePlayer player = playerOn("btf8735_tb_l1", "DTMB");
        assertEquals("com.meltevan.playcore.player.ruianplayer.AVPlayer", player.getClass().getName());
        player.init(app, "in.dtmb");
        giveSurfaces(player.getView());
        start(player);
        idle(1000); // the preview starts 1 s after the start
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertEquals(hdmi_hpd.HDMI, hdmi_hpd.channel());
        player.stop();
        assertEquals(hdmi_hpd.SYS, hdmi_hpd.channel());
        player.release();
    }

    @Test
    @Config(shadows = BoardAudio.class)
    public void hdmiInCameraBoardPreviewsASurfaceMadeBeforeTheStartAndTurnsHdmiAudioOffWhenTheViewGoesAfterRelease() throws Exception {
        BasePlayer player = playerOn("rk3288", "DTMB");
        assertEquals("com.meltevan.playcore.player.dtmb2.AVPlayer", player.getClass().getName());
        player.init(app, "in.dtmb");
        giveSurfaces(player.getView());
        start(player);
        assertTrue(awaitBroadcast("android.yide.intent.action.hdmiinon"));
        player.stop();
        player.release();
        takeSurfaces(player.getView());
        assertTrue(awaitBroadcast("android.yide.intent.action.hdmiinoff"));
    }

    @Test
    public void anUnknownBoardHasNoTvInputPlayer() throws Exception {
        assertNull(playerOn("generic_x86", "DTMB"));
        assertNull(playerOn("generic_x86", "DTMB2"));
    }

    /** The board's audio takes "key=value" without the ';' that the host's AudioManager asks for. */
    @Implements(AudioManager.class)
    public static class BoardAudio extends ShadowAudioManager {
        @Implementation
        @Override
        protected void setParameters(String keyValuePairs) {
            super.setParameters(keyValuePairs.endsWith(";") ? keyValuePairs : keyValuePairs + ";");
        }
    }

    /** The registry as it is built on a board: its table is taken when the process starts. */
    private BasePlayer playerOn(String device, String source) throws Exception {
        ShadowBuild.setDevice(device);
        PlayerRegistry.playerMap.clear();
        PlayerRegistry.playerMap.putAll(defaults);
        Method load = PlayerRegistry.class.getDeclaredMethod("loadBoardPlayers");
        load.setAccessible(true);
        PlayerRegistry.playerMap = (Map<String, String>) load.invoke(null);
        MediaItem item = new MediaItem();
        item.setPath("in");
        PlayerRegistry.resolvePlayerType(item, source);
        return PlayerFactory.create(item.getPath());
    }

    private void start(BasePlayer player) throws InterruptedException {
        final boolean[] prepared = {false};
        player.setOnPlayerPrepareListener(p -> prepared[0] = true);
        player.prepare();
        for (int i = 0; i < 1000 && !prepared[0]; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        player.start();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void placeInZone(View view, int x, int y, int w, int h) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout screen = new FrameLayout(activity);
        activity.setContentView(screen, new ViewGroup.LayoutParams(-1, -1));
        FrameLayout.LayoutParams zone = new FrameLayout.LayoutParams(w, h);
        zone.leftMargin = x;
        zone.topMargin = y;
        screen.addView(view, zone);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The window creates the surfaces of the player's SurfaceViews. */
    private static void giveSurfaces(View view) {
        if (view instanceof SurfaceView) {
            SurfaceHolder holder = ((SurfaceView) view).getHolder();
            for (SurfaceHolder.Callback callback : shadowOf((SurfaceView) view).getFakeSurfaceHolder().getCallbacks())
                callback.surfaceCreated(holder);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                giveSurfaces(((ViewGroup) view).getChildAt(i));
        }
    }

    /** The window takes the surfaces away again, as when the zone removes the view. */
    private static void takeSurfaces(View view) {
        if (view instanceof SurfaceView) {
            final SurfaceHolder fake = ((SurfaceView) view).getHolder();
            final Surface surface = new Surface(new SurfaceTexture(false));
            SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
                    new Class<?>[] {SurfaceHolder.class},
                    (p, m, a) -> m.getName().equals("getSurface") ? surface : m.invoke(fake, a));
            for (SurfaceHolder.Callback callback : shadowOf((SurfaceView) view).getFakeSurfaceHolder().getCallbacks())
                callback.surfaceDestroyed(holder);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                takeSurfaces(((ViewGroup) view).getChildAt(i));
        }
    }

    /** Runs the main looper until the player's threads have sent the broadcast, 10 s at most. */
    private boolean awaitBroadcast(String action) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            idle(100);
            for (Intent intent : shadowOf(app).getBroadcastIntents())
                if (action.equals(intent.getAction()))
                    return true;
        }
        return false;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
