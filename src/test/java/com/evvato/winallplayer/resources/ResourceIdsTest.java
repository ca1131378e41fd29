package com.evvato.winallplayer.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.example.playdispatch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The hard-coded id tables name the same resources as aapt's R (public.xml pins them). */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

    @Test
    public void tablesEqualR() {
        assertEquals(R.layout.activity_main, LayoutRes.activity_main);
        assertEquals(R.id.pdfplugin_alter_view_seekbar, IdRes.pdfplugin_alter_view_seekbar);
        assertEquals(R.drawable.web_home_selector, DrawableRes.web_home_selector);
        assertEquals(R.color.webpage_toolbar_background, ColorRes.webpage_toolbar_background);
        assertEquals(R.string.project_dir, StringRes.project_dir);
        assertEquals(R.raw.config, IntegerRes.config);

        assertEquals(R.drawable.abc_textfield_search_material, com.m.player.DrawableRes.abc_textfield_search_material);
        assertEquals(R.id.surfaceView, com.m.player.IdRes.surfaceView);
        assertEquals(R.layout.list_item_layout, com.m.player.LayoutRes.list_item_layout);
        assertEquals(R.raw.alarm, com.m.player.RawRes.alarm);

        assertEquals(com.media.R.layout.activity_circle_rotate, com.m.resids.LayoutIds.activity_circle_rotate);
        assertEquals(com.media.R.id.material_view, com.m.resids.ViewIds.material_view);
        assertEquals(com.media.R.raw.abcd, com.m.resids.LogResIds.abcd);
        assertEquals(com.artifex.mupdfdemo.R.string.more, StringRes.more);
    }

    @Test
    public void tableIdsResolveToWhatTheCodeReads() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // ICSPlayer and UpdateNotifier join paths onto project_dir; ICSPlayer parses the interval.
        String projectDir = context.getString(StringRes.project_dir);
        assertTrue(projectDir.startsWith("/") && projectDir.endsWith("/"));
        Integer.parseInt(context.getString(StringRes.checkfile_update_interval));
        // RecycleViewAdapter finds its row's TextViews; the photo album casts its arrows to bitmaps.
        View row = LayoutInflater.from(context).inflate(com.m.player.LayoutRes.list_item_layout, null);
        assertTrue(row.findViewById(com.m.player.IdRes.PublishTime) instanceof TextView);
        assertTrue(context.getResources().getDrawable(DrawableRes.photoalbum_left) instanceof BitmapDrawable);
        assertTrue(context.getResources().openRawResource(IntegerRes.config).read() != -1);
    }
}
