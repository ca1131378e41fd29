/*
 * Sends a string body as an HTTP POST and returns the response stream when the server answers 200,
 * or null in every other case.
 */
package com.evvato.winallplayer.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpPoster {

	/**
	 * Returns null at once for a null or empty body. It also returns null for any status other
	 * than 200 and for any IOException, which is printed rather than thrown. The body is encoded
	 * with the given charset name.
	 */
	public static InputStream post(String url, String xml, String encode) {
		InputStream is = null;
		OutputStream os = null;
		if (xml == null || xml.isEmpty()) {
			return null;
		}
		try {
			URL u = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) u.openConnection();
			conn.setConnectTimeout(2 * 60 * 1000);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			byte[] xmlByte = xml.getBytes(encode);
			conn.setRequestProperty("Charset", encode);
			conn.setRequestProperty("Content-Lenth", String.valueOf(xmlByte.length));
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			os = conn.getOutputStream();
			os.write(xmlByte);
			int code = conn.getResponseCode();
			// Only on 200 is the connection left open, so the caller can read the returned stream.
			// Any other code disconnects, and null is returned.
			if (200 == code) {
				is = conn.getInputStream();
			} else {
				conn.disconnect();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Only the request stream is closed here. The response stream goes back to the caller
			// open.
			try {
				if (os != null) {
					os.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return is;
	}

}
