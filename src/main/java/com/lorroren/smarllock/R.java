package com.lorroren.smarllock;

public final class R {
  private R() {
  }

  public static final class array {
    public static int com_google_android_gms_fonts_certs = 0x7f030001;

    public static int com_google_android_gms_fonts_certs_dev = 0x7f030002;

    public static int com_google_android_gms_fonts_certs_prod = 0x7f030003;

    public static int preloaded_fonts = 0x7f030008;

    private array() {
    }
  }

  public static final class color {
    public static int black = 0x7f060022;

    public static int blue_bright = 0x7f060023;

    public static int colorAccent = 0x7f060033;

    public static int colorPrimary = 0x7f060034;

    public static int dark_grey = 0x7f060040;

    public static int gray = 0x7f06006f;

    public static int mat_green_600 = 0x7f0601b0;

    public static int mat_red_700 = 0x7f0601b1;

    public static int red = 0x7f06025c;

    public static int textColorWhite = 0x7f06026c;

    public static int text_grey = 0x7f06026d;

    public static int text_primary = 0x7f06026e;

    public static int text_white = 0x7f06026f;

    public static int transparent = 0x7f060272;

    public static int unlock_button_state = 0x7f060273;

    public static int white = 0x7f060274;

    public static int white_grey = 0x7f060275;

    public static int white_search = 0x7f060276;

    private color() {
    }
  }

  public static final class dimen {
    public static int cornerLow = 0x7f0702f2;

    public static int pushscale4 = 0x7f0704cd;

    public static int textscale2 = 0x7f0704e0;

    public static int textscale3 = 0x7f0704e1;

    public static int textscale4 = 0x7f0704e2;

    public static int textscale6 = 0x7f0704e3;

    public static int textscale7 = 0x7f0704e4;

    private dimen() {
    }
  }

  public static final class drawable {
    public static int app_icon = 0x7f080057;

    public static int c_logo = 0x7f080062;

    public static int circle_green = 0x7f080063;

    public static int circle_white = 0x7f080064;

    public static int eye = 0x7f08007d;

    public static int eye_off = 0x7f08007e;

    public static int ic_arrow = 0x7f080083;

    public static int ic_bl = 0x7f080084;

    public static int ic_bluetooth = 0x7f080085;

    public static int ic_fingerprint = 0x7f08008d;

    public static int ic_lock = 0x7f08008f;

    public static int ic_smartlock = 0x7f080097;

    public static int ic_unlock = 0x7f080098;

    public static int ic_vector_lock_icon = 0x7f080099;

    public static int ic_vector_user_icon = 0x7f08009a;

    public static int password_toggle = 0x7f0800c5;

    public static int round_bright_blue_low = 0x7f0800cb;

    public static int round_gray = 0x7f0800cc;

    public static int round_red = 0x7f0800cd;

    public static int round_white_login = 0x7f0800ce;

    public static int round_white_low = 0x7f0800cf;

    public static int tips_manager_bg = 0x7f0800d2;

    public static int warning = 0x7f0800d5;

    private drawable() {
    }
  }

  public static final class font {
    public static int montserrat = 0x7f090000;

    public static int ubuntu = 0x7f090001;

    public static int ubuntu_bold = 0x7f090002;

    private font() {
    }
  }

  public static final class id {
    public static int address = 0x7f0a0047;

    public static int btn_Ok = 0x7f0a0066;

    public static int btn_cancel = 0x7f0a0067;

    public static int btn_disconnect = 0x7f0a0068;

    public static int btn_dismiss = 0x7f0a0069;

    public static int btn_login = 0x7f0a006a;

    public static int btn_scan_qr = 0x7f0a006b;

    public static int btn_search_for_device = 0x7f0a006c;

    public static int btn_toggle_lock = 0x7f0a006d;

    public static int btn_try_again = 0x7f0a006e;

    public static int empty = 0x7f0a00c5;

    public static int et_Phone_layout = 0x7f0a00ca;

    public static int et_bt_lock_id = 0x7f0a00cb;

    public static int et_layout = 0x7f0a00cc;

    public static int et_pass = 0x7f0a00cd;

    public static int et_pass_layout = 0x7f0a00ce;

    public static int et_user = 0x7f0a00cf;

    public static int imgWarning = 0x7f0a0108;

    public static int item_tv = 0x7f0a0110;

    public static int iv_biometrics = 0x7f0a0111;

    public static int iv_graphic = 0x7f0a0112;

    public static int iv_unlock = 0x7f0a0113;

    public static int ll_unlock = 0x7f0a0122;

    public static int ll_user_auth = 0x7f0a0123;

    public static int name = 0x7f0a015d;

    public static int new_devices = 0x7f0a0168;

    public static int paired = 0x7f0a0179;

    public static int pinview = 0x7f0a0186;

    public static int pop_copy_tv = 0x7f0a0187;

    public static int pop_delete_tv = 0x7f0a0188;

    public static int rb_type_dhanuka_lock = 0x7f0a0191;

    public static int rb_type_no_pass = 0x7f0a0192;

    public static int rb_type_pass = 0x7f0a0193;

    public static int rb_type_tt = 0x7f0a0194;

    public static int rg_type = 0x7f0a0199;

    public static int rl_google_auth = 0x7f0a019e;

    public static int root = 0x7f0a019f;

    public static int rssi = 0x7f0a01a2;

    public static int sign_in_button = 0x7f0a01c1;

    public static int text1 = 0x7f0a01f8;

    public static int tv_device = 0x7f0a021a;

    public static int tv_forgot_password = 0x7f0a021b;

    public static int tv_id = 0x7f0a021c;

    public static int tv_lock_status = 0x7f0a021d;

    public static int tv_logout = 0x7f0a021e;

    public static int tv_warningBody = 0x7f0a021f;

    public static int tv_warningTitle = 0x7f0a0220;

    private id() {
    }
  }

  public static final class layout {
    public static int activity_home = 0x7f0d001c;

    public static int activity_login = 0x7f0d001d;

    public static int activity_scan_unlock = 0x7f0d001e;

    public static int activity_unlock = 0x7f0d001f;

    public static int device_list = 0x7f0d0033;

    public static int dialog_alert = 0x7f0d0034;

    public static int dialog_connection = 0x7f0d0035;

    public static int item_devices = 0x7f0d003a;

    public static int list_item_layout = 0x7f0d003b;

    public static int pop_item_layout = 0x7f0d0072;

    public static int view_progress_dialog = 0x7f0d008a;

    private layout() {
    }
  }

  public static final class string {
    public static int app_name = 0x7f10001c;

    public static int ble_not_supported = 0x7f10001e;

    public static int cancel = 0x7f100028;

    public static int com_google_firebase_crashlytics_mapping_file_id = 0x7f10002e;

    public static int default_web_client_id = 0x7f100043;

    public static int firebase_database_url = 0x7f100050;

    public static int gcm_defaultSenderId = 0x7f100051;

    public static int google_api_key = 0x7f100055;

    public static int google_app_id = 0x7f100056;

    public static int google_crash_reporting_api_key = 0x7f100057;

    public static int google_storage_bucket = 0x7f100058;

    public static int network = 0x7f1000a4;

    public static int paired = 0x7f1000a5;

    public static int password = 0x7f1000a6;

    public static int permission_required = 0x7f1000ac;

    public static int prg_dial_pleaseWait = 0x7f1000ad;

    public static int project_id = 0x7f1000ae;

    public static int s129 = 0x7f1000b1;

    public static int s130 = 0x7f1000b2;

    public static int s152 = 0x7f1000b3;

    public static int s155 = 0x7f1000b4;

    public static int s156 = 0x7f1000b5;

    public static int s8 = 0x7f1000b6;

    public static int s81 = 0x7f1000b7;

    public static int s82 = 0x7f1000b8;

    public static int s83 = 0x7f1000b9;

    public static int s84 = 0x7f1000ba;

    public static int s86 = 0x7f1000bb;

    public static int s87 = 0x7f1000bc;

    public static int s9 = 0x7f1000bd;

    public static int scan = 0x7f1000be;

    public static int scanning = 0x7f1000bf;

    private string() {
    }
  }

  public static final class style {
    public static int AppTheme = 0x7f110008;

    public static int AppTheme_NoActionBar = 0x7f110009;

    public static int DrawerArrowStyle = 0x7f110112;

    private style() {
    }
  }

  public static final class xml {
    public static int backup_rules = 0x7f130000;

    public static int data_extraction_rules = 0x7f130001;

    private xml() {
    }
  }
}
