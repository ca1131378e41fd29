package com.evvato.playroot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evvato.filetransfer.consts.FileIntegrityChecker;
import com.evvato.filetransfer.consts.FileTransferManager;
import com.evvato.netservice.NetServiceStandIn;
import com.evvato.playdispatch.LayoutBounds;
import com.evvato.playdispatch.PlayContainer;
import com.evvato.playdispatch.PlayerControl;
import com.evvato.playtemplate.ZoneManagerPool;
import com.evvato.playzone.PlayZoneContainer;
import com.evvato.winallplayer.AppContext;
import com.evvato.winallplayer.core.PlaylistData;
import com.evvato.winallplayer.core.TplPlaylist;
import com.io.util.TimeUtil;
import com.m.g.player.OnPlayerPrepareListener2;
import com.m.g.player.Player2;
import com.meltevan.preference.StoragePaths;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.xutils.common.util.ShadowProcessLock;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.imageio.ImageIO;

/** The day's templates behind the licence checks: MainActivity's messages -1 and 1, done by hand. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-mdpi")
public class PlayRootContainerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private PlaylistData zones;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        FileTransferManager.getInstance().release();
        NetServiceStandIn.get().shutdown();
    }

    /** Zone layout as PlayContainer.setLocation hands it on after a granted licence check. */
    @Subscribe
    public void onBounds(LayoutBounds b) throws Exception {
        PlayZoneContainer zone = ZoneManagerPool.getInstance().getZoneManager(app, zones.getName()).find(zones.getEntry(b.getKey()));
        Field control = PlayContainer.class.getDeclaredField("playerControl");
        control.setAccessible(true);
        ((PlayerControl) control.get(zone)).setLocation("", b.getKey(), b.getWidth(), b.getHeight(), b.getLeft(), b.getTop());
    }

    @Test
    public void dayOfTwoTemplatesPlaysZonesInOrderAndLoops() throws Exception {
        File dir = new File(StoragePaths.getPlaylistDir());
        String res = tmp.newFolder("server").getPath();
        NetServiceStandIn.install(app, new File(res), new File("stubs/data/netservice.properties"));
        FileTransferManager.getInstance().bind(app);
        write(dir, "TPL.xml", "<Day><TPL n=\"TL.xml\" p=\"day\" i=\"0\" b=\"86399\"><Z n=\"A\" p=\"A\"/><Z n=\"B\" p=\"B\"/><Z n=\"C\" p=\"C\"/></TPL></Day>");
        write(dir, "TL.xml", "<TL repeatifspot=\"1\"><T name=\"two.tpl\" path=\"tpl\" len=\"6\" istiming=\"0\"/>"
                + "<T name=\"one.tpl\" path=\"tpl\" len=\"6\" istiming=\"0\"/></TL>");
        write(dir, "PL_A.xml", "<PL name=\"A\" ZIndex=\"0\"><P name=\"a1.png\" path=\"m\" type=\"pic\" len=\"2\" ttimes=\"-1\" etimes=\"1\"/>"
                + "<P name=\"x.doc\" path=\"m\" type=\"doc\" len=\"2\" ttimes=\"-1\" etimes=\"1\"/>"
                + "<P name=\"a2.png\" path=\"m\" type=\"pic\" len=\"2\" ttimes=\"-1\" etimes=\"1\"/></PL>");
        write(dir, "PL_B.xml", "<PL name=\"B\" ZIndex=\"0\"><P name=\"b.png\" path=\"m\" type=\"pic\" len=\"6\" ttimes=\"-1\" etimes=\"1\"/></PL>");
        write(dir, "PL_C.xml", "<PL name=\"C\" ZIndex=\"0\"><P name=\"c.png\" path=\"m\" type=\"pic\" len=\"6\" ttimes=\"-1\" etimes=\"1\"/></PL>");
        write(new File(res, "tpl"), "two.tpl", "<Template Width=\"1920\" Height=\"1080\"><Areas>"
                + "<Area Title=\"A\" Left=\"0\" Top=\"0\" Right=\"1280\" Bottom=\"1080\"/>"
                + "<Area Title=\"B\" Left=\"1280\" Top=\"0\" Right=\"1920\" Bottom=\"1080\"/></Areas></Template>");
        write(new File(res, "tpl"), "one.tpl", "<Template Width=\"1920\" Height=\"1080\"><Areas>"
                + "<Area Title=\"C\" Left=\"0\" Top=\"0\" Right=\"1920\" Bottom=\"1080\"/></Areas></Template>");
        picture(res, "a1.png", 11);
        picture(res, "a2.png", 12);
        picture(res, "b.png", 13);
        picture(res, "c.png", 14);

        PlayRootContainer root = startRoot(dir);
        Set<String> rects = new TreeSet<>();
        for (int i = 0; i < 170; i++) {
            run(100);
            showing(root.getView(), rects);
            showing(root.getView2(), rects);
        }
        root.stop();
        root.release();
        List<String> played = played();
        String log = played.toString();
        assertEquals(log, Arrays.asList("Aa1.png", "Bb.png"), played.subList(0, 2));
        int second = played.indexOf("Cc.png");
        assertTrue(log, played.indexOf("Aa2.png") > 1 && played.indexOf("Aa2.png") < second);
        assertTrue(log, played.subList(second, played.size()).containsAll(Arrays.asList("Aa1.png", "Bb.png")));
        // a type no player takes is dropped from the zone (DownloadManager.filterSupported)
        assertFalse(log, played.contains("Ax.doc"));
        // 1920x1080 templates on a 960x540 screen; a zone as wide as the screen goes to getView2
        // (PlayerWrapper's wide state), the others to getView
        assertEquals(new TreeSet<>(Arrays.asList("640x540+0+0", "320x540+640+0", "960x540+0+0")), rects);
    }

    @Test
    public void aTemplateAreaWithNoZonePlaylistLeavesTheOtherZonesPlaying() throws Exception {
        File dir = new File(StoragePaths.getPlaylistDir());
        String res = tmp.newFolder("server").getPath();
        NetServiceStandIn.install(app, new File(res), new File("stubs/data/netservice.properties"));
        FileTransferManager.getInstance().bind(app);
        write(dir, "TPL.xml", "<Day><TPL n=\"TL.xml\" p=\"day\" i=\"0\" b=\"86399\"><Z n=\"E\" p=\"E\"/></TPL></Day>");
        write(dir, "TL.xml", "<TL repeatifspot=\"1\"><T name=\"gap.tpl\" path=\"tpl\" len=\"60\" istiming=\"0\"/></TL>");
        write(dir, "PL_E.xml", "<PL name=\"E\" ZIndex=\"0\"><P name=\"e.png\" path=\"m\" type=\"pic\" len=\"6\" ttimes=\"-1\" etimes=\"1\"/></PL>");
        // area D has no zone playlist in TPL.xml
        write(new File(res, "tpl"), "gap.tpl", "<Template Width=\"1920\" Height=\"1080\"><Areas>"
                + "<Area Title=\"E\" Left=\"0\" Top=\"0\" Right=\"1280\" Bottom=\"1080\"/>"
                + "<Area Title=\"D\" Left=\"1280\" Top=\"0\" Right=\"1920\" Bottom=\"1080\"/></Areas></Template>");
        picture(res, "e.png", 14);

        PlayRootContainer root = startRoot(dir);
        for (int i = 0; i < 100 && !played().contains("Ee.png"); i++) run(100);
        root.stop();
        root.release();
        assertTrue(played().toString(), played().contains("Ee.png"));
    }

    @Test
    @Config(shadows = ShadowProcessLock.class, instrumentedPackages = "org.xutils.common.util")
    public void inHttpModeAZonesTwoFilesComeOverHttpWithTheirMd5AndPlay() throws Exception {
        AppContext.config.setHttpMode(true); // res/raw/config.xml's <httpmode>, as AppContext reads it
        File dir = new File(StoragePaths.getPlaylistDir());
        String res = tmp.newFolder("server").getPath();
        NetServiceStandIn.install(app, new File(res), new File("stubs/data/netservice.properties"));
        FileTransferManager.getInstance().bind(app);
        write(dir, "TPL.xml", "<Day><TPL n=\"TL.xml\" p=\"day\" i=\"0\" b=\"86399\"><Z n=\"C\" p=\"C\"/></TPL></Day>");
        write(dir, "TL.xml", "<TL repeatifspot=\"1\"><T name=\"one.tpl\" path=\"tpl\" len=\"60\" istiming=\"0\"/></TL>");
        write(dir, "PL_C.xml", "<PL name=\"C\" ZIndex=\"0\"><P name=\"c1.png\" path=\"m\" type=\"pic\" len=\"2\" ttimes=\"-1\" etimes=\"1\" dl=\"1\"/>"
                + "<P name=\"c2.png\" path=\"m\" type=\"pic\" len=\"2\" ttimes=\"-1\" etimes=\"1\" dl=\"1\"/></PL>");
        write(new File(res, "tpl"), "one.tpl", "<Template Width=\"1920\" Height=\"1080\"><Areas>"
                + "<Area Title=\"C\" Left=\"0\" Top=\"0\" Right=\"1920\" Bottom=\"1080\"/></Areas></Template>");
        picture(res, "c1.png", 11);
        picture(res, "c2.png", 12);

        PlayRootContainer root = startRoot(dir);
        for (int i = 0; i < 100 && played().size() < 2; i++) run(100);
        root.stop();
        root.release();
        assertEquals(Arrays.asList("Cc1.png", "Cc2.png"), played().subList(0, 2));
        for (String n : new String[] {"c1.png", "c2.png"}) {
            assertTrue(n, FileIntegrityChecker.verifyFileIntegrity(StoragePaths.getExternalStorage() + "/m/" + n));
        }
    }

    @Test
    public void aTimedTemplateDueAfterTheRootIsReleasedIsNeitherLoadedNorPlayed() throws Exception {
        File dir = new File(StoragePaths.getPlaylistDir());
        String res = tmp.newFolder("server").getPath();
        NetServiceStandIn.install(app, new File(res), new File("stubs/data/netservice.properties"));
        FileTransferManager.getInstance().bind(app);
        // timing is seconds since midnight (the day ends there: a run close to it starts in the next day); the
        // scheduler polls and prepares a timed template 5 s before it, here some 15 s from now, after the release
        long left = TimeUtil.align(new Date(), 0) + 86400000L - System.currentTimeMillis();
        if (left < 60000)
            Thread.sleep(left + 1000);
        long due = (System.currentTimeMillis() - TimeUtil.align(new Date(), 0)) / 1000 + 20;
        write(dir, "TPL.xml", "<Day><TPL n=\"TL.xml\" p=\"day\" i=\"0\" b=\"86399\"><Z n=\"C\" p=\"C\"/><Z n=\"T\" p=\"T\"/></TPL></Day>");
        write(dir, "TL.xml", "<TL repeatifspot=\"1\"><T name=\"one.tpl\" path=\"tpl\" len=\"60\" istiming=\"0\"/>"
                + "<T name=\"timed.tpl\" path=\"tpl\" len=\"6\" istiming=\"1\" timing=\"" + due + "\"/></TL>");
        write(dir, "PL_C.xml", "<PL name=\"C\" ZIndex=\"0\"><P name=\"c.png\" path=\"m\" type=\"pic\" len=\"6\" ttimes=\"-1\" etimes=\"1\"/></PL>");
        write(dir, "PL_T.xml", "<PL name=\"T\" ZIndex=\"0\"><P name=\"t.png\" path=\"m\" type=\"pic\" len=\"6\" ttimes=\"-1\" etimes=\"1\"/></PL>");
        write(new File(res, "tpl"), "one.tpl", "<Template Width=\"1920\" Height=\"1080\"><Areas>"
                + "<Area Title=\"C\" Left=\"0\" Top=\"0\" Right=\"1920\" Bottom=\"1080\"/></Areas></Template>");
        write(new File(res, "tpl"), "timed.tpl", "<Template Width=\"1920\" Height=\"1080\"><Areas>"
                + "<Area Title=\"T\" Left=\"0\" Top=\"0\" Right=\"1920\" Bottom=\"1080\"/></Areas></Template>");
        picture(res, "c.png", 14);
        picture(res, "t.png", 15);

        PlayRootContainer root = startRoot(dir);
        for (int i = 0; i < 100 && !played().contains("Cc.png"); i++) run(100);
        root.stop();
        root.release();
        long end = TimeUtil.toMillis(due) + 1500;
        while (System.currentTimeMillis() < end) run(100);
        assertEquals(Arrays.asList("Cc.png"), played());
        assertNull(ZoneManagerPool.getInstance().getZoneManager(app, zones.getName()).find(zones.getEntry("T")));
    }

    /** The root of the day's playlist in dir, prepared and started. */
    private PlayRootContainer startRoot(File dir) throws Exception {
        TplPlaylist playlist = new TplPlaylist(dir.getPath());
        zones = playlist.getCommon();
        EventBus.getDefault().register(this);
        final boolean[] prepared = {false};
        PlayRootContainer root = new PlayRootContainer();
        root.init(app, "0");
        root.setConfig(playlist);
        root.setOnPlayerPrepareListener(new OnPlayerPrepareListener2() {
            @Override
            public void onPlayerPrepared(Player2 player) {
                prepared[0] = true;
            }
        });
        root.prepare();
        for (int i = 0; i < 100 && !prepared[0]; i++) run(100);
        assertTrue(prepared[0]);
        root.start();
        return root;
    }

    /** The zones' own play log: "【zone】 <file> 播放<n>次" each time an item starts, as zone + file. */
    private static List<String> played() {
        List<String> played = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("niis")) {
            if (item.msg.startsWith("【")) played.add(item.msg.substring(1, 2) + new File(item.msg.split(" ")[1]).getName());
        }
        return played;
    }

    private static void run(long ms) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(ms);
    }

    /** Rectangles of the pictures on screen. */
    private static void showing(View view, Set<String> rects) {
        if (view instanceof ImageView) {
            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) view.getLayoutParams();
            rects.add(p.width + "x" + p.height + "+" + p.leftMargin + "+" + p.topMargin);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) showing(((ViewGroup) view).getChildAt(i), rects);
        }
    }

    private static void write(File dir, String name, String xml) throws Exception {
        dir.mkdirs();
        Files.write(new File(dir, name).toPath(), ("<?xml version=\"1.0\" encoding=\"GBK\"?>" + xml).getBytes(Charset.forName("GBK")));
    }

    private static void picture(String res, String name, int size) throws Exception {
        new File(res, "m").mkdirs();
        ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", new File(res, "m/" + name));
    }
}
