package zalneren.busapp;

public final class R {
  private R() {}

  public static final class anim {
    public static int map_enter = 0x7f010027;

    private anim() {}
  }

  public static final class attr {
    public static int serviceTextStyle = 0x7f03041b;

    private attr() {}
  }

  public static final class color {
    public static int colorAccent = 0x7f05002f;

    public static int colorAlertInfo = 0x7f050030;

    public static int colorAlertSevere = 0x7f050031;

    public static int colorAlertWarning = 0x7f050032;

    public static int colorPrimary = 0x7f050033;

    public static int colorPrimaryBright = 0x7f050034;

    public static int colorPrimaryDark = 0x7f050035;

    public static int colorPrimaryLight = 0x7f050036;

    public static int colorPrimaryTransparent = 0x7f050037;

    public static int ic_launcher_background = 0x7f050073;

    public static int red = 0x7f0502ee;

    public static int yellow = 0x7f0502fd;

    private color() {}
  }

  public static final class dimen {
    public static int controls_margin = 0x7f06005d;

    public static int departures_text_size = 0x7f06005f;

    public static int fab_margin = 0x7f060092;

    public static int search_view_inset = 0x7f060309;

    private dimen() {}
  }

  public static final class drawable {
    public static int blank = 0x7f070079;

    public static int feature_graphic = 0x7f07009a;

    public static int ic_bookmark = 0x7f0700a0;

    public static int ic_bus_blue = 0x7f0700a2;

    public static int ic_bus_marker = 0x7f0700a3;

    public static int ic_bus_marker_png = 0x7f0700a4;

    public static int ic_delete = 0x7f0700ad;

    public static int ic_delete_pressed = 0x7f0700ae;

    public static int ic_error = 0x7f0700af;

    public static int ic_gps_fixed = 0x7f0700b0;

    public static int ic_gps_not_fixed = 0x7f0700b1;

    public static int ic_gps_off = 0x7f0700b2;

    public static int ic_history = 0x7f0700b3;

    public static int ic_info = 0x7f0700b4;

    public static int ic_launcher_background = 0x7f0700b6;

    public static int ic_launcher_foreground = 0x7f0700b7;

    public static int ic_map = 0x7f0700bb;

    public static int ic_menu = 0x7f0700bc;

    public static int ic_open_in_browser = 0x7f0700c1;

    public static int ic_reorder = 0x7f0700c2;

    public static int ic_search = 0x7f0700c3;

    public static int ic_trash = 0x7f0700c5;

    public static int ic_warning = 0x7f0700c6;

    public static int ic_warning_small = 0x7f0700c7;

    public static int ic_web = 0x7f0700c8;

    public static int ic_wheelchair_round = 0x7f0700c9;

    public static int rounded_corner = 0x7f070112;

    public static int service_background = 0x7f070113;

    public static int splash_background = 0x7f070114;

    public static int zoom_control_in = 0x7f070118;

    public static int zoom_control_in_disabled = 0x7f070119;

    public static int zoom_control_in_normal = 0x7f07011a;

    public static int zoom_control_in_pressed = 0x7f07011b;

    public static int zoom_control_out = 0x7f07011c;

    public static int zoom_control_out_disabled = 0x7f07011d;

    public static int zoom_control_out_normal = 0x7f07011e;

    public static int zoom_control_out_pressed = 0x7f07011f;

    private drawable() {}
  }

  public static final class id {
    public static int action_about = 0x7f080039;

    public static int action_gps = 0x7f080044;

    public static int action_map = 0x7f080046;

    public static int action_remove = 0x7f08004c;

    public static int action_search = 0x7f08004d;

    public static int action_settings = 0x7f08004e;

    public static int action_shortcut = 0x7f08004f;

    public static int alert_container = 0x7f080057;

    public static int alert_icon = 0x7f080058;

    public static int alert_text = 0x7f080059;

    public static int appbar = 0x7f080063;

    public static int btn_test1 = 0x7f080077;

    public static int code = 0x7f08008e;

    public static int date = 0x7f0800a1;

    public static int dates = 0x7f0800a3;

    public static int description = 0x7f0800aa;

    public static int due = 0x7f0800c1;

    public static int edit_title = 0x7f0800c8;

    public static int empty_text = 0x7f0800cb;

    public static int fragment_container = 0x7f0800e1;

    public static int gmap = 0x7f0800e8;

    public static int header = 0x7f0800ef;

    public static int icon = 0x7f0800f7;

    public static int nav_host_fragment = 0x7f080155;

    public static int pager = 0x7f080170;

    public static int progress_bar = 0x7f080182;

    public static int progress_bar_text = 0x7f080183;

    public static int recycler_view = 0x7f080189;

    public static int reorder = 0x7f08018a;

    public static int route_name = 0x7f080192;

    public static int row_container = 0x7f080193;

    public static int search_text = 0x7f0801ac;

    public static int service_code = 0x7f0801c1;

    public static int service_row = 0x7f0801c2;

    public static int stop_detail = 0x7f0801e8;

    public static int stop_image = 0x7f0801e9;

    public static int stop_name = 0x7f0801ea;

    public static int swipe_refresh_layout = 0x7f0801ef;

    public static int tabs = 0x7f0801f2;

    public static int test_text = 0x7f080201;

    public static int text1 = 0x7f080203;

    public static int title = 0x7f080214;

    public static int toolbar = 0x7f080218;

    public static int url = 0x7f080228;

    public static int vehicle_feature = 0x7f08022a;

    private id() {}
  }

  public static final class integer {
    public static int about_version = 0x7f090002;

    private integer() {}
  }

  public static final class layout {
    public static int about_text = 0x7f0b001c;

    public static int about_title = 0x7f0b001d;

    public static int activity_main = 0x7f0b001e;

    public static int activity_test = 0x7f0b001f;

    public static int departures_fragment = 0x7f0b0021;

    public static int fragment_navhost = 0x7f0b0032;

    public static int fragment_test = 0x7f0b0033;

    public static int google_map_fragment = 0x7f0b0034;

    public static int map_activity_layout = 0x7f0b003b;

    public static int preference_clear_help = 0x7f0b0073;

    public static int progress_bar = 0x7f0b0081;

    public static int recycler_view = 0x7f0b0082;

    public static int stop_departures = 0x7f0b0086;

    public static int stop_row = 0x7f0b0087;

    public static int viewholder_day_start = 0x7f0b0089;

    public static int viewholder_loading = 0x7f0b008a;

    public static int viewholder_no_departures = 0x7f0b008b;

    public static int viewholder_notice = 0x7f0b008c;

    public static int viewholder_service = 0x7f0b008d;

    public static int viewholder_stop = 0x7f0b008e;

    private layout() {}
  }

  public static final class menu {
    public static int departures = 0x7f0d0000;

    public static int history = 0x7f0d0001;

    public static int main_activity = 0x7f0d0002;

    public static int map = 0x7f0d0003;

    public static int menu_map = 0x7f0d0004;

    public static int stop_departures = 0x7f0d0005;

    private menu() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 0x7f0e0000;

    public static int ic_launcher_round = 0x7f0e0001;

    private mipmap() {}
  }

  public static final class raw {
    public static int mapstyle = 0x7f100000;

    private raw() {}
  }

  public static final class string {
    public static int about_text = 0x7f11001b;

    public static int lbl_error_dialog = 0x7f110053;

    private string() {}
  }

  public static final class style {
    public static int AppTheme = 0x7f120009;

    public static int AppTheme_AppBarOverlay = 0x7f12000a;

    public static int AppTheme_NoActionBar = 0x7f12000b;

    public static int AppTheme_PopupOverlay = 0x7f12000c;

    public static int AppTheme_Splash = 0x7f12000d;

    public static int AppTheme_TransparentActionBar = 0x7f12000e;

    public static int AppTheme_TransparentActionBar2 = 0x7f12000f;

    public static int TapTargetTheme = 0x7f1201b3;

    public static int TransparentActionBar = 0x7f120301;

    public static int autoCompleteTextViewStyle = 0x7f120478;

    public static int departureTabTextAppearance = 0x7f120479;

    public static int searchResultSubTitleTextAppearance = 0x7f12047a;

    public static int searchResultTitleTextAppearance = 0x7f12047b;

    public static int searchViewStyle = 0x7f12047c;

    public static int serviceTextAppearance = 0x7f12047d;

    private style() {}
  }

  public static final class xml {
    public static int preferences = 0x7f140000;

    private xml() {}
  }
}
