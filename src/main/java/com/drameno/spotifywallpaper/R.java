package com.drameno.spotifywallpaper;

public final class R {
  private R() {}

  public static final class array {
    public static final int manufacturer_names = 0x7f010000;

    public static final int other_app_name = 0x7f010001;

    public static final int other_package_apps = 0x7f010002;

    public static final int package_apps = 0x7f010003;

    public static final int sku_list = 0x7f010004;

    public static final int supported_apps = 0x7f010005;

    private array() {}
  }

  public static final class color {
    public static final int amazon = 0x7f030000;

    public static final int apple_music = 0x7f030003;

    public static final int background_full_widget = 0x7f030004;

    public static final int black = 0x7f030005;

    public static final int black_spotify = 0x7f030006;

    public static final int deezer_1 = 0x7f030007;

    public static final int deezer_2 = 0x7f030008;

    public static final int deezer_3 = 0x7f030009;

    public static final int green_spotify = 0x7f03000a;

    public static final int ic_launcher_background = 0x7f03000b;

    public static final int musixmatch = 0x7f03000c;

    public static final int pandora = 0x7f03000f;

    public static final int purple_200 = 0x7f030010;

    public static final int purple_500 = 0x7f030011;

    public static final int purple_700 = 0x7f030012;

    public static final int soundcloud = 0x7f030013;

    public static final int spotify = 0x7f030014;

    public static final int teal_200 = 0x7f030015;

    public static final int teal_700 = 0x7f030016;

    public static final int teal_music_widget = 0x7f030017;

    public static final int white = 0x7f03001a;

    public static final int youtube_music = 0x7f03001b;

    private color() {}
  }

  public static final class drawable {
    public static final int app_icon = 0x7f050001;

    public static final int enable_autostart_default = 0x7f050002;

    public static final int enable_silent_for_all = 0x7f050003;

    public static final int ic_amazon = 0x7f050004;

    public static final int ic_apple_music_icon = 0x7f050005;

    public static final int ic_baseline_check_24 = 0x7f050006;

    public static final int ic_block = 0x7f050007;

    public static final int ic_deezer = 0x7f050008;

    public static final int ic_default_music_player = 0x7f050009;

    public static final int ic_gaana_icon = 0x7f05000a;

    public static final int ic_jiosaavn_icon = 0x7f05000b;

    public static final int ic_launcher_foreground = 0x7f05000c;

    public static final int ic_musicmatch_icon = 0x7f05000d;

    public static final int ic_outline_notifications_24 = 0x7f05000e;

    public static final int ic_outline_pause_circle_outline_24 = 0x7f05000f;

    public static final int ic_outline_play_circle_outline_24 = 0x7f050010;

    public static final int ic_pandora_icon = 0x7f050011;

    public static final int ic_soundcloud_icon = 0x7f050012;

    public static final int ic_spotify = 0x7f050013;

    public static final int ic_stat_name = 0x7f050014;

    public static final int ic_tidal = 0x7f050015;

    public static final int ic_ungama_icon = 0x7f050016;

    private drawable() {}
  }

  public static final class mipmap {
    public static final int ic_launcher = 0x7f0a0000;

    public static final int ic_launcher_foreground = 0x7f0a0001;

    public static final int ic_launcher_round = 0x7f0a0002;

    private mipmap() {}
  }

  public static final class string {
    public static final int about = 0x7f0c0000;

    public static final int access_granted = 0x7f0c0001;

    public static final int all_apps_compatibles = 0x7f0c0002;

    public static final int also_change_lock = 0x7f0c0003;

    public static final int app_name = 0x7f0c0005;

    public static final int app_version = 0x7f0c0006;

    public static final int apparently_dont_have = 0x7f0c0007;

    public static final int check_internet = 0x7f0c0008;

    public static final int com_google_firebase_crashlytics_mapping_file_id = 0x7f0c000b;

    public static final int copy = 0x7f0c000d;

    public static final int customize = 0x7f0c0066;

    public static final int customize_wallpaper = 0x7f0c000e;

    public static final int default_web_client_id = 0x7f0c0011;

    public static final int developer = 0x7f0c0012;

    public static final int dont_kill_url = 0x7f0c0013;

    public static final int enable_auto_start = 0x7f0c0015;

    public static final int enable_blur = 0x7f0c0016;

    public static final int enable_music_service = 0x7f0c0017;

    public static final int explanation_why = 0x7f0c0018;

    public static final int fix_issues = 0x7f0c0019;

    public static final int follow_steps = 0x7f0c001a;

    public static final int for_android_12 = 0x7f0c001b;

    public static final int fore_more_open_dont_kill = 0x7f0c001c;

    public static final int gcm_defaultSenderId = 0x7f0c001d;

    public static final int go_play_store = 0x7f0c001e;

    public static final int go_pro = 0x7f0c001f;

    public static final int google_api_key = 0x7f0c0020;

    public static final int google_app_id = 0x7f0c0021;

    public static final int google_crash_reporting_api_key = 0x7f0c0022;

    public static final int google_storage_bucket = 0x7f0c0023;

    public static final int gray_scale = 0x7f0c0024;

    public static final int guarantee_notification_access = 0x7f0c0025;

    public static final int how_to_use = 0x7f0c0026;

    public static final int in_most_cases = 0x7f0c0027;

    public static final int installed = 0x7f0c002a;

    public static final int keep_wallpaper = 0x7f0c002b;

    public static final int make_sure_silent_notification = 0x7f0c002c;

    public static final int media_access = 0x7f0c002d;

    public static final int ok_button = 0x7f0c0067;

    public static final int open = 0x7f0c0032;

    public static final int open_app = 0x7f0c0033;

    public static final int open_notification_settings = 0x7f0c0068;

    public static final int open_settings = 0x7f0c0034;

    public static final int other = 0x7f0c0035;

    public static final int processing_purchase = 0x7f0c0036;

    public static final int project_id = 0x7f0c0037;

    public static final int purchases = 0x7f0c0038;

    public static final int purchases_restored = 0x7f0c0039;

    public static final int rate_app = 0x7f0c003c;

    public static final int refund_processed = 0x7f0c003d;

    public static final int request_app = 0x7f0c003e;

    public static final int require_notification = 0x7f0c003f;

    public static final int requirements = 0x7f0c0040;

    public static final int select_music_app = 0x7f0c0041;

    public static final int select_player = 0x7f0c0042;

    public static final int send_feedback = 0x7f0c0044;

    public static final int service_running = 0x7f0c0045;

    public static final int share = 0x7f0c0046;

    public static final int some_brands_like = 0x7f0c0047;

    public static final int steps_to_work = 0x7f0c0049;

    public static final int stop_service = 0x7f0c004a;

    public static final int support = 0x7f0c004b;

    public static final int support_email = 0x7f0c004c;

    public static final int tap_open_settings = 0x7f0c004e;

    public static final int tap_to_enable_wallpaper_service = 0x7f0c004f;

    public static final int tap_to_grant_access = 0x7f0c0050;

    public static final int tap_to_open_app = 0x7f0c0051;

    public static final int tap_to_re_enable = 0x7f0c0052;

    public static final int thanks_purchase = 0x7f0c0054;

    public static final int thanks_to_adquiere = 0x7f0c0055;

    public static final int there_was_error = 0x7f0c0056;

    public static final int this_feature_will_override = 0x7f0c0057;

    public static final int to_work_properly = 0x7f0c0058;

    public static final int trial_time_over = 0x7f0c0059;

    public static final int trick = 0x7f0c005a;

    public static final int url_how_to_fix_xiaomi = 0x7f0c005b;

    public static final int url_how_to_use = 0x7f0c005c;

    public static final int url_how_to_use_xiaomi = 0x7f0c005d;

    public static final int url_video_1 = 0x7f0c005e;

    public static final int url_video_2 = 0x7f0c005f;

    public static final int verify_purchase = 0x7f0c0060;

    public static final int verify_purchase_url = 0x7f0c0069;

    public static final int very_important = 0x7f0c0061;

    public static final int video_enable = 0x7f0c0062;

    public static final int why_notification_access = 0x7f0c0063;

    public static final int you_are_pro = 0x7f0c0064;

    public static final int you_got_it = 0x7f0c0065;

    private string() {}
  }

  public static final class style {
    public static final int Theme_SpotifyWallpaper = 0x7f0d0006;

    private style() {}
  }
}
