package com.amazon.tv.ime;

public final class R {
  public static final class attr {
  }
  public static final class color {
    public static final int keyboard_description_text=0x7f05000b;
    public static final int keyboard_header_form_count=0x7f050000;
    public static final int keyboard_header_form_current=0x7f050001;
    public static final int keyboard_header_text_description=0x7f050002;
    public static final int keyboard_header_text_error=0x7f050003;
    public static final int keyboard_header_text_hint=0x7f050004;
    public static final int keyboard_header_text_input_bg=0x7f050005;
    public static final int keyboard_header_text_input_field=0x7f050006;
    public static final int keyboard_header_text_non_editable=0x7f050007;
    public static final int keyboard_key_text=0x7f05000c;
    public static final int text_default=0x7f050008;
    public static final int text_disabled=0x7f050009;
    public static final int text_focused=0x7f05000a;
  }
  public static final class dimen {
    public static final int keyboard_header_description_font_size=0x7f060000;
    public static final int keyboard_header_description_height=0x7f060001;
    public static final int keyboard_header_input_field_height=0x7f060002;
    public static final int keyboard_header_input_font_size=0x7f060003;
    public static final int keyboard_header_input_hint_font_size=0x7f060004;
    public static final int keyboard_header_label_font_size=0x7f060005;
    public static final int keyboard_header_read_only_input_font_size=0x7f060006;
    public static final int keyboard_inner_padding_bottom=0x7f060007;
    public static final int keyboard_inner_padding_left=0x7f060008;
    public static final int keyboard_inner_padding_right=0x7f060009;
    public static final int keyboard_inner_padding_top=0x7f06000a;
    public static final int keyboard_key_action_font_size=0x7f06000b;
    public static final int keyboard_key_action_size=0x7f06000c;
    public static final int keyboard_key_default_font_size=0x7f06000d;
    public static final int keyboard_key_double_spacing=0x7f06000e;
    public static final int keyboard_key_inner_padding=0x7f06000f;
    public static final int keyboard_key_shortcut_font_size=0x7f060010;
    public static final int keyboard_key_shortcut_height=0x7f060011;
    public static final int keyboard_key_shortcut_size=0x7f060012;
    public static final int keyboard_key_shortcut_special_size=0x7f060013;
    public static final int keyboard_key_size=0x7f060014;
    public static final int keyboard_key_size_10x=0x7f060015;
    public static final int keyboard_key_size_2x=0x7f060016;
    public static final int keyboard_key_size_3x=0x7f060017;
    public static final int keyboard_key_size_4x=0x7f060018;
    public static final int keyboard_key_size_5x=0x7f060019;
    public static final int keyboard_key_spacing=0x7f06001a;
    public static final int keyboard_shadow_bottom=0x7f06001b;
    public static final int keyboard_shadow_left=0x7f06001c;
    public static final int keyboard_shadow_right=0x7f06001d;
    public static final int keyboard_shadow_top=0x7f06001e;
  }
  public static final class drawable {
    public static final int ic_launcher=0x7f020000;
    public static final int ic_subtype_keyboard=0x7f020001;
    public static final int key_control_bg_default=0x7f020002;
    public static final int key_togge_bg_on=0x7f020003;
    public static final int key_toggle_bg_default=0x7f020004;
    public static final int keyboard_bt_icon_back=0x7f020005;
    public static final int keyboard_bt_icon_back_disabled=0x7f020006;
    public static final int keyboard_bt_icon_back_focused=0x7f020007;
    public static final int keyboard_bt_icon_fast_forward=0x7f020008;
    public static final int keyboard_bt_icon_fast_forward_disabled=0x7f020009;
    public static final int keyboard_bt_icon_fast_forward_focused=0x7f02000a;
    public static final int keyboard_bt_icon_menu=0x7f02000b;
    public static final int keyboard_bt_icon_menu_disabled=0x7f02000c;
    public static final int keyboard_bt_icon_menu_focused=0x7f02000d;
    public static final int keyboard_bt_icon_play=0x7f02000e;
    public static final int keyboard_bt_icon_play_disabled=0x7f02000f;
    public static final int keyboard_bt_icon_play_focused=0x7f020010;
    public static final int keyboard_bt_icon_rewind=0x7f020011;
    public static final int keyboard_bt_icon_rewind_disabled=0x7f020012;
    public static final int keyboard_bt_icon_rewind_focused=0x7f020013;
    public static final int keyboard_error_bg=0x7f020014;
    public static final int keyboard_form_indicator_current=0x7f020015;
    public static final int keyboard_form_indicator_done=0x7f020016;
    public static final int keyboard_form_indicator_next=0x7f020017;
    public static final int keyboard_key_action_background=0x7f020018;
    public static final int keyboard_key_background=0x7f020019;
    public static final int keyboard_key_icon_back=0x7f02001a;
    public static final int keyboard_key_icon_fast_forward=0x7f02001b;
    public static final int keyboard_key_icon_menu=0x7f02001c;
    public static final int keyboard_key_icon_play=0x7f02001d;
    public static final int keyboard_key_icon_rewind=0x7f02001e;
    public static final int keyboard_key_toggle_background=0x7f02001f;
    public static final int keyboard_password_censor=0x7f020020;
    public static final int keyboard_progress_mark=0x7f020021;
    public static final int keyboard_selection_background=0x7f020022;
    public static final int keyboard_selection_checkmark=0x7f020023;
    public static final int keyboard_selection_checkmark_focused=0x7f020024;
    public static final int keyboard_selection_icon=0x7f020025;
    public static final int keyboard_text_entry_field=0x7f020026;
    public static final int text_entry_field_empty=0x7f020027;
    public static final int text_entry_field_error=0x7f020028;
    public static final int text_entry_field_filled=0x7f020029;
  }
  public static final class id {
    public static final int keyboardView=0x7f0a0000;
  }
  public static final class integer {
    public static final int keyboard_key_code_advanced=0x7f070000;
    public static final int keyboard_key_code_backspace=0x7f070001;
    public static final int keyboard_key_code_clear=0x7f070002;
    public static final int keyboard_key_code_next=0x7f070003;
    public static final int keyboard_key_code_previous=0x7f070004;
    public static final int keyboard_key_code_shift=0x7f070005;
    public static final int keyboard_key_code_switch_mode=0x7f070006;
    public static final int keyboard_key_code_switch_mode_accents=0x7f070007;
    public static final int keyboard_key_code_toggle_pwd=0x7f070008;
  }
  public static final class layout {
    public static final int keyboard=0x7f030000;
  }
  public static final class string {
    public static final int app_name=0x7f080000;
    public static final int keyboard_key_accents_label=0x7f080001;
    public static final int keyboard_key_action_advanced=0x7f080002;
    public static final int keyboard_key_action_next=0x7f080003;
    public static final int keyboard_key_action_previous=0x7f080004;
    public static final int keyboard_key_clear_label=0x7f080005;
    public static final int keyboard_key_delete_label=0x7f080006;
    public static final int keyboard_key_hide_pwd_label=0x7f080007;
    public static final int keyboard_key_normal_label=0x7f080008;
    public static final int keyboard_key_shift_label=0x7f080009;
    public static final int keyboard_key_show_pwd_label=0x7f08000a;
    public static final int keyboard_key_space_label=0x7f08000b;
    public static final int keyboard_key_symbol_label=0x7f08000c;
    public static final int keyboard_state_permission_description=0x7f08000d;
    public static final int keyboard_state_permission_label=0x7f08000e;
    public static final int label_subtype_en_US=0x7f08000f;
  }
  public static final class style {
    public static final int AppBaseTheme=0x7f090000;
    public static final int AppTheme=0x7f090001;
  }
  public static final class xml {
    public static final int keyboard_layout_date_time_picker=0x7f040000;
    public static final int keyboard_layout_email=0x7f040001;
    public static final int keyboard_layout_email_accents=0x7f040002;
    public static final int keyboard_layout_email_symbols=0x7f040003;
    public static final int keyboard_layout_full=0x7f040004;
    public static final int keyboard_layout_full_accents=0x7f040005;
    public static final int keyboard_layout_full_symbols=0x7f040006;
    public static final int keyboard_layout_information=0x7f040007;
    public static final int keyboard_layout_ip=0x7f040008;
    public static final int keyboard_layout_numeric=0x7f040009;
    public static final int keyboard_layout_password=0x7f04000a;
    public static final int keyboard_layout_password_accents=0x7f04000b;
    public static final int keyboard_layout_password_symbols=0x7f04000c;
    public static final int keyboard_layout_pin=0x7f04000d;
    public static final int keyboard_layout_readonly=0x7f04000e;
    public static final int keyboard_layout_selection=0x7f04000f;
    public static final int method=0x7f040010;
  }
}
