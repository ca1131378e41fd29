package com.resources.values;

import com.example.playdispatch.R;

/**
 * View ids of the TV widget layouts.
 */
public final class Ids {
    public static final int title_tv = R.id.title_tv;
    public static final int lb_item_container_head_dock = R.id.lb_item_container_head_dock;
    public static final int menu_content = R.id.menu_content;
}
