package cn.com.selmelin.android;

public final class R {
    public static final class anim {
        public static final int activity_enter_in = 0x7f040000;
        public static final int activity_enter_out = 0x7f040001;
        public static final int activity_exit_in = 0x7f040002;
        public static final int activity_exit_out = 0x7f040003;
        public static final int slide_left = 0x7f040005;
        public static final int slide_right = 0x7f040006;
    }
    public static final class animator {
        public static final int activity_enter_in = 0x7f050000;
        public static final int activity_enter_out = 0x7f050001;
        public static final int activity_exit_in = 0x7f050002;
        public static final int activity_exit_out = 0x7f050003;
    }
    public static final class array {
        public static final int error_tip_cn = 0x7f0a0001;
        public static final int http_type = 0x7f0a0000;
    }
    public static final class attr {
        public static final int dateDrawbleId = 0x7f010008;
        public static final int dateType = 0x7f010001;
        public static final int drawbleId = 0x7f010002;
        public static final int itemformate = 0x7f010009;
        public static final int maxselect = 0x7f010004;
        public static final int multiple = 0x7f010003;
        public static final int multipleItemLayout = 0x7f010005;
        public static final int pattern = 0x7f010000;
        public static final int selectIndex = 0x7f01000a;
        public static final int singleItemLayout = 0x7f010006;
        public static final int textViewId = 0x7f010007;
    }
    public static final class drawable {
        public static final int bg_border1 = 0x7f020005;
        public static final int border_camera_green = 0x7f020013;
        public static final int btn_gray_bg = 0x7f02001e;
        public static final int button_gray_active = 0x7f020033;
        public static final int button_gray_default = 0x7f020034;
        public static final int button_gray_disable = 0x7f020035;
        public static final int camera_border = 0x7f020044;
        public static final int camera_photo = 0x7f020045;
        public static final int camera_save = 0x7f020046;
        public static final int decor_shadow = 0x7f020050;
        public static final int ic_launcher = 0x7f02006e;
        public static final int ic_pulltorefresh_arrow = 0x7f02006f;
        public static final int icon_addpic = 0x7f020070;
        public static final int icon_pic_fail = 0x7f020088;
        public static final int icon_tip = 0x7f020091;
        public static final int indicator_input_error = 0x7f02009c;
        public static final int loading = 0x7f02009f;
        public static final int loading_1 = 0x7f0200a0;
        public static final int loading_2 = 0x7f0200a1;
        public static final int loading_3 = 0x7f0200a2;
        public static final int orange_cor_bg = 0x7f0200ba;
        public static final int pull_to_refresh_header_background = 0x7f0200bd;
        public static final int refresh_arrow = 0x7f0200c6;
        public static final int refresh_failure = 0x7f0200c7;
        public static final int refresh_loading = 0x7f0200c8;
        public static final int refresh_sucess = 0x7f0200c9;
        public static final int txt_default = 0x7f0200d3;
        public static final int txt_disable = 0x7f0200d4;
        public static final int txt_focus = 0x7f0200d5;
        public static final int xcamera_border = 0x7f0200dc;
    }
    public static final class id {
        public static final int bean = 0x7f07002b;
        public static final int bottom = 0x7f070022;
        public static final int btn1 = 0x7f070024;
        public static final int btn2 = 0x7f070023;
        public static final int camera_cacel = 0x7f070017;
        public static final int camera_image = 0x7f07000f;
        public static final int camera_merge = 0x7f070016;
        public static final int camera_retake = 0x7f070014;
        public static final int camera_sure = 0x7f070015;
        public static final int camera_surfaceview = 0x7f07000d;
        public static final int camera_take = 0x7f070011;
        public static final int camera_take_sfzfm = 0x7f070013;
        public static final int camera_take_sfzzm = 0x7f070012;
        public static final int camera_tip = 0x7f07000e;
        public static final int date = 0x7f070000;
        public static final int datetime = 0x7f070002;
        public static final int dict_cased = 0x7f070042;
        public static final int dict_multiple = 0x7f070041;
        public static final int dict_signal = 0x7f070040;
        public static final int fmt_001100 = 0x7f070004;
        public static final int fmt_111100 = 0x7f070005;
        public static final int fmt_111111 = 0x7f070003;
        public static final int image = 0x7f070043;
        public static final int list = 0x7f07004f;
        public static final int process = 0x7f07001f;
        public static final int process_bar = 0x7f070020;
        public static final int process_text = 0x7f070021;
        public static final int pull_to_refresh_header = 0x7f070026;
        public static final int pull_to_refresh_image = 0x7f070028;
        public static final int pull_to_refresh_progress = 0x7f070027;
        public static final int pull_to_refresh_text = 0x7f070029;
        public static final int pull_to_refresh_updated_at = 0x7f07002a;
        public static final int refresh_footer_image = 0x7f070054;
        public static final int refresh_footer_tips = 0x7f070055;
        public static final int refresh_head_conn = 0x7f070056;
        public static final int refresh_head_image = 0x7f070057;
        public static final int refresh_head_tips = 0x7f070058;
        public static final int text_1 = 0x7f07002c;
        public static final int text_10 = 0x7f070035;
        public static final int text_11 = 0x7f070036;
        public static final int text_12 = 0x7f070037;
        public static final int text_13 = 0x7f070038;
        public static final int text_14 = 0x7f070039;
        public static final int text_15 = 0x7f07003a;
        public static final int text_16 = 0x7f07003b;
        public static final int text_17 = 0x7f07003c;
        public static final int text_18 = 0x7f07003d;
        public static final int text_19 = 0x7f07003e;
        public static final int text_2 = 0x7f07002d;
        public static final int text_20 = 0x7f07003f;
        public static final int text_3 = 0x7f07002e;
        public static final int text_4 = 0x7f07002f;
        public static final int text_5 = 0x7f070030;
        public static final int text_6 = 0x7f070031;
        public static final int text_7 = 0x7f070032;
        public static final int text_8 = 0x7f070033;
        public static final int text_9 = 0x7f070034;
        public static final int time = 0x7f070001;
        public static final int top = 0x7f07001d;
        public static final int view_mask = 0x7f070010;
        public static final int webview = 0x7f070050;
        public static final int widget_customdialog_close_button = 0x7f07001b;
        public static final int widget_customdialog_content = 0x7f07001c;
        public static final int widget_customdialog_title = 0x7f070018;
        public static final int widget_customdialog_title_icon = 0x7f070019;
        public static final int widget_customdialog_title_text = 0x7f07001a;
        public static final int widget_dict_filter_text = 0x7f07001e;
        public static final int widget_dict_list = 0x7f070025;
    }
    public static final class layout {
        public static final int android_camera = 0x7f030002;
        public static final int android_customdialog = 0x7f030003;
        public static final int android_dictdialog_content = 0x7f030004;
        public static final int android_pull_to_refresh_footer = 0x7f030005;
        public static final int android_pull_to_refresh_header = 0x7f030006;
        public static final int bean_orm = 0x7f030007;
        public static final int pull_to_refresh = 0x7f030011;
        public static final int simple_list_item_1 = 0x7f030012;
        public static final int simple_list_item_checked = 0x7f030013;
        public static final int test_baseactivity = 0x7f030016;
        public static final int test_customdialog_content = 0x7f030017;
        public static final int test_listview = 0x7f030018;
        public static final int test_net = 0x7f030019;
        public static final int test_thread = 0x7f03001a;
        public static final int test_webview = 0x7f03001b;
        public static final int widget_refresh_empty = 0x7f03001d;
        public static final int widget_refresh_footer = 0x7f03001e;
        public static final int widget_refresh_header = 0x7f03001f;
    }
    public static final class string {
        public static final int app_name = 0x7f080015;
        public static final int cancel = 0x7f080001;
        public static final int client_type = 0x7f080019;
        public static final int config_http_type = 0x7f080016;
        public static final int config_ip = 0x7f080017;
        public static final int config_port = 0x7f080018;
        public static final int date_picker_dialog_title = 0x7f080000;
        public static final int date_time_set = 0x7f080002;
        public static final int dict_clear = 0x7f080004;
        public static final int dict_filter = 0x7f080005;
        public static final int dict_select = 0x7f080003;
        public static final int illegal_argument_exception = 0x7f080012;
        public static final int io_exception = 0x7f080011;
        public static final int net_invalid = 0x7f080014;
        public static final int progress_tip = 0x7f080013;
        public static final int pull_to_follow_tap_label = 0x7f08000a;
        public static final int pull_to_follow_tap_label2 = 0x7f08000b;
        public static final int pull_to_refresh_fail_label = 0x7f08000c;
        public static final int pull_to_refresh_fail_label2 = 0x7f08000d;
        public static final int pull_to_refresh_pull_label = 0x7f080006;
        public static final int pull_to_refresh_refreshing_label = 0x7f080008;
        public static final int pull_to_refresh_release_label = 0x7f080007;
        public static final int pull_to_refresh_tap_label = 0x7f080009;
        public static final int refresh_tips_empty = 0x7f080022;
        public static final int refresh_tips_failure = 0x7f08001e;
        public static final int refresh_tips_loadfail = 0x7f080020;
        public static final int refresh_tips_loading = 0x7f08001f;
        public static final int refresh_tips_loadover = 0x7f080021;
        public static final int refresh_tips_pull = 0x7f08001b;
        public static final int refresh_tips_refreshing = 0x7f08001a;
        public static final int refresh_tips_release = 0x7f08001c;
        public static final int refresh_tips_success = 0x7f08001d;
        public static final int socket_exception = 0x7f08000f;
        public static final int socket_timeout_exception = 0x7f080010;
        public static final int txt_bt = 0x7f080023;
        public static final int unknown_host_exception = 0x7f08000e;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f090003;
        public static final int AppTheme = 0x7f090004;
        public static final int btn = 0x7f090001;
        public static final int btn_gray = 0x7f090002;
        public static final int date_dialog_theme_api_10 = 0x7f090000;
    }
    public static final class styleable {
        public static final int[] DateEditText = {
            0x7f010000, 0x7f010001, 0x7f010002
        };
        public static final int DateEditText_dateType = 1;
        public static final int DateEditText_drawbleId = 2;
        public static final int DateEditText_pattern = 0;
        public static final int[] DictEditText = {
            0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007,
            0x7f010008, 0x7f010009, 0x7f01000a
        };
        public static final int DictEditText_dateDrawbleId = 5;
        public static final int DictEditText_itemformate = 6;
        public static final int DictEditText_maxselect = 1;
        public static final int DictEditText_multiple = 0;
        public static final int DictEditText_multipleItemLayout = 2;
        public static final int DictEditText_selectIndex = 7;
        public static final int DictEditText_singleItemLayout = 3;
        public static final int DictEditText_textViewId = 4;
    }
    public static final class xml {
        public static final int config = 0x7f060000;
    }
}
