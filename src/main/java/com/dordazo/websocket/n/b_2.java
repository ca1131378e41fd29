package com.dordazo.websocket.n;

import android.util.Log;

/**
 * WebSocket 日志。
 */
public final class b_2 {
    public static void b(String tag, String message) {
        Log.e(tag, message);
    }
}
