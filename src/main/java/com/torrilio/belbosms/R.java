package com.torrilio.belbosms;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int black = 2131034145;

    public static int brand_on_primary = 2131034146;

    public static int brand_on_primary_container = 2131034147;

    public static int brand_on_secondary = 2131034148;

    public static int brand_on_secondary_container = 2131034149;

    public static int brand_outline_variant = 2131034150;

    public static int brand_primary = 2131034151;

    public static int brand_primary_container = 2131034152;

    public static int brand_secondary = 2131034153;

    public static int brand_secondary_container = 2131034154;

    public static int brand_surface = 2131034155;

    public static int brand_surface_container = 2131034156;

    public static int brand_surface_container_high = 2131034157;

    public static int ic_launcher_background = 2131034231;

    public static int white = 2131035096;
  }

  public static final class dimen {
    private dimen() {}

    public static int fab_margin = 2131099794;
  }

  public static final class drawable {
    private drawable() {}

    public static int bg_icon_circle = 2131165306;

    public static int bg_status_pill = 2131165307;

    public static int ic_add = 2131165342;

    public static int ic_check_circle = 2131165350;

    public static int ic_chevron_right = 2131165351;

    public static int ic_delete = 2131165354;

    public static int ic_error = 2131165355;

    public static int ic_launcher_background = 2131165359;

    public static int ic_launcher_foreground = 2131165360;

    public static int ic_log = 2131165361;

    public static int ic_notification = 2131165370;

    public static int ic_refresh = 2131165371;

    public static int ic_send = 2131165373;

    public static int ic_sms = 2131165374;

    public static int ic_store = 2131165375;

    public static int ic_warning = 2131165376;
  }

  public static final class id {
    private id() {}

    public static int FirstFragment = 2131230725;

    public static int LogFragment = 2131230726;

    public static int SecondFragment = 2131230734;

    public static int accountInput = 2131230772;

    public static int accountInputLayout = 2131230773;

    public static int action_FirstFragment_to_SecondFragment = 2131230777;

    public static int action_LogFragment_to_FirstFragment = 2131230778;

    public static int action_SecondFragment_to_FirstFragment = 2131230779;

    public static int action_global_logFragment = 2131230790;

    public static int allow_notifications = 2131230808;

    public static int allow_sending_sms = 2131230809;

    public static int autoSendToggle = 2131231323;

    public static int automaticSend = 2131230825;

    public static int automaticSendCard = 2131230826;

    public static int button_home = 2131231324;

    public static int checkHint = 2131230854;

    public static int checkProgress = 2131230855;

    public static int checkSms = 2131230856;

    public static int deleteEntry = 2131230889;

    public static int delete_logs = 2131230890;

    public static int disable_energy_saver = 2131230905;

    public static int emptyView = 2131230926;

    public static int errorCard = 2131230932;

    public static int errorText = 2131230933;

    public static int fab = 2131230938;

    public static int lastCheckInput = 2131230993;

    public static int lastSending = 2131231325;

    public static int listView = 2131231003;

    public static int loadingIndicator = 2131231005;

    public static int locationAccount = 2131231007;

    public static int locationIcon = 2131231008;

    public static int locationLayout = 2131231326;

    public static int locationName = 2131231009;

    public static int locationStatus = 2131231010;

    public static int locationToday = 2131231011;

    public static int logScrollView = 2131231012;

    public static int logs_action = 2131231013;

    public static int nav_graph = 2131231080;

    public static int nav_host_fragment_content_main = 2131231082;

    public static int refresh_log_button = 2131231150;

    public static int setupAction = 2131231184;

    public static int setupBattery = 2131231185;

    public static int setupDescription = 2131231186;

    public static int setupIcon = 2131231187;

    public static int setupNotifications = 2131231188;

    public static int setupSms = 2131231189;

    public static int setupTitle = 2131231190;

    public static int spinner1 = 2131231327;

    public static int statLabel = 2131231225;

    public static int statValue = 2131231226;

    public static int textViewLogs = 2131231257;

    public static int todayChecks = 2131231271;

    public static int todayFailed = 2131231272;

    public static int todaySent = 2131231273;

    public static int tokenView = 2131231275;

    public static int toolbar = 2131231276;

    public static int totalStats = 2131231328;

    public static int widget_text = 2131231311;

    public static int yesterdayChecks = 2131231320;

    public static int yesterdayFailed = 2131231321;

    public static int yesterdaySent = 2131231322;
  }

  public static final class layout {
    private layout() {}

    public static int activity_main = 2131427356;

    public static int content_main = 2131427357;

    public static int dialog_add_account = 2131427374;

    public static int fragment_first = 2131427375;

    public static int fragment_home = 2131427452;

    public static int fragment_home_second = 2131427453;

    public static int fragment_location_detail = 2131427376;

    public static int log_fragment = 2131427379;

    public static int prefix_item_layout = 2131427443;

    public static int requirements_fragment = 2131427444;

    public static int setup_row = 2131427448;

    public static int stat_tile = 2131427449;

    public static int widget_layout = 2131427451;
  }

  public static final class menu {
    private menu() {}

    public static int menu_main = 2131558400;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 2131623936;

    public static int ic_launcher_foreground = 2131623937;

    public static int ic_launcher_round = 2131623938;
  }

  public static final class navigation {
    private navigation() {}

    public static int nav_graph = 2131689472;
  }

  public static final class string {
    private string() {}

    public static int account_helper = 2131886107;

    public static int account_host = 2131886108;

    public static int account_name = 2131886109;

    public static int account_suffix = 2131886110;

    public static int action_settings = 2131886111;

    public static int add_account = 2131886112;

    public static int add_account_failed = 2131886113;

    public static int app_name = 2131886115;

    public static int automatic_sms_send = 2131886117;

    public static int automatic_sms_send_description = 2131886118;

    public static int cancel = 2131886137;

    public static int check_done = 2131886141;

    public static int check_failed = 2131886142;

    public static int check_sms = 2131886143;

    public static int check_sms_inactive = 2131886144;

    public static int deleteEntry = 2131886164;

    public static int delete_confirm = 2131886165;

    public static int delete_confirm_text = 2131886166;

    public static int delete_confirm_title = 2131886167;

    public static int device_token = 2131886169;

    public static int empty_text = 2131886170;

    public static int empty_title = 2131886171;

    public static int enter_prefix_title = 2131886172;

    public static int failed_checks = 2131886178;

    public static int first_fragment_label = 2131886180;

    public static int gcm_defaultSenderId = 2131886181;

    public static int google_api_key = 2131886182;

    public static int google_app_id = 2131886183;

    public static int google_crash_reporting_api_key = 2131886184;

    public static int google_storage_bucket = 2131886185;

    public static int last_check_never = 2131886189;

    public static int last_check_sms = 2131886190;

    public static int last_error = 2131886191;

    public static int location_today = 2131886192;

    public static int location_today_failed = 2131886193;

    public static int locations_added = 2131886194;

    public static int log_delete_confirm = 2131886195;

    public static int log_empty = 2131886196;

    public static int log_fragment_delete_label = 2131886197;

    public static int log_fragment_label = 2131886198;

    public static int log_fragment_refresh_label = 2131886199;

    public static int logs = 2131886200;

    public static int notification_channel_errors = 2131886323;

    public static int notification_channel_errors_description = 2131886324;

    public static int notification_fetch_failed = 2131886325;

    public static int notification_send_failed = 2131886326;

    public static int ok = 2131886327;

    public static int project_id = 2131886333;

    public static int push_unavailable = 2131886334;

    public static int registration_failed = 2131886335;

    public static int save = 2131886336;

    public static int second_fragment_label = 2131886341;

    public static int setup = 2131886342;

    public static int setup_allow = 2131886343;

    public static int setup_battery = 2131886344;

    public static int setup_battery_missing = 2131886345;

    public static int setup_battery_ok = 2131886346;

    public static int setup_notifications = 2131886347;

    public static int setup_notifications_missing = 2131886348;

    public static int setup_notifications_ok = 2131886349;

    public static int setup_settings = 2131886350;

    public static int setup_sms = 2131886351;

    public static int setup_sms_missing = 2131886352;

    public static int setup_sms_ok = 2131886353;

    public static int stat_checks = 2131886356;

    public static int stat_failed = 2131886357;

    public static int stat_sent = 2131886358;

    public static int status_active = 2131886359;

    public static int status_inactive = 2131886361;

    public static int today = 2131886362;

    public static int tokenSecret = 2131886363;

    public static int yesterday = 2131886364;
  }

  public static final class style {
    private style() {}

    public static int Base_Theme_TorrilioSMS = 2131951704;

    public static int TextAppearance_TorrilioSMS_Section = 2131952172;

    public static int Theme_TorrilioSMS = 2131952297;

    public static int Widget_TorrilioSMS_Card = 2131952701;
  }

  public static final class xml {
    private xml() {}

    public static int backup_rules = 2132082688;

    public static int data_extraction_rules = 2132082689;

    public static int widget_info = 2132082695;
  }
}
