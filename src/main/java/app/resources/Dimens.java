/*
 * Holds 117 named int constants and nothing else: no methods, no instance state, and no value that
 * changes at run time. Callers read a field by name and pass the number on. Each field is a
 * compile-time constant set from a literal, so javac copies the number into every class that reads
 * it. Editing a value here therefore leaves already compiled callers holding the old number until
 * they are rebuilt too. Values rise strictly in declaration order, and none repeats, either here
 * or in the sibling Drawables class.
 */
package app.resources;

/**
 * Marked final so it cannot be subclassed. It declares no constructor, so Java supplies a public
 * no-argument one, but an instance carries no state and every member is static.
 */
public final class Dimens {
  /**
   * Smallest value in this class. Every field is a compile-time constant, so any of them can serve
   * as a switch case label. Because no two fields share a number, a switch listing several of them
   * compiles without duplicate-label errors. The first 78 fields, down to
   * abc_text_size_title_material_toolbar, are consecutive, each one more than the one before:
   * 2131165190, 2131165191 and so on up to 2131165267.
   */
  public static final int abc_action_bar_content_inset_material = 2131165190;

  public static final int abc_action_bar_content_inset_with_nav = 2131165191;

  public static final int abc_action_bar_default_height_material = 2131165192;

  public static final int abc_action_bar_default_padding_end_material = 2131165193;

  public static final int abc_action_bar_default_padding_start_material = 2131165194;

  public static final int abc_action_bar_elevation_material = 2131165195;

  public static final int abc_action_bar_icon_vertical_padding_material = 2131165196;

  public static final int abc_action_bar_overflow_padding_end_material = 2131165197;

  public static final int abc_action_bar_overflow_padding_start_material = 2131165198;

  public static final int abc_action_bar_stacked_max_height = 2131165199;

  public static final int abc_action_bar_stacked_tab_max_width = 2131165200;

  public static final int abc_action_bar_subtitle_bottom_margin_material = 2131165201;

  public static final int abc_action_bar_subtitle_top_margin_material = 2131165202;

  public static final int abc_action_button_min_height_material = 2131165203;

  public static final int abc_action_button_min_width_material = 2131165204;

  public static final int abc_action_button_min_width_overflow_material = 2131165205;

  public static final int abc_alert_dialog_button_bar_height = 2131165206;

  public static final int abc_alert_dialog_button_dimen = 2131165207;

  public static final int abc_button_inset_horizontal_material = 2131165208;

  public static final int abc_button_inset_vertical_material = 2131165209;

  public static final int abc_button_padding_horizontal_material = 2131165210;

  public static final int abc_button_padding_vertical_material = 2131165211;

  public static final int abc_cascading_menus_min_smallest_width = 2131165212;

  public static final int abc_config_prefDialogWidth = 2131165213;

  public static final int abc_control_corner_material = 2131165214;

  public static final int abc_control_inset_material = 2131165215;

  public static final int abc_control_padding_material = 2131165216;

  public static final int abc_dialog_corner_radius_material = 2131165217;

  public static final int abc_dialog_fixed_height_major = 2131165218;

  public static final int abc_dialog_fixed_height_minor = 2131165219;

  public static final int abc_dialog_fixed_width_major = 2131165220;

  public static final int abc_dialog_fixed_width_minor = 2131165221;

  public static final int abc_dialog_list_padding_bottom_no_buttons = 2131165222;

  public static final int abc_dialog_list_padding_top_no_title = 2131165223;

  public static final int abc_dialog_min_width_major = 2131165224;

  public static final int abc_dialog_min_width_minor = 2131165225;

  public static final int abc_dialog_padding_material = 2131165226;

  public static final int abc_dialog_padding_top_material = 2131165227;

  public static final int abc_dialog_title_divider_material = 2131165228;

  public static final int abc_disabled_alpha_material_dark = 2131165229;

  public static final int abc_disabled_alpha_material_light = 2131165230;

  public static final int abc_dropdownitem_icon_width = 2131165231;

  public static final int abc_dropdownitem_text_padding_left = 2131165232;

  public static final int abc_dropdownitem_text_padding_right = 2131165233;

  public static final int abc_edit_text_inset_bottom_material = 2131165234;

  public static final int abc_edit_text_inset_horizontal_material = 2131165235;

  public static final int abc_edit_text_inset_top_material = 2131165236;

  public static final int abc_floating_window_z = 2131165237;

  public static final int abc_list_item_height_large_material = 2131165238;

  public static final int abc_list_item_height_material = 2131165239;

  public static final int abc_list_item_height_small_material = 2131165240;

  public static final int abc_list_item_padding_horizontal_material = 2131165241;

  public static final int abc_panel_menu_list_width = 2131165242;

  public static final int abc_progress_bar_height_material = 2131165243;

  public static final int abc_search_view_preferred_height = 2131165244;

  public static final int abc_search_view_preferred_width = 2131165245;

  public static final int abc_seekbar_track_background_height_material = 2131165246;

  public static final int abc_seekbar_track_progress_height_material = 2131165247;

  public static final int abc_select_dialog_padding_start_material = 2131165248;

  public static final int abc_switch_padding = 2131165249;

  public static final int abc_text_size_body_1_material = 2131165250;

  public static final int abc_text_size_body_2_material = 2131165251;

  public static final int abc_text_size_button_material = 2131165252;

  public static final int abc_text_size_caption_material = 2131165253;

  public static final int abc_text_size_display_1_material = 2131165254;

  public static final int abc_text_size_display_2_material = 2131165255;

  public static final int abc_text_size_display_3_material = 2131165256;

  public static final int abc_text_size_display_4_material = 2131165257;

  public static final int abc_text_size_headline_material = 2131165258;

  public static final int abc_text_size_large_material = 2131165259;

  public static final int abc_text_size_medium_material = 2131165260;

  public static final int abc_text_size_menu_header_material = 2131165261;

  public static final int abc_text_size_menu_material = 2131165262;

  public static final int abc_text_size_small_material = 2131165263;

  public static final int abc_text_size_subhead_material = 2131165264;

  public static final int abc_text_size_subtitle_material_toolbar = 2131165265;

  public static final int abc_text_size_title_material = 2131165266;

  public static final int abc_text_size_title_material_toolbar = 2131165267;

  /**
   * The numbering jumps here from 2131165267 to 2131165273, so 2131165268 through 2131165272 are
   * not used by any field in this class. A field added with one of those numbers would still keep
   * every value distinct.
   */
  public static final int compat_button_inset_horizontal_material = 2131165273;

  public static final int compat_button_inset_vertical_material = 2131165274;

  public static final int compat_button_padding_horizontal_material = 2131165275;

  public static final int compat_button_padding_vertical_material = 2131165276;

  public static final int compat_control_corner_material = 2131165277;

  public static final int compat_notification_large_icon_max_height = 2131165278;

  public static final int compat_notification_large_icon_max_width = 2131165279;

  /**
   * Another jump, from 2131165279 to 2131165324, which leaves the 44 numbers 2131165280 through
   * 2131165323 unused by this class. The two fields in this group are consecutive, 2131165324 and
   * 2131165325.
   */
  public static final int disabled_alpha_material_dark = 2131165324;

  public static final int disabled_alpha_material_light = 2131165325;

  /**
   * Skips from 2131165325 to 2131165332, leaving six numbers unused. The seven fields that follow,
   * down to hint_pressed_alpha_material_light, run consecutively from 2131165332 to 2131165338.
   */
  public static final int highlight_alpha_material_colored = 2131165332;

  public static final int highlight_alpha_material_dark = 2131165333;

  public static final int highlight_alpha_material_light = 2131165334;

  public static final int hint_alpha_material_dark = 2131165335;

  public static final int hint_alpha_material_light = 2131165336;

  public static final int hint_pressed_alpha_material_dark = 2131165337;

  public static final int hint_pressed_alpha_material_light = 2131165338;

  /**
   * The widest gap in this class: from 2131165338 straight to 2131165410, passing over the 71
   * numbers 2131165339 through 2131165409. The fifteen fields that follow run without a break up
   * to 2131165424.
   */
  public static final int notification_action_icon_size = 2131165410;

  public static final int notification_action_text_size = 2131165411;

  public static final int notification_big_circle_margin = 2131165412;

  public static final int notification_content_margin_start = 2131165413;

  public static final int notification_large_icon_height = 2131165414;

  public static final int notification_large_icon_width = 2131165415;

  public static final int notification_main_column_padding_top = 2131165416;

  public static final int notification_media_narrow_margin = 2131165417;

  public static final int notification_right_icon_size = 2131165418;

  public static final int notification_right_side_padding_top = 2131165419;

  public static final int notification_small_icon_background_padding = 2131165420;

  public static final int notification_small_icon_size_as_large = 2131165421;

  public static final int notification_subtext_size = 2131165422;

  public static final int notification_top_pad = 2131165423;

  public static final int notification_top_pad_large_text = 2131165424;

  /**
   * Skips from 2131165424 to 2131165429, leaving four numbers unused. The last eight fields are
   * consecutive from 2131165429 up to 2131165436.
   */
  public static final int tooltip_corner_radius = 2131165429;

  public static final int tooltip_horizontal_padding = 2131165430;

  public static final int tooltip_margin = 2131165431;

  public static final int tooltip_precise_anchor_extra_offset = 2131165432;

  public static final int tooltip_precise_anchor_threshold = 2131165433;

  public static final int tooltip_vertical_padding = 2131165434;

  public static final int tooltip_y_offset_non_touch = 2131165435;

  /**
   * Largest value in this class. 2131165436 is still below 2131230728, the smallest value in
   * Drawables, so the two classes' ranges do not overlap and no number appears in both.
   */
  public static final int tooltip_y_offset_touch = 2131165436;
}
