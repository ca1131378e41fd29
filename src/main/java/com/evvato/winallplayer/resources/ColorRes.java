/*
 * Keeps a table of int constants, one per color entry name, each a compile-time constant that the
 * Java compiler copies into every class that reads it, so a changed value takes effect only after
 * those readers are recompiled.
 */
package com.evvato.winallplayer.resources;

public final class ColorRes {
    /**
     * Values rise with the names in sorted order but skip numbers: choose_eara_item_press_color is
     * 2131034152 and holo_blue jumps to 2131034163, so never derive one constant by adding an
     * offset to another.
     */
    public static final int busy_indicator=2131034146;
    public static final int button_normal=2131034149;
    public static final int button_pressed=2131034150;
    public static final int canvas=2131034151;
    public static final int choose_eara_item_press_color=2131034152;
    public static final int holo_blue=2131034163;
    public static final int issues_lv_issue_bgColor=2131034164;
    public static final int issues_lv_issue_textColor=2131034165;
    public static final int issues_lv_vol_bg_normal=2131034166;
    public static final int issues_lv_vol_bg_selected=2131034167;
    public static final int issues_tv_sign_textColor=2131034168;
    public static final int page_indicator=2131034181;
    public static final int pdf_alter_view_bgcolor=2131034182;
    public static final int pdf_alter_view_textColor=2131034183;
    public static final int rss_bg_blue=2131034194;
    public static final int rss_bg_blue_dark=2131034195;
    public static final int rss_bg_blue_light=2131034196;
    public static final int rss_bg_green=2131034197;
    public static final int rss_bg_pink=2131034198;
    public static final int rss_bg_yellow_dark=2131034199;
    public static final int rss_bg_yellow_light=2131034200;
    /**
     * seek_progress and seek_thumb reuse names that DrawableRes also declares, with different
     * values, so always qualify them with the class name.
     */
    public static final int seek_progress=2131034205;
    public static final int seek_thumb=2131034206;
    public static final int selected=2131034207;
    public static final int text_border_focused=2131034214;
    public static final int text_border_normal=2131034215;
    public static final int text_border_pressed=2131034216;
    public static final int text_normal=2131034217;
    public static final int text_pressed=2131034218;
    public static final int toolbar=2131034219;
    public static final int unselected=2131034220;
    public static final int video_thumbail=2131034221;
    public static final int webpage_toolbar_background=2131034222;
    public static final int white=2131034223;
}
