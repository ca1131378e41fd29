/*
 * Static helpers pass a tag and message to Android's Log at error, info or warning level, or print
 * a throwable's stack trace.
 */
package tv.danmaku.ijk.media.player.i;

import android.util.Log;

public class a_2 {

    public static void a(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void a(Throwable e) {
        // Writes to standard error instead of calling Log, so no tag applies.
        e.printStackTrace();
    }

    public static void b(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void c(String tag, String msg) {
        Log.w(tag, msg);
    }
}
