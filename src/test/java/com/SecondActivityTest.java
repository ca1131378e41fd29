package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import com.evvato.netservice.NetServiceStandIn;
import com.example.playdispatch.R;
import com.meltevan.preference.StoragePaths;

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
import java.time.Duration;

import javax.imageio.ImageIO;

/** SecondActivity shows its status screen and fetches the playlist when the server pushes 276.94. */
@RunWith(RobolectricTestRunner.class)
public class SecondActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void statusScreenThenPlaylistFetchOnPush() {
        Application app = RuntimeEnvironment.getApplication();
        NetServiceStandIn.install(app);
        ActivityController<SecondActivity> controller = Robolectric.buildActivity(SecondActivity.class).setup();
        SecondActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(NetServiceStandIn.LOGIN_DELAY_MS));
        assertEquals(app.getString(R.string.unauthorized), ((TextView) activity.findViewById(R.id.authorization)).getText().toString());
        assertEquals("T00000001", ((TextView) activity.findViewById(R.id.id)).getText().toString());

        SessionState.active = false;
        NetServiceStandIn.get().push(276, 94);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SessionState.active); // set once TPL, TL and PL files came back through the net service
        controller.pause().stop();
        NetServiceStandIn.get().shutdown();
    }

    @Test
    public void grantBeforeAnyPushPlaysTheStoredDay() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StoragePaths.initDirectories(app);
        File dir = new File(StoragePaths.getPlaylistDir());
        File server = tmp.newFolder("server");
        File[] old = dir.listFiles(); // the playlist folder outlives a test
        for (int i = 0; old != null && i < old.length; i++) {
            old[i].delete();
        }
        // the stored day: one full-screen template (on the server) whose zone A shows s1 then s2 (on the device already)
        write(dir, "TPL.xml", "<Day><TPL n=\"TL.xml\" p=\"day\" i=\"0\" b=\"86399\"><Z n=\"PL_A.xml\" p=\"A\"/></TPL></Day>");
        write(dir, "TL.xml", "<TL repeatifspot=\"1\"><T name=\"one.tpl\" path=\"tpl\" len=\"60\" istiming=\"0\"/></TL>");
        write(dir, "PL_A.xml", "<PL name=\"A\" ZIndex=\"0\"><P name=\"s1.png\" path=\"m\" type=\"pic\" len=\"2\" ttimes=\"-1\" etimes=\"1\"/>"
                + "<P name=\"s2.png\" path=\"m\" type=\"pic\" len=\"2\" ttimes=\"-1\" etimes=\"1\"/></PL>");
        write(new File(server, "tpl"), "one.tpl", "<Template Width=\"1920\" Height=\"1080\"><Areas>"
                + "<Area Title=\"A\" Left=\"0\" Top=\"0\" Right=\"1920\" Bottom=\"1080\"/></Areas></Template>");
        File media = new File(StoragePaths.getExternalStorage(), "m");
        media.mkdirs();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", new File(media, "s1.png"));
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", new File(media, "s2.png"));
        NetServiceStandIn.install(app, server, new File("stubs/data/netservice.properties"));
        ActivityController<SecondActivity> controller = Robolectric.buildActivity(SecondActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(NetServiceStandIn.LOGIN_DELAY_MS)); // refused: 5
        controller.get().onAuthStateChanged(4); // the granted state, as the auth receiver hands it on

        // the zone's play log: "【A】 <file> 播放<n>次" when an item starts
        String played = "";
        for (long end = System.currentTimeMillis() + 15000; !played.contains("s2.png") && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
            played = "";
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("niis")) {
                if (item.msg.startsWith("【A】")) played += new File(item.msg.split(" ")[1]).getName() + " ";
            }
        }
        assertTrue(played, played.startsWith("s1.png s2.png"));
        controller.pause().stop();
        NetServiceStandIn.get().shutdown();
        for (File f : dir.listFiles()) {
            f.delete();
        }
    }

    private static void write(File dir, String name, String xml) throws Exception {
        dir.mkdirs();
        Files.write(new File(dir, name).toPath(), ("<?xml version=\"1.0\" encoding=\"GBK\"?>" + xml).getBytes(Charset.forName("GBK")));
    }
}
