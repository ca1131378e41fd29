package com.io.util;

import java.util.Calendar;
import java.util.Date;

/**
 * 节目单里的时间是当天零点起的秒数，这里换成毫秒时间点，调度器再与 currentTimeMillis 比较
 */
public class TimeUtil {

	/** 今天零点 + seconds 秒 */
	public static long toMillis(long seconds) {
		return align(new Date(), seconds);
	}

	/** day 当天零点 + seconds 秒 */
	public static long align(Date day, long seconds) {
		Calendar c = Calendar.getInstance();
		c.setTime(day);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis() + seconds * 1000;
	}
}
