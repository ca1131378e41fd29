package com.evvato.filetransfer.consts;

/**
 * 结束某个文件的传输监听（from 为服务器相对路径，url 为本地路径）
 */
public interface TransferCanceller
{
	public void stopTransfer(String from, String url);
}
