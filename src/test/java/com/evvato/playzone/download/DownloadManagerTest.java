package com.evvato.playzone.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.util.SparseArray;

import com.evvato.filetransfer.consts.FileIntegrityChecker;
import com.evvato.filetransfer.consts.FileTransferManager;
import com.evvato.netservice.NetServiceStandIn;
import com.evvato.playdispatch.PlayItem2;
import com.evvato.playzone.PlayZoneItem;
import com.evvato.winallplayer.model.Playlist;
import com.evvato.winallplayer.playlist.parser.ZonePlaylistXmlParser;
import com.m.player.MediaItem;
import com.meltevan.preference.StoragePaths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.CopyOnWriteArrayList;

/** A zone playlist's files are fetched through the net service in one batch, as MainActivity.startPlaylistDownloads does. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void batchDownloadsEveryLiveItemAndReportsTheEnd() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StoragePaths.initDirectories(app); // as the app does: storage under this test's own folder, not /resource
        File server = tmp.newFolder("server");
        new File(server, "media/day1").mkdirs();
        Files.write(new File(server, "media/day1/a.mp4").toPath(), new byte[3000]);
        Files.write(new File(server, "media/day1/b.png").toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        NetServiceStandIn.install(app, server, new File("stubs/data/netservice.properties"));
        FileTransferManager.getInstance().bind(app);
        shadowOf(Looper.getMainLooper()).idle();

        String zone = "<?xml version=\"1.0\" encoding=\"GBK\"?><PL name=\"A\" ZIndex=\"0\">"
                + "<P name=\"a.mp4\" path=\"media\\day1\" type=\"video\" dl=\"1\" len=\"5\" ttimes=\"1\" ex=\"1\" lp=\"1\"/>"
                + "<P name=\"b.png\" path=\"media\\day1\" type=\"pic\" dl=\"1\" len=\"10\" ex=\"1\"/></PL>";
        Playlist playlist = ZonePlaylistXmlParser.parseStream(new ByteArrayInputStream(zone.getBytes("GBK")));
        SparseArray<PlayItem2> items = new SparseArray<>();
        for (int i = 0; i < playlist.getPrograms().size(); i++) {
            PlayZoneItem item = new PlayZoneItem();
            item.bind(playlist.getPrograms().get(i));
            items.append(i, item);
        }
        final CopyOnWriteArrayList<Integer> ready = new CopyOnWriteArrayList<>();
        new DownloadManager().downloadBatch(items, i -> ready.add(i));
        // -1 comes once, when the last queued transfer ends: wait in real time for it and for every
        // file's copy to be complete
        long deadline = System.currentTimeMillis() + 30000;
        while (!(ready.contains(-1) && copied(items)) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        FileTransferManager.getInstance().release();
        NetServiceStandIn.get().shutdown();

        assertEquals(Collections.singleton(-1), new HashSet<>(ready));
        for (int i = 0; i < items.size(); i++) {
            MediaItem media = items.get(i).getMedia();
            assertTrue(media.getPath(), FileIntegrityChecker.verifyFileIntegrity(
                    StoragePaths.getExternalStorage() + "/media/day1/" + media.getPath()));
        }
    }

    /** Every file is there and no longer ".tp_" (checked without verifyFileIntegrity, which stops the transfer). */
    private static boolean copied(SparseArray<PlayItem2> items) {
        for (int i = 0; i < items.size(); i++) {
            String path = StoragePaths.getExternalStorage() + "/media/day1/" + items.get(i).getMedia().getPath();
            if (!new File(path).isFile() || new File(path + ".tp_").exists())
                return false;
        }
        return true;
    }
}
