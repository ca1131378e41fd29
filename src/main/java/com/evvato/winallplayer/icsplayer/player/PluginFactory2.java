/*
 * Creates a plugin by name. It asks PlayerFactory for "." + name and falls back to DefaultPlugin
 * when that yields null, initialising either one with the same dotted name.
 */
package com.evvato.winallplayer.icsplayer.player;

import android.content.Context;

import com.m.player.BasePlayer;
import com.m.player.PlayerFactory;
import com.evvato.winallplayer.icsplayer.plugin.defaultplugin.DefaultPlugin;

public class PluginFactory2 {

	public static Plugin createPlugin(Context context, String name) {
		BasePlayer player = null;
		if ((player = PlayerFactory.create("." + name)) == null) {
			player = new DefaultPlugin();
			player.init(context, "." + name);
		} else {
			player.init(context, "." + name);
		}
		// The cast throws ClassCastException if the factory returns a BasePlayer that is not a
		// Plugin.
		return (Plugin) player;
	}

}
