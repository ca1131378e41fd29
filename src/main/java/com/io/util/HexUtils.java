package com.io.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 字符串工具：宽松的数字与日期解析（无法解析时返回 0 或 null）、文件扩展名、十六进制
 */
public class HexUtils {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static int parseInt(String value) {
		try {
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static long parseLong(String value) {
		try {
			return Long.parseLong(value.trim());
		} catch (Exception e) {
			return 0L;
		}
	}

	public static float parseFloat(String value) {
		try {
			return Float.parseFloat(value.trim());
		} catch (Exception e) {
			return 0F;
		}
	}

	public static double parseNumber(String value) {
		try {
			return Double.parseDouble(value.trim());
		} catch (Exception e) {
			return 0D;
		}
	}

	/** 按 format 解析日期，无法解析时返回 null */
	public static Date parseDate(String value, String format) {
		try {
			return new SimpleDateFormat(format).parse(value.trim());
		} catch (ParseException e) {
			return null;
		} catch (NullPointerException e) {
			return null;
		}
	}

	/** 最后一个'.'之后的文字（不含'.'），没有'.'时返回"" */
	public static String getFileExtension(String path) {
		if (path == null) {
			return "";
		}
		int dot = path.lastIndexOf('.');
		int sep = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
		if (dot < 0 || dot < sep) {
			return "";
		}
		return path.substring(dot + 1);
	}

	public static String getExtension(String path) {
		return getFileExtension(path);
	}

	/** 文件类型：小写的扩展名，如 a.font 为 "font" */
	public static String getFileType(String path) {
		return getFileExtension(path).toLowerCase();
	}

	/** 应用项路径 "包名/类名"：最后一个'/'之前的一段 */
	public static String getPackageName(String path) {
		String p = path.replace('\\', '/');
		int last = p.lastIndexOf('/');
		if (last < 0) {
			return p;
		}
		return p.substring(p.lastIndexOf('/', last - 1) + 1, last);
	}

	/** 应用项路径 "包名/类名"：最后一个'/'之后的一段 */
	public static String getClassName(String path) {
		String p = path.replace('\\', '/');
		return p.substring(p.lastIndexOf('/') + 1);
	}

	/** 小写十六进制，每个字节两位 */
	public static String toHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			String hex = Integer.toHexString(b & 0xff);
			if (hex.length() == 1) {
				sb.append('0');
			}
			sb.append(hex);
		}
		return sb.toString();
	}
}
