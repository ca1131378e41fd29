package com.app.playlist;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.evvato.netlogic.aidl.NiisNetServiceClient;
import com.evvato.netlogic.aidl.NiisPlayerDisplayBroadcastReceiver;
import com.evvato.netlogic.mutil.NetServiceIntentFilter;
import com.evvato.netservice.NetServiceStandIn;
import com.evvato.winallplayer.core.TplPlaylist;
import com.meltevan.preference.StoragePaths;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** MainActivity.refreshPlaylist's fetch (257.5 → 257.6 → 257.7) through the net-service stand-in, then the saves of message 0. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlaylistManagerTest {
    static final File SERVER = new File("stubs/data/server");
    private final Application app = RuntimeEnvironment.getApplication();
    private NiisPlayerDisplayBroadcastReceiver receiver;

    @After
    public void tearDown() {
        receiver.unregister(app);
        NiisNetServiceClient.getInstance().unbind();
        NetServiceStandIn.get().shutdown();
    }

    @Test
    public void changedDayIsFetchedAndSaved() throws Exception {
        // the player holds an older day: same zones, another start time
        File dir = new File(StoragePaths.getPlaylistDir());
        dir.mkdirs();
        for (String n : new String[] {"TL.xml", "PL_A.xml"}) {
            Files.copy(new File(SERVER, n).toPath(), new File(dir, n).toPath());
        }
        String tpl = new String(Files.readAllBytes(new File(SERVER, "TPL.xml").toPath()), "GBK");
        Files.write(new File(dir, "TPL.xml").toPath(), tpl.replace(" i=\"0\"", " i=\"3600\"").getBytes("GBK"));
        TplPlaylist current = new TplPlaylist(dir.getPath());

        NetServiceStandIn.install(app);
        NiisNetServiceClient.getInstance().bind(app);
        receiver = new NiisPlayerDisplayBroadcastReceiver() {
            @Override
            public void onStateChanged(int type, int reCount, int waitTime) {
            }

            @Override
            public void configureFilter(NetServiceIntentFilter filter) {
                filter.addVersion(257, 5);
                filter.addVersion(257, 6);
                filter.addVersion(257, 7);
            }
        };
        receiver.register(app, (head, bodies) -> { });
        shadowOf(Looper.getMainLooper()).idle();

        final List<TplPlaylist> loaded = new ArrayList<>();
        new PlaylistManager().load(loaded::add);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, loaded.size());
        TplPlaylist fetched = loaded.get(0);
        assertFalse(current.equals(fetched));          // a changed day goes on to message 0
        assertEquals("T1.tpl", fetched.getCommon().getPlaylist().getTemplates().get(0).getName());
        assertEquals(2, fetched.getCommon().getEntry("A").getPrograms().size());
        assertEquals("PL_B.xml", fetched.getCommon().getEntry("B").getPath());

        // message 0 saves the fetched files; the next start reads the same day back
        TplLoader.getInstance().save();
        TlPlaylistLoader.getInstance().save();
        PlaylistStore.getInstance().saveAll();
        assertArrayEquals(Files.readAllBytes(new File(SERVER, "TPL.xml").toPath()), Files.readAllBytes(new File(dir, "TPL.xml").toPath()));
        assertArrayEquals(Files.readAllBytes(new File(SERVER, "PL_B.xml").toPath()), Files.readAllBytes(new File(dir, "PL_B.xml").toPath()));
        assertTrue(new TplPlaylist(dir.getPath()).equals(fetched));
    }
}
