/*
 * Decodes Base64 bytes with the platform's default flags and builds a string in the given charset,
 * returning null if that charset is unsupported.
 */
package com.io.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

public class Base64Utils {
	public static String decodeBase64ToString(byte[] decodeBytes, String format)
	{
		String decodeString = null;
		try {
			decodeString = new String(Base64.decode(decodeBytes, Base64.DEFAULT), format);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return decodeString;
	}
}
