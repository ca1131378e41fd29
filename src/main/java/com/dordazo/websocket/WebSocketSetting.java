/*
 * Holds connection options as fields that setters write and single-letter getters read back. The
 * constructor sets the lost-connection timeout to 60 and the reconnect frequency to 10. The
 * connect timeout starts at 0, reconnect on network change starts true and c starts false. The
 * object fields start null, and i() creates a default dispatcher the first time it is read.
 */
package com.dordazo.websocket;

import java.net.Proxy;
import java.util.Map;

public class WebSocketSetting {
    private int e;
    private String a;
    private org.java_websocket.drafts.Draft g;
    private Map<String, String> h;
    private Proxy f;
    private boolean c;
    private int j;
    private com.dordazo.websocket.k.e_2 k;
    private com.dordazo.websocket.k.c_2 b;
    private boolean d = true;
    private int i = 0;

    public WebSocketSetting() {
        e = 60;
        j = 10;
    }

    /**
     * Returns the connect timeout written by setConnectTimeout, or 0 if it was never set.
     */
    public int a() {
        return i;
    }

    /**
     * setConnectTimeout sets i, setConnectUrl sets a, setReconnectWithNetworkChanged sets d.
     */
    public void setConnectTimeout(int connectTimeout) {
        this.i = connectTimeout;
    }

    public void setConnectUrl(String url) {
        this.a = url;
    }

    public void setReconnectWithNetworkChanged(boolean reconnectEnabled) {
        this.d = reconnectEnabled;
    }

    public String b() {
        return a;
    }

    /**
     * setConnectionLostTimeout writes e, read by c(); setReconnectFrequency writes j, read by g().
     */
    public void setConnectionLostTimeout(int timeout) {
        this.e = timeout;
    }

    public int c() {
        return e;
    }

    public void setReconnectFrequency(int reconnectFrequency) {
        this.j = reconnectFrequency;
    }

    public org.java_websocket.drafts.Draft d() {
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
        // The default is created once and cached, so later calls return that same instance.
        if(b == null) {
            b = new com.dordazo.websocket.k.a_2();
        }
        return b;
    }

    public boolean j() {
        return c;
    }

    /**
     * True by default; setReconnectWithNetworkChanged(false) clears it.
     */
    public boolean k() {
        return d;
    }
}
