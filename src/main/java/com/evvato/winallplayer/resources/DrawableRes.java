/*
 * Holds named int constants for drawable entries, all between 2131165262 and 2131165362, a range
 * that overlaps none of the other constant tables in this package. Every field is static final and
 * set by a literal, so the compiler inlines each value at its use site, and readers must be
 * recompiled when a value changes. The class is final and has no instance members, acting only as
 * a namespace for these numbers.
 */
package com.evvato.winallplayer.resources;

public final class DrawableRes {
    /**
     * Numbers ascend with the names in sorted order but leave holes, such as 2131165266 followed
     * by 2131165269, so a name's position does not give its value.
     */
    public static final int busy=2131165262;
    public static final int button=2131165263;
    public static final int button_default=2131165264;
    public static final int darkdenim3=2131165265;
    public static final int download_default=2131165266;
    /**
     * ic_launcher and icon are separate entries, 2131165269 and 2131165277. IdRes also declares an
     * icon field with another value, so a bare icon is ambiguous when both classes are statically
     * imported on demand.
     */
    public static final int ic_launcher=2131165269;
    public static final int icon=2131165277;
    public static final int ics_default_images=2131165278;
    public static final int ics_load_error=2131165279;
    public static final int page_num=2131165288;
    public static final int pdf_alter_view_next_cp=2131165289;
    public static final int pdf_alter_view_prev_cp=2131165290;
    public static final int pdf_alter_view_progressbar=2131165291;
    public static final int pdf_alter_view_progressbar_bg=2131165292;
    public static final int pdf_alter_view_progressbar_thumb=2131165293;
    public static final int pdf_no_book=2131165294;
    public static final int photoalbum_enlarge=2131165295;
    public static final int photoalbum_enlargementglass=2131165296;
    public static final int photoalbum_largebtn=2131165297;
    public static final int photoalbum_left=2131165298;
    public static final int photoalbum_right=2131165299;
    public static final int photoalbum_shrinkglass=2131165300;
    public static final int rss_back=2131165307;
    public static final int search=2131165308;
    /**
     * seek_progress and seek_thumb share names with ColorRes fields but hold 2131165309 and
     * 2131165310 here, so the class prefix decides which number a reader gets.
     */
    public static final int seek_progress=2131165309;
    public static final int seek_thumb=2131165310;
    public static final int star=2131165311;
    public static final int tiled_background=2131165312;
    public static final int toast_frame=2131165314;
    public static final int trs_back_page=2131165315;
    public static final int trs_beside=2131165316;
    public static final int trs_bg_1=2131165317;
    public static final int trs_bg_2=2131165318;
    public static final int trs_choose=2131165319;
    public static final int trs_downblue=2131165320;
    public static final int trs_downwhite=2131165321;
    public static final int trs_issues_goback=2131165322;
    public static final int trs_issues_selector=2131165323;
    public static final int trs_lineleft=2131165324;
    public static final int trs_lineright=2131165325;
    public static final int trs_next=2131165326;
    public static final int trs_pointblack=2131165327;
    public static final int trs_pointwhite=2131165328;
    public static final int trs_pre=2131165329;
    public static final int trs_shadow=2131165330;
    public static final int trs_upblue=2131165331;
    public static final int trs_upwhite=2131165332;
    public static final int video_ic_media_pause=2131165333;
    public static final int video_ic_media_play=2131165334;
    public static final int video_item_bg_selected=2131165335;
    public static final int video_item_bg_unselected=2131165336;
    public static final int video_thumbail_icon=2131165337;
    /**
     * Each web_ control comes as a plain, press and selector triple with consecutive values, for
     * example web_back 2131165339, web_back_press 2131165340 and web_back_selector 2131165341. The
     * webplayer_ group at the end repeats the same pattern from 2131165351.
     */
    public static final int web_back=2131165339;
    public static final int web_back_press=2131165340;
    public static final int web_back_selector=2131165341;
    public static final int web_forward=2131165342;
    public static final int web_forward_press=2131165343;
    public static final int web_forward_selector=2131165344;
    public static final int web_home=2131165345;
    public static final int web_home_press=2131165346;
    public static final int web_home_selector=2131165347;
    public static final int web_refresh=2131165348;
    public static final int web_refresh_press=2131165349;
    public static final int web_refresh_selector=2131165350;
    public static final int webplayer_back=2131165351;
    public static final int webplayer_back_press=2131165352;
    public static final int webplayer_back_selector=2131165353;
    public static final int webplayer_forward=2131165354;
    public static final int webplayer_forward_press=2131165355;
    public static final int webplayer_forward_selector=2131165356;
    public static final int webplayer_home=2131165357;
    public static final int webplayer_home_press=2131165358;
    public static final int webplayer_home_selector=2131165359;
    public static final int webplayer_refresh=2131165360;
    public static final int webplayer_refresh_press=2131165361;
    public static final int webplayer_refresh_selector=2131165362;
}
