package com.io.util;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

public class TimeUtilTest {

    @Test
    public void secondsOfDayBecomeMillisFromMidnight() {
        Calendar day = new GregorianCalendar(2024, Calendar.MARCH, 5, 17, 45);
        long midnight = new GregorianCalendar(2024, Calendar.MARCH, 5).getTimeInMillis();
        assertEquals(midnight + 3600 * 1000L, TimeUtil.align(day.getTime(), 3600));

        Calendar today = Calendar.getInstance();
        long todayMidnight = new GregorianCalendar(today.get(Calendar.YEAR), today.get(Calendar.MONTH),
                today.get(Calendar.DAY_OF_MONTH)).getTimeInMillis();
        assertEquals(todayMidnight + 90 * 1000L, TimeUtil.toMillis(90));
    }
}
