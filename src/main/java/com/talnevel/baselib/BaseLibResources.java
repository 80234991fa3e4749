/*
 * Holds integer identifiers for layout resources as public constants, grouped in the nested
 * LayoutIds class so callers can refer to a layout by name instead of by raw number. Every value
 * is a literal written into this file, except fragment_lazy_loading, which is set in a static
 * initializer.
 */
package com.talnevel.baselib;

/**
 * Final and with no members of its own beyond the nested class, so it serves only as a namespace
 * for constant holders.
 */
public final class BaseLibResources {
    /**
     * Maps layout names to int identifiers. The fields given a literal are compile-time constants,
     * so a caller's compiled code holds its own copy of the number instead of reading the field;
     * after a value changes, every class that uses it must be recompiled or it keeps the old
     * number.
     */
    public static final class LayoutIds {
        /**
         * The abc_ entries hold consecutive values, each one above the last, from this line
         * through abc_tooltip.
         */
        public static final int abc_action_bar_title_item = 2131427328;
        public static final int abc_action_bar_up_container = 2131427329;
        public static final int abc_action_menu_item_layout = 2131427330;
        public static final int abc_action_menu_layout = 2131427331;
        public static final int abc_action_mode_bar = 2131427332;
        public static final int abc_action_mode_close_item_material = 2131427333;
        public static final int abc_activity_chooser_view = 2131427334;
        public static final int abc_activity_chooser_view_list_item = 2131427335;
        public static final int abc_alert_dialog_button_bar_material = 2131427336;
        public static final int abc_alert_dialog_material = 2131427337;
        public static final int abc_alert_dialog_title_material = 2131427338;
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
        public static final int abc_tooltip = 2131427354;
        /**
         * From here the values jump instead of continuing the run, so the numbers are not
         * positions in this list and a name's place in the file says nothing about its value.
         */
        public static final int activity_second = 2131427398;
        public static final int activity_test = 2131427402;
        public static final int design_bottom_navigation_item = 2131427420;
        public static final int design_bottom_sheet_dialog = 2131427421;
        public static final int design_layout_snackbar = 2131427422;
        public static final int design_layout_snackbar_include = 2131427423;
        public static final int design_layout_tab_icon = 2131427424;
        public static final int design_layout_tab_text = 2131427425;
        public static final int design_menu_item_action_area = 2131427426;
        public static final int design_navigation_item = 2131427427;
        public static final int design_navigation_item_header = 2131427428;
        public static final int design_navigation_item_separator = 2131427429;
        public static final int design_navigation_item_subheader = 2131427430;
        public static final int design_navigation_menu = 2131427431;
        public static final int design_navigation_menu_item = 2131427432;
        public static final int design_text_input_password_icon = 2131427433;
        /**
         * Declared without a value and assigned in the static block below. Because of that it is
         * not a constant expression: it is read at run time instead of copied into callers, and it
         * cannot be used as a case label in a switch.
         */
        public static final int fragment_lazy_loading;
        public static final int notification_action = 2131427520;
        public static final int notification_action_tombstone = 2131427521;
        public static final int notification_media_action = 2131427522;
        public static final int notification_media_cancel_action = 2131427523;
        public static final int notification_template_big_media = 2131427524;
        public static final int notification_template_big_media_custom = 2131427525;
        public static final int notification_template_big_media_narrow = 2131427526;
        public static final int notification_template_big_media_narrow_custom = 2131427527;
        public static final int notification_template_custom_big = 2131427528;
        public static final int notification_template_icon_group = 2131427529;
        public static final int notification_template_lines_media = 2131427530;
        public static final int notification_template_media = 2131427531;
        public static final int notification_template_media_custom = 2131427532;
        public static final int notification_template_part_chronometer = 2131427533;
        public static final int notification_template_part_time = 2131427534;
        public static final int select_dialog_item_material = 2131427546;
        public static final int select_dialog_multichoice_material = 2131427547;
        public static final int select_dialog_singlechoice_material = 2131427548;
        public static final int support_simple_spinner_dropdown_item = 2131427558;

        static {
            // Runs once when LayoutIds is initialized, before any code can read
            // fragment_lazy_loading; the compiler requires this blank final to be assigned exactly
            // once here.
            fragment_lazy_loading = 2131427464;
        }
    }
}
