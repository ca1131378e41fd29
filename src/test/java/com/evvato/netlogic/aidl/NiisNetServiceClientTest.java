package com.evvato.netlogic.aidl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.evvato.netlogic.mutil.NetServiceIntentFilter;
import com.evvato.netservice.NetServiceStandIn;
import com.pelrenia.protocol.pack.ControlPack;
import com.pelrenia.protocol.pack.ControlPackHead2;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Control channel to the net service: requests 257.x with their replies, server pushes and link state. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NiisNetServiceClientTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private NiisPlayerDisplayBroadcastReceiver receiver;
    private final List<ControlPackHead2> pushes = new ArrayList<>();
    private final List<Integer> states = new ArrayList<>();
    private File server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = tmp.newFolder("server");
        Files.write(new File(server, "TPL.xml").toPath(), "<TPL/>".getBytes("GBK"));
        Files.write(new File(server, "PL_A.xml").toPath(), "<PL>节目</PL>".getBytes("GBK"));
        NetServiceStandIn.install(app, server, new File("stubs/data/netservice.properties"));
        NiisNetServiceClient.getInstance().bind(app);
        // the filter MainActivity.registerReceivers sets up
        receiver = new NiisPlayerDisplayBroadcastReceiver() {
            @Override
            public void onStateChanged(int type, int reCount, int waitTime) {
                states.add(type);
            }

            @Override
            public void configureFilter(NetServiceIntentFilter filter) {
                filter.addVersion(276, 94);
                filter.addVersion(257, 5);
                filter.addVersion(257, 6);
                filter.addVersion(257, 7);
                filter.addVersion(278, 19);
                filter.addVersion(276, 161);
            }
        };
        receiver.register(app, (head, bodies) -> pushes.add(head));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        receiver.unregister(app);
        NiisNetServiceClient.getInstance().unbind();
        NetServiceStandIn.get().shutdown();
    }

    private List<byte[]> request(int command, String path) throws Exception {
        ControlPack pack = new ControlPack();
        pack.setProtocol((short) 257);
        pack.setCommand((short) command);
        if (path != null) {
            pack.addBody((path + '\0').getBytes("GBK"));
        }
        final List<List<byte[]>> replies = new ArrayList<>();
        NiisNetServiceClient.getInstance().send(pack.toBytes(), (head, bodies) -> replies.add(bodies));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, replies.size());
        return replies.get(0);
    }

    @Test
    public void playlistRequestsAreAnsweredFromTheServerFolder() throws Exception {
        assertArrayEquals(Files.readAllBytes(new File(server, "TPL.xml").toPath()), request(5, null).get(0));
        assertArrayEquals(Files.readAllBytes(new File(server, "PL_A.xml").toPath()), request(7, "PL_A.xml").get(0));
        assertTrue(request(6, "TL_missing.xml").isEmpty());
    }

    @Test
    public void linkStateAndPushesReachTheRegisteredCallback() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(NetServiceStandIn.LOGIN_DELAY_MS));
        assertEquals(Integer.valueOf(10), states.get(states.size() - 1));
        assertTrue(NiisNetServiceClient.getInstance().isBound());

        NetServiceStandIn.get().push(276, 94);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pushes.size());
        assertEquals(276, pushes.get(0).getProtocol());
        assertEquals(94, pushes.get(0).getCommand());
    }
}
