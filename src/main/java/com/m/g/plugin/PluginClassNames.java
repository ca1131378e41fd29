/*
 * Class names that PluginManager instantiates reflectively, in this order; a name that fails to
 * load is skipped.
 */
package com.m.g.plugin;

import java.util.ArrayList;
import java.util.List;

public class PluginClassNames {

    public static final List<String> classNames = new ArrayList<String>() {{
        add("com.evvato.winallplayer.icsplayer.player.ICSPlayer");
        add("com.resident.InfraredResidents");
    }};
}
