package com;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.evvato.netservice.NetServiceStandIn;
import com.example.playdispatch.R;
import com.io.util.IpAddressHelper;
import com.evvato.playzone.PlayLayouts;
import com.meltevan.preference.PreferenceStore;
import com.meltevan.preference.StoragePaths;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;

/** MainActivity from onStart on (onCreate's device licence check refuses here), with the net-service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private MainActivity start(File server) {
        NetServiceStandIn.install(app, server, new File("stubs/data/netservice.properties"));
        controller = Robolectric.buildActivity(MainActivity.class);
        return controller.start().postCreate(null).resume().get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        NetServiceStandIn.get().shutdown();
        new File(StoragePaths.getPlaylistDir(), "TL_DTPL.xml").delete(); // the playlist folder outlives a test
        new File(StoragePaths.getPlaylistDir(), "PL_DTPL_A.xml").delete();
    }

    private static void run(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    private static String text(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    // Status screen and server pushes ------------------------------------------------------

    @Test
    public void statusScreenShowsTheServersRefusal() throws Exception {
        PreferenceStore.setValue(app, "niis_author", "6"); // the last start ended on a conflict
        MainActivity a = start(new File("stubs/data/server"));
        run(2500);
        assertEquals(app.getString(R.string.conflict), text(a, R.id.authorization));

        run(NetServiceStandIn.LOGIN_DELAY_MS); // link state 10, then 273.1 = 5
        assertEquals(app.getString(R.string.connected), text(a, R.id.state));
        assertEquals("127.0.0.1", text(a, R.id.serverip));
        assertEquals(IpAddressHelper.getIpAddress(app), text(a, R.id.ip));
        assertEquals("T00000001", text(a, R.id.id));
        assertEquals(app.getString(R.string.unauthorized), text(a, R.id.authorization));
        assertEquals("5", PreferenceStore.getValue(app, "niis_author"));
    }

    @Test
    public void playlistChangedPushMakesItAskForThePlaylist() throws Exception {
        start(new File("stubs/data/server"));
        run(NetServiceStandIn.LOGIN_DELAY_MS + 500);
        assertEquals(0, answers("Action.NIIS.network.257.5"));

        NetServiceStandIn.get().push(276, 94);
        run(500);
        assertEquals(1, answers("Action.NIIS.network.257.5"));
    }

    // Root player and taps ---------------------------------------------------------------------

    @Test
    public void grantedTerminalShowsTheRootAndTakesAChangedPlaylist() throws Exception {
        File dir = new File(StoragePaths.getPlaylistDir());
        File server = tmp.newFolder("server");
        day(dir, server, 60);
        day(server, server, 0); // the server's day starts at another time
        MainActivity a = start(server);
        run(NetServiceStandIn.LOGIN_DELAY_MS + 500); // refused: status screen
        a.getHandler().sendEmptyMessage(4); // the granted state, posted as the auth receiver would
        run(3000);

        View root = PlayLayouts.leftLayout;
        assertTrue(a.findViewById(android.R.id.content) == root.getParent());
        assertEquals(1, answers("Action.NIIS.network.257.5")); // case 1 asked for a newer playlist
        for (String n : new String[] {"TPL.xml", "TL.xml", "PL_A.xml", "PL_B.xml"}) {
            assertArrayEquals(n, Files.readAllBytes(new File(server, n).toPath()), Files.readAllBytes(new File(dir, n).toPath()));
        }
        assertTrue(logged("PlayRootContainer --根-", "更新节目单"));
        assertTrue(root == PlayLayouts.leftLayout); // the running root took it: no rebuild
    }

    @Test
    public void aTapShowsTheTouchTemplateAndASecondTapRewindsIt() throws Exception {
        File dir = new File(StoragePaths.getPlaylistDir());
        File server = tmp.newFolder("server");
        day(dir, server, 0);
        // the day's touch (DTPL) segment: one full-screen template whose zone T shows t1 then t2, 3 s each
        write(dir, "TPL.xml", "<Day><TPL n=\"TL.xml\" p=\"day\" i=\"0\" b=\"86399\"><Z n=\"PL_A.xml\" p=\"A\"/><Z n=\"PL_B.xml\" p=\"B\"/></TPL>"
                + "<DTPL n=\"TL_DTPL.xml\" p=\"touch\" i=\"0\" b=\"86399\"><Z n=\"PL_DTPL_A.xml\" p=\"T\"/></DTPL></Day>");
        write(dir, "TL_DTPL.xml", "<TL repeatifspot=\"1\"><T name=\"touch.tpl\" path=\"tpl\" len=\"60\" istiming=\"0\"/></TL>");
        write(dir, "PL_DTPL_A.xml", "<PL name=\"T\" ZIndex=\"0\"><P name=\"t1.png\" path=\"m\" type=\"pic\" len=\"3\" ttimes=\"-1\" etimes=\"1\" ex=\"1\" dl=\"0\"/>"
                + "<P name=\"t2.png\" path=\"m\" type=\"pic\" len=\"3\" ttimes=\"-1\" etimes=\"1\" ex=\"1\" dl=\"0\"/></PL>");
        write(new File(server, "tpl"), "touch.tpl", "<Template Width=\"1920\" Height=\"1080\"><Areas>"
                + "<Area Title=\"T\" Left=\"0\" Top=\"0\" Right=\"1920\" Bottom=\"1080\"/></Areas></Template>");
        // its pictures are on the device already (dl 0): the touch downloads report at once, before the root has split the day
        File media = new File(StoragePaths.getExternalStorage(), "m");
        media.mkdirs();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", new File(media, "t1.png"));
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", new File(media, "t2.png"));
        MainActivity a = start(server);
        run(NetServiceStandIn.LOGIN_DELAY_MS + 500);
        a.getHandler().sendEmptyMessage(4);
        run(4000); // the root plays the day and preloads the touch template

        List<String> files = new ArrayList<>();
        List<Long> at = new ArrayList<>();
        watch("T", 0, files, at);
        assertEquals(0, files.size());
        tap(a);
        watch("T", 2000, files, at);
        assertEquals(Arrays.asList("t1.png"), files); // shown: its zone plays its first item
        tap(a); // 2 s into t1: back to 0, so t2 starts 3 s or more after this tap, not 1 s
        long rewound = System.currentTimeMillis();
        watch("T", 5000, files, at);
        assertEquals(Arrays.asList("t1.png", "t2.png"), files.subList(0, 2));
        assertTrue(at.get(1) - rewound + " ms", at.get(1) - rewound > 2500); // not rewound: about 1 s
    }

    /** Runs ms, noting each item the zone's play log starts ("【zone】 <file> 播放<n>次") and when it was seen. */
    private static void watch(String zone, long ms, List<String> files, List<Long> at) throws InterruptedException {
        long t0 = System.currentTimeMillis();
        do {
            int seen = 0;
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("niis")) {
                if (item.msg.startsWith("【" + zone + "】") && seen++ == files.size()) {
                    files.add(new File(item.msg.split(" ")[1]).getName());
                    at.add(System.currentTimeMillis());
                }
            }
            run(100);
        } while (System.currentTimeMillis() - t0 < ms);
    }

    private static void tap(MainActivity a) {
        a.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    // Zones and their items ---------------------------------------------------------------------

    @Test
    public void zonesPlayTheirItemsEachForItsLength() throws Exception {
        File server = tmp.newFolder("server");
        day(new File(StoragePaths.getPlaylistDir()), server, 0);
        MainActivity a = start(server);
        run(NetServiceStandIn.LOGIN_DELAY_MS + 500);
        a.getHandler().sendEmptyMessage(4);
        // each start of an item: the zones' play log "【zone】 <file> 播放<n>次", with the time it was seen
        Map<String, List<String>> played = new TreeMap<>();
        Map<String, List<Long>> at = new TreeMap<>();
        int seen = 0;
        long t0 = System.currentTimeMillis();
        while (System.currentTimeMillis() - t0 < 8500) {
            run(100);
            List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("niis");
            for (; seen < logs.size(); seen++) {
                String msg = logs.get(seen).msg;
                if (!msg.startsWith("【")) continue;
                String zone = msg.substring(1, 2);
                played.computeIfAbsent(zone, k -> new ArrayList<>()).add(new File(msg.split(" ")[1]).getName());
                at.computeIfAbsent(zone, k -> new ArrayList<>()).add(System.currentTimeMillis());
            }
        }
        String log = played.toString();
        assertEquals(log, Arrays.asList("v.mp4", "v.mp4"), played.get("A").subList(0, 2));
        assertEquals(log, Arrays.asList("b.png", "c.gif", "b.png", "c.gif"), played.get("B").subList(0, 4));
        assertLengths(3000, at.get("A").subList(0, 2));
        assertLengths(2000, at.get("B").subList(0, 4));
    }

    @Test
    public void aPicWhoseFileIsMissingEverywhereIsPassedOver() throws Exception {
        File dir = new File(StoragePaths.getPlaylistDir());
        File server = tmp.newFolder("server");
        day(dir, server, 0);
        // x.png is on neither this machine nor the server: its download fails, so the zone is never handed it
        write(dir, "PL_B.xml", "<PL name=\"B\" ZIndex=\"0\"><P name=\"b.png\" path=\"m\" type=\"pic\" len=\"2\" ttimes=\"-1\" etimes=\"1\" ex=\"1\" dl=\"1\"/>"
                + "<P name=\"x.png\" path=\"m\" type=\"pic\" len=\"2\" ttimes=\"-1\" etimes=\"1\" ex=\"1\" dl=\"1\"/>"
                + "<P name=\"c.gif\" path=\"m\" type=\"pic\" len=\"2\" ttimes=\"-1\" etimes=\"1\" ex=\"1\" dl=\"1\"/></PL>");
        MainActivity a = start(server);
        run(NetServiceStandIn.LOGIN_DELAY_MS + 500);
        a.getHandler().sendEmptyMessage(4);
        List<String> files = new ArrayList<>();
        List<Long> at = new ArrayList<>();
        watch("B", 8500, files, at);
        assertEquals(Arrays.asList("b.png", "c.gif", "b.png", "c.gif"), files.subList(0, 4));
        assertLengths(2000, at.subList(0, 4));
        assertTrue(!new File(StoragePaths.getExternalStorage(), "m/x.png").exists());
    }

    private static void assertLengths(long ms, List<Long> starts) {
        for (int i = 1; i < starts.size(); i++) {
            long length = starts.get(i) - starts.get(i - 1);
            assertTrue(starts.toString(), length > ms - 400 && length < ms + 400);
        }
    }

    /** Broadcasts the stand-in sent with this action: one per request it answered. */
    private int answers(String action) {
        int n = 0;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(i.getAction())) n++;
        }
        return n;
    }

    private static boolean logged(String tag, String msg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.equals(msg)) return true;
        }
        return false;
    }

    /** One day of one two-zone template: zone A a video, zone B a picture then a gif; playlists in dir, files on the server. */
    private static void day(File dir, File server, int start) throws Exception {
        write(dir, "TPL.xml", "<Day><TPL n=\"TL.xml\" p=\"day\" i=\"" + start + "\" b=\"86399\"><Z n=\"PL_A.xml\" p=\"A\"/><Z n=\"PL_B.xml\" p=\"B\"/></TPL></Day>");
        write(dir, "TL.xml", "<TL repeatifspot=\"1\"><T name=\"two.tpl\" path=\"tpl\" len=\"60\" istiming=\"0\"/></TL>");
        write(dir, "PL_A.xml", "<PL name=\"A\" ZIndex=\"0\"><P name=\"v.mp4\" path=\"m\" type=\"video\" len=\"3\" ttimes=\"-1\" etimes=\"1\" ex=\"1\" dl=\"1\"/></PL>");
        write(dir, "PL_B.xml", "<PL name=\"B\" ZIndex=\"0\"><P name=\"b.png\" path=\"m\" type=\"pic\" len=\"2\" ttimes=\"-1\" etimes=\"1\" ex=\"1\" dl=\"1\"/>"
                + "<P name=\"c.gif\" path=\"m\" type=\"pic\" len=\"2\" ttimes=\"-1\" etimes=\"1\" ex=\"1\" dl=\"1\"/></PL>");
        write(new File(server, "tpl"), "two.tpl", "<Template Width=\"1920\" Height=\"1080\"><Areas>"
                + "<Area Title=\"A\" Left=\"0\" Top=\"0\" Right=\"1280\" Bottom=\"1080\"/>"
                + "<Area Title=\"B\" Left=\"1280\" Top=\"0\" Right=\"1920\" Bottom=\"1080\"/></Areas></Template>");
        File media = new File(server, "m");
        media.mkdirs();
        Files.copy(new File("stubs/data/server/media/day1/a.mp4").toPath(), new File(media, "v.mp4").toPath(), StandardCopyOption.REPLACE_EXISTING);
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", new File(media, "b.png"));
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "gif", new File(media, "c.gif"));
    }

    private static void write(File dir, String name, String xml) throws Exception {
        dir.mkdirs();
        Files.write(new File(dir, name).toPath(), ("<?xml version=\"1.0\" encoding=\"GBK\"?>" + xml).getBytes(Charset.forName("GBK")));
    }
}
