package com.meltevan.playcore.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.m.g.player.XmlNode;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class LocalPicturePlayerTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	private LocalPicturePlayer load(String path, String disp) throws Exception {
		LocalPicturePlayer player = new LocalPicturePlayer();
		player.init(RuntimeEnvironment.getApplication(), path);
		player.setFinishTime(1000);
		XmlNode args = new XmlNode();
		args.putAttribute("disp", disp);
		player.setArguments(args);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(PlayerTestSupport.prepare(player));
		player.start();
		return player;
	}

	@Test
	public void showsThePictureAndASwipeSwitchesProgram() throws Exception {
		File png = new File(dir.getRoot(), "p.png");
		BufferedImage image = new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB);
		image.setRGB(0, 0, 0xFF8800);
		ImageIO.write(image, "png", png);
		LocalPicturePlayer player = load(png.getPath(), "0");
		ImageView view = (ImageView) player.getView();
		assertEquals(ImageView.ScaleType.FIT_CENTER, view.getScaleType());
		assertNotNull(view.getDrawable());

		final List<Integer> switches = new ArrayList<>();
		player.setOnPlayerSwitchPlayerListener(switches::add);
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 50, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 60, 0));
		assertEquals(0, (int) switches.get(0)); // right to left: previous program
		assertTrue(PlayerTestSupport.awaitEnd(player, 5000));
	}

	@Test
	public void missingFileStillRunsItsLengthWithoutImage() throws Exception {
		LocalPicturePlayer player = load(new File(dir.getRoot(), "gone.jpg").getPath(), "x");
		ImageView view = (ImageView) player.getView();
		assertEquals(ImageView.ScaleType.FIT_XY, view.getScaleType());
		assertNull(view.getDrawable());
		assertTrue(PlayerTestSupport.awaitEnd(player, 5000));
	}
}
