package com.dordazo.websocket;

import java.net.Proxy;
import java.util.Map;

public class i {
    private int e;
    private String a;
    private d.a.g.a_2 g;
    private Map<String, String> h;
    private Proxy f;
    private boolean c;
    private int j;
    private com.dordazo.websocket.k.e_2 k;
    private com.dordazo.websocket.k.c_2 b;
    private boolean d = true;
    private int i = 0;

    /**
     * Defaults: e = 60 (read by c()), j = 10 (read by g()), d = true (read by k()), i = 0 (read by
     * a()).
     */
    public i() {
        e = 60;
        j = 10;
    }

    public int a() {
        return i;
    }

    /**
     * The a overloads set different fields by argument type: int sets i, String sets a, boolean
     * sets d.
     */
    public void a(int retryCount) {
        this.i = retryCount;
    }

    public void a(String url) {
        this.a = url;
    }

    public void a(boolean reconnectEnabled) {
        this.d = reconnectEnabled;
    }

    public String b() {
        return a;
    }

    /**
     * b(int) writes e, read by c(); c(int) writes j, read by g().
     */
    public void b(int timeout) {
        this.e = timeout;
    }

    public int c() {
        return e;
    }

    public void c(int maxQueueSize) {
        this.j = maxQueueSize;
    }

    public d.a.g.a_2 d() {
        return g;
    }

    public Map<String, String> e() {
        return h;
    }

    public Proxy f() {
        return f;
    }

    public int g() {
        return j;
    }

    public com.dordazo.websocket.k.e_2 h() {
        return k;
    }

    // Falls back to the default implementation when none was set
    public com.dordazo.websocket.k.c_2 i() {
        if(b == null) {
            b = new com.dordazo.websocket.k.a_2();
        }
        return b;
    }

    public boolean j() {
        return c;
    }

    public boolean k() {
        return d;
    }
}
