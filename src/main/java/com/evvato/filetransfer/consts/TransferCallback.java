package com.evvato.filetransfer.consts;

/**
 * 文件传输进度回调：state 为传输状态（100003 / 100005 为完成），fileName 为服务器相对路径，
 * localFilePath 为本地路径，complete / total 为已传输与总字节数。
 */
public interface TransferCallback
{
	public void onTransferUpdate(int state, String fileName, String localFilePath, long complete, long total, boolean isMD5, boolean isDownload);
}
