/*
 * Stores log rows in one SQLite table per day, named t_ plus the day as yyyy_MM_dd. The
 * constructor opens the database through LogDbHelper and creates today's table if it is missing.
 * It also adds a trigger that copies each inserted tag into t_type. It then drops tables whose
 * digits form a number below the yyyyMMdd number of the day three days back. insertLog, queryLogs
 * and queryTypes all use the table chosen at construction, so a long-lived instance keeps using
 * that day's table.
 */
package com.m.logdb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * SQLite数据库
 * 
 */
public class LogDatabase {
	private SQLiteDatabase database;
	private LogDbHelper helper;
	private String tableName;

	static final SimpleDateFormat dayFormat = new SimpleDateFormat(
			"yyyy_MM_dd", Locale.CHINA);

	public LogDatabase(Context context) {
		helper = new LogDbHelper(context);
		database = helper.getReadableDatabase();
		tableName = "t_" + currentDay();
		createTable(tableName);
		dropOldTables();
	}

	/**
	 * 创建日志数据表
	 * 
	 * @param name
	 *            日志表名, 如 t_yyyy_MM_dd
	 */
	private void createTable(String name) {
		Cursor cursor = null;
		try {
			// Looking the name up in sqlite_master makes the create statement and trigger run only
			// once per table; a later instance on the same day finds the row and does nothing.
			cursor = database.query("sqlite_master", null, "type=? AND name=?",
					new String[] { "table", name }, null, null, null);
			if (cursor.getCount() <= 0) {
				StringBuilder sb = new StringBuilder();
				sb.append("create table ").append(name).append(" (");
				sb.append("_id").append(" ")
						.append("integer").append(", ");
				sb.append("time").append(" ").append("long").append(" not null ")
						.append(", ");
				sb.append("level").append(" ").append("integer not null").append(",");
				sb.append("tag").append(" ").append("varchar(50)").append(" not null ").append(",");
				sb.append("message").append(" ").append("varchar(50)")
						.append(",");
				sb.append("primary key ").append("('_id')").append(");");
				database.execSQL(sb.toString());
				createTrigger(name);
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}
	
	private void createTrigger(String logTableName) {
		String triggerName = logTableName + "_type";
		
		StringBuilder sb = new StringBuilder();
		// After each insert into the day table, its tag is inserted into t_type; name is that
		// table's primary key, so OR IGNORE skips tags already stored and each distinct tag
		// appears once.
		sb.append("CREATE TRIGGER ").append(triggerName).append(" AFTER ")
				.append("INSERT ON ").append(logTableName)
				.append(" BEGIN INSERT OR IGNORE INTO "+LogDbHelper.TBL_TYPE+" (")
				.append("name").
				append(") VALUES (new.").append("tag").append("); END;");
		
		database.execSQL(sb.toString());
	}

	/**
	 * 删除陈旧的数据表及其类型触发器
	 */
	private void dropOldTables() {
		String[] tables = new String[0];
		Cursor cursor = null;
		try {
			cursor = database.query("sqlite_master",
					new String[] { "name" }, "type=?",
					new String[] { "table" }, null, null, null);
			tables = new String[cursor.getCount()];
			int index = 0;
			while (cursor.moveToNext()) {
				tables[index] = cursor.getString(0);
				index++;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		String today = currentDay();
		int todayBase = Integer.parseInt(today.replace("_", ""));
		// The cutoff is the yyyyMMdd number of the day three days before today.
		int edge = Integer.parseInt(dayFormat.format(
				new Date(System.currentTimeMillis() - 3L * 24 * 60 * 60 * 1000)).replace("_", ""));

		for (String name : tables) {
			// Every non-digit is stripped; a name with no digits, such as t_type, gives an empty
			// string, so parseInt throws and the empty catch keeps the table.
			String numbersInName = name.replaceAll("[\\D]", "");

			try {
				if (Integer.parseInt(numbersInName) < edge) {
					database.execSQL("drop table if exists " + name);
					// The trigger name matches the one createTrigger builds: the table name plus
					// _type.
					database.execSQL("drop trigger if exists " + name
							+ "_type");
				}
			} catch (NumberFormatException e) {
			}
		}
	}

	public static String currentDay() {
		return dayFormat.format(new Date(System.currentTimeMillis()));
	}

	/**
	 * level: DEBUG INFO WARN ERROR
	 * @param time 一段日志,如5min, 则time是5min内的日志
	 * @param tag 日志的某一个类别,如 淘宝...
	 */
	public Cursor queryLogs(int time, int level, String tag) {
		String condition = "time>? and level=? and tag=?";
		// Minutes become a lower bound in epoch milliseconds: time 5 gives now minus 300000. Only
		// today's table is searched.
		String time_ = System.currentTimeMillis() - time * 60 * 1000 + "";
		return database.query(tableName, null, condition, new String[] {
				time_, level+"", tag }, null, null, null);
	}

	public void close() {
		if (database != null) {
			database.close();
		}
	}

	/**
	 * @param what 日志级别 0:debug 1:info 2:warn 3:error
	 */
	public void insertLog(int what, String tag, String msg) {
		ContentValues values = new ContentValues();
		values.put("level", what);
		values.put("time", System.currentTimeMillis());
		values.put("tag", tag);
		values.put("message", msg);
		try {
			// If the database cannot be opened here, the exception is only logged and the row is
			// not stored.
			database.insert(tableName, null, values);
		} catch (SQLiteCantOpenDatabaseException e) {
			Log.i("log", "数据库打开失败,重新插入");
		}
	}

	public String[] queryTypes() {
		Cursor cursor = null;
		String[] types = new String[0];
		try {
			cursor = database.query(LogDbHelper.TBL_TYPE, null, null, null, null, null, null);
			types = new String[cursor.getCount()];
			while (cursor.moveToNext()) {
				// The cursor position is the array index, filling slots 0 to count-1 with the name
				// column; after a failure the array may be empty or partly null.
				types[cursor.getPosition()] = cursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		return types;
	};

}
