package com.google.android.gms.appindexing;

public final class R {
  private R() {}

  public static final class attr {
    private attr() {}

    public static final int circleCrop = 2130903124;
    public static final int imageAspectRatio = 2130903190;
    public static final int imageAspectRatioAdjust = 2130903191;
  }
  public static final class color {
    private color() {}

    public static final int common_action_bar_splitter = 2131034162;
    public static final int common_signin_btn_dark_text_default = 2131034163;
    public static final int common_signin_btn_dark_text_disabled = 2131034164;
    public static final int common_signin_btn_dark_text_focused = 2131034165;
    public static final int common_signin_btn_dark_text_pressed = 2131034166;
    public static final int common_signin_btn_default_background = 2131034167;
    public static final int common_signin_btn_light_text_default = 2131034168;
    public static final int common_signin_btn_light_text_disabled = 2131034169;
    public static final int common_signin_btn_light_text_focused = 2131034170;
    public static final int common_signin_btn_light_text_pressed = 2131034171;
    public static final int common_signin_btn_text_dark = 2131034172;
    public static final int common_signin_btn_text_light = 2131034173;
  }
  public static final class drawable {
    private drawable() {}

    public static final int common_full_open_on_phone = 2131165267;
    public static final int common_ic_googleplayservices = 2131165268;
  }
  public static final class id {
    private id() {}

    public static final int adjust_height = 2131230747;
    public static final int adjust_width = 2131230748;
    public static final int none = 2131230897;
    public static final int normal = 2131230898;
    public static final int wrap_content = 2131231059;
  }
  public static final class integer {
    private integer() {}

    public static final int google_play_services_version = 2131296260;
  }
  public static final class string {
    private string() {}

    public static final int auth_google_play_services_client_facebook_display_name = 2131492900;
    public static final int auth_google_play_services_client_google_display_name = 2131492901;
    public static final int common_android_wear_notification_needs_update_text = 2131492926;
    public static final int common_android_wear_update_text = 2131492927;
    public static final int common_android_wear_update_title = 2131492928;
    public static final int common_google_play_services_api_unavailable_text = 2131492929;
    public static final int common_google_play_services_enable_button = 2131492930;
    public static final int common_google_play_services_enable_text = 2131492931;
    public static final int common_google_play_services_enable_title = 2131492932;
    public static final int common_google_play_services_error_notification_requested_by_msg = 2131492933;
    public static final int common_google_play_services_install_button = 2131492934;
    public static final int common_google_play_services_install_text_phone = 2131492935;
    public static final int common_google_play_services_install_text_tablet = 2131492936;
    public static final int common_google_play_services_install_title = 2131492937;
    public static final int common_google_play_services_invalid_account_text = 2131492938;
    public static final int common_google_play_services_invalid_account_title = 2131492939;
    public static final int common_google_play_services_needs_enabling_title = 2131492940;
    public static final int common_google_play_services_network_error_text = 2131492941;
    public static final int common_google_play_services_network_error_title = 2131492942;
    public static final int common_google_play_services_notification_needs_update_title = 2131492943;
    public static final int common_google_play_services_notification_ticker = 2131492944;
    public static final int common_google_play_services_sign_in_failed_text = 2131492945;
    public static final int common_google_play_services_sign_in_failed_title = 2131492946;
    public static final int common_google_play_services_unknown_issue = 2131492947;
    public static final int common_google_play_services_unsupported_text = 2131492948;
    public static final int common_google_play_services_unsupported_title = 2131492949;
    public static final int common_google_play_services_update_button = 2131492950;
    public static final int common_google_play_services_update_text = 2131492951;
    public static final int common_google_play_services_update_title = 2131492952;
    public static final int common_google_play_services_updating_text = 2131492953;
    public static final int common_google_play_services_updating_title = 2131492954;
    public static final int common_open_on_phone = 2131492955;
  }
  public static final class styleable {
    private styleable() {}

    public static final int LoadingImageView_circleCrop = 0;
    public static final int LoadingImageView_imageAspectRatio = 1;
    public static final int LoadingImageView_imageAspectRatioAdjust = 2;
    public static final int[] LoadingImageView = {
      0x7f030054, 0x7f030096, 0x7f030097
    };
  }
}
