package com.meltevan.uploadlogstatistics.playlog;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.meltevan.preference.StoragePaths;
import com.meltevan.uploadlogstatistics.statistics.StatisticsLogHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayLogManagerTest {

    @Test
    public void playsGoIntoPlayDbAndEarlierDaysAreArchivedByHour() {
        Application app = RuntimeEnvironment.getApplication();
        StoragePaths.initDirectories(app);
        // Other tests in this sandbox play items into the same play.db: start from an empty one.
        new java.io.File(StoragePaths.getLogDir(), "play.db").delete();
        PlayLogManager.init(app);
        PlayLogManager logs = PlayLogManager.getInstance();
        long twoDaysAgo = System.currentTimeMillis() - 2 * 24 * 3600 * 1000L;
        long hour = twoDaysAgo - twoDaysAgo % (3600 * 1000L) + 60 * 1000L;
        // As ZonePlayDispatcher records a released player: path, begin time, seconds, type, playlist.
        logs.add(new ReBean("video/a.mp4", hour, 30, 0, "pl1"));
        logs.add(new ReBean("video/a.mp4", hour + 60 * 1000L, 15, 0, "pl1"));
        logs.add(new ReBean("video/a.mp4", System.currentTimeMillis(), 20, 0, "pl1"));

        StatisticsLogHandler.statisticsLog();

        List<StBean> archived = logs.selectByLimit(20);
        assertEquals(1, archived.size());
        assertEquals(2, archived.get(0).getTotal());
        assertEquals(45, archived.get(0).getLen());
        assertEquals("video", archived.get(0).getMtl_type());
        // Today's play stays in play_log until its day is over.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(StoragePaths.getLogDir() + "/play.db", null, SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = db.rawQuery("select play_duration from play_log", null);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals(20, cursor.getLong(0));
        cursor.close();
        db.close();
    }
}
