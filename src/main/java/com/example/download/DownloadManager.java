/*
 * Singleton front end that turns relative file names into download requests against a configurable
 * base URL and save folder. downloadAll builds items, drops names whose local path would leave the
 * save folder, and passes the rest to DownloadDispatcher. downloadVerified first fetches the name
 * with '.md5' appended and then the file itself. It checks the file against the length stored in
 * that first download and downloads both again on a mismatch.
 */
package com.example.download;

import android.util.Log;

import com.example.download.util.StoredFileHeader;

import org.xutils.common.Callback.Cancelable;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class DownloadManager {

    private String method = "post";
    private String baseUrl = "http://192.168.1.168:20000/";
    private String savePath = "/mnt/sdcard/";

    private DownloadManager() {

    }

    public static DownloadManager getInstance() {
        return InstanceHolder.instance;
    }

    private List<DownloadItem> buildItems(List<String> urls) {
        List<DownloadItem> downloadItems = new ArrayList<>();
        for (String url : urls) {
            // Example: savePath '/mnt/sdcard/' and url 'a/b.mp4' give '/mnt/sdcard//a/b.mp4',
            // while a url such as '../x' resolves outside the folder and is skipped.
            String localPath = savePath + "/" + url;
            if (!isInsideFolder(savePath + "/", localPath)) {
                Log.w("DownloadManager", "buildItems: skipping entry outside save folder: " + url);
                continue;
            }
            DownloadItem downloadItem = new DownloadItem();
            downloadItem.setLocalPath(localPath);
            // The remote URL keeps the name's slashes but percent-encodes the rest, so 'my dir/a
            // b.mp4' becomes baseUrl + '/my%20dir/a%20b.mp4'.
            downloadItem.setUrl(baseUrl + "/" + encodeUrlPath(url));
            downloadItem.setMethod(this.method);
            downloadItems.add(downloadItem);
        }
        return downloadItems;
    }

    /**
     * Compares canonical paths, so '..' is resolved first. The added trailing separator stops
     * '/mnt/sdcard2/x' from passing as inside '/mnt/sdcard'. Returns false if a path cannot be
     * resolved.
     */
    private static boolean isInsideFolder(String folderPath, String childPath) {
        try {
            String base = new File(folderPath).getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base += File.separator;
            }
            return new File(childPath).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * URLEncoder turns spaces into '+' and a literal '+' into '%2B', so replacing '+' afterwards
     * touches only spaces. ':' and '/' are then restored to keep the path structure.
     */
    private static String encodeUrlPath(String urlPath) {
        try {
            urlPath = URLEncoder.encode(urlPath, "utf-8").replaceAll("\\+", "%20");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return urlPath.replaceAll("%3A", ":").replaceAll("%2F", "/");
    }

    public DownloadBatch downloadAll(List<String> urls, DownloadCallback<File> downloadCallback) {
        if (urls == null || urls.size() <= 0) {
            return null;
        }
        // If every name is skipped, the list is empty and the dispatcher returns null.
        List<DownloadItem> downloadItems = buildItems(urls);
        return DownloadDispatcher.getInstance().downloadAll(downloadItems, downloadCallback);
    }

    /**
     * The returned handle covers only the '.md5' request, not the file download started after it.
     */
    public Cancelable downloadVerified(final String fileName, final String savePath, final CommonCallback<File> callback) {
        return downloadVerified(fileName, savePath, callback, 0);
    }

    private Cancelable downloadVerified(final String fileName, final String savePath, final CommonCallback<File> callback, final int retryCount) {
        // The header file is saved next to the target as savePath + '.md5'. Cancelling this
        // request reaches no callback of the caller.
        return DownloadDispatcher.getInstance().download(baseUrl + "/" + encodeUrlPath(fileName + ".md5"), savePath + ".md5", method, new CommonCallback<File>() {

            @Override
            public void onSuccess(File file) {
                Log.i("DownloadManager", "onSuccess: 下载MD5素材成功！------------");
                // Passes the header file as targetFile, so verify compares the length stored in it
                // with the downloaded file.
                Md5CheckCallback check = new Md5CheckCallback(callback, fileName, savePath, file);
                check.retryCount = retryCount;
                DownloadDispatcher.getInstance().download(baseUrl + "/" + encodeUrlPath(fileName), savePath, method, check);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                callback.onError(ex, isOnCallback);
            }

            @Override
            public void onFinished() {

            }
        });

    }

    /**
     * Checks a finished download against the header file, then either hands the file to the
     * caller, runs downloadVerified again, or reports an error.
     */
    class Md5CheckCallback implements CommonCallback<File> {
        CommonCallback<File> callback;
        String fileName;
        String savePath;
        File targetFile;

        /**
         * Carried over from downloadVerified. Mismatches at counts 0 to 5 retry with count + 1,
         * and a mismatch at 6 fails, so there are up to seven attempts in total.
         */
        int retryCount = 0;

        int ioRetryCount = 0;

        public Md5CheckCallback(CommonCallback<File> callback, String fileName, String savePath, File targetFile) {
            this.callback = callback;
            this.targetFile = targetFile;
            this.savePath = savePath;
            this.fileName = fileName;
        }

        @Override
        public void onSuccess(File file) {
            Log.i("DownloadManager", "onSuccess: 下载素材成功！------------");

            try {
                verify(file);
            } catch (IOException e) {
                // Each attempt creates a new callback, so the first failure sets this count to 1
                // and verify runs once more; a second failure goes to onError.
                ioRetryCount++;
                if (ioRetryCount < 5) {
                    try {
                        verify(file);
                    } catch (IOException e1) {
                        e1.printStackTrace();
                        callback.onError(e1, false);
                    }
                } else {
                    callback.onError(e, false);
                }
                e.printStackTrace();
            }
        }

        private void verify(File file) throws FileNotFoundException {
            // matchesStoredFile takes the header file first and the downloaded file second.
            if (StoredFileHeader.matchesStoredFile(targetFile, file)) {
                Log.i("DownloadManager", "onSuccess: MD5校验通过！------------");
                callback.onSuccess(file);
            } else {
                Log.i("DownloadManager", " MD5校验不通过，重新下载！------------");
                if (retryCount <= 5) {
                    downloadVerified(fileName, savePath, callback, retryCount + 1);
                } else {
                    callback.onError(new IOException("MD5 mismatch: " + fileName), false);
                }
            }
        }

        @Override
        public void onCancelled(CancelledException cex) {

        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            callback.onError(ex, isOnCallback);
        }

        @Override
        public void onFinished() {

        }
    }

    /**
     * Affects only requests built after the call.
     */
    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    /**
     * Used only by downloadAll, because downloadVerified takes its own save path.
     */
    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    /**
     * The holder class is initialised on the first getInstance call, and the JVM runs class
     * initialisation once, so the singleton is created lazily and only once.
     */
    private static class InstanceHolder {
        private final static DownloadManager instance = new DownloadManager();
    }
}
