/*
 * Holds the app's directory paths as static fields and fixes them against the device's storage
 * volumes. initDirectories chooses a base, which is the first writable volume that is neither
 * primary external storage nor has "usb" in its path, or primary storage when there is none. It
 * puts resourceDir and demandDir under that base, records a readable secondary volume for resource
 * lookups, and then creates every directory. findResource looks in that volume first and then
 * under primary storage. Before initDirectories runs, the resource and gasket getters return only
 * relative names such as "/resource".
 */
package com.meltevan.preference;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 描述：定义文件路径
 */
public final class StoragePaths {

    /**
     * Holds the relative "/resource" until initDirectories puts the base folder in front of it;
     * getExternalStorage returns this field.
     */
    private static String resourceDir = "/resource";
    private static final String externalStorage = Environment.getExternalStorageDirectory().getPath();
    private static String demandDir = "/demand";
    public static String gasketDir = "/gasket";

    public static String getGasketSubdir() {
        return gasketDir;
    }

    /**
     * Null means the paths have not been fixed yet; initDirectories sets it the first time it
     * runs.
     */
    private static String baseDir;
    private static String demandListDir = externalStorage + "/Meltevan/demandlist";
    private static String playlistDir = externalStorage + "/Meltevan/playlist";
    private static String logDir = externalStorage + "/Meltevan/log";
    private static String upgradeDir = externalStorage + "/Meltevan/upgrade";
    /**
     * Stays null until initDirectories. If no readable secondary volume is found, string joining
     * makes it begin with the text "null".
     */
    private static String volumeResourceDir;
    private static String externalResourceDir = Environment.getExternalStorageDirectory().getPath()+  "/Meltevan/resource/";
    /**
     * 找一个可读的外置存储（排除内部存储和USB设备）
     *
     * @param context
     * @return 存在返回路径，没有则返回null
     */
    private static String findReadableStorage(Context context) {
        // Volumes are tried in the order getVolumePaths gives them. Null is returned when none is
        // readable, or when no volume list is available.
        String usbPath = null;
        String[] paths = getVolumePaths(context);
        if (paths != null && paths.length > 0) {
            for (String path : paths) {
                if (!path.equals(Environment.getExternalStorageDirectory().getPath()) && !path.contains("usb")) {
                    if (new File(path).canRead()) {
                        return path;
                    }
                }
            }
        }
        return usbPath;
    }

    /**
     * 查找资源
     * @param name
     * @return
     */
    public static String findResource(String name) {
        // isFile is false for a path that does not exist, so a directory with the same name is
        // never returned.
        String localPath = volumeResourceDir + name;
        File file = new File(localPath);
        if (file.isFile() && file.exists()) {
            return localPath;
        }

        String path = externalResourceDir + name;
        file = new File(path);
        if (file.isFile() && file.exists()) {
            return path;
        }

        return null;
    }
    public static String getLogDir() {return logDir;}

    /**
     * 查找可写存储
     * @param context
     * @return
     */
    private static String findWritableStorage(Context context) {
        // Unlike findReadableStorage, this never returns null; it falls back to primary external
        // storage.
        String[] paths = getVolumePaths(context);
        if (paths != null) {
            for (String path : paths) {
                if (!path.equals(Environment.getExternalStorageDirectory().getPath()) && !path.contains("usb")) {
                    if (new File(path).canWrite()) {
                        return path;
                    }
                }
            }
        }
        return Environment.getExternalStorageDirectory().getPath();
    }

    public static String getPlaylistDir() {
        return playlistDir;
    }


    /**
     * 得到当前设备媒体资源路径
     *
     * @param context
     * @return
     */
    public static String[] getVolumePaths(Context context) {
        // getVolumePaths is looked up by name through reflection; any lookup or call failure is
        // printed and null is returned.
        StorageManager mStorageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        try {
            Method getVolumePathsMethod = mStorageManager.getClass().getMethod("getVolumePaths");
            String[] paths = (String[]) getVolumePathsMethod.invoke(mStorageManager);
            return paths;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }
    public static String getExternalStorage(){return resourceDir;}
    /**
     * 初始化各目录路径并创建目录
     *
     * @param context
     */
    public static void initDirectories(Context context) {
        // The guard stops the prefixes from being prepended again on later calls. With writable
        // volume B, resourceDir becomes B/Meltevan/resource and demandDir becomes
        // B/Meltevan/resource/demand, while gasketDir goes under primary storage. Directory creation
        // still runs on every call.
        if (baseDir == null) {
            baseDir = findWritableStorage(context);
            String meltevanDir = baseDir + "/Meltevan";
            resourceDir = meltevanDir + resourceDir;
            demandDir = resourceDir + demandDir;
            volumeResourceDir = findReadableStorage(context) + "/Meltevan/resource/";
            gasketDir = getExternalStorage2() + "/Meltevan" + gasketDir;
        }
        // mkdirs returns false for a directory that already exists; the results are ignored, so a
        // failure here is silent.
        new File(baseDir).mkdirs();
        new File(resourceDir).mkdirs();
        new File(playlistDir).mkdirs();
        new File(logDir).mkdirs();
        new File(upgradeDir).mkdirs();
        new File(demandDir).mkdirs();
        new File(demandListDir).mkdirs();
        new File(gasketDir).mkdirs();
    }
    /**
     * Primary external storage path, read once when the class loads.
     */
    public static String getExternalStorage2(){return externalStorage;}

}
