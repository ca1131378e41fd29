/*
 * Opens play.db at a full path inside the log directory and defines two tables: one row for each
 * playback, and summed statistics for each media item. onCreate builds both tables. onUpgrade
 * drops and rebuilds them, so raising the version deletes all stored logs. The column name
 * constants are public so that other code can build queries with the same names.
 */
package com.meltevan.uploadlogstatistics.playlog;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.meltevan.preference.StoragePaths;

import java.io.File;

/**
 * Description: 数据库版本升级，数据库表删除及创建
 */
public class PlayLogHelper extends SQLiteOpenHelper {

    private static final String DBNAME = "play.db";
    /**
     * Raising this value makes onUpgrade run on existing files, and it drops both tables.
     */
    private static final int DATABASE_VERSION = 2;
    /**
     * Read once when the class loads, from the fixed log path under primary storage. The helper
     * does not create this directory; StoragePaths.initDirectories does.
     */
    private static final String DBPATH = StoragePaths.getLogDir() + File.separator;
    public static final String TABLE_NAME_PLAY = "play_log";    //播放记录表名
    public static final String TABLE_NAME_STATIS = "statis_log"; //播放统计表名
    /**
     * Both tables name their key column "id", so PLAY_ID and STATIS_ID are the same string.
     */
    public static final String PLAY_ID = "id";              //播放文件的唯一标示
    public static final String PLAY_TIME = "play_time";     //播放记录的-播放时间
    public static final String PLAY_DURATION = "play_duration"; //播放记录的-播放时长
    public static final String PLAY_TYPE = "play_type";         //播放记录的-播放媒体类型
    public static final String PLAY_LIST_ID = "playlist_id";    //播放记录的-播放列表id
    public static final String STATIS_ID = "id";               //播放统计的-标示
    public static final String STATIS_TIME = "statis_time";    //播放统计的-统计时间
    public static final String TIME_SEFMENT = "time_segment";   //播放统计的-播放时段
    public static final String LEN = "len";                 //播放统计的-播放次数
    public static final String TOTAL = "total";             //播放统计的-统计时长
    public static final String MTL_NAME = "mtl_name";       //媒体文件名字
    public static final String MTL_TYPE = "mtl_type";       //媒体文件类型

    public PlayLogHelper(Context context) {
        // Passing a full path as the name puts the database file in the log directory rather than
        // in the app's own database folder.
        super(context, DBPATH + DBNAME, null, DATABASE_VERSION);
    }

    /**
     * 创建播放记录表
     */
    private void createCollect(SQLiteDatabase db) {
        Log.i("MelteVan===>", "PlayLogHelper--->createCollect");
        //创建表SQL语句
        String sql_collect = "create table " + TABLE_NAME_PLAY +"("
                + PLAY_ID + " integer primary key autoincrement not null,"
                + MTL_NAME + " varchar(50) not null,"
                + PLAY_TIME + " datetime NOT NULL DEFAULT(datetime('now','localtime')),"
                + PLAY_DURATION +" long(50) not null,"
                + PLAY_TYPE + " integer not null,"
                + PLAY_LIST_ID +" varchar(50) DEFAULT 'unknow'" +")";
        // play_time is filled with local time at insert, and playlist_id defaults to 'unknow'.
        // Under SQLite's type rules, a declared type of long(50) gives NUMERIC affinity.
        db.execSQL(sql_collect);
    }

    /**
     * 创建统计表
     */
    private void createStatis(SQLiteDatabase db) {
        Log.i("MelteVan===>", "PlayLogHelper--->createStatis");
        //创建表SQL语句
        String sql_statistics = "create table " + TABLE_NAME_STATIS +"("
                + STATIS_ID + " integer primary key autoincrement not null,"
                + MTL_NAME + " varchar not null,"
                + STATIS_TIME + " datetime NOT NULL DEFAULT(datetime('now','localtime')),"
                + TIME_SEFMENT + " datetime NOT NULL DEFAULT(datetime('now','localtime')),"
                + TOTAL + " long(50) not null,"
                + LEN + " long(50) not null,"
                + PLAY_TYPE + " integer not null,"
                + PLAY_LIST_ID +" varchar(50) DEFAULT 'unknow'" +")";
        // Both time columns get the insert's local time when left out, and total and len must be
        // supplied.
        db.execSQL(sql_statistics);
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i("MelteVan===>", "PlayLogHelper--->onCreate");
        createCollect(db);
        createStatis(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i("MelteVan===>", "PlayLogHelper--->onUpgrade--->旧版本: " + oldVersion + ", 新版本: " + newVersion);
        Log.i("PlayLogHelper", "数据库升级旧版本：" + oldVersion);
        Log.i("PlayLogHelper", "数据库升级新版本：" + newVersion);
        //删除原数据库表并重建
        if (newVersion > oldVersion) {
            db.execSQL("drop table if exists " + TABLE_NAME_PLAY);
            db.execSQL("drop table if exists " + TABLE_NAME_STATIS);
            // onCreate is reused, so the rebuilt tables match a fresh install.
            onCreate(db);
        }
    }


}
