/*
 * Holds integer identifiers for drawable resources as static int constants, one per resource name,
 * so other code can refer to a drawable by a numeric handle instead of by its name. Most fields
 * get their value in the declaration and are compile-time constants, which the Java compiler
 * copies into any class that reads them. Six fields are declared blank and assigned in the static
 * initializer at the end. Their values are therefore read from this class at run time, once it has
 * been initialized. There are no methods and no changing state, and nothing depends on the order
 * of calls.
 */
package com.m.player;

/**
 * Declared final so it cannot be subclassed; every member is static, so callers reach a value
 * through the class name, as in DrawableRes.waiting_bg.
 */
public final class DrawableRes {
    /**
     * Values in this run grow by one per field in declaration order: abc_ab_share_pack_mtrl_alpha
     * is 2131165184, the next field is 2131165185, and abc_textfield_search_material ends the run
     * at 2131165259, which is 75 above the first value across 76 fields.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131165184;
    public static final int abc_action_bar_item_background_material = 2131165185;
    public static final int abc_btn_borderless_material = 2131165186;
    public static final int abc_btn_check_material = 2131165187;
    public static final int abc_btn_check_to_on_mtrl_000 = 2131165188;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131165189;
    public static final int abc_btn_colored_material = 2131165190;
    public static final int abc_btn_default_mtrl_shape = 2131165191;
    public static final int abc_btn_radio_material = 2131165192;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131165193;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131165194;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131165195;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131165196;
    public static final int abc_cab_background_internal_bg = 2131165197;
    public static final int abc_cab_background_top_material = 2131165198;
    public static final int abc_cab_background_top_mtrl_alpha = 2131165199;
    public static final int abc_control_background_material = 2131165200;
    public static final int abc_dialog_material_background = 2131165201;
    public static final int abc_edit_text_material = 2131165202;
    public static final int abc_ic_ab_back_material = 2131165203;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131165204;
    public static final int abc_ic_clear_material = 2131165205;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131165206;
    public static final int abc_ic_go_search_api_material = 2131165207;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131165208;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131165209;
    public static final int abc_ic_menu_overflow_material = 2131165210;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131165211;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131165212;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131165213;
    public static final int abc_ic_search_api_material = 2131165214;
    public static final int abc_ic_star_black_16dp = 2131165215;
    public static final int abc_ic_star_black_36dp = 2131165216;
    public static final int abc_ic_star_black_48dp = 2131165217;
    public static final int abc_ic_star_half_black_16dp = 2131165218;
    public static final int abc_ic_star_half_black_36dp = 2131165219;
    public static final int abc_ic_star_half_black_48dp = 2131165220;
    public static final int abc_ic_voice_search_api_material = 2131165221;
    public static final int abc_item_background_holo_dark = 2131165222;
    public static final int abc_item_background_holo_light = 2131165223;
    public static final int abc_list_divider_mtrl_alpha = 2131165224;
    public static final int abc_list_focused_holo = 2131165225;
    public static final int abc_list_longpressed_holo = 2131165226;
    public static final int abc_list_pressed_holo_dark = 2131165227;
    public static final int abc_list_pressed_holo_light = 2131165228;
    public static final int abc_list_selector_background_transition_holo_dark = 2131165229;
    public static final int abc_list_selector_background_transition_holo_light = 2131165230;
    public static final int abc_list_selector_disabled_holo_dark = 2131165231;
    public static final int abc_list_selector_disabled_holo_light = 2131165232;
    public static final int abc_list_selector_holo_dark = 2131165233;
    public static final int abc_list_selector_holo_light = 2131165234;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131165235;
    public static final int abc_popup_background_mtrl_mult = 2131165236;
    public static final int abc_ratingbar_indicator_material = 2131165237;
    public static final int abc_ratingbar_material = 2131165238;
    public static final int abc_ratingbar_small_material = 2131165239;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131165240;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131165241;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131165242;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131165243;
    public static final int abc_scrubber_track_mtrl_alpha = 2131165244;
    public static final int abc_seekbar_thumb_material = 2131165245;
    public static final int abc_seekbar_tick_mark_material = 2131165246;
    public static final int abc_seekbar_track_material = 2131165247;
    public static final int abc_spinner_mtrl_am_alpha = 2131165248;
    public static final int abc_spinner_textfield_background_material = 2131165249;
    public static final int abc_switch_thumb_material = 2131165250;
    public static final int abc_switch_track_mtrl_alpha = 2131165251;
    public static final int abc_tab_indicator_material = 2131165252;
    public static final int abc_tab_indicator_mtrl_alpha = 2131165253;
    public static final int abc_text_cursor_material = 2131165254;
    public static final int abc_textfield_activated_mtrl_alpha = 2131165255;
    public static final int abc_textfield_default_mtrl_alpha = 2131165256;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131165257;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131165258;
    public static final int abc_textfield_search_material = 2131165259;
    /**
     * Declared without a value, so it is not a constant expression; the static block below must
     * assign it exactly once, and it cannot appear where Java demands a compile-time constant,
     * such as a case label in a switch.
     */
    public static final int download_default;
    /**
     * From here the values still rise in declaration order, but neighbouring fields can differ by
     * more than one, as with my_progress_drawable at 2131165285 and notification_template_icon_bg
     * at 2131165287, so one value cannot be derived from its neighbour by adding one.
     */
    public static final int my_progress_drawable = 2131165285;
    public static final int notification_template_icon_bg = 2131165287;
    public static final int timg;
    public static final int waiting_bg = 2131165338;
    /**
     * Each webplayer group forms three consecutive values: for back, the plain field is
     * 2131165351, the press field is 2131165352, and the selector is set below to 2131165353.
     */
    public static final int webplayer_back = 2131165351;
    public static final int webplayer_back_press = 2131165352;
    /**
     * Blank final like download_default, so code that reads it sees the value only after the
     * static block has run, not one inlined at compile time.
     */
    public static final int webplayer_back_selector;
    public static final int webplayer_forward = 2131165354;
    public static final int webplayer_forward_press = 2131165355;
    public static final int webplayer_forward_selector;
    public static final int webplayer_home = 2131165357;
    public static final int webplayer_home_press = 2131165358;
    public static final int webplayer_home_selector;
    public static final int webplayer_refresh = 2131165360;
    public static final int webplayer_refresh_press = 2131165361;
    public static final int webplayer_refresh_selector;

    static {
        // Runs once when the class is initialized, after the field initializers above; each line
        // is the only assignment its blank final receives, and leaving one out or assigning a
        // field twice would fail compilation.
        download_default = 2131165266;
        timg = 2131165313;
        webplayer_back_selector = 2131165353;
        webplayer_forward_selector = 2131165356;
        webplayer_home_selector = 2131165359;
        // The four selector values each sit one above their press counterpart, for example
        // 2131165362 here against 2131165361 for webplayer_refresh_press.
        webplayer_refresh_selector = 2131165362;
    }
}
