/*
 * IntentFilter that collects version strings and later registers one response action per version
 * under a shared prefix, with an optional extra segment.
 */
package com.evvato.netlogic.mutil;

import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

public class NetServiceIntentFilter extends IntentFilter {
    private List<String> actions;

    public NetServiceIntentFilter() {
        actions = new ArrayList<>();
    }

    public void addVersion(int version, int revision) {
        actions.add(version + "." + revision);
    }



    public final void addPrefixedActions(String filtering) {
        String filt;
        // Example: version 273, revision 1 with null filtering gives Action.NIIS.network.273.1;
        // with "x" it gives Action.NIIS.network.x.273.1.
        if(filtering == null || filtering.equals("")) {
            filt = ".";
        } else {
            filt = "." + filtering + ".";
        }
        for (String action: actions) {
            addAction("Action.NIIS.network" + filt + action);
        }
        // Pending versions are cleared so a second call does not add them again.
        actions.clear();
    }
}
