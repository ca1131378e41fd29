/*
 * Stand-in for the MuPDF viewer's ReaderView: shows one page of its adapter at a time and turns
 * pages with a horizontal swipe.
 */
package com.artifex.mupdfdemo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;

public class ReaderView extends FrameLayout {
	public abstract static class ViewMapper {
		abstract void applyToView(View view);
	}

	private Adapter adapter;
	private int current;
	private float downX;

	public ReaderView(Context context) {
		super(context);
	}

	public ReaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(Adapter adapter) {
		this.adapter = adapter;
		current = 0;
		showPage();
	}

	public Adapter getAdapter() {
		return adapter;
	}

	public int getDisplayedViewIndex() {
		return current;
	}

	public void setDisplayedViewIndex(int index) {
		if (adapter != null && index >= 0 && index < adapter.getCount()) {
			current = index;
			showPage();
		}
	}

	public void moveToNext() {
		setDisplayedViewIndex(current + 1);
	}

	public void moveToPrevious() {
		setDisplayedViewIndex(current - 1);
	}

	public void applyToChildren(ViewMapper mapper) {
		for (int i = 0; i < getChildCount(); i++) {
			mapper.applyToView(getChildAt(i));
		}
	}

	private void showPage() {
		View old = getChildCount() > 0 ? getChildAt(0) : null;
		removeAllViews();
		if (adapter == null || adapter.getCount() == 0) {
			return;
		}
		addView(adapter.getView(current, old, this),
				new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			return true;
		case MotionEvent.ACTION_UP:
			float dx = event.getX() - downX;
			if (dx < -getWidth() / 8f) {
				moveToNext();
			} else if (dx > getWidth() / 8f) {
				moveToPrevious();
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
