/*
 * Holds named int constants for string entries, ascending from 2131558431 to 2131558523, with no
 * two sharing a value. Every field is a static final int with a literal initializer, so its number
 * is compiled into each reading class, and a change only reaches those classes once they are
 * rebuilt. The final class declares no instance state and serves purely as a namespace.
 */
package com.evvato.winallplayer.resources;

public final class StringRes {
    /**
     * Values are close to Integer.MAX_VALUE, 2147483647, so adding two of them overflows. For
     * example, accept plus accept is 4263116862, which wraps to -31850434, so treat these as
     * opaque keys rather than quantities.
     */
    public static final int accept=2131558431;
    public static final int app_name=2131558433;
    public static final int cancel=2131558436;
    public static final int cannot_open_buffer=2131558437;
    public static final int cannot_open_document=2131558438;
    /**
     * cannot_open_document_Reason keeps its capital R because field names are case-sensitive; it
     * sits at 2131558439, between cannot_open_document and cannot_open_file_Path.
     */
    public static final int cannot_open_document_Reason=2131558439;
    public static final int cannot_open_file_Path=2131558440;
    public static final int checkfile_update_interval=2131558441;
    public static final int choose_value=2131558442;
    public static final int config_dir=2131558443;
    public static final int copied_to_clipboard=2131558447;
    public static final int copy=2131558448;
    public static final int copy_text=2131558449;
    public static final int copy_text_to_the_clipboard=2131558450;
    public static final int delete=2131558451;
    public static final int dismiss=2131558453;
    /**
     * document_has_changes_save_them_ and searching_ end in an underscore that is part of the
     * identifier, so references must include it.
     */
    public static final int document_has_changes_save_them_=2131558454;
    public static final int draw_annotation=2131558455;
    public static final int edit_annotations=2131558456;
    public static final int enter_password=2131558458;
    public static final int entering_reflow_mode=2131558459;
    public static final int fill_out_text_field=2131558460;
    public static final int format_currently_not_supported=2131558461;
    public static final int highlight=2131558462;
    public static final int icsserver_command=2131558463;
    public static final int icsserver_protocol=2131558464;
    public static final int ink=2131558466;
    public static final int issues_sign_v1=2131558467;
    public static final int issues_sign_v2=2131558468;
    public static final int largedescription=2131558469;
    public static final int leaving_reflow_mode=2131558470;
    public static final int leftdescription=2131558471;
    public static final int more=2131558474;
    public static final int no=2131558476;
    public static final int no_further_occurrences_found=2131558477;
    public static final int no_media_hint=2131558478;
    public static final int no_media_warning=2131558479;
    public static final int no_text_selected=2131558480;
    public static final int not_supported=2131558481;
    public static final int nothing_to_save=2131558482;
    public static final int okay=2131558484;
    public static final int outline_title=2131558485;
    public static final int parent_directory=2131558486;
    public static final int pdf_alter_view_already_first=2131558487;
    public static final int pdf_alter_view_already_last=2131558488;
    public static final int pdf_alter_view_next_book=2131558489;
    public static final int pdf_alter_view_only_one=2131558490;
    public static final int pdf_alter_view_prev_book=2131558491;
    public static final int picker_title_App_Ver_Dir=2131558492;
    public static final int print=2131558493;
    public static final int print_failed=2131558494;
    /**
     * project_dir, project_group, project_ip and project_port hold the consecutive values
     * 2131558495 to 2131558498, ordered by name and not by any relation among the four.
     */
    public static final int project_dir=2131558495;
    public static final int project_group=2131558496;
    public static final int project_ip=2131558497;
    public static final int project_port=2131558498;
    public static final int proof=2131558499;
    public static final int resource_dir=2131558500;
    public static final int rightdescription=2131558501;
    public static final int save=2131558502;
    public static final int search=2131558503;
    /**
     * search_backwards, search_document and search_forwards follow search at 2131558504 to
     * 2131558506. search itself, 2131558503, shares its name with DrawableRes.search, so the class
     * prefix picks the value.
     */
    public static final int search_backwards=2131558504;
    public static final int search_document=2131558505;
    public static final int search_forwards=2131558506;
    public static final int searching_=2131558507;
    public static final int select=2131558508;
    public static final int select_text=2131558509;
    public static final int separation=2131558510;
    public static final int shrinkdescription=2131558512;
    public static final int strike_out=2131558514;
    public static final int supportdescription=2131558515;
    public static final int text_not_found=2131558516;
    public static final int toggle_links=2131558517;
    public static final int toggle_reflow_mode=2131558518;
    public static final int underline=2131558520;
    public static final int update_interval=2131558521;
    public static final int version=2131558522;
    public static final int yes=2131558523;
}
