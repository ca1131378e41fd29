/*
 * Shows rows from a log cursor as plain TextViews. newView creates a TextView for each row, and
 * bindView sets its text to the row's formatted time and message, using one shared date format.
 */
package com.m.logdb;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogCursorAdapter extends CursorAdapter {

	static final SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.CHINA);

	public LogCursorAdapter(Context context, Cursor c, boolean autoRequery) {
		super(context, c, autoRequery);

	}

	public static String formatTime(long time) {
		return dateFormat.format(new Date(time));
	}

	/**
	 * In tables made by LogDatabase the columns run _id, time, level, tag, message, so index 1
	 * holds epoch milliseconds and index 4 holds the text.
	 */
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		String text = formatTime(cursor.getLong(1)) + " "
				+ cursor.getString(4);
		((TextView) view).setText(text);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		TextView view = new TextView(context);
		view.setText(cursor.getString(1) + " " + cursor.getString(2) + " "
				+ cursor.getString(3)+" "+cursor.getString(4));
		return view;
	}
}
