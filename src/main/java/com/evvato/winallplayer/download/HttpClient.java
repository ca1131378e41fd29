/*
 * Sends a string body as an HTTP POST and returns the reply as text. post fixes the request
 * charset to UTF-16LE and delegates to postWithCharset. That method encodes and writes the body,
 * and on status 200 hands the stream and its declared length to readResponseBody. I/O failures
 * give null rather than an exception, and the stream and connection are released in finally.
 */
package com.evvato.winallplayer.download;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpClient {
	
	/**
	 * Reads at most contentLength bytes, stopping early at end of stream, and decodes them as
	 * UTF-16LE, so 10 bytes give 5 characters. A zero or negative length (getContentLength gives
	 * -1 when unknown) returns null without reading, as does an IOException.
	 */
	public static String readResponseBody(InputStream input, long contentLength)
	{
		 if(contentLength > 0)
		 {
			 String res = null;
			 ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			 byte[] chunk = new byte[8192];
			 try {
				// a single read may return fewer bytes than requested
				long remaining = contentLength;
				while (remaining > 0) {
					int read = input.read(chunk, 0,
							(int) Math.min(chunk.length, remaining));
					if (read < 0) {
						break;
					}
					buffer.write(chunk, 0, read);
					remaining -= read;
				}
				res = new String(buffer.toByteArray(),"UTF-16LE");
			 } catch (IOException e) {
		  
				 e.printStackTrace();
			}
		 
		     return res;
		 }
		return null;
	}

	public static String post(String address, String body){ 
		return postWithCharset(address,body,"UTF-16LE");
	}

	public static String postWithCharset(String address, String body,
                                         String charset) {
		HttpURLConnection conn = null;
		InputStream is = null;
		try {
			
			URL url = new URL(address);
			conn = (HttpURLConnection)url.openConnection();
	
			conn.setConnectTimeout(120000);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");

			// An unsupported charset name throws UnsupportedEncodingException, which is an
			// IOException, so the method returns null.
			byte[] data = body.getBytes(charset);
			conn.setRequestProperty("Charset", charset);
			conn.setRequestProperty("Content-Lenth", String.valueOf(data.length));
			conn.setRequestProperty("Content-Type",
					"application/octet-stream");
			OutputStream outputStream = conn.getOutputStream();
			
			Log.i("http", "todo");
			outputStream.write(data);
			outputStream.close();
			int code = conn.getResponseCode();
			Log.i("http",String.valueOf(code));
			String res = null;
			// Any other status returns null; the reply is decoded as UTF-16LE whatever charset the
			// request used.
			if(code == 200)
			{
				 is = conn.getInputStream();
				 
				int contentLength = conn.getContentLength();

				res = readResponseBody(is, contentLength);
				
			}
			return res;
			
		} catch (IOException e) {
			e.printStackTrace();
			Log.i("http","异常");
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
