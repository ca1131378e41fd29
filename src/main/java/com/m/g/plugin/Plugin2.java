/*
 * Lifecycle contract for plugins: each is handed a Context when attached and again when detached.
 */
package com.m.g.plugin;

import android.content.Context;

public interface Plugin2 {

    void attach(Context ctx);

    void detach(Context ctx);

}
