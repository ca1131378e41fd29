/*
 * Runs channel actions one at a time on a dedicated background thread that has its own Looper. The
 * constructor starts that thread, which prepares a Looper, builds a Handler and then loops. a()
 * and b() take a pooled d_2 task, set its action code and channel, and post it to that Handler, so
 * j's e() or c() runs there rather than on the caller's thread. Each task goes back to a shared
 * pool after it runs.
 */
package com.dordazo.websocket;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayDeque;
import java.util.Queue;

public class WebSocketEngine {
    private c_2 a;

    WebSocketEngine() {
        a = new c_2();
        a.start();
    }

    void a(j channel, e_2 callback) {
        // The thread creates its handler some time after start(), so a call made right after
        // construction can still find it null and gets the error through the callback.
        if(a.a == null) {
            callback.a(new Exception("WebSocketEngine not start!"));
        }else {
            d_2 e = d_2.b();
            e.a = 1;
            e.b = channel;
            a.a.post(e);
        }
    }

    void b(j channel, e_2 callback) {
        if(a.a != null){
            d_2 e = d_2.b();
            e.a = 2;
            e.b = channel;
            a.a.post(e);
        } else {
            // In this method a missing handler is only logged and the callback is left unused.
            com.dordazo.websocket.n.b_2.b("WSWebSocketEngine", "WebSocketEngine not start!");
        }
    }

    // Pooled task that runs one action of the channel on the engine thread
    private static class d_2 implements Runnable {
        private j b;
        private com.dordazo.websocket.l.a_2 c;
        private int a;
        /**
         * 10 is only the deque's initial capacity; it grows, so every task handed back is kept for
         * reuse.
         */
        private static Queue<d_2> d = new ArrayDeque<>(10);

        /**
         * Uses the same class lock as a(), so taking and returning tasks from different threads
         * don't interleave.
         */
        static synchronized d_2 b() {
            d_2 message = d.poll();
            if (message == null) {
                return new d_2();
            } else {
                return message;
            }
        }

        void a() {
            synchronized (d_2.class) {
                d.offer(this);
            }
        }

        @Override
        public void run() {
            try {
                // Action 0 needs the payload c as well as the channel; with input missing the
                // action is skipped and the finally block still recycles the task.
                if(b == null || (a == 0 && c == null)) {
                    return;
                }
                if(a == 0) {
                    b.a(c);
                } else if(a == 1) {
                    b.e();
                } else if(a == 2) {
                    b.c();
                } else if(a == 3) {
                    b.b();
                }
            } finally {
                // Clearing the references before pooling stops a recycled task from holding the
                // channel or running with stale data.
                b = null;
                c = null;
                a();
            }
        }
    }

    private static class b_2 extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }

    private class c_2 extends Thread {
        private volatile b_2 a;

        @Override
        public void run() {
            super.run();
            // prepare() must run before the Handler is built, since the no-argument Handler
            // constructor binds to the calling thread's Looper; loop() then blocks for the
            // thread's lifetime.
            Looper.prepare();
            a = new b_2();
            Looper.loop();
        }
    }
}
