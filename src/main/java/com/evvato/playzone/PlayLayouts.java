/*
 * Holds two shared RelativeLayout references as static fields, null until assigned.
 */
package com.evvato.playzone;

import android.widget.RelativeLayout;

public class PlayLayouts {
	public static RelativeLayout leftLayout = null;
	public static RelativeLayout rightLayout = null;

}
