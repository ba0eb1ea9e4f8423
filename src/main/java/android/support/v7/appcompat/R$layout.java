/*
 * Holds int identifiers for layout resources as compile-time constants, one per layout, which
 * Android code hands to the platform when inflating a view hierarchy. The class has no methods and
 * no state beyond these fields.
 */
package android.support.v7.appcompat;

/**
 * Each field is a static final int set from a literal, so Java copies the value into every class
 * that reads it; changing a number here does not reach already compiled callers until they are
 * recompiled.
 */
public final class R$layout
{
  /**
   * Values from here through abc_tooltip rise by exactly one per line, from 2130968576 to
   * 2130968603.
   */
  public static final int abc_action_bar_title_item = 2130968576;
  public static final int abc_action_bar_up_container = 2130968577;
  public static final int abc_action_menu_item_layout = 2130968578;
  public static final int abc_action_menu_layout = 2130968579;
  public static final int abc_action_mode_bar = 2130968580;
  public static final int abc_action_mode_close_item_material = 2130968581;
  public static final int abc_activity_chooser_view = 2130968582;
  public static final int abc_activity_chooser_view_list_item = 2130968583;
  public static final int abc_alert_dialog_button_bar_material = 2130968584;
  public static final int abc_alert_dialog_material = 2130968585;
  public static final int abc_alert_dialog_title_material = 2130968586;
  public static final int abc_cascading_menu_item_layout = 2130968587;
  public static final int abc_dialog_title_material = 2130968588;
  public static final int abc_expanded_menu_layout = 2130968589;
  public static final int abc_list_menu_item_checkbox = 2130968590;
  public static final int abc_list_menu_item_icon = 2130968591;
  public static final int abc_list_menu_item_layout = 2130968592;
  public static final int abc_list_menu_item_radio = 2130968593;
  public static final int abc_popup_menu_header_item_layout = 2130968594;
  public static final int abc_popup_menu_item_layout = 2130968595;
  public static final int abc_screen_content_include = 2130968596;
  public static final int abc_screen_simple = 2130968597;
  public static final int abc_screen_simple_overlay_action_mode = 2130968598;
  public static final int abc_screen_toolbar = 2130968599;
  public static final int abc_search_dropdown_item_icons_2line = 2130968600;
  public static final int abc_search_view = 2130968601;
  public static final int abc_select_dialog_material = 2130968602;
  public static final int abc_tooltip = 2130968603;
  /**
   * The numbering jumps here from 2130968603 to 2130968618, and again after
   * notification_action_tombstone and notification_template_icon_group, so one identifier cannot
   * be reached by adding a fixed offset to another.
   */
  public static final int notification_action = 2130968618;
  public static final int notification_action_tombstone = 2130968619;
  public static final int notification_template_custom_big = 2130968626;
  public static final int notification_template_icon_group = 2130968627;
  public static final int notification_template_part_chronometer = 2130968631;
  public static final int notification_template_part_time = 2130968632;
  public static final int select_dialog_item_material = 2130968633;
  public static final int select_dialog_multichoice_material = 2130968634;
  public static final int select_dialog_singlechoice_material = 2130968635;
  /**
   * Every value in the class is distinct, so a single int names exactly one layout.
   */
  public static final int support_simple_spinner_dropdown_item = 2130968636;
}
