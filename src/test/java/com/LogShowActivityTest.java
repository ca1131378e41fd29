package com;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.ListView;
import android.widget.TabHost;

import com.example.playdispatch.R;
import com.m.logdb.LogDatabase;
import com.meltevan.preference.StoragePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

/** The log viewer shows one tab per stored log type with that type's recent entries. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LogShowActivityTest {
    @Test
    public void showsTabPerTypeWithItsLogs() {
        new File(StoragePaths.getLogDir()).mkdirs();
        LogDatabase logs = new LogDatabase(RuntimeEnvironment.getApplication());
        logs.insertLog(1, "download", "TPL.xml fetched");
        logs.insertLog(1, "play", "zone B started");
        logs.close();

        LogShowActivity activity = Robolectric.buildActivity(LogShowActivity.class).setup().get();
        TabHost tabs = activity.findViewById(R.id.tabhost);
        assertEquals(2, tabs.getTabContentView().getChildCount());
        assertEquals("download", tabs.getCurrentTabTag());
        tabs.setCurrentTab(1);
        ListView list = (ListView) tabs.getTabContentView().getChildAt(1);
        assertEquals(1, list.getAdapter().getCount());
    }
}
