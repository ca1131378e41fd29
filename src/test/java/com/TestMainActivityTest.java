package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evvato.playdispatch.LayoutBounds;
import com.evvato.playdispatch.PlayContainer;
import com.evvato.playdispatch.PlayerControl;
import com.example.playdispatch.R;
import com.meltevan.preference.StoragePaths;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

import javax.imageio.ImageIO;

/** The test screen plays zone B of the day in the playlist folder as soon as the zone is prepared, on viewMain. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-mdpi") // wider than the zone's 1080: the zone is on the main screen, not the wide layout
public class TestMainActivityTest {
    private TestMainActivity activity;

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        for (String n : new String[] {"TPL.xml", "TL.xml", "PL_A.xml", "PL_B.xml"}) {
            new File(StoragePaths.getPlaylistDir(), n).delete();
        }
        new File(StoragePaths.getExternalStorage(), "m/zoneb.png").delete();
    }

    @Test
    public void playsZoneB() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StoragePaths.initDirectories(app);
        File dir = new File(StoragePaths.getPlaylistDir());
        write(dir, "TPL.xml", "<Day><TPL n=\"TL.xml\" p=\"zones\" i=\"0\" b=\"86399\"><Z n=\"A\" p=\"A\"/><Z n=\"B\" p=\"B\"/></TPL></Day>");
        write(dir, "TL.xml", "<TL repeatifspot=\"1\"><T name=\"zones.tpl\" path=\"tpl\" len=\"60\" istiming=\"0\"/></TL>");
        write(dir, "PL_A.xml", "<PL name=\"A\" ZIndex=\"0\"><P name=\"zonea.png\" path=\"m\" type=\"pic\" len=\"60\" ttimes=\"-1\" etimes=\"1\"/></PL>");
        write(dir, "PL_B.xml", "<PL name=\"B\" ZIndex=\"0\"><P name=\"zoneb.png\" path=\"m\" type=\"pic\" len=\"60\" ttimes=\"-1\" etimes=\"1\"/></PL>");
        new File(StoragePaths.getExternalStorage(), "m").mkdirs();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", new File(StoragePaths.getExternalStorage(), "m/zoneb.png"));

        ActivityController<TestMainActivity> controller = Robolectric.buildActivity(TestMainActivity.class);
        activity = controller.get();
        EventBus.getDefault().register(this);
        controller.setup();
        RelativeLayout viewMain = (RelativeLayout) activity.findViewById(R.id.viewMain);
        // the zone's play log: "【zone】 <file> 播放<n>次" when an item starts
        String played = "";
        for (long end = System.currentTimeMillis() + 20000; !played.contains("m/zoneb.png 播放1次") && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            played = "";
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("niis")) {
                played += item.msg + "\n";
            }
        }
        assertTrue(played, played.contains("onPlayerPrepared\n【B】 ") && played.contains("m/zoneb.png 播放1次"));
        assertTrue(played, !played.contains("zonea.png"));
        assertEquals(1, viewMain.getChildCount()); // zone B's picture, in its forwarded place
        View picture = viewMain.getChildAt(0);
        assertTrue(picture instanceof ImageView);
        assertEquals(1080, picture.getLayoutParams().width);
    }

    /** The zone's place as PlayContainer.setLocation hands it on after a granted licence check. */
    @Subscribe
    public void onBounds(LayoutBounds b) throws Exception {
        Field control = PlayContainer.class.getDeclaredField("playerControl");
        control.setAccessible(true);
        ((PlayerControl) control.get(activity.zoneContainer)).setLocation(null, b.getKey(), b.getWidth(), b.getHeight(), b.getLeft(), b.getTop());
    }

    private static void write(File dir, String name, String xml) throws Exception {
        dir.mkdirs();
        Files.write(new File(dir, name).toPath(), ("<?xml version=\"1.0\" encoding=\"GBK\"?>" + xml).getBytes("GBK"));
    }
}
