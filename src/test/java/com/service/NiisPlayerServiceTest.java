package com.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Log;

import com.io.util.DateFormatter;
import com.meltevan.preference.StoragePaths;

import device.LogBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.file.Files;

@RunWith(org.robolectric.RobolectricTestRunner.class)
@Config(application = Application.class)
public class NiisPlayerServiceTest {

    @Test
    public void copiesThisProcessWarningsFromLogcatIntoTheDayFile() throws Exception {
        ShadowProcess.setPid(4321);
        LogBuffer.attach();
        ServiceController<NiisPlayerService> service = Robolectric.buildService(NiisPlayerService.class).create();
        File file = new File(StoragePaths.getLogDir() + "/" + DateFormatter.today(), "winallplayer_0.txt");
        String text = "";
        // logcat -c runs first, so the lines are logged until the logger has started reading.
        for (long end = System.currentTimeMillis() + 20000; !text.contains("zone 1 stalled") && System.currentTimeMillis() < end; ) {
            Log.i("player", "zone 1 playing");
            Log.w("player", "zone 1 stalled");
            Thread.sleep(200);
            text = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        }
        service.destroy();
        assertTrue(text.contains(" 4321 ") && text.contains("player: zone 1 stalled"));
        // logConfig.properties is written with level 2: warnings and above.
        assertFalse(text.contains("zone 1 playing"));
    }
}
