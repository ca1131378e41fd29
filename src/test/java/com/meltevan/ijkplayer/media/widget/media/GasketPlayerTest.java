package com.meltevan.ijkplayer.media.widget.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.evvato.netservice.NetServiceStandIn;
import com.evvato.winallplayer.AppContext;
import com.example.download.DownloadDispatcher;
import com.meltevan.preference.PreferenceStore;
import com.meltevan.preference.StoragePaths;
import com.service.UpLoadService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GasketPlayerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void theServersFillerListIsFetchedAndOnlyMissingVideosAreDownloadedAndAnnounced() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StoragePaths.initDirectories(app);
        DownloadDispatcher.init(app);
        NetServiceStandIn.install(app); // serves stubs/data/server, sets http_server
        File server = new File("stubs/data/server/gasket");
        File local = new File(GasketPlayer.storageDir, "gasket");
        local.mkdirs();
        Files.copy(new File(server, "filler1.mp4").toPath(), new File(local, "filler1.mp4").toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        new File(local, "filler2.mp4").delete();

        final List<String> announced = new CopyOnWriteArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                announced.add(intent.getStringExtra("gasket"));
            }
        }, new IntentFilter("com.meltevan.ijkplayer.GasketPlayer"));

        AppContext.config.setOpenStatistics(false);
        AppContext.config.setOpenDemand(true);
        ServiceController<UpLoadService> service = Robolectric.buildService(UpLoadService.class,
                new Intent("com.service.UpLoadService.action")).create().startCommand(0, 1);
        try {
            for (int i = 0; i < 600 && announced.isEmpty(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } finally {
            service.destroy();
            NetServiceStandIn.get().shutdown();
        }
        File filler2 = new File(local, "filler2.mp4");
        assertEquals("[" + filler2.getAbsolutePath() + "]", announced.toString());
        assertArrayEquals(Files.readAllBytes(new File(server, "filler2.mp4").toPath()), Files.readAllBytes(filler2.toPath()));
        assertEquals("2", PreferenceStore.getValue(app, "gasket_version"));
        assertTrue(new File(GasketPlayer.storageDir + "gasket.xml").isFile());
    }

    @Test
    public void aFillerTheServerLacksStillEndsTheDownload() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StoragePaths.initDirectories(app);
        DownloadDispatcher.init(app);
        File server = tmp.newFolder("server");
        new File(server, "gasket").mkdirs();
        Files.copy(new File("stubs/data/server/gasket/filler2.mp4").toPath(), new File(server, "gasket/filler2.mp4").toPath());
        Files.write(new File(server, "gasket/gasket.xml").toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><gasket version=\"3\">"
                + "<video name=\"gone\" path=\"gasket/gone.mp4\"/><video name=\"filler2\" path=\"gasket/filler2.mp4\"/></gasket>")
                .getBytes(StandardCharsets.UTF_8));
        NetServiceStandIn.install(app, server, new File("stubs/data/netservice.properties"));
        new File(GasketPlayer.storageDir, "gasket/filler2.mp4").delete();

        AppContext.config.setOpenStatistics(false);
        AppContext.config.setOpenDemand(true);
        ServiceController<UpLoadService> service = Robolectric.buildService(UpLoadService.class,
                new Intent("com.service.UpLoadService.action")).create().startCommand(0, 1);
        boolean ended = false;
        try {
            for (long end = System.currentTimeMillis() + 20000; !ended && System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
                for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GasketPlayer"))
                    ended |= item.msg.startsWith("垫片素材下载完毕");
            }
        } finally {
            service.destroy();
            NetServiceStandIn.get().shutdown();
        }
        assertTrue("the batch never reported its end", ended);
        assertTrue(new File(GasketPlayer.storageDir, "gasket/filler2.mp4").isFile());
    }
}
