/*
 * Holds int identifiers for string resources as compile-time constants, one per text entry,
 * covering descriptions, shortcut labels and font family names, for lookup through Android's
 * resource API. Fields are declared in alphabetical order of name, not in order of value.
 */
package android.support.v7.appcompat;

/**
 * As with any static final int set from a literal, readers compile in a copy of each value, so an
 * edited number only takes effect once they are rebuilt.
 */
public final class R$string
{
  /**
   * Values from here through abc_capital_on run one apart, from 2131099648 to 2131099655.
   */
  public static final int abc_action_bar_home_description = 2131099648;
  public static final int abc_action_bar_up_description = 2131099649;
  public static final int abc_action_menu_overflow_description = 2131099650;
  public static final int abc_action_mode_done = 2131099651;
  public static final int abc_activity_chooser_view_see_all = 2131099652;
  public static final int abc_activitychooserview_choose_application = 2131099653;
  public static final int abc_capital_off = 2131099654;
  public static final int abc_capital_on = 2131099655;
  /**
   * The twelve font family entries take 2131099677 to 2131099688, above every other value in the
   * class, even though they are declared before the menu labels.
   */
  public static final int abc_font_family_body_1_material = 2131099677;
  public static final int abc_font_family_body_2_material = 2131099678;
  public static final int abc_font_family_button_material = 2131099679;
  public static final int abc_font_family_caption_material = 2131099680;
  public static final int abc_font_family_display_1_material = 2131099681;
  public static final int abc_font_family_display_2_material = 2131099682;
  public static final int abc_font_family_display_3_material = 2131099683;
  public static final int abc_font_family_display_4_material = 2131099684;
  public static final int abc_font_family_headline_material = 2131099685;
  public static final int abc_font_family_menu_material = 2131099686;
  public static final int abc_font_family_subhead_material = 2131099687;
  public static final int abc_font_family_title_material = 2131099688;
  /**
   * Numbering resumes here at 2131099656, directly after abc_capital_on, and runs one apart to
   * status_bar_notification_info_overflow at 2131099676, so the order of fields cannot be used to
   * find neighbouring values.
   */
  public static final int abc_menu_alt_shortcut_label = 2131099656;
  public static final int abc_menu_ctrl_shortcut_label = 2131099657;
  public static final int abc_menu_delete_shortcut_label = 2131099658;
  public static final int abc_menu_enter_shortcut_label = 2131099659;
  public static final int abc_menu_function_shortcut_label = 2131099660;
  public static final int abc_menu_meta_shortcut_label = 2131099661;
  public static final int abc_menu_shift_shortcut_label = 2131099662;
  public static final int abc_menu_space_shortcut_label = 2131099663;
  public static final int abc_menu_sym_shortcut_label = 2131099664;
  public static final int abc_prepend_shortcut_label = 2131099665;
  public static final int abc_search_hint = 2131099666;
  public static final int abc_searchview_description_clear = 2131099667;
  public static final int abc_searchview_description_query = 2131099668;
  public static final int abc_searchview_description_search = 2131099669;
  public static final int abc_searchview_description_submit = 2131099670;
  public static final int abc_searchview_description_voice = 2131099671;
  public static final int abc_shareactionprovider_share_with = 2131099672;
  public static final int abc_shareactionprovider_share_with_application = 2131099673;
  public static final int abc_toolbar_collapse_description = 2131099674;
  public static final int search_menu_title = 2131099675;
  /**
   * All values in the class are distinct, so each int names one string.
   */
  public static final int status_bar_notification_info_overflow = 2131099676;
}
