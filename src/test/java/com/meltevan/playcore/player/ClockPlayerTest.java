package com.meltevan.playcore.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.m.g.player.XmlNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ClockPlayerTest {
	private static String text(Object view, String name) throws Exception {
		Field f = TextOverlayView.class.getDeclaredField(name);
		f.setAccessible(true);
		return (String) f.get(view);
	}

	/** Plays a clock with the given format attributes and returns the date and time it shows. */
	private String[] show(int height, String... attrs) throws Exception {
		ClockPlayer player = new ClockPlayer();
		player.init(RuntimeEnvironment.getApplication(), ".clock");
		player.setLocation("", "", 400, height, 0, 0);
		player.setFinishTime(1000);
		XmlNode args = new XmlNode();
		args.putAttribute("color", "#00FF00");
		args.putAttribute("fsize", "20");
		for (int i = 0; i < attrs.length; i += 2)
			args.putAttribute(attrs[i], attrs[i + 1]);
		player.setArguments(args);
		assertTrue(PlayerTestSupport.prepare(player));
		player.start();
		final Object view = ((ViewGroup) player.getView()).getChildAt(0);
		assertTrue(PlayerTestSupport.idleUntil(() -> !text(view, "timeText").isEmpty(), 3000));
		player.stop();
		player.release();
		return new String[] {text(view, "dateText"), text(view, "timeText")};
	}

	@Test
	public void showsDateAndTimeInTheChosenFormat() throws Exception {
		String[] shown = show(40, "datefotmat", "1");
		assertEquals(new SimpleDateFormat("yyyy年MM月dd日 E", Locale.CHINA).format(new Date()), shown[0]);
		assertTrue(shown[1], shown[1].matches("\\d\\d:\\d\\d:\\d\\d"));
	}

	@Test
	public void customFormatAndTallZoneWithoutSeconds() throws Exception {
		String[] shown = show(100, "datefotmat", "3", "customerFormat", "年年/月月/日日 时时:分分:秒秒");
		assertEquals(new SimpleDateFormat("yy/MM/dd").format(new Date()), shown[0]);
		assertTrue(shown[1], shown[1].matches("\\d\\d:\\d\\d"));
		// a format shorter than the time part shows whole
		shown = show(40, "datefotmat", "3", "customerFormat", "时时:分分");
		assertEquals("", shown[0]);
		assertTrue(shown[1], shown[1].matches("\\d\\d:\\d\\d"));
	}
}
