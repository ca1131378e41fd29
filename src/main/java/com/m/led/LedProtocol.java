/*
 * Builds byte frames for a serial LED display. Each frame is the two-byte header, a big-endian
 * length, a command byte and fixed fields, ending with a Crc16Util checksum over every earlier
 * byte. buildPlaylistPacket must run first: prepare turns the playlist markup into GBK text and
 * stores the text bytes, repeat mode and a speed code in static fields. buildPlayPacket and
 * buildSpeedPacket then read those fields, so each new playlist overwrites what the last one left.
 */
package com.m.led;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class LedProtocol {

	public static final byte[] HEADER = { 0x5a, (byte) 0xa5 };

	/**
	 * The write order below fixes the wire layout. It returns null only if a stream write throws.
	 */
	private static byte[] buildFrame(byte[] headers, byte[] frameLen, byte cmd, byte job_type, byte job_repeat_num,
			byte job_play_level, byte[] job_create_time, byte[] job_start_play_time, byte[] buf_len, byte[] buff) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			baos.write(headers);
			baos.write(frameLen);
			baos.write(cmd);
			baos.write(job_type);
			baos.write(job_repeat_num);
			baos.write(job_play_level);
			baos.write(job_create_time);
			baos.write(job_start_play_time);
			baos.write(buf_len);
			baos.write(buff);

			// The checksum is taken over a snapshot of header through payload, before it is
			// appended, so it never covers itself.
			byte[] crc16 = Crc16Util.crc16(baos.toByteArray());
			baos.write(crc16);
			return baos.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	private static byte[] buildTextFrame(byte[] headers, byte[] frameLen, byte cmd, byte[] reserve, byte[] buf_len, byte extLight, byte lightColor,
			byte bodyHeight, byte heightBuff, byte extDisplay, byte curSpeed) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			baos.write(headers);
			baos.write(frameLen);
			baos.write(cmd);
			baos.write(reserve);
			baos.write(buf_len);
			baos.write(extLight);
			baos.write(lightColor);
			baos.write(bodyHeight);
			baos.write(heightBuff);
			baos.write(extDisplay);
			baos.write(curSpeed);

			byte[] crc16 = Crc16Util.crc16(baos.toByteArray());
			baos.write(crc16);
			return baos.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static byte[] buildClearPacket() {
		// Clear frame: length field 23, command 0x55, zeroed reserve and buffer-length fields, and
		// 0x02 in the fourth single-byte field.
		return buildTextFrame(HEADER, shortToBytes((short) 23), (byte) 0x55, new byte[6], new byte[4], (byte) 0, (byte) 0, (byte) 0, (byte) 0x02, (byte) 0x0,
				(byte) 0);
	}

	// 大端序：高字节在前
	private static byte[] shortToBytes(short cmd) {
		// Big-endian: 279 (0x0117) becomes {0x01, 0x17}; only the low 16 bits of the value are
		// kept.
		byte[] b = new byte[2];
		b[1] = (byte) (cmd & 0xFF);
		b[0] = (byte) ((cmd >> 8) & 0xFF);
		return b;
	}

	/**
	 * Set by prepare and read by the build methods; these statics are shared by all callers and
	 * not synchronized here.
	 */
	private static byte repeatMode;
	private static byte scrollSpeed;
	private static short textLength;
	private static byte[] textBytes;

	/**
	 * Assigned only in buildPlaylistPacket; until then it is 0.
	 */
	private static byte command;

	private static boolean prepare(LedPlaylist playlist) {
		// Null, missing or whitespace-only text yields false, and the caller gets no packet.
		if (playlist == null || playlist.getHtmlText() == null || playlist.getHtmlText().trim().equals("")) {
			return false;
		}
		String html2Text = HtmlTextUtil.html2Text(playlist.getHtmlText());
		try {
			textBytes = html2Text.getBytes("gbk");
			// The cast keeps 16 bits, so a text over 32767 bytes wraps to a negative length.
			textLength = (short) textBytes.length;
			
			Log.i("testnullp- ", ""+textBytes.length+"   html2Text " + html2Text);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return false;
		}

		// Effect 0 maps to repeat mode 1; any other effect, negative included, maps to 2.
		if (playlist.getScrollEffect() == 0) {
			repeatMode = 1;
		} else {
			repeatMode = 2;
		}

		int ledScrollSpeed = playlist.getScrollSpeed();
		// Speed buckets: below 40 (negatives too) gives 0x11, 40 to 69 gives 0x22 (55 -> 0x22), 70
		// and up gives 0x33.
		if (ledScrollSpeed < 40) {
			scrollSpeed = 0x11;
		} else if (ledScrollSpeed < 70) {
			scrollSpeed = 0x22;
		} else {
			scrollSpeed = 0x33;
		}
		return true;
	}

	public static byte[] buildPlayPacket() {
		// The length field is 22 plus the text length; 10 text bytes give 32.
		return buildFrame(HEADER, shortToBytes((short) (22 + textLength)), command, (byte) 1, repeatMode, (byte) 1, new byte[4], new byte[6], shortToBytes(textLength),
				textBytes);
	}

	public static byte[] buildPlaylistPacket(LedPlaylist playlist) {
		if (!prepare(playlist)) {
			return null;
		}
		command = (byte) 0x52;
		return buildPlayPacket();
	}

	/**
	 * Uses the scrollSpeed from the last successful prepare, or 0 if prepare has never succeeded.
	 */
	public static byte[] buildSpeedPacket() {
		return buildTextFrame(HEADER, shortToBytes((short) 23), (byte) 0x55, new byte[6], new byte[4], (byte) 0, (byte) 0, (byte) 0, (byte) 0x0, (byte) 0x0,
				scrollSpeed);
	}

}
