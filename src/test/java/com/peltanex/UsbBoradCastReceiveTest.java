package com.peltanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.MainActivity;
import com.meltevan.preference.PreferenceStore;
import com.meltevan.preference.StoragePaths;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;

/** A stick whose U/PlayList/TPL.xml names this terminal is imported and MainActivity restarted; another terminal's is ignored. */
@RunWith(RobolectricTestRunner.class)
public class UsbBoradCastReceiveTest {
    static final File SERVER = new File("stubs/data/server");
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        for (String n : new String[] {"TPL.xml", "TL.xml", "PL_A.xml", "PL_B.xml"}) {
            new File(StoragePaths.getPlaylistDir(), n).delete();
        }
        new File(StoragePaths.getExternalStorage(), "media/day1/b.png").delete();
    }

    @Test
    public void importsStickForThisTerminalOnly() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the sample day names terminal TERMINAL01 (<P id=...> in TPL.xml)
        File stick = new File(tmp.getRoot(), "usb_storage/sda1");
        File playList = new File(stick, "U/PlayList");
        File materials = new File(stick, "U/Materials/media/day1");
        playList.mkdirs();
        materials.mkdirs();
        for (String n : new String[] {"TPL.xml", "TL.xml", "PL_A.xml", "PL_B.xml"}) {
            Files.copy(new File(SERVER, n).toPath(), new File(playList, n).toPath());
        }
        Files.copy(new File(SERVER, "media/day1/b.png").toPath(), new File(materials, "b.png").toPath());
        Intent mounted = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(stick));

        PreferenceStore.setValue(app, "niis_ID", "TERMINAL02");
        new File(StoragePaths.getPlaylistDir(), "TPL.xml").delete();
        receive(app, mounted);
        assertFalse(new File(StoragePaths.getPlaylistDir(), "TPL.xml").exists());
        assertNull(shadowOf(app).getNextStartedActivity());

        PreferenceStore.setValue(app, "niis_ID", "TERMINAL01");
        receive(app, mounted);
        assertTrue(new File(StoragePaths.getPlaylistDir(), "PL_B.xml").exists());
        assertTrue(new File(StoragePaths.getExternalStorage(), "media/day1/b.png").exists());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** The receiver imports on its own thread after 3 s: waits (in real time) for that thread to run, then for its end. */
    private void receive(Application app, Intent mounted) throws InterruptedException {
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        new UsbBoradCastReceive().onReceive(app, mounted);
        Thread importer = null;
        for (long end = System.currentTimeMillis() + 10000; importer == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
                if (!before.contains(t.getKey()) && Arrays.toString(t.getValue()).contains("UsbBoradCastReceive")) {
                    importer = t.getKey();
                }
            }
        }
        assertNotNull(importer);
        importer.join(15000);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
