package com.evvato.filetransfer.consts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.evvato.netservice.NetServiceStandIn;
import com.meltevan.preference.StoragePaths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

/** Downloads through the net service's file transfer, checked against their .md5 sidecar. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileTransferManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void downloadPassesItsSidecarAndAChangedFileIsRefused() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StoragePaths.initDirectories(app); // as the app does: storage under this test's own folder, not /resource
        File server = tmp.newFolder("server");
        byte[] picture = new byte[150 * 1024];
        new Random(5).nextBytes(picture);
        new File(server, "Admin/pic").mkdirs();
        Files.write(new File(server, "Admin/pic/a.jpg").toPath(), picture);
        NetServiceStandIn.install(app, server, new File("stubs/data/netservice.properties"));
        FileTransferManager.getInstance().bind(app);
        shadowOf(Looper.getMainLooper()).idle();

        String local = StoragePaths.getExternalStorage() + "/Admin/pic/a.jpg";
        final CopyOnWriteArrayList<Integer> states = new CopyOnWriteArrayList<>();
        FileTransferManager.getInstance().register("Admin/pic/a.jpg", local, new TransferCallback() {
            @Override
            public void onTransferUpdate(int state, String fileName, String localFilePath, long complete, long total, boolean isMD5, boolean isDownload) {
                states.add(state);
            }
        });
        for (int i = 0; i < 1000 && !states.contains(NetServiceStandIn.FINISHED); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        FileTransferManager.getInstance().release();
        NetServiceStandIn.get().shutdown();

        assertTrue(states.toString(), states.contains(NetServiceStandIn.FINISHED));
        assertArrayEquals(picture, Files.readAllBytes(new File(local).toPath()));
        assertFalse(new File(local + ".tp_").exists());
        assertTrue(FileIntegrityChecker.verifyFileIntegrity(local));

        try (RandomAccessFile file = new RandomAccessFile(local, "rw")) {
            file.seek(picture.length - 1);
            file.write(picture[picture.length - 1] + 1);
        }
        assertFalse(FileIntegrityChecker.verifyFileIntegrity(local));
    }
}
