package com.io.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期文字：日志目录名 today()（"yyyy-MM-dd"，FileLogger 去掉"-"后按数字比较）、日志行前缀、文件名时间戳、显示用的时间
 */
public class DateFormatter {

	public static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	public static String timestamp() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
	}

	public static String fileTimestamp() {
		return new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
	}

	public static String format(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}
}
