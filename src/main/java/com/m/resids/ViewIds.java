/*
 * Maps view names to int ids. Each value is distinct and rises in declaration order, which follows
 * case-sensitive name order, with capitalised names first. All fields but material_view are
 * constant expressions that javac copies into calling classes, so a changed value takes effect
 * only after those callers are recompiled. material_view is set in the static block and read from
 * the field at run time.
 */
package com.m.resids;

public final class ViewIds {

    /**
     * Values are not contiguous: CoolWaitLoadingRenderer is 2131230727, but DanceLoadingRenderer
     * is 2131230729. No id may be derived by adding an offset to a neighbour.
     */
    public static final int BalloonLoadingRenderer = 2131230722;
    public static final int BuyingPrice = 2131230723;
    public static final int BuyingRate = 2131230724;
    public static final int CircleBroodLoadingRenderer = 2131230725;
    public static final int CollisionLoadingRenderer = 2131230726;
    public static final int CoolWaitLoadingRenderer = 2131230727;
    public static final int DanceLoadingRenderer = 2131230729;
    public static final int DayNightLoadingRenderer = 2131230730;
    public static final int DiscountPrice = 2131230731;
    public static final int ElectricFanLoadingRenderer = 2131230732;
    public static final int FishLoadingRenderer = 2131230733;
    public static final int GearLoadingRenderer = 2131230734;
    public static final int GhostsEyeLoadingRenderer = 2131230735;
    public static final int GuardLoadingRenderer = 2131230736;
    public static final int LevelLoadingRenderer = 2131230739;
    public static final int MaterialLoadingRenderer = 2131230741;
    public static final int Name = 2131230742;
    public static final int PublishTime = 2131230743;
    public static final int SellingPrice = 2131230744;
    public static final int SellingRate = 2131230745;
    public static final int SwapLoadingRenderer = 2131230746;
    public static final int WaterBottleLoadingRenderer = 2131230750;
    public static final int WhorlLoadingRenderer = 2131230751;
    public static final int action0 = 2131230752;
    public static final int action_bar = 2131230753;
    public static final int action_bar_activity_content = 2131230754;
    public static final int action_bar_container = 2131230755;
    public static final int action_bar_root = 2131230756;
    public static final int action_bar_spinner = 2131230757;
    public static final int action_bar_subtitle = 2131230758;
    public static final int action_bar_title = 2131230759;
    public static final int action_context_bar = 2131230760;
    public static final int action_divider = 2131230761;
    public static final int action_menu_divider = 2131230762;
    public static final int action_menu_presenter = 2131230763;
    public static final int action_mode_bar = 2131230764;
    public static final int action_mode_bar_stub = 2131230765;
    public static final int action_mode_close_button = 2131230766;
    public static final int activity_chooser_view_content = 2131230767;
    public static final int add = 2131230768;
    public static final int alertTitle = 2131230769;
    public static final int always = 2131230770;
    public static final int beginning = 2131230772;
    public static final int bottom = 2131230773;
    /**
     * The gap widens here: bottom is 2131230773 and buttonPanel 2131230790, 17 apart.
     */
    public static final int buttonPanel = 2131230790;
    public static final int cancel_action = 2131230791;
    public static final int checkbox = 2131230794;
    public static final int chronometer = 2131230795;
    public static final int collapseActionView = 2131230796;
    public static final int contentPanel = 2131230798;
    public static final int custom = 2131230799;
    public static final int customPanel = 2131230800;
    public static final int decor_content_parent = 2131230801;
    public static final int default_activity_button = 2131230802;
    public static final int disableHome = 2131230803;
    public static final int edit_query = 2131230804;
    public static final int end = 2131230805;
    public static final int end_padder = 2131230806;
    public static final int expand_activities_button = 2131230807;
    public static final int expanded_menu = 2131230808;
    public static final int home = 2131230812;
    public static final int homeAsUp = 2131230813;
    public static final int icon = 2131230815;
    public static final int ifRoom = 2131230819;
    public static final int image = 2131230820;
    public static final int info = 2131230823;
    public static final int item_touch_helper_previous_elevation = 2131230836;
    public static final int line1 = 2131230864;
    public static final int line3 = 2131230865;
    public static final int linear = 2131230866;
    public static final int listMode = 2131230867;
    public static final int list_item = 2131230868;
    /**
     * Blank final: it must be assigned exactly once, in the static block, or compilation fails. It
     * cannot be a switch case label. Its value 2131230876 falls between list_item (2131230868) and
     * media_actions (2131230877), so the rising order still holds.
     */
    public static final int material_view;
    public static final int media_actions = 2131230877;
    public static final int middle = 2131230881;
    public static final int multiply = 2131230882;
    public static final int never = 2131230885;
    public static final int none = 2131230887;
    public static final int normal = 2131230888;
    public static final int parentPanel = 2131230889;
    public static final int progress_circular = 2131230903;
    public static final int progress_horizontal = 2131230904;
    public static final int radio = 2131230905;
    public static final int recycleview = 2131230906;
    public static final int screen = 2131230914;
    public static final int scrollIndicatorDown = 2131230915;
    public static final int scrollIndicatorUp = 2131230916;
    public static final int scrollView = 2131230917;
    public static final int search_badge = 2131230918;
    public static final int search_bar = 2131230919;
    public static final int search_button = 2131230920;
    public static final int search_close_btn = 2131230921;
    public static final int search_edit_frame = 2131230922;
    public static final int search_go_btn = 2131230923;
    public static final int search_mag_icon = 2131230924;
    public static final int search_plate = 2131230925;
    public static final int search_src_text = 2131230926;
    public static final int search_voice_btn = 2131230927;
    public static final int select_dialog_listview = 2131230928;
    public static final int shortcut = 2131230931;
    public static final int showCustom = 2131230932;
    public static final int showHome = 2131230933;
    public static final int showTitle = 2131230934;
    public static final int spacer = 2131230936;
    public static final int split_action_bar = 2131230937;
    public static final int src_atop = 2131230938;
    public static final int src_in = 2131230939;
    public static final int src_over = 2131230940;
    public static final int status_bar_latest_event_content = 2131230943;
    public static final int submenuarrow = 2131230946;
    public static final int submit_area = 2131230947;
    public static final int surfaceView = 2131230948;
    public static final int tabMode = 2131230950;
    public static final int text = 2131230952;
    public static final int text2 = 2131230953;
    public static final int textSpacerNoButtons = 2131230954;
    public static final int time = 2131230957;
    public static final int title = 2131230959;
    public static final int title_template = 2131230960;
    public static final int top = 2131230962;
    public static final int topPanel = 2131230963;
    public static final int up = 2131230977;
    public static final int useLogo = 2131230978;
    public static final int withText = 2131230984;
    public static final int wrap_content = 2131230985;

    static {
        // The first read of material_view initializes the class and runs this block. Reads of the
        // inlined fields do not, since their values are already compiled into the caller.
        material_view = 2131230876;
    }

}
