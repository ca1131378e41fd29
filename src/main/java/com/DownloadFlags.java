package com;

/**
 * 下载标志：forceDownload 为 true 时即使本地已有资源也重新下载
 */
public class DownloadFlags {
	public static boolean forceDownload;
}
