/*
 * Holds named int constants for id entries, spanning 2131230737 to 2131230986, a range shared with
 * no other table in this package. Each is a static final int set from a literal, so the compiler
 * copies the number into every class that reads it, and a changed value needs those classes
 * rebuilt. Names mix capitalised and lower-case forms and are ordered by character code, which
 * places ItemImage and Linear_image_flag before bottom.
 */
package com.evvato.winallplayer.resources;

public final class IdRes {
    /**
     * Ordering follows raw character codes, not case-insensitive order: upper-case initials come
     * first, and an underscore sorts before any lower-case letter, which is why iv_scale precedes
     * ivleft.
     */
    public static final int ItemImage=2131230737;
    public static final int ItemText=2131230738;
    public static final int Linear_image_flag=2131230740;
    public static final int bottom=2131230773;
    public static final int btn_back=2131230780;
    public static final int btn_check=2131230781;
    public static final int btn_menu=2131230782;
    public static final int btn_next=2131230783;
    public static final int btn_pre=2131230784;
    /**
     * button1 through button5 occupy the five consecutive values 2131230785 to 2131230789, but
     * nothing in the class guarantees the run stays unbroken, so no code should compute buttonN as
     * button1 plus N minus one.
     */
    public static final int button1=2131230785;
    public static final int button2=2131230786;
    public static final int button3=2131230787;
    public static final int button4=2131230788;
    public static final int button5=2131230789;
    /**
     * center_vertical, match_parent, wrap_content, top and bottom are ordinary constants here:
     * plain ints in the same ascending sequence as the rest, with no special meaning given by this
     * class.
     */
    public static final int center_vertical=2131230793;
    public static final int container=2131230797;
    public static final int ffwd=2131230809;
    public static final int fl_content=2131230810;
    public static final int ib_back=2131230814;
    /**
     * icon also exists in DrawableRes as 2131165277, while this one is 2131230815, so importing
     * both classes statically on demand makes a bare icon reference a compile error.
     */
    public static final int icon=2131230815;
    public static final int imageContent=2131230821;
    public static final int imageView1=2131230822;
    public static final int issues_iv_back=2131230825;
    public static final int issues_iv_downlink=2131230826;
    public static final int issues_iv_downlist=2131230827;
    public static final int issues_iv_icon=2131230828;
    public static final int issues_ll_logo=2131230829;
    public static final int issues_ll_sign=2131230830;
    public static final int issues_ll_vol=2131230831;
    public static final int issues_rl_link=2131230832;
    public static final int issues_tv_links=2131230833;
    public static final int issues_tv_sign_v1=2131230834;
    public static final int issues_tv_sign_v2=2131230835;
    public static final int iv_back_article=2131230839;
    public static final int iv_issues_go=2131230841;
    /**
     * The left and right groups mirror each other. iv_left_line1 to iv_left_shadow run 2131230843
     * to 2131230848, and iv_right_line1 to iv_right_shadow run 2131230851 to 2131230856, each side
     * preceded by its plain iv_left or iv_right entry.
     */
    public static final int iv_left=2131230842;
    public static final int iv_left_line1=2131230843;
    public static final int iv_left_line2=2131230844;
    public static final int iv_left_line3=2131230845;
    public static final int iv_left_logo=2131230846;
    public static final int iv_left_page=2131230847;
    public static final int iv_left_shadow=2131230848;
    public static final int iv_right=2131230850;
    public static final int iv_right_line1=2131230851;
    public static final int iv_right_line2=2131230852;
    public static final int iv_right_line3=2131230853;
    public static final int iv_right_logo=2131230854;
    public static final int iv_right_page=2131230855;
    public static final int iv_right_shadow=2131230856;
    public static final int iv_scale=2131230857;
    public static final int ivleft=2131230858;
    public static final int ivright=2131230859;
    public static final int layout_book=2131230860;
    public static final int layout_grid_item=2131230861;
    public static final int layout_issues=2131230862;
    public static final int lv_book=2131230869;
    public static final int lv_issues_vol_cover=2131230870;
    public static final int lv_issues_vol_cover_shadow=2131230871;
    public static final int mainLayout_page=2131230872;
    public static final int match_parent=2131230875;
    public static final int mediacontroller_progress=2131230878;
    public static final int message=2131230880;
    public static final int name=2131230884;
    public static final int next=2131230886;
    public static final int pause=2131230890;
    public static final int pdf_view=2131230891;
    public static final int pdfplugin_alter_view=2131230892;
    /**
     * The pdfplugin_alter_view entries run consecutively from 2131230892 to 2131230896, the bare
     * name first and its next_cp, prev_cp, seekbar and show_info variants after it.
     */
    public static final int pdfplugin_alter_view_next_cp=2131230893;
    public static final int pdfplugin_alter_view_prev_cp=2131230894;
    public static final int pdfplugin_alter_view_seekbar=2131230895;
    public static final int pdfplugin_alter_view_show_info=2131230896;
    public static final int photoflow=2131230897;
    public static final int photopager=2131230898;
    public static final int prepare=2131230900;
    public static final int prev=2131230901;
    public static final int progressBar1=2131230902;
    public static final int relative1=2131230907;
    public static final int relative_pdf=2131230908;
    public static final int release=2131230909;
    public static final int rew=2131230910;
    public static final int rl_container=2131230911;
    public static final int rl_pagerContainer=2131230912;
    public static final int rl_title=2131230913;
    public static final int scrollView=2131230917;
    public static final int setdatasource=2131230930;
    public static final int start=2131230941;
    public static final int stop=2131230944;
    public static final int textView1=2131230956;
    public static final int time=2131230957;
    public static final int time_current=2131230958;
    public static final int top=2131230962;
    public static final int trs_issues_lv_detail=2131230964;
    public static final int trs_issues_lv_issue=2131230965;
    public static final int tv_content=2131230968;
    public static final int tv_issues_vol_date=2131230970;
    public static final int tv_issues_vol_title=2131230971;
    public static final int tv_show=2131230973;
    public static final int tv_test=2131230974;
    public static final int tv_title=2131230976;
    public static final int viewGroup=2131230979;
    public static final int webview=2131230983;
    public static final int wrap_content=2131230985;
    public static final int wv_webView=2131230986;
}
