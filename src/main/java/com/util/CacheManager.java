package com.util;

import com.meltevan.preference.StoragePaths;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * 资源目录的磁盘缓存：超过上限时按最近使用时间删除最旧的文件（当前节目单的文件除外）
 */
public class CacheManager {

    private final long maxSize;

    public CacheManager(long maxSize) {
        this.maxSize = maxSize;
    }

    /** 标记文件刚被使用 */
    public void touch(File file) throws IOException {
        LruDiskUsage.updateTimestamp(file);
    }

    /** 新文件入缓存后，删除最旧的文件直到资源目录不超过上限 */
    public void put(File file, List<String> played, List<String> buffer) throws IOException {
        touch(file);
        File dir = new File(StoragePaths.getExternalStorage());
        long total = sizeOf(dir);
        if (total <= maxSize) {
            return;
        }
        List<String> kept = buffer == null ? Collections.<String>emptyList() : buffer;
        for (File old : LruDiskUsage.findEvictableFiles(dir, played, kept)) {
            if (total <= maxSize) {
                break;
            }
            long length = old.length();
            if (old.delete()) {
                total -= length;
            }
        }
    }

    private static long sizeOf(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }
}
