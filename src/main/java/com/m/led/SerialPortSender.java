/*
 * Sends LED playlist and clear frames over a serial port kept in a static SerialPortUtil field.
 * getInstance must be called first to fetch the port. sendFile reopens it on a background thread
 * at 19200 baud on ttyS1, parses the file, writes the playlist frame and calls recv(12), then
 * sends the speed frame. sendClearAsync writes the clear frame, calls recv(8), then closes and
 * nulls the port. Both threads lock on the singleton, so their exchanges never interleave.
 */
package com.m.led;

import android.content.Context;
import android.util.Log;

import com.jerome.serialport.SerialPortUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;

public class SerialPortSender {

	public static final SerialPortSender INSTANCE = new SerialPortSender();
	/**
	 * closePort nulls this field, so getInstance must run again after a clear before sendFile can
	 * transmit.
	 */
	public static SerialPortUtil serialPort;

	private void closePort() {
		if (null != serialPort) {
			serialPort.closeSerialPort();
			serialPort = null;
		}
	}

	public static SerialPortSender getInstance() {
		// Each call refreshes the shared port from SerialPortUtil before returning the singleton.
		serialPort = SerialPortUtil.getInstance();
		return INSTANCE;
	}

	public void sendSpeedPacket() {
		byte[] speedBuff = LedProtocol.buildSpeedPacket();
		Log.i("", Arrays.toString(speedBuff));
		try {
			serialPort.sendBuffer(speedBuff);
			Log.i("recv-", "  接受 数据 " + serialPort.recv(8).length);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void sendFile(Context context, final String ledHtmlFilePath) {
		// A missing file returns at once, without starting a thread.
		if (!new File(ledHtmlFilePath).exists()) {
			return;
		}
		
		new Thread() {
			@Override
			public void run() {
				// Locking on the singleton serialises this exchange with sendClearAsync.
				synchronized (SerialPortSender.this) {
				if (null != serialPort) {// 判断为空一下.否则会报空指针的错
					// The port is closed before the rate and path change; init must succeed before
					// anything is sent.
					serialPort.closeSerialPort();
					serialPort.setBaudrate(19200);
					serialPort.setPath("ttyS1");// 这里一律用ttyS1
					if (serialPort.init()) {
						sendPlaylist(ledHtmlFilePath);
					}
				}
				}
			}
		}.start();
	}
	public void sendPlaylist(String ledHtmlFilePath) {
		// A blank path closes the port and sends nothing.
		if (null == ledHtmlFilePath || ledHtmlFilePath.trim().equals("")) {
			serialPort.closeSerialPort();// 在这里关闭一下串口
			return;
		}
		LedPlaylist playlist;
		try {
			playlist = PlaylistParser.parse(ledHtmlFilePath);// 解析一下配置文件
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			serialPort.closeSerialPort();// 在这里关闭一下串口
			return;
		}
		Log.i("", playlist + "");
		byte[] packet = LedProtocol.buildPlaylistPacket(playlist);
		// A null packet means empty text or an encoding failure; this path returns with the port
		// still open.
		if (packet == null) {
			return;
		}

		try {
			serialPort.sendBuffer(packet);// 把组装好的数据,打包发送过去
			Log.i("write-", "  发出去了吗 " + packet.length);
			Log.i("recv-", "  接受 数据 " + serialPort.recv(12).length);
			// The speed frame uses the speed code that buildPlaylistPacket just computed.
			sendSpeedPacket();
			return;
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached only after an IOException in the send or receive above.
		serialPort.closeSerialPort();// 在这里关闭一下串口
	}

	public void sendClearAsync()
	{
		new Thread() {
			@Override
			public void run() {
				synchronized (SerialPortSender.this) {
				if (null != serialPort) {
					byte[] clearPacket = LedProtocol.buildClearPacket();// 组装好清屏的数据
					try {
						serialPort.sendBuffer(clearPacket);
						Log.i("recv-", "  接受 数据 " + serialPort.recv(8).length);
						// If sendBuffer or recv throws, this close is skipped and the port field
						// stays set.
						closePort();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				}
			}
		}.start();
	}

}
