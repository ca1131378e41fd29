package com.io.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.evvato.winallplayer.model.TemplateDimenData;
import com.evvato.winallplayer.playlist.parser.TemplateParser;

import java.io.ByteArrayInputStream;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HexUtilsTest {

    @Test
    public void templateNumbersAreParsedLeniently() {
        String xml = "<Template Width=\"1920\" Height=\"x\"><Areas>"
                + "<Area Title=\"Y\" Left=\"10.6\" Top=\" 20 \" Right=\"\" Bottom=\"1080\"/>"
                + "</Areas></Template>";
        TemplateDimenData t = TemplateParser.parse(new ByteArrayInputStream(xml.getBytes()), false);
        assertEquals(1920, t.width);
        assertEquals(0, t.height);
        TemplateDimenData.ZoneDimen zone = t.zoneDimens.get(0);
        assertEquals(10, zone.left);
        assertEquals(20, zone.top);
        assertEquals(0, zone.right);
        assertEquals(1080, zone.bottom);
    }

    @Test
    public void numbersAndDates() {
        assertEquals(86400000000L, HexUtils.parseLong("86400000000"));
        assertEquals(0L, HexUtils.parseLong(null));
        assertEquals(0, HexUtils.parseInt("3.5"));
        assertEquals(0.5f, HexUtils.parseFloat("0.5"), 0f);
        Calendar c = Calendar.getInstance();
        c.setTime(HexUtils.parseDate("2024-03-05", "yyyy-MM-dd"));
        assertEquals(2024, c.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, c.get(Calendar.MONTH));
        assertEquals(5, c.get(Calendar.DAY_OF_MONTH));
        assertNull(HexUtils.parseDate("05/03/2024", "yyyy-MM-dd"));
    }

    @Test
    public void extensionIsTextAfterLastDot() {
        assertEquals("m3u8", HexUtils.getFileExtension("http://127.0.0.1/live/a.b/x.m3u8"));
        assertEquals("rtsp2", HexUtils.getExtension(".rtsp2"));
        assertEquals("", HexUtils.getFileExtension("media\\day.1\\clip"));
        assertEquals("", HexUtils.getExtension("clip"));
        assertEquals("font", HexUtils.getFileType("a.FONT"));
    }
}
