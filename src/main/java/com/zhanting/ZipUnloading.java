package com.zhanting;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 把 zip 包（.ics）解压到目录；条目路径不得跳出目标目录。
 */
public class ZipUnloading {
    private static final String TAG = "ZipUnloading";

    public static void unzip(String zipFile, String targetDir) {
        File dir = new File(targetDir);
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile))) {
            String root = dir.getCanonicalPath() + File.separator;
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File out = new File(dir, entry.getName());
                if (!out.getCanonicalPath().startsWith(root)) {
                    throw new IOException("条目跳出目标目录：" + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else {
                    out.getParentFile().mkdirs();
                    copy(in, new FileOutputStream(out));
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "解压失败：" + zipFile, e);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            out.close();
        }
    }
}
