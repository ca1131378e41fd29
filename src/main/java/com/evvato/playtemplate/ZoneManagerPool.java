/*
 * Holds one ZoneManager per tag in a process-wide singleton and creates it on the first request,
 * giving it two new RelativeLayouts as its layout list and a third as its single layout. Later
 * calls with the same tag return that same manager whatever Context is passed. clearAll drops
 * every entry, so the next request builds a new manager.
 */
package com.evvato.playtemplate;

import android.content.Context;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZoneManagerPool {

	private static ZoneManagerPool instance = new ZoneManagerPool();;
	private Map<String, ZoneManager> zoneManagers;

	private ZoneManagerPool() {

		zoneManagers = new HashMap<String, ZoneManager>();
	}

	public static ZoneManagerPool getInstance() {

		return instance;
	}

	public ZoneManager getZoneManager(Context context, String tag) {

		ZoneManager zoneManager = zoneManagers.get(tag);
		if (zoneManager == null) {
			List<RelativeLayout> layouts = new ArrayList<RelativeLayout>();
			RelativeLayout layout0 = new RelativeLayout(context);
			RelativeLayout layout1 = new RelativeLayout(context);
			layouts.add(layout0);
			layouts.add(layout1);
			zoneManager = new ZoneManager(layouts, new RelativeLayout(context));
			zoneManagers.put(tag, zoneManager);
		}
		return zoneManager;
	}

	public void clearAll() {

		zoneManagers.clear();
	}
}
