/*
 * Gives the pager its prebuilt ButtonTableLayout pages by position, and attaches the stored page
 * and project listeners to a page each time getView hands it out. The listeners should be set
 * before the pager asks for pages, because getView passes along whatever they hold then, which is
 * null if they were never set. removeAt does nothing, so the page count always matches the list
 * passed to the constructor.
 */
package com.evvato.winallplayer.icsplayer.plugin.buttonplugin.adapter;

import android.view.View;

import com.app.base.common.adapter.RemovableAdapter;
import com.evvato.winallplayer.icsplayer.plugin.buttonplugin.widget.ButtonTableLayout;
import com.evvato.winallplayer.icsplayer.player.Plugin;

import java.util.List;

public class ButtonAdapter extends RemovableAdapter {

	private List<ButtonTableLayout> views;
	private Plugin.SizeListener pageListener;
	private Plugin.ProjectListener projectListener;
	/**
	 * The list is stored by reference, so getCount follows any later change made to it.
	 */
	public ButtonAdapter(List<ButtonTableLayout> views){
		this.views = views;
	}
	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public View getView(int pos) {
		ButtonTableLayout tableLayout = views.get(pos);
		tableLayout.setOnPageListener(pageListener);
		tableLayout.setOnProjectListener(projectListener);
		return tableLayout;
	}
	@Override
	public void removeAt(int position) {
		
	}
	public void setOnPageListener(Plugin.SizeListener l) {
		this.pageListener = l;
	}
	public void setOnProjectListener(Plugin.ProjectListener l) {
		this.projectListener = l;
	}
}
