package com.meltevan.playcore.player.gif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;

import com.m.g.player.XmlNode;
import com.meltevan.playcore.player.PlayerTestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class GifPlayerTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	private static final int[] PALETTE = {0xFF0000, 0x00FF00, 0x0000FF, 0xFFFFFF};

	/** A 2x2 GIF89a: frame 1 shows colours 0..3, frame 2 paints 3 at both ends with 1 transparent. */
	static byte[] twoFrameGif() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write("GIF89a".getBytes(), 0, 6);
		out.write(new byte[] {2, 0, 2, 0, (byte) 0x81, 0, 0}, 0, 7);
		for (int rgb : PALETTE) {
			out.write(rgb >> 16);
			out.write((rgb >> 8) & 0xff);
			out.write(rgb & 0xff);
		}
		frame(out, new int[] {0, 1, 2, 3}, 20, -1);
		frame(out, new int[] {3, 1, 1, 3}, 0, 1);
		out.write(0x3B);
		return out.toByteArray();
	}

	private static void frame(ByteArrayOutputStream out, int[] pixels, int delayCs, int transparent) {
		out.write(new byte[] {0x21, (byte) 0xF9, 4, (byte) (transparent >= 0 ? 1 : 0), (byte) delayCs, 0,
				(byte) Math.max(transparent, 0), 0}, 0, 8);
		out.write(new byte[] {0x2C, 0, 0, 0, 0, 2, 0, 2, 0, 0}, 0, 10);
		out.write(2); // LZW minimum code size: clear = 4, end = 5, 3-bit codes
		long bits = 0;
		int n = 0;
		for (int p : pixels) { // a clear code before each pixel keeps the code size at 3
			bits |= (long) (4 | (p << 3)) << n;
			n += 6;
		}
		bits |= 5L << n;
		n += 3;
		int len = (n + 7) / 8;
		out.write(len);
		for (int i = 0; i < len; i++)
			out.write((int) (bits >> (8 * i)) & 0xff);
		out.write(0);
	}

	@Test
	public void decodesEveryFrameOverThePreviousOne() throws Exception {
		File gif = PlayerTestSupport.write(dir.getRoot(), "a.gif", twoFrameGif());
		FrameSequence frames = new FrameSequence();
		final int[] status = {0};
		GifDecoder decoder = new GifDecoder(s -> status[0] = s, frames);
		decoder.setSource(gif.getPath());
		decoder.decode();

		assertEquals(2, status[0]);
		assertEquals(2, frames.getFrameCount());
		Frame first = frames.nextFrame();
		assertEquals(200, first.delay);
		assertPixels(first.bitmap, 0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFFFFFFF);
		Frame second = frames.nextFrame();
		assertEquals(100, second.delay); // a zero delay shows for 100 ms
		assertPixels(second.bitmap, 0xFFFFFFFF, 0xFF00FF00, 0xFF0000FF, 0xFFFFFFFF);
	}

	private static void assertPixels(Bitmap b, int... argb) {
		assertEquals(argb[0], b.getPixel(0, 0));
		assertEquals(argb[1], b.getPixel(1, 0));
		assertEquals(argb[2], b.getPixel(0, 1));
		assertEquals(argb[3], b.getPixel(1, 1));
	}

	@Test
	public void badFileReportsError() throws Exception {
		File bad = PlayerTestSupport.write(dir.getRoot(), "bad.gif", "not a gif at all".getBytes());
		final int[] status = {0};
		GifDecoder decoder = new GifDecoder(s -> status[0] = s, new FrameSequence());
		decoder.setSource(bad.getPath());
		decoder.decode();
		assertEquals(4, status[0]);
	}

	@Test
	public void gifItemGetsReadyAndShows() throws Exception {
		File gif = PlayerTestSupport.write(dir.getRoot(), "b.gif", twoFrameGif());
		GifPlayer player = new GifPlayer();
		player.init(RuntimeEnvironment.getApplication(), gif.getPath());
		player.setLocation("", "", 100, 100, 0, 0);
		player.setFinishTime(1000);
		player.setDisplayMode(0);
		player.setArguments(new XmlNode());
		assertTrue(PlayerTestSupport.prepare(player));
		player.start();
		assertEquals(View.VISIBLE, player.getView().getVisibility());
		assertTrue(PlayerTestSupport.awaitEnd(player, 5000));
	}
}
