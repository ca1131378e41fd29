/*
 * Opens log.db, version 1, under the directory that StoragePaths.getLogDir returns. On first
 * creation it builds t_type, whose primary key is the tag name.
 */
package com.m.logdb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.meltevan.preference.StoragePaths;

public class LogDbHelper extends SQLiteOpenHelper {
	
	private static final String dbDir = StoragePaths.getLogDir();

	/** 日志类别表  */
	static final String TBL_TYPE = "t_type";
	
	
	public LogDbHelper(Context context) {
		super(context, dbDir+"/log.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		//type
		StringBuilder sb = new StringBuilder();
		sb.append("create table ").append(TBL_TYPE).append(" (");
		sb.append("name").append(" ").append("varchar(50)").append(",");
		sb.append("primary key ").append("('name')").append(");");
		db.execSQL(sb.toString());
	}

	/**
	 * No upgrade steps exist; the version passed to super is 1.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	
	

}
