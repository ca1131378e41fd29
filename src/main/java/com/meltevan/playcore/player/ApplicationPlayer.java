/*
 * Embeds another installed app's activity as a view through the LocalActivityManager of an
 * ActivityGroup, so the player's context must be an ActivityGroup. handlePrepare derives package
 * and class names from path with HexUtils, starts that activity under a fresh numeric id and keeps
 * its window's decor view as the player's view. handleRelease destroys the activity by the same
 * id. Most of the other player callbacks do nothing.
 */
package com.meltevan.playcore.player;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.io.util.HexUtils;
import com.io.util.Logger;
import com.m.g.player.XmlNode;
import com.m.player.BasePlayer;

import java.util.ArrayList;

public class ApplicationPlayer extends BasePlayer {

	View view;
	/**
	 * ids is shared by every instance and holds the ids of activities started through this class
	 * and not yet released; id is the shared counter behind getId.
	 */
	private static ArrayList<String> ids = new ArrayList<String>();
	private static int id = 0;
	private String aid;

	private synchronized String getId() {
		// Resets the counter to 0 before it can overflow, so ids run "0", "1", "2" and may repeat
		// after a reset.
		if (id >= Integer.MAX_VALUE - 8) {
			id = 0;
		}
		Logger.log("" + id);
		return "" + id++;
	}

	@Override
	protected void handleStart() {
	}

	@Override
	protected void handleStop() {
	}

	@Override
	protected void handleInit(Context context, String path) {
	}

	@Override
	public void setArguments(XmlNode node) {
	}

	@Override
	public void setVolume(int value) {
	}

	@Override
	public int getVolume() {
		return 0;
	}

	@Override
	protected void handleRelease() {
		LocalActivityManager lm = ((ActivityGroup) context)
				.getLocalActivityManager();
		lm.destroyActivity(aid, true);
		ids.remove(aid);
		view = null;
	}

	@Override
	protected void handleOtherMsg(Message msg) {

	}

	@Override
	public void mute(boolean isMute) {
	}

	@Override
	protected long handlePause() {
		return 0;
	}

	@Override
	protected void handlePrepare() {
		String pa = HexUtils.getPackageName(path);
		// When the package is missing, ready() is never called and view stays null.
		if (!isPackageInstalled(pa))
			return;
		String cla = HexUtils.getClassName(path);
		String id = getId();
		ids.add(id);
		aid = id;
		ComponentName mMainActivity = new ComponentName(pa, cla);
		Intent intent = new Intent();
		intent.setComponent(mMainActivity);
		LocalActivityManager lm = ((ActivityGroup) context)
				.getLocalActivityManager();
		Window w = lm.startActivity(id, intent);
		view = w.getDecorView();
		// The decor view is detached from any earlier parent so the caller can add it to its own
		// layout.
		if (view.getParent() != null) {
			((RelativeLayout) view.getParent()).removeView(view);
		}
		ready();
	}

	public boolean isPackageInstalled(String packagename) {
		PackageInfo packageInfo;
		try {
			packageInfo = context.getApplicationContext().getPackageManager()
					.getPackageInfo(packagename, 0);
		} catch (PackageManager.NameNotFoundException e) {
			// A missing package throws NameNotFoundException, which ends up as a false result.
			packageInfo = null;
		}
		if (packageInfo == null) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public void setWH(int w, int h) {

	}

	@Override
	public int getFrame() {
		return 0;
	}

	@Override
	public void setFrame(int count) {

	}

	@Override
	public View getView() {
		return view;
	}

	@Override
	public View getView2() {
		return null;
	}

	@Override
	public void setLP(int counts) {

	}

	@Override
	public void setLocation(String direction, String showdirection, int x,
                            int y, int w, int h) {
		super.setLocation(direction,showdirection, x, y, w, h);
	}
}
