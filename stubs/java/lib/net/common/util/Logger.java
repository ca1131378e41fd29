/*
 * Stand-in for the network library behind fetch/DataFetcherFactory (lib.net.* and its built-in
 * fetchers); only the members the factory calls.
 */
package lib.net.common.util;

import android.util.Log;

public final class Logger {
    public static void error(String message, Throwable e) {
        Log.e("lib.net", message, e);
    }
}
