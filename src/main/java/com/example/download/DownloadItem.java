/*
 * Plain holder for one download's remote URL, local save path and HTTP method, read by the
 * dispatcher when it starts the item.
 */
package com.example.download;

public class DownloadItem {

    private String url;
    private String localPath;
    private String method;

    public DownloadItem() {

    }

    public DownloadItem(String url, String localPath, String method) {
        this.url = url;
        this.localPath = localPath;
        this.method = method;
    }

    /**
     * download calls equalsIgnoreCase on this value, so it must be non-null; 'post' in any case
     * means POST, and anything else means GET.
     */
    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
