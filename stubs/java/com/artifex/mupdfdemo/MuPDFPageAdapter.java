/*
 * Stand-in for the MuPDF viewer's page adapter: one MuPDFPageView per page of the core.
 */
package com.artifex.mupdfdemo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class MuPDFPageAdapter extends BaseAdapter {
	private final Context context;
	private final MuPDFCore core;

	public MuPDFPageAdapter(Context context, MuPDFCore core) {
		this.context = context;
		this.core = core;
	}

	@Override
	public int getCount() {
		return core.countPages();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MuPDFPageView pageView = convertView instanceof MuPDFPageView
				? (MuPDFPageView) convertView : new MuPDFPageView(context);
		pageView.setPage(position, core.getPageSize(position));
		return pageView;
	}
}
