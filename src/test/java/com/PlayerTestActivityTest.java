package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.artifex.mupdfdemo.R;
import com.evvato.netservice.NetServiceStandIn;
import com.meltevan.preference.StoragePaths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The player test screen plays a day of one video zone through its buttons setdatasource, prepare, start. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTestActivityTest {
    // the screen's own fixed folder
    private final File playlist = new File("/mnt/sdcard/acmeplay/playlist");

    private File res;
    private ActivityController<PlayerTestActivity> controller;
    private FileLock lock;

    /** The folder is the machine's, not the test's: another run of this test on the machine waits for this one. */
    @Before
    public void lockTheFolder() throws Exception {
        lock = FileChannel.open(Paths.get(System.getProperty("java.io.tmpdir"), "acmeplay-playlist.lock"),
                StandardOpenOption.CREATE, StandardOpenOption.WRITE).lock();
    }

    @After
    public void tearDown() throws Exception {
        controller.stop().destroy();
        for (String n : new String[] {"TPL.xml", "TL.xml", "PL_A.xml"}) {
            new File(playlist, n).delete();
        }
        for (File d = playlist; !d.getPath().equals("/mnt") && d.delete(); d = d.getParentFile()) {
        }
        for (String f : new String[] {"tpl/ptest.tpl", "tpl/ptest.tpl.md5", "media/ptest/a.mp4", "media/ptest/a.mp4.md5"}) {
            new File(res, f).delete();
        }
        new File(StoragePaths.getLogDir(), "log.db").delete(); // the screen's log, not another test's
        lock.channel().close();
    }

    @Test
    public void playsVideoByItsButtons() throws Exception {
        write(playlist, "TPL.xml", "<Day><TPL n=\"TL.xml\" p=\"ptest\" i=\"0\" b=\"86399\"><Z n=\"A\" p=\"A\"/></TPL></Day>");
        write(playlist, "TL.xml", "<TL repeatifspot=\"1\"><T name=\"ptest.tpl\" path=\"tpl\" len=\"60\" istiming=\"0\"/></TL>");
        write(playlist, "PL_A.xml", "<PL name=\"A\" ZIndex=\"0\"><P name=\"a.mp4\" path=\"media/ptest\" type=\"video\" len=\"60\" ttimes=\"-1\" etimes=\"1\"/></PL>");
        // template and video already in the resource folder with their .md5 sidecars (nothing to fetch)
        StoragePaths.initDirectories(RuntimeEnvironment.getApplication());
        res = new File(StoragePaths.getExternalStorage());
        write(new File(res, "tpl"), "ptest.tpl", "<Template Width=\"1920\" Height=\"1080\"><Areas>"
                + "<Area Title=\"A\" Left=\"0\" Top=\"0\" Right=\"1920\" Bottom=\"1080\"/></Areas></Template>");
        new File(res, "media/ptest").mkdirs();
        Files.copy(new File("stubs/data/server/media/day1/a.mp4").toPath(), new File(res, "media/ptest/a.mp4").toPath());
        for (String f : new String[] {"tpl/ptest.tpl", "media/ptest/a.mp4"}) {
            Files.write(new File(res, f + ".md5").toPath(), NetServiceStandIn.sidecar(new File(res, f)));
        }
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));

        controller = Robolectric.buildActivity(PlayerTestActivity.class).setup();
        PlayerTestActivity activity = controller.get();
        activity.findViewById(R.id.setdatasource).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.prepare).performClick();
        // the frame prepares on the players' thread pool (state 5 once ready): tap start then
        runUntil(() -> activity.player.getState() == 5);
        activity.findViewById(R.id.start).performClick();
        String start = "【A】 " + res + "/media/ptest/a.mp4 播放1次";
        runUntil(() -> played().contains(start));
        assertEquals(1, activity.container.getChildCount());
        assertTrue(played(), played().contains(start));
    }

    /** Runs the main looper while the players' threads work, until done or 20 s have passed. */
    private static void runUntil(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** The zones' play log: "【zone】 <file> 播放<n>次" when an item starts. */
    private static String played() {
        String played = "";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("niis")) {
            played += item.msg + "\n";
        }
        return played;
    }

    private static void write(File dir, String name, String xml) throws Exception {
        dir.mkdirs();
        Files.write(new File(dir, name).toPath(), ("<?xml version=\"1.0\" encoding=\"GBK\"?>" + xml).getBytes("GBK"));
    }
}
