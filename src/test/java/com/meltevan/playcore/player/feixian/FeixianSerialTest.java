package com.meltevan.playcore.player.feixian;

import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.CallaNex.RobotJni.SerialPortStandIn;
import com.m.g.player.XmlNode;
import com.m.player.BasePlayer;
import com.m.player.PlayerFactory;
import com.meltevan.playcore.player.PlayerTestSupport;
import com.meltevan.playcore.player.feixian.f.FontUtils2;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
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

/** Apart from FeixianTextPlayerTest: the hub keeps /dev/ttyS1 open for the rest of the run, with the folder it first met. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SerialPortStandIn.class, instrumentedPackages = "com.CallaNex.RobotJni")
public class FeixianSerialTest {
	@ClassRule
	public static TemporaryFolder serial = new TemporaryFolder();
	private BasePlayer player;

	@BeforeClass
	public static void port() {
		System.setProperty("serial.dir", serial.getRoot().getPath());
	}

	@AfterClass
	public static void clear() {
		System.clearProperty("serial.dir");
	}

	@After
	public void tearDown() {
		player.stop();
		player.release();
	}

	@Test
	public void aShortFrameDoesNotStopTheReadingOfTheFeeFrameAfterIt() throws Exception {
		player = PlayerFactory.create("0.cost");
		player.init(RuntimeEnvironment.getApplication(), "0.cost");
		player.setArguments(new XmlNode());
		DotMatrixView matrix = (DotMatrixView) ((ViewGroup) player.getView()).getChildAt(0);
		ByteArrayOutputStream frames = new ByteArrayOutputStream();
		frames.write(new byte[] {(byte) 0xaa, 0x01, 0x02}); // a frame of three bytes
		frames.write(new byte[] {(byte) 0xaa, 0x60, (byte) 0xbb, 0x51, 0x54, 0, 0, 0, 0, 0x01, 0});
		frames.write("京B54321        ".getBytes("GB2312"));
		frames.write(0xff);
		try (FileOutputStream in = new FileOutputStream(new File(serial.getRoot(), "ttyS1.in"), true)) {
			in.write(frames.toByteArray());
		}
		final boolean[][] plate = FontUtils2.toMatrix(16,
				FontUtils2.render(RuntimeEnvironment.getApplication(), 16, "黑体", "京B54321        ", null));
		assertTrue(PlayerTestSupport.idleUntil(
				() -> Arrays.deepEquals(plate, ReflectionHelpers.getField(matrix, "line1Dots")), 10000));
	}
}
