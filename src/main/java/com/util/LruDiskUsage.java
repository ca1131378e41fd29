/*
 * Selects cache files for eviction and can mark a file as recently used. findEvictableFiles walks
 * the cache tree, keeps regular files over 1 MiB that are not excluded, and sorts them oldest
 * modification first. Exclusions are matched against lowercased absolute paths, so both lists must
 * hold lowercase absolute paths. updateTimestamp sets a file's modification time to now, which is
 * the value that ordering uses.
 */
package com.util;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

class LruDiskUsage
{
    /**
     * Returns a new list on every call, and it is empty when nothing qualifies.
     */
    public static List<File> findEvictableFiles(File cacheDirectory, List<String> directories, List<String> bufferFileList) {
        List<File> leastUsedFiles= new LinkedList<File>();

        for (String dir:directories) {
            android.util.Log.i("LruDiskUsage", "过滤掉当前节目单的文件：" + dir);
        }

        for (String file:bufferFileList) {
            android.util.Log.i("LruDiskUsage", "过滤掉当前节目单的文件：" + file);
        }

        collectLargeFiles(cacheDirectory, leastUsedFiles, directories, bufferFileList);

        if (leastUsedFiles.size() != 0) {
            // Oldest files first
            Collections.sort(leastUsedFiles, new LastModifiedComparator());
        } else {
            return new LinkedList<File>();
        }

        return leastUsedFiles;
    }

    private static void collectLargeFiles(File directory, List<File> curFiles, List<String>directories, List<String> bufferFileList) {
        // Search for files larger than 1MB, recursing into subdirectories
        for (File file : directory.listFiles()) {
            if (file.isDirectory()) {
                // 应该要过滤掉当前节目单的文件
                if (!directories.contains(file.getAbsolutePath().toLowerCase()))  {
                    collectLargeFiles(file, curFiles, directories, bufferFileList);
                }
            } else {
                // 过滤掉当前节目单里面的文件
                String curFile = file.getAbsolutePath().toLowerCase();

                // The size test is strict, so a file of exactly 1048576 bytes is never collected.
                if ((file.length() > 1024 * 1024)
                    && !directories.contains(curFile)
                    && !bufferFileList.contains(curFile)) {
                    curFiles.add(file);
                    android.util.Log.i("LruDiskUsage", "超过内存可删除的文件---" +file.getAbsolutePath() + "----");
                }
            }
        }
    }

    /**
     * Orders files by last modified time, oldest first.
     */
    private static final class LastModifiedComparator implements Comparator<File> {
        @Override
        public int compare(File lhs, File rhs) {
            return compareLongs(lhs.lastModified(), rhs.lastModified());
        }

        private int compareLongs(long lhs, long rhs) {
            // An explicit comparison is used because subtracting the longs and casting to int
            // could overflow and flip the sign.
            return lhs < rhs ? -1 : (lhs == rhs ? 0 : 1);
        }
    }

    static void rewriteLastByte(File file) throws IOException {
        long length = file.length();
        if (length == 0) {
            recreateZeroSizeFile(file);
            return;
        }

        // The "rwd" mode writes content synchronously; writing back the same last byte changes the
        // modification time without changing the data.
        RandomAccessFile accessFile = new RandomAccessFile(file, "rwd");
        long pos = length - 1;
        accessFile.seek(pos);
        byte b = accessFile.readByte();
        accessFile.seek(pos);
        accessFile.write(b);

        accessFile.close();
    }

    private static void recreateZeroSizeFile(File file) throws IOException {
        // Empty files have no byte to rewrite, so they are deleted and recreated; if either step
        // fails, an IOException is thrown.
        if (!file.delete() || !file.createNewFile()) {
            throw new IOException("Error recreate zero-size file " + file);
        }
    }

    static void updateTimestamp(File file) throws IOException {
        if (file.exists()) {
            long currentTimestamp = System.currentTimeMillis();
            boolean isModified = file.setLastModified(currentTimestamp);
            if (!isModified) {
                // Fall back to rewriting the last byte to touch the file
                rewriteLastByte(file);
                // Confirms that the fallback actually moved the time to at least the target value.
                if (file.lastModified() < currentTimestamp) {
                    throw new IOException("Error set last modified date to " + file);
                }
            }
        }
    }
}
