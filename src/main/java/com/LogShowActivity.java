/*
 * Shows stored log entries in tabs, one tab per type returned by LogDatabase. Each tab holds a
 * ListView that gets its cursor adapter only the first time the tab becomes current. The adapter
 * is kept in the view's tag, so reopening a tab reuses it and onDestroy can close each cursor that
 * was actually opened.
 */
package com;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TabHost;

import com.example.playdispatch.R;
import com.m.logdb.LogCursorAdapter;
import com.m.logdb.LogDatabase;

public class LogShowActivity extends Activity {
    private TabHost tabHost;
    private FrameLayout tabContent;
    private LogDatabase logStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logshow);
        NiisLog.init(this);
        tabHost = (TabHost) findViewById(R.id.tabhost);
        tabContent = (FrameLayout) findViewById(android.R.id.tabcontent);
        tabHost.setup();
        logStore = new LogDatabase(this);
        // The order of the types sets the tab order. An empty array leaves the activity with no
        // tabs and no queries.
        String[] types = logStore.queryTypes();
        // Set before the tabs are added: the first addTab makes tab 0 current, which loads it too.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {
                // Relies on each ListView sitting at the child index equal to its tab index, which
                // holds because views and tabs are added in the same loop.
                ListView listView = (ListView) tabHost.getTabContentView()
                        .getChildAt(tabHost.getCurrentTab());
                // A null tag means the tab has never been shown. tabId equals the type, because
                // each spec is created with newTabSpec(type).
                if (listView.getTag() == null) {
                    LogCursorAdapter ad = new
                            LogCursorAdapter(LogShowActivity.this, logStore.queryLogs(10, 1, tabId), true);
                    listView.setTag(ad);
                    listView.setAdapter(ad);
                }
            }
        });

        // Ids are consecutive from 123456, so each tab's setContent call can locate its own
        // ListView by id.
        int id = 123456;
        for (String type : types) {
            ListView listView = new ListView(this);
            listView.setId(id);
            id++;
            FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            tabContent.addView(listView, layout);

            tabHost.addTab(tabHost.newTabSpec(type).setIndicator(type).setContent(listView.getId()));
        }
    }

    @Override
    protected void onDestroy() {
        for (int index = 0; index < tabContent.getChildCount(); index++) {
            View v = tabContent.getChildAt(index);
            // Tabs that were never selected have no tag and are skipped.
            LogCursorAdapter adapter = (LogCursorAdapter) v.getTag();
            if (adapter != null) {
                adapter.getCursor().close();
            }

        }
        // Log resources are released only after every cursor has been closed.
        NiisLog.release();
        super.onDestroy();
    }
}
