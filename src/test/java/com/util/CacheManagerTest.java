package com.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.meltevan.preference.StoragePaths;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {

    private static File file(File dir, String name, long modified) throws Exception {
        File f = new File(dir, name);
        RandomAccessFile raf = new RandomAccessFile(f, "rw");
        raf.setLength(1024 * 1024 + 1);
        raf.close();
        f.setLastModified(modified);
        return f;
    }

    @Test
    public void evictsOldestFirstSkippingCurrentPlaylistFiles() throws Exception {
        StoragePaths.initDirectories(RuntimeEnvironment.getApplication());
        File dir = new File(StoragePaths.getExternalStorage(), "media");
        dir.mkdirs();
        long now = System.currentTimeMillis();
        File oldest = file(dir, "a.mp4", now - 40000);
        File played = file(dir, "b.mp4", now - 30000);
        File older = file(dir, "c.mp4", now - 20000);
        File newer = file(dir, "d.mp4", now - 10000);
        File added = file(dir, "e.mp4", now - 50000);

        // five files of 1 MB + 1 byte, room for three
        new CacheManager(3 * 1024 * 1024 + 3).put(added,
                Collections.<String>emptyList(), Arrays.asList(played.getAbsolutePath().toLowerCase()));

        assertFalse(oldest.exists());
        assertFalse(older.exists());
        assertTrue(played.exists());
        assertTrue(newer.exists());
        assertTrue(added.exists());
    }
}
