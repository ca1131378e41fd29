package com.m.led;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SerialPortSenderTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void tearDown() {
		System.clearProperty("serial.dir");
	}

	/** CRC-16/ARC (reflected 0xA001, start 0), bit by bit. */
	private static int crc(byte[] data, int length) {
		int crc = 0;
		for (int i = 0; i < length; i++) {
			crc ^= data[i] & 0xff;
			for (int bit = 0; bit < 8; bit++) {
				crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
			}
		}
		return crc;
	}

	private static void assertCrc(byte[] frame) {
		int crc = crc(frame, frame.length - 2);
		assertEquals(crc & 0xff, frame[frame.length - 2] & 0xff);
		assertEquals(crc >> 8, frame[frame.length - 1] & 0xff);
	}

	@Test
	public void sendsThePlaylistTextAsAPlayFrameThenTheSpeedFrame() throws Exception {
		System.setProperty("serial.dir", tmp.getRoot().getPath());
		File pl = tmp.newFile("PL_0.xml");
		Files.write(pl.toPath(), ("<PL name=\"0\"><P HtmlText=\"&lt;p&gt;欢迎&lt;b&gt;光临&lt;/b&gt;&lt;/p&gt;\" LedRepeatType=\"0\""
				+ " LedScrollEffect=\"1\" LedScrollSpeed=\"50\"/></PL>").getBytes("GBK"));
		byte[] text = "欢迎光临".getBytes("GBK");

		SerialPortSender.getInstance().sendFile(RuntimeEnvironment.getApplication(), pl.getPath());

		File out = new File(tmp.getRoot(), "ttyS1.out");
		long end = System.currentTimeMillis() + 5000;
		while ((!out.exists() || out.length() < 22 + text.length + 23) && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		byte[] written = Files.readAllBytes(out.toPath());
		assertEquals(22 + text.length + 23, written.length);

		byte[] play = Arrays.copyOfRange(written, 0, 22 + text.length);
		assertArrayEquals(new byte[] {0x5a, (byte) 0xa5, 0, (byte) (22 + text.length), 0x52, 1, 2, 1}, Arrays.copyOfRange(play, 0, 8));
		assertArrayEquals(new byte[] {0, (byte) text.length}, Arrays.copyOfRange(play, 18, 20));
		assertArrayEquals(text, Arrays.copyOfRange(play, 20, 20 + text.length));
		assertCrc(play);

		byte[] speed = Arrays.copyOfRange(written, play.length, written.length);
		assertArrayEquals(new byte[] {0x5a, (byte) 0xa5, 0, 23, 0x55}, Arrays.copyOfRange(speed, 0, 5));
		assertEquals(0x22, speed[20]);
		assertCrc(speed);
	}

	@Test
	public void mainActivityClearsTheSignWhenItStops() throws Exception {
		System.setProperty("serial.dir", tmp.getRoot().getPath());
		com.evvato.netservice.NetServiceStandIn.install(RuntimeEnvironment.getApplication());
		// from onStart on: onCreate runs the licence check
		org.robolectric.Robolectric.buildActivity(com.MainActivity.class).start().stop();

		File out = new File(tmp.getRoot(), "ttyS1.out");
		long end = System.currentTimeMillis() + 5000;
		while ((!out.exists() || out.length() < 23) && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		byte[] clear = Files.readAllBytes(out.toPath());
		assertArrayEquals(new byte[] {0x5a, (byte) 0xa5, 0, 23, 0x55}, Arrays.copyOfRange(clear, 0, 5));
		assertEquals(2, clear[18]);
		assertEquals(0, clear[20]);
		assertCrc(clear);
	}
}
