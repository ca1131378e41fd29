/*
 * Composite plugin that builds one instance per name in PluginClassNames at construction, then
 * forwards attach and detach to each built plugin in list order.
 */
package com.m.g.plugin;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class PluginManager implements Plugin2 {

    private List<Plugin2> plugins = new ArrayList<>();

    public PluginManager() {
        for (String className : PluginClassNames.classNames) {
            try {
                // Needs a no-argument constructor; an exception from lookup, construction or the
                // cast is logged and that name skipped.
                plugins.add((Plugin2) Class.forName(className).newInstance());
            } catch (Exception e) {
                Log.e("playcore", className + "类不存在");
            }
        }
    }

    @Override
    public void attach(Context ctx) {
        for (Plugin2 plugin : plugins) {
            plugin.attach(ctx);
        }
    }

    @Override
    public void detach(Context ctx) {
        for (Plugin2 plugin : plugins) {
            plugin.detach(ctx);
        }
        // After detach the list is empty, so a later attach reaches no plugin.
        plugins.clear();
    }
}
