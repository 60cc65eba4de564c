package zalneren.busapp.common;

public final class R {
  private R() {}

  public static final class drawable {
    public static int ic_bus = 0x7f0700a1;

    public static int ic_bus_blue = 0x7f0700a2;

    private drawable() {}
  }

  public static final class string {
    public static int action_settings = 0x7f11001c;

    public static int app_name = 0x7f11001e;

    public static int google_maps_key = 0x7f11004a;

    public static int google_street_view_key = 0x7f11004b;

    public static int lbl_about = 0x7f11004f;

    public static int lbl_alert = 0x7f110050;

    public static int lbl_create_shortcut = 0x7f110051;

    public static int lbl_departures = 0x7f110052;

    public static int lbl_gps_button = 0x7f110054;

    public static int lbl_history = 0x7f110055;

    public static int lbl_loading = 0x7f110056;

    public static int lbl_map = 0x7f110057;

    public static int lbl_map_button = 0x7f110058;

    public static int lbl_map_fragment = 0x7f110059;

    public static int lbl_map_menu = 0x7f11005a;

    public static int lbl_nearest_stop = 0x7f11005b;

    public static int lbl_open_in_browser = 0x7f11005c;

    public static int lbl_open_in_external_browser = 0x7f11005d;

    public static int lbl_open_link = 0x7f11005e;

    public static int lbl_rate_app = 0x7f11005f;

    public static int lbl_remove_stop = 0x7f110060;

    public static int lbl_reset_help = 0x7f110061;

    public static int lbl_retry = 0x7f110062;

    public static int lbl_save = 0x7f110063;

    public static int lbl_search = 0x7f110064;

    public static int lbl_search_button = 0x7f110065;

    public static int lbl_service_alerts_info = 0x7f110066;

    public static int lbl_service_alerts_severe = 0x7f110067;

    public static int lbl_service_alerts_warning = 0x7f110068;

    public static int lbl_settings = 0x7f110069;

    public static int lbl_show_history = 0x7f11006a;

    public static int lbl_stop_detail = 0x7f11006b;

    public static int lbl_stop_name = 0x7f11006c;

    public static int lbl_undo = 0x7f11006d;

    public static int lbl_warning = 0x7f11006e;

    public static int metlink_api_key = 0x7f110094;

    public static int msg_click_here_for_more_info = 0x7f110095;

    public static int msg_create_shortcut = 0x7f110096;

    public static int msg_create_shortcut_short = 0x7f110097;

    public static int msg_drag_this_to_reorder = 0x7f110098;

    public static int msg_gps_button = 0x7f110099;

    public static int msg_location_not_enabled = 0x7f11009a;

    public static int msg_long_press_to_rename = 0x7f11009b;

    public static int msg_map_button = 0x7f11009c;

    public static int msg_no_departures = 0x7f11009d;

    public static int msg_open_in_external_browser = 0x7f11009e;

    public static int msg_permissions_required = 0x7f11009f;

    public static int msg_please_wait = 0x7f1100a0;

    public static int msg_press_back_again_to_quit = 0x7f1100a1;

    public static int msg_rename_stop = 0x7f1100a2;

    public static int msg_renamed_stop = 0x7f1100a3;

    public static int msg_search_button = 0x7f1100a4;

    public static int msg_shortcut_created = 0x7f1100a5;

    public static int msg_stop_name_empty = 0x7f1100a6;

    public static int msg_stop_was_removed = 0x7f1100a7;

    public static int msg_stops_history_empty = 0x7f1100a8;

    public static int msg_swipe_to_remove = 0x7f1100a9;

    public static int msg_tap_here_for_departures = 0x7f1100aa;

    public static int msg_tap_here_for_stop_website = 0x7f1100ab;

    public static int msg_tap_here_to_save = 0x7f1100ac;

    public static int msg_timeout = 0x7f1100ad;

    public static int msg_view_service_in_browser = 0x7f1100ae;

    public static int msg_view_stop_in_browser = 0x7f1100af;

    public static int pref_key_clear_help = 0x7f1100f6;

    public static int pref_summary_off_clear_help = 0x7f1100f7;

    public static int pref_summary_on_clear_help = 0x7f1100f8;

    public static int pref_title_clear_help = 0x7f1100f9;

    public static int title_activity_maps = 0x7f110105;

    public static int title_departures = 0x7f110106;

    private string() {}
  }
}
