package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.example.playdispatch.R;
import com.m.logdb.LogDatabase;
import com.meltevan.preference.StoragePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LogShowActivityTest {

    @Test
    public void showsATabPerTypeWithItsInfoRows() {
        StoragePaths.initDirectories(RuntimeEnvironment.getApplication());
        LogDatabase db = new LogDatabase(RuntimeEnvironment.getApplication());
        db.insertLog(1, "download", "file a done");
        db.insertLog(1, "download", "file b done");
        db.insertLog(3, "download", "error rows are not shown");
        db.insertLog(1, "player", "zone 1 started");
        db.close();

        ActivityController<LogShowActivity> controller = Robolectric.buildActivity(LogShowActivity.class).setup();
        TabHost tabHost = controller.get().findViewById(R.id.tabhost);
        assertEquals(2, tabHost.getTabContentView().getChildCount());

        // Robolectric's TabHost shadow does not make the first added tab current, as the
        // device's TabHost does, so the test opens the tabs the way a user would.
        tabHost.setCurrentTab(1);
        assertEquals("player", tabHost.getCurrentTabTag());
        ListView second = (ListView) tabHost.getTabContentView().getChildAt(1);
        assertEquals(1, second.getAdapter().getCount());
        TextView row = (TextView) second.getAdapter().getView(0, null, second);
        assertTrue(row.getText().toString().endsWith(" zone 1 started"));

        tabHost.setCurrentTab(0);
        ListView first = (ListView) tabHost.getTabContentView().getChildAt(0);
        assertEquals("download", tabHost.getCurrentTabTag());
        assertEquals(2, first.getAdapter().getCount());
        controller.pause().stop().destroy();
    }

    @Test
    public void anErrorIsStoredAtTheErrorLevel() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        StoragePaths.initDirectories(app);
        NiisLog.init(app);
        LogDatabase db = new LogDatabase(app);
        // Entries logged before the log thread has its handler reach logcat only, so log until one is stored.
        long deadline = System.currentTimeMillis() + 10000;
        int errors = 0;
        while (errors == 0 && System.currentTimeMillis() < deadline) {
            NiisLog.logError("tpl data wrong");
            Thread.sleep(50);
            errors = db.queryLogs(10, 3, "niis").getCount();
        }
        assertTrue(errors > 0);
        assertEquals(0, db.queryLogs(10, 2, "niis").getCount());
        db.close();
        NiisLog.release();
    }
}
