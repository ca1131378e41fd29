/*
 * Holds named int constants for layout entries, ascending from 2131427357 to 2131427420, each a
 * literal the compiler inlines into readers.
 */
package com.evvato.winallplayer.resources;

public final class LayoutRes {
    public static final int activity_main=2131427357;
    public static final int pdf_layout=2131427380;
    /**
     * photoalbum_main and its numbered variants main1 to main3 take four consecutive values,
     * 2131427382 to 2131427385, and are distinct entries, not indices into one another.
     */
    public static final int photoalbum_main=2131427382;
    public static final int photoalbum_main1=2131427383;
    public static final int photoalbum_main2=2131427384;
    public static final int photoalbum_main3=2131427385;
    public static final int photoflow_view_layout=2131427386;
    public static final int picker_entry=2131427387;
    public static final int popupwindow=2131427388;
    public static final int print_dialog=2131427389;
    public static final int rss_layout=2131427391;
    public static final int textentry=2131427401;
    public static final int transient_notification=2131427402;
    /**
     * The trs_ group runs unbroken from 2131427403 to 2131427416, but the table as a whole has
     * holes, such as activity_main at 2131427357 followed by pdf_layout at 2131427380.
     */
    public static final int trs_anim_button=2131427403;
    public static final int trs_grid_item=2131427404;
    public static final int trs_item_book_left=2131427405;
    public static final int trs_item_book_right=2131427406;
    public static final int trs_listview_issues_links=2131427407;
    public static final int trs_listview_issues_vol=2131427408;
    public static final int trs_v_book=2131427409;
    public static final int trs_view_article=2131427410;
    public static final int trs_view_book=2131427411;
    public static final int trs_view_issues=2131427412;
    public static final int trs_view_load=2131427413;
    public static final int trs_view_page=2131427414;
    public static final int trs_view_pdf=2131427415;
    public static final int trs_view_test=2131427416;
    public static final int video_media_controller=2131427417;
    public static final int webview_main=2131427420;
}
