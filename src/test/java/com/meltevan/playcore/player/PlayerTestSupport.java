package com.meltevan.playcore.player;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.m.g.player.Player2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

/** Drives a player the way a zone does and runs the main looper while its threads work. */
public final class PlayerTestSupport {
	private PlayerTestSupport() {
	}

	public static boolean idleUntil(Callable<Boolean> done, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (!done.call() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return done.call();
	}

	/** prepare() and wait for the player's prepared callback on the main looper. */
	public static boolean prepare(Player2 player) throws Exception {
		final boolean[] prepared = {false};
		player.setOnPlayerPrepareListener(p -> prepared[0] = true);
		player.prepare();
		return idleUntil(() -> prepared[0], 5000);
	}

	/** Waits for the end callback the zone gets when the item's length has run out. */
	public static boolean awaitEnd(Player2 player, long ms) throws Exception {
		final boolean[] ended = {false};
		player.setOnPlayerEndListener(p -> ended[0] = true);
		return idleUntil(() -> ended[0], ms);
	}

	public static File write(File dir, String name, byte[] data) throws IOException {
		File f = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(data);
		}
		return f;
	}
}
