/*
 * Lists layout resource identifiers as static int constants, one per layout name. Most are set
 * where declared, and four are blank finals set in the static block at the end. Code that inflates
 * layouts can pass these values instead of names; the class keeps no state and has no methods.
 */
package com.m.player;

public final class LayoutRes {
    /**
     * The abc_ run climbs by one per field, from 2131427328 here to 2131427353 for
     * abc_select_dialog_material, covering twenty-six fields.
     */
    public static final int abc_action_bar_title_item = 2131427328;
    public static final int abc_action_bar_up_container = 2131427329;
    public static final int abc_action_bar_view_list_nav_layout = 2131427330;
    public static final int abc_action_menu_item_layout = 2131427331;
    public static final int abc_action_menu_layout = 2131427332;
    public static final int abc_action_mode_bar = 2131427333;
    public static final int abc_action_mode_close_item_material = 2131427334;
    public static final int abc_activity_chooser_view = 2131427335;
    public static final int abc_activity_chooser_view_list_item = 2131427336;
    public static final int abc_alert_dialog_button_bar_material = 2131427337;
    public static final int abc_alert_dialog_material = 2131427338;
    public static final int abc_dialog_title_material = 2131427339;
    public static final int abc_expanded_menu_layout = 2131427340;
    public static final int abc_list_menu_item_checkbox = 2131427341;
    public static final int abc_list_menu_item_icon = 2131427342;
    public static final int abc_list_menu_item_layout = 2131427343;
    public static final int abc_list_menu_item_radio = 2131427344;
    public static final int abc_popup_menu_header_item_layout = 2131427345;
    public static final int abc_popup_menu_item_layout = 2131427346;
    public static final int abc_screen_content_include = 2131427347;
    public static final int abc_screen_simple = 2131427348;
    public static final int abc_screen_simple_overlay_action_mode = 2131427349;
    public static final int abc_screen_toolbar = 2131427350;
    public static final int abc_search_dropdown_item_icons_2line = 2131427351;
    public static final int abc_search_view = 2131427352;
    public static final int abc_select_dialog_material = 2131427353;
    
    public static final int activity_main = 2131427357;
    
    /**
     * Blank final whose value, 2131427359, comes from the static block; like the other three blank
     * finals, it cannot serve as a switch case label.
     */
    public static final int dianbo_video;
    
    public static final int layout_test = 2131427363;
    
    public static final int list_item_layout;
    
    public static final int list_video_player;
    
    /**
     * The notification_ fields run consecutively from 2131427371 to 2131427378, one per field.
     */
    public static final int notification_media_action = 2131427371;
    public static final int notification_media_cancel_action = 2131427372;
    public static final int notification_template_big_media = 2131427373;
    public static final int notification_template_big_media_narrow = 2131427374;
    public static final int notification_template_lines = 2131427375;
    public static final int notification_template_media = 2131427376;
    public static final int notification_template_part_chronometer = 2131427377;
    public static final int notification_template_part_time = 2131427378;
    
    public static final int rate;
    
    public static final int select_dialog_item_material = 2131427393;
    public static final int select_dialog_multichoice_material = 2131427394;
    public static final int select_dialog_singlechoice_material = 2131427395;
    public static final int support_simple_spinner_dropdown_item = 2131427398;
    
    public static final int wait_dialog = 2131427419;

    static {
        // Each blank final above gets exactly one assignment here when the class is initialized; a
        // missing line would stop compilation with an uninitialized final field.
        dianbo_video = 2131427359;
        list_item_layout = 2131427366;
        list_video_player = 2131427369;
        rate = 2131427390;
    }
}
