package com.meltevan.playcore.player.feixian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Color;
import android.os.Looper;
import android.view.ViewGroup;

import com.CallaNex.RobotJni.SerialPortStandIn;
import com.m.g.player.XmlNode;
import com.m.player.BasePlayer;
import com.m.player.PlayerFactory;
import com.meltevan.playcore.player.feixian.f.FontUtils2;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SerialPortStandIn.class, instrumentedPackages = "com.CallaNex.RobotJni")
public class FeixianTextPlayerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private BasePlayer player;

	@After
	public void tearDown() {
		if (player != null) {
			player.stop();
			player.release();
		}
		System.clearProperty("serial.dir");
	}

	/** One 16-byte line of a fee frame: the text in GB2312, padded with spaces; returns the line as sent. */
	private static String line(ByteArrayOutputStream frame, String text) throws Exception {
		while (text.getBytes("GB2312").length < 16) {
			text += " ";
		}
		frame.write(text.getBytes("GB2312"));
		return text;
	}

	private static boolean[][] dots(String text) {
		return FontUtils2.toMatrix(16, FontUtils2.render(RuntimeEnvironment.getApplication(), 16, "黑体", text, null));
	}

	@Test
	public void aFeeFrameFromTheSerialPortIsDrawnOnTheDotMatrix() throws Exception {
		System.setProperty("serial.dir", tmp.getRoot().getPath());
		Application app = RuntimeEnvironment.getApplication();
		player = PlayerFactory.create("0.cost");
		player.init(app, "0.cost");
		player.setArguments(new XmlNode());
		DotMatrixView matrix = (DotMatrixView) ((ViewGroup) player.getView()).getChildAt(0);
		assertEquals(16 * 2 + 8 * 6, ((boolean[][]) ReflectionHelpers.getField(matrix, "line1Dots")).length);

		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		frame.write(new byte[] {(byte) 0xaa, 0x60, (byte) 0xbb, 0x51, 0x54, 0, 0, 0, 0, 0x01, 0});
		String plate = line(frame, "京A12345");
		String fee = line(frame, "12.50元");
		line(frame, "一路平安");
		line(frame, "ETC");
		String greeting = line(frame, "欢迎");
		frame.write(0xff);
		try (FileOutputStream in = new FileOutputStream(new File(tmp.getRoot(), "ttyS1.in"), true)) {
			in.write(frame.toByteArray());
		}

		File out = new File(tmp.getRoot(), "ttyS1.out");
		long end = System.currentTimeMillis() + 10000;
		while (!(out.length() > 0 && Arrays.deepEquals(dots(plate), ReflectionHelpers.getField(matrix, "line1Dots")))
				&& System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(Arrays.deepEquals(dots(plate), ReflectionHelpers.getField(matrix, "line1Dots")));
		assertTrue(Arrays.deepEquals(dots(fee), ReflectionHelpers.getField(matrix, "line2Dots")));
		assertTrue(Arrays.deepEquals(dots(greeting), ReflectionHelpers.getField(matrix, "line5Dots")));
		assertEquals(Color.GREEN, (int) ReflectionHelpers.getField(matrix, "onColor"));
		assertEquals(0x1b, java.nio.file.Files.readAllBytes(out.toPath())[0]);
	}
}
