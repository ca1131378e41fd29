package com.resources.values;

import com.example.playdispatch.R;

/**
 * Layouts of the TV widgets.
 */
public final class Layouts {
    public static final int list_menu_item_icon = R.layout.list_menu_item_icon;
    public static final int lb_item_container = R.layout.lb_item_container;
    public static final int lb_content_view = R.layout.lb_content_view;
}
