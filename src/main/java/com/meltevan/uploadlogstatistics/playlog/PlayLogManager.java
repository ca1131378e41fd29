/*
 * Stores playback records in a SQLite play_log table and rolls them up into hourly statistics rows
 * for a statis_log table, through one shared instance. Callers insert raw ReBean records with add,
 * read hourly totals for days before today as StBean objects with cursorToList, and store those
 * with addToStat. They then read statistics oldest first with selectByLimit and remove handled
 * rows with deleteBeforeId. Each database method opens a database from the shared helper and
 * closes it before returning, and most failures are caught and printed, so callers get -1, null, a
 * partial list or nothing instead of an exception. init must run before the first getInstance,
 * because the constructor reads the static context.
 */
package com.meltevan.uploadlogstatistics.playlog;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PlayLogManager {

    /**
     * Built once by the private constructor and reused by every database method.
     */
    private  PlayLogHelper dbHelper;

    /**
     * Read only by the constructor, so a call to init after the instance exists does not change
     * the helper already built.
     */
    private static Context context;

    private static PlayLogManager instance;

    /**
     * The JVM initializes Holder on its first use in getInstance, so the single instance is built
     * lazily, and class-initialization rules keep that to one construction even across threads.
     */
    private static class Holder{
        private  static  PlayLogManager instance = new PlayLogManager();
    }
    public static PlayLogManager getInstance() {
        return Holder.instance;
    }
    /**
     * Must be called before the first getInstance; otherwise the constructor hands a null context
     * to PlayLogHelper.
     */
    public static void init(Context mContext) {
        Log.i("222023===>","PlayLogManager--->init");
        context = mContext;
    }

    public final int PLAY_TYPE_COMM = 0; //表示普通媒体

    public final int PLAY_TYPE_DEMAND = 1; //表示点播文件

    /**
     * Formats the current time into statis_time in cursorToList, using the same pattern that
     * ReBean uses for play_time.
     */
    private SimpleDateFormat dateFormat =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

    /**
     * Parses a "yyyy-MM-dd HH:mm:ss" string in the device's default time zone and returns
     * milliseconds since the epoch, from Date.getTime.
     */
    public static long dateToStamp(String date) {
        Log.i("222023===>","PlayLogManager--->dateToStamp");
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long ts = 0;
        Date d = null;
        try {
            d = simpleDateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        /*getTime是获取日期的毫秒*/
        ts = d.getTime();
        String tss = String.valueOf(ts);
        return ts;
    }

    /**
     * Private, so Holder is the only place an instance is created.
     */
    private PlayLogManager(){
        Log.i("222023===>","PlayLogManager--->PlayLogManager()");
        dbHelper = new PlayLogHelper(context);
    }

    public long add(ReBean bean){
        Log.i("MelteVan===>","PlayLogManager--->add");
        // Returns -1 without touching the database, the same value used for a failed insert.
        if(dbHelper == null){
            Log.e("MelteVan===>", "add: dbHelper ======null" );
            return -1;
        }
        //获取数据库
        SQLiteDatabase database = null;
        try {
            database = dbHelper.getReadableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("mtl_name",bean.getMtl_name());
            contentValues.put("play_time",bean.getPlay_time());
            contentValues.put("play_duration",bean.getPlay_duration());
            contentValues.put("play_type",bean.getPlay_type());
            // The ContentValues keys must match the play_log column names, which is why the bean's
            // play_list_id goes into the playlist_id column.
            contentValues.put("playlist_id",bean.getPlay_list_id());
            //数据库insert()方法自动生成了一个id，返回的ID。
            long insert = database.insert("play_log",null,contentValues);
            database.close();
            return insert;
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("PlayLogManager","\u64ad\u653e\u8bb0\u5f55\u63d2\u5165\u5931\u8d25.....");
        }finally {
            if (database!= null){
                database.close();
            }
        }
        return -1;
    }

    /**
     * 添加统计记录
     * @param bean
     * @return
     */
    public long addToStat(StBean bean){
        // Stores a bean's count, total duration, statistics time, hour bucket, play type and
        // playlist id; mtl_type is not stored and is derived again from the name when
        // selectByLimit rebuilds the bean. Returns the new row id, or -1.
        Log.i("222023===>","PlayLogManager--->addToStat");
        SQLiteDatabase database = null;
        try {
            database = dbHelper.getReadableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("mtl_name",bean.getMtl_name());
            contentValues.put("total",bean.getTotal());
            contentValues.put("len",bean.getLen());
            //当前时间点统计
            contentValues.put("statis_time",bean.getStatis_time());
            //统计的时间段  windows
            contentValues.put("time_segment",bean.getTime_segment());
            contentValues.put("play_type",bean.getPlay_type());
            contentValues.put("playlist_id",bean.getPlay_list_id());
            //数据库insert()方法自动生成了一个id，返回新行的ID。
            long insert = database.insert("statis_log",null,contentValues);
            return insert;
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (database!= null){
                database.close();
            }
        }
        return -1;
    }

    public List<StBean> cursorToList(){
        Log.i("222023===>","PlayLogManager--->cursorToList");
        SQLiteDatabase readableDatabase = null;
        Cursor cursor = null;
        // Stays null only if opening the database throws; if a later step fails, the rows read so
        // far are returned.
        List<StBean> lst = null;
        try {
            readableDatabase = dbHelper.getReadableDatabase();
            lst = new ArrayList<>();
            // Runs sql2, which returns one row per hour, name, play type and playlist id for
            // play_log rows dated before today.
            cursor = readableDatabase.rawQuery(sql2, null);
            //当前时间点
            String cur_timesss = dateFormat.format(new Date());
            while (cursor.moveToNext()){
                // The group's id is its highest row id (max(id)), so deleting up to the last group's
                // id removes every archived row.
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String str_mtl_name = cursor.getString(cursor.getColumnIndex("mtl_name"));
                // The query gives no aliases to these aggregate columns, so the lookup keys must
                // match the SQL expressions exactly; changing the text in sql2 means changing
                // these strings too.
                int total = cursor.getInt(cursor.getColumnIndex("count(id)"));
                long len = cursor.getLong(cursor.getColumnIndex("sum(play_duration)"));
                // The hour bucket as text such as "yyyy-MM-dd HH", stored in the bean as
                // time_segment.
                String timess = cursor.getString(cursor.getColumnIndex("strftime('%Y-%m-%d %H',play_time)"));
                int play_type = cursor.getInt(cursor.getColumnIndex("play_type"));
                String play_list_id = cursor.getString(cursor.getColumnIndex("playlist_id"));
                StBean bean = new StBean(id,str_mtl_name,cur_timesss,timess,total,len,play_type,play_list_id);
                Log.i("cursorToList", bean.toString());
                lst.add(bean);
            }
        }catch (Exception e ){
            e.printStackTrace();
        }finally {
            if (cursor != null){
                cursor.close();
            }
            if(readableDatabase!= null){
                readableDatabase.close();
            }
        }
        return lst;
    }

    /**
     * 按id升序查询前count条统计记录
     * @param count
     * @return
     */
    public List<StBean> selectByLimit(int count){
        // Reads up to count statistics rows in ascending id order, so the oldest stored rows come
        // first.
        Log.i("222023===>","PlayLogManager--->selectByLimit");
       SQLiteDatabase database = null;
       Cursor cursor = null;
       List<StBean> list = null;
        try {
            database = dbHelper.getReadableDatabase();
            list = new ArrayList<>();
            String curLimistSql = "select * from statis_log order by id limit ?";
            // The limit is bound as a string, and SQLite reads it as a number; a negative count
            // means no limit in SQLite.
            cursor = database.rawQuery(curLimistSql, new String[]{count + ""});
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String mtl_name = cursor.getString(cursor.getColumnIndex("mtl_name"));
                int total = cursor.getInt(cursor.getColumnIndex("total"));
                long len = cursor.getLong(cursor.getColumnIndex("len"));
                String statis_time = cursor.getString(cursor.getColumnIndex("statis_time"));
                String time_segment = cursor.getString(cursor.getColumnIndex("time_segment"));
                int play_type = cursor.getInt(cursor.getColumnIndex("play_type"));
                String play_list_id = cursor.getString(cursor.getColumnIndex("playlist_id"));
                StBean bean = new StBean(id, mtl_name, statis_time, time_segment, total, len, play_type, play_list_id);
                list.add(bean);
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (cursor != null){
                cursor.close();
            }
            if (database != null){
                database.close();
            }
        }
        return list;
    }

    /**
     * 同步删除
     * @param tab_name
     * @param id
     * @return
     */
    public long deleteBeforeId(String tab_name, int id) {
        // Deletes every row whose id is at most the given id and returns the number of rows
        // deleted.
        Log.i("222023===>","PlayLogManager--->deleteBeforeId--->tab_name: " + tab_name + ", id: " + id);
        SQLiteDatabase database = null;
        // Stays -1 if opening the database or the delete throws.
        int delete = -1;
        try {
            database = dbHelper.getReadableDatabase();
            String whereCluse = "id<?";
            //根据播放日志id升序来删除，所有小于等于当前最大id之间的记录都需要删除
            String whereArgs[] = {id + 1 + ""};
            delete = database.delete(tab_name, whereCluse, whereArgs);
            database.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (database != null) {
                database.close();
            }
        }
        return delete;
    }
    /**
     * 删除播放日志表
     */
    public void deletePlayLog(){
        // Drops play_log as a whole, schema and all rows, not just its contents.
        Log.i("222023===>","PlayLogManager--->deletePlayLog");
        SQLiteDatabase database = null;
        try{
            database = dbHelper.getReadableDatabase();
            // "if exists" makes a repeated call succeed quietly once the table is gone.
            String deleteSql = "drop table if exists play_log";
            database.execSQL(deleteSql);
        }catch (SQLException e){
            e.printStackTrace();
        }finally {
            if (database != null){
                database.close();
            }
        }
    }

    /**
     * 删除统计记录表
     */
    public void deleteStatisLog(){
        // Drops statis_log as a whole, like deletePlayLog does for play_log.
        Log.i("222023===>","PlayLogManager--->deleteStatisLog");
        SQLiteDatabase database = null;
        try{
            database = dbHelper.getReadableDatabase();
            String deleteSql = "drop table if exists statis_log";
            database.execSQL(deleteSql);
        }catch (SQLException e){
            e.printStackTrace();
        }finally {
            if (database != null){
                database.close();
            }
        }
    }
    /**
     * 按小时、媒体名称和播放类型分组统计今天之前的播放记录，按id升序排列
     */
    private final String sql1 = "select id,mtl_name,count(id),sum(play_duration),play_type,strftime('%Y-%m-%d %H',play_time) from play_log " +
            "where strftime('%Y-%m-%d',play_time) < strftime('%Y-%m-%d','now') " +
            "group by strftime('%Y-%m-%d %H',play_time),mtl_name,play_type order by id asc";
    /**
     * Groups the play_log rows before today by hour, name, play type and playlist id, counting
     * them and summing their durations; max(id) is given the alias id, so the sort puts groups in
     * order of their newest row. SQLite evaluates 'now' in UTC, while play_time holds the text
     * written by ReBean.
     */
    private final String sql2 = "select max(id) as id,mtl_name,count(id),sum(play_duration),play_type,playlist_id,strftime('%Y-%m-%d %H',play_time) from play_log " +
            "where strftime('%Y-%m-%d',play_time) < strftime('%Y-%m-%d','now') " +
            "group by strftime('%Y-%m-%d %H',play_time),mtl_name,play_type,playlist_id order by id asc";
    private final String sql3 = "select id,mtl_name,mtl_type,count(id),sum(play_duration),play_type,playlist_id,strftime('%Y-%m-%d %H',play_time) from play_log " +
            "where strftime('%Y-%m-%d',play_time) < strftime('%Y-%m-%d','now') " +
            "group by strftime('%Y-%m-%d %H',play_time),mtl_name,play_type,playlist_id order by id asc";

}
