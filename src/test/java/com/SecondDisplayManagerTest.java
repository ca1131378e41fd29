package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvato.netservice.NetServiceStandIn;
import com.evvato.playzone.PlayLayouts;
import com.evvato.winallplayer.AppContext;
import com.example.playdispatch.R;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplayManager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** The second display follows MainActivity (from onStart on): status fields, then the root's second view, captured. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w1920dp-h1080dp-mdpi") // a main screen as large as the second (drawing-cache limit)
public class SecondDisplayManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ActivityController<MainActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            controller.stop();
        }
        NetServiceStandIn.get().shutdown();
        for (String n : new String[] {"TPL.xml", "TL.xml", "PL_C.xml"}) {
            new File(StoragePaths.getPlaylistDir(), n).delete();
        }
        for (String f : new String[] {"tpl/second.tpl", "tpl/second.tpl.md5", "m/second.png", "m/second.png.md5"}) {
            new File(StoragePaths.getExternalStorage(), f).delete();
        }
    }

    @Test
    public void statusThenRootsSecondViewThenCapture() throws Exception {
        // the display is there before AppContext.onCreate counts them
        ShadowDisplayManager.addDisplay("w1920dp-h1080dp");
        Application app = RuntimeEnvironment.getApplication();
        // a day of one full-screen zone; its template and picture come from the net service
        File dir = new File(StoragePaths.getPlaylistDir());
        File server = tmp.newFolder("server");
        write(dir, "TPL.xml", "<Day><TPL n=\"TL.xml\" p=\"second\" i=\"0\" b=\"86399\"><Z n=\"C\" p=\"C\"/></TPL></Day>");
        write(dir, "TL.xml", "<TL repeatifspot=\"1\"><T name=\"second.tpl\" path=\"tpl\" len=\"60\" istiming=\"0\"/></TL>");
        write(dir, "PL_C.xml", "<PL name=\"C\" ZIndex=\"0\"><P name=\"second.png\" path=\"m\" type=\"pic\" len=\"60\" ttimes=\"-1\" etimes=\"1\"/></PL>");
        write(new File(server, "tpl"), "second.tpl", "<Template Width=\"1920\" Height=\"1080\"><Areas>"
                + "<Area Title=\"C\" Left=\"0\" Top=\"0\" Right=\"1920\" Bottom=\"1080\"/></Areas></Template>");
        new File(server, "m").mkdirs();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", new File(server, "m/second.png"));
        NetServiceStandIn.install(app, server, new File("stubs/data/netservice.properties"));

        controller = Robolectric.buildActivity(MainActivity.class).start();
        final Dialog presentation = ShadowDialog.getLatestDialog();
        waitFor(() -> text(presentation, R.id.authorization).length() > 0);  // stored status (none: 5) after 2 s
        assertEquals(app.getString(R.string.unauthorized), text(presentation, R.id.authorization));
        assertEquals("T00000001", text(presentation, R.id.id));

        // behind the licence and the server's refusal: the status an authorised terminal gets
        controller.get().getHandler().sendEmptyMessage(4);
        final ViewGroup content = presentation.findViewById(android.R.id.content);
        waitFor(() -> content.getChildAt(0) == PlayLayouts.rightLayout);
        assertSame(PlayLayouts.rightLayout, content.getChildAt(0));  // the root's getView2

        // no orientation set: portrait, content turned by 90, the capture turned back upright
        assertEquals(1080, AppContext.player.captureScreen().getWidth());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "secondScreen.png").length() > 0);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private static void write(File dir, String name, String xml) throws Exception {
        dir.mkdirs();
        Files.write(new File(dir, name).toPath(), ("<?xml version=\"1.0\" encoding=\"GBK\"?>" + xml).getBytes("GBK"));
    }
}
