package com.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.evvato.winallplayer.AppContext;
import com.example.download.DownloadDispatcher;
import com.meltevan.logserver.LogServerStandIn;
import com.meltevan.preference.PreferenceStore;
import com.meltevan.preference.StoragePaths;
import com.meltevan.uploadlogstatistics.playlog.PlayLogManager;
import com.meltevan.uploadlogstatistics.playlog.ReBean;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.xutils.http.ShadowRequestParamsHelper;

import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowRequestParamsHelper.class, instrumentedPackages = "org.xutils.http")
public class UpLoadServiceTest {

    @Test
    public void refusedUploadsStayAndAreRetriedUntilTheServerTakesThem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // What AppContext.onCreate sets up for the service.
        StoragePaths.initDirectories(app);
        DownloadDispatcher.init(app);
        AppContext.config.setOpenDemand(false);
        PlayLogManager.init(app);
        final PlayLogManager logs = PlayLogManager.getInstance();
        // Only plays of earlier days are archived for upload.
        long twoDaysAgo = System.currentTimeMillis() - 2 * 24 * 3600 * 1000L;
        long hour = twoDaysAgo - twoDaysAgo % (3600 * 1000L) + 60 * 1000L;
        logs.add(new ReBean("video/a.mp4", hour, 30, 0, "pl1"));
        logs.add(new ReBean("video/a.mp4", hour + 60 * 1000L, 15, 0, "pl1"));
        logs.add(new ReBean("pic/b.jpg", hour + 120 * 1000L, 10, 0, "pl1"));

        final LogServerStandIn server = LogServerStandIn.start(0);
        server.failWith(500);
        PreferenceStore.setValue(app, "niis_ID", "T00000001");
        PreferenceStore.setValue(app, "log_server", server.getBaseUrl());
        PreferenceStore.setValue(app, "log_server_type", "0");
        ServiceController<UpLoadService> service = Robolectric.buildService(UpLoadService.class,
                new Intent("com.service.UpLoadService.action")).create().startCommand(0, 1);
        try {
            waitFor(new Callable<Boolean>() {
                public Boolean call() { return server.getPosts() >= 2; }
            });
            assertEquals(0, server.getRecords().size());
            assertEquals(2, logs.selectByLimit(20).size());

            server.failWith(200);
            waitFor(new Callable<Boolean>() {
                public Boolean call() { return server.getRecords().size() >= 2; }
            });
            // xUtils answers on the main looper; its success deletes the sent rows.
            waitFor(new Callable<Boolean>() {
                public Boolean call() { return logs.selectByLimit(20).isEmpty(); }
            });
            service.destroy();
            assertEquals(0, logs.selectByLimit(20).size());
            List<JSONObject> records = server.getRecords();
            assertEquals(2, records.size());
            JSONObject video = records.get(records.get(0).getString("mtl").equals("video/a.mp4") ? 0 : 1);
            JSONObject pic = records.get(records.indexOf(video) ^ 1);
            assertEquals("video", video.getString("mtl_type"));
            assertEquals(2, video.getInt("total"));
            assertEquals(45, video.getInt("len"));
            assertEquals("pl1", video.getString("playlist_id"));
            assertEquals("T00000001", video.getString("player"));
            assertEquals("pic/b.jpg", pic.getString("mtl"));
            assertEquals(1, pic.getInt("total"));
        } finally {
            server.stop();
        }
    }

    /** Runs the main looper (where xUtils answers) until the condition holds, at most 30 s. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
