package net.lanravio.ipcamera;

public final class R {

    public static final class array {
        public static final int fpsItem = 0x7f050001;
        public static final int reset_array = 0x7f050002;
        public static final int resolutionItem = 0x7f050000;
    }
    public static final class attr {
        /**
         * Color used for all but the selected item.
         */
        public static final int regularColor = 0x7f010000;
        /**
         * Color used for the selected item.
         */
        public static final int selectedColor = 0x7f010001;
    }
    public static final class color {
        public static final int black = 0x7f060003;
        public static final int gray = 0x7f060002;
        public static final int red = 0x7f060000;
        public static final int white = 0x7f060001;
    }
    public static final class dimen {
        public static final int bottom_tab_font_size = 0x7f070000;
        public static final int bottom_tab_padding_drawable = 0x7f070002;
        public static final int bottom_tab_padding_up = 0x7f070001;
    }
    public static final class drawable {
        public static final int alarm = 0x7f020000;
        public static final int back = 0x7f020001;
        public static final int background = 0x7f020002;
        public static final int background_color = 0x7f020003;
        public static final int button = 0x7f020004;
        public static final int button_color = 0x7f020005;
        public static final int camera_clear_icon_normal = 0x7f020006;
        public static final int camera_clear_pressed = 0x7f020007;
        public static final int camera_edit_normal = 0x7f020008;
        public static final int camera_edit_pressed = 0x7f020009;
        public static final int camera_list = 0x7f02000a;
        public static final int camera_setting_normal = 0x7f02000b;
        public static final int del_camera_item = 0x7f02000c;
        public static final int edit = 0x7f02000d;
        public static final int edit_camera_item = 0x7f02000e;
        public static final int file_list = 0x7f02000f;
        public static final int file_list1 = 0x7f020010;
        public static final int file_list2 = 0x7f020011;
        public static final int footer_bg = 0x7f020012;
        public static final int footer_bg_gray = 0x7f020013;
        public static final int footer_bg_white = 0x7f020014;
        public static final int header_title_back_focused = 0x7f020015;
        public static final int header_title_back_normal = 0x7f020016;
        public static final int header_title_back_pressed = 0x7f020017;
        public static final int header_title_bg = 0x7f020018;
        public static final int header_title_bg_alpha = 0x7f020019;
        public static final int header_title_btn = 0x7f02001a;
        public static final int header_title_btn_back = 0x7f02001b;
        public static final int header_title_btn_focused = 0x7f02001c;
        public static final int header_title_btn_normal = 0x7f02001d;
        public static final int header_title_btn_pressed = 0x7f02001e;
        public static final int home_btn_bg = 0x7f02001f;
        public static final int home_btn_bg_d = 0x7f020020;
        public static final int home_btn_bg_n = 0x7f020021;
        public static final int home_btn_bg_s = 0x7f020022;
        public static final int ic_launcher = 0x7f020023;
        public static final int ic_menu_edit = 0x7f020024;
        public static final int icon = 0x7f020025;
        public static final int instruction = 0x7f020026;
        public static final int into_icon = 0x7f020027;
        public static final int ldpi_icon_36 = 0x7f020028;
        public static final int logo = 0x7f020029;
        public static final int maintab_toolbar_bg = 0x7f02002a;
        public static final int mediacontroller_bg = 0x7f02002b;
        public static final int mediacontroller_pause01 = 0x7f02002c;
        public static final int mediacontroller_pause02 = 0x7f02002d;
        public static final int mediacontroller_pause_button = 0x7f02002e;
        public static final int mediacontroller_play01 = 0x7f02002f;
        public static final int mediacontroller_play02 = 0x7f020030;
        public static final int mediacontroller_play_button = 0x7f020031;
        public static final int offline = 0x7f020032;
        public static final int online = 0x7f020033;
        public static final int online_offline_btn_bg = 0x7f020034;
        public static final int photo = 0x7f020035;
        public static final int photo_click = 0x7f020036;
        public static final int photo_file = 0x7f020037;
        public static final int press = 0x7f020038;
        public static final int pressing = 0x7f020039;
        public static final int snapselect = 0x7f02003a;
        public static final int video_file = 0x7f02003b;
        public static final int video_file_h = 0x7f02003c;
        public static final int video_list = 0x7f02003d;
    }
    public static final class id {
        public static final int alarm = 0x7f0a0024;
        public static final int alarm_online_offline_list = 0x7f0a0005;
        public static final int audioBufferTime = 0x7f0a001f;
        public static final int audioStatus = 0x7f0a0029;
        public static final int b1 = 0x7f0a000a;
        public static final int b2 = 0x7f0a000b;
        public static final int b3 = 0x7f0a000c;
        public static final int back = 0x7f0a0019;
        public static final int btnAddNew = 0x7f0a0002;
        public static final int btnAudio = 0x7f0a002a;
        public static final int btnCamMusic = 0x7f0a003f;
        public static final int btnEdit = 0x7f0a0004;
        public static final int btnReturn = 0x7f0a0006;
        public static final int btnFlip = 0x7f0a003e;
        public static final int btnLevPatrol = 0x7f0a003c;
        public static final int btnManual = 0x7f0a0017;
        public static final int btnMirror = 0x7f0a003d;
        public static final int btnNextPage = 0x7f0a0069;
        public static final int btnPrePage = 0x7f0a0067;
        public static final int btnPreview = 0x7f0a0008;
        public static final int btnRecord = 0x7f0a0030;
        public static final int btnSnapshot = 0x7f0a0031;
        public static final int btnRefresh = 0x7f0a0016;
        public static final int btnSave = 0x7f0a001d;
        public static final int btnTalk = 0x7f0a002d;
        public static final int btnVerPatrol = 0x7f0a003b;
        public static final int button1 = 0x7f0a0043;
        public static final int button2 = 0x7f0a0044;
        public static final int cameraListBtn = 0x7f0a0059;
        public static final int cameraListView = 0x7f0a0018;
        public static final int camera_list_title_middle = 0x7f0a0003;
        public static final int camera_property_title_middle = 0x7f0a0007;
        public static final int camera_status = 0x7f0a004b;
        public static final int camera_video_title_middle = 0x7f0a0021;
        public static final int delete = 0x7f0a0055;
        public static final int edit = 0x7f0a0054;
        public static final int edtInput = 0x7f0a0064;
        public static final int email = 0x7f0a004e;
        public static final int fileList = 0x7f0a0047;
        public static final int fileListBtn = 0x7f0a005b;
        public static final int fileName = 0x7f0a0049;
        public static final int fileType = 0x7f0a0048;
        public static final int fpsSpinner = 0x7f0a003a;
        public static final int gridView = 0x7f0a006a;
        public static final int heading = 0x7f0a0057;
        public static final int host = 0x7f0a0012;
        public static final int humiSetBtn = 0x7f0a0042;
        public static final int humidityValueView = 0x7f0a0026;
        public static final int image = 0x7f0a0023;
        public static final int imageView1 = 0x7f0a0051;
        public static final int instrucationGroups = 0x7f0a004f;
        public static final int instructionBtn = 0x7f0a005c;
        public static final int into = 0x7f0a0056;
        public static final int ip = 0x7f0a004a;
        public static final int iv = 0x7f0a004c;
        public static final int linearLayout_one = 0x7f0a0001;
        public static final int m2409hLinearLayout = 0x7f0a0037;
        public static final int mainRadio = 0x7f0a0058;
        public static final int max = 0x7f0a0065;
        public static final int mediacontroller_file_name = 0x7f0a0061;
        public static final int mediacontroller_play_pause = 0x7f0a005d;
        public static final int mediacontroller_seekbar = 0x7f0a0060;
        public static final int mediacontroller_time_current = 0x7f0a005e;
        public static final int mediacontroller_time_total = 0x7f0a005f;
        public static final int min = 0x7f0a0066;
        public static final int modelView = 0x7f0a000d;
        public static final int name = 0x7f0a001e;
        public static final int netListView = 0x7f0a001c;
        public static final int net_item = 0x7f0a0062;
        public static final int nextActivity = 0x7f0a0063;
        public static final int password = 0x7f0a0015;
        public static final int photo_file = 0x7f0a0046;
        public static final int port = 0x7f0a0013;
        public static final int portView = 0x7f0a0009;
        public static final int radioFour = 0x7f0a0036;
        public static final int radioGroup = 0x7f0a0032;
        public static final int radioOne = 0x7f0a0033;
        public static final int radioThree = 0x7f0a0035;
        public static final int radioTwo = 0x7f0a0034;
        public static final int rateSpinner = 0x7f0a0039;
        public static final int rc2409h = 0x7f0a0010;
        public static final int rc2409m = 0x7f0a000f;
        public static final int rc9264 = 0x7f0a000e;
        public static final int recordStatus = 0x7f0a002f;
        public static final int requestView = 0x7f0a0027;
        public static final int resolutionSpinner = 0x7f0a0038;
        public static final int scrollLayout = 0x7f0a0011;
        public static final int send = 0x7f0a0050;
        public static final int set_ap = 0x7f0a001b;
        public static final int setting = 0x7f0a0053;
        public static final int speakStatus = 0x7f0a002c;
        public static final int state = 0x7f0a0052;
        public static final int surface_view = 0x7f0a006c;
        public static final int tempSetBtn = 0x7f0a0041;
        public static final int tempValueView = 0x7f0a0025;
        public static final int textView1 = 0x7f0a0028;
        public static final int textView2 = 0x7f0a002b;
        public static final int textView3 = 0x7f0a002e;
        public static final int title = 0x7f0a0000;
        public static final int titleLayout = 0x7f0a0020;
        public static final int user = 0x7f0a0014;
        public static final int versionBtn = 0x7f0a004d;
        public static final int videoListBtn = 0x7f0a005a;
        public static final int videoView = 0x7f0a0022;
        public static final int video_file = 0x7f0a0045;
        public static final int video_list_title_middle = 0x7f0a0068;
        public static final int videolistGroups = 0x7f0a006b;
        public static final int volumeSpinner = 0x7f0a0040;
        public static final int wifi_search = 0x7f0a001a;
    }
    public static final class layout {
        public static final int alarm_online_offline_title_item = 0x7f030000;
        public static final int camera_activity_group = 0x7f030001;
        public static final int camera_list = 0x7f030002;
        public static final int camera_property = 0x7f030003;
        public static final int camera_search = 0x7f030004;
        public static final int camera_setting = 0x7f030005;
        public static final int camera_user_property = 0x7f030006;
        public static final int camera_video = 0x7f030007;
        public static final int camera_video_new = 0x7f030008;
        public static final int dialog_progress = 0x7f030009;
        public static final int file_list = 0x7f03000a;
        public static final int file_list_item = 0x7f03000b;
        public static final int gridview_item = 0x7f03000c;
        public static final int instruction = 0x7f03000d;
        public static final int instucation_groups = 0x7f03000e;
        public static final int ipcamera_detail = 0x7f03000f;
        public static final int live_item = 0x7f030010;
        public static final int lvitem_new = 0x7f030011;
        public static final int main = 0x7f030012;
        public static final int mediacontroller = 0x7f030013;
        public static final int netsearch_item = 0x7f030014;
        public static final int offline_item = 0x7f030015;
        public static final int online_item = 0x7f030016;
        public static final int pwdwindow = 0x7f030017;
        public static final int search_item = 0x7f030018;
        public static final int temperature_set = 0x7f030019;
        public static final int version_info = 0x7f03001a;
        public static final int video_list = 0x7f03001b;
        public static final int videolist_groups = 0x7f03001c;
        public static final int videoview = 0x7f03001d;
    }
    public static final class raw {
        public static final int libarm = 0x7f040000;
        public static final int shutter = 0x7f040001;
    }
    public static final class string {
        public static final int about = 0x7f080062;
        public static final int alarm = 0x7f08000b;
        public static final int alarm_interval = 0x7f08006f;
        public static final int ap_mode = 0x7f080047;
        public static final int ap_tip = 0x7f080048;
        public static final int app_back = 0x7f080002;
        public static final int app_name = 0x7f080001;
        public static final int arm = 0x7f08006d;
        public static final int arm_delay_time = 0x7f08006e;
        public static final int audio_buffer_time = 0x7f080029;
        public static final int audio_status = 0x7f080031;
        public static final int bitrate = 0x7f08003b;
        public static final int buffer_time_value = 0x7f08002b;
        public static final int buffertime_tip = 0x7f080056;
        public static final int bug = 0x7f080052;
        public static final int bug_freadback = 0x7f080049;
        public static final int cam_music = 0x7f08003e;
        public static final int camera_list = 0x7f080007;
        public static final int camera_property = 0x7f080019;
        public static final int camera_property_err_tip = 0x7f080059;
        public static final int camera_property_port_tip = 0x7f08005a;
        public static final int camera_setting = 0x7f080045;
        public static final int camera_status = 0x7f08005c;
        public static final int camera_video = 0x7f08002f;
        public static final int cameraname_tip = 0x7f080055;
        public static final int cancel = 0x7f080004;
        public static final int close = 0x7f08005f;
        public static final int copyright = 0x7f08004f;
        public static final int d_mode = 0x7f08001b;
        public static final int defaultport = 0x7f080057;
        public static final int delete_tip = 0x7f080015;
        public static final int e_mode = 0x7f08001c;
        public static final int edit_camera = 0x7f080009;
        public static final int edit_finish = 0x7f08000a;
        public static final int email = 0x7f080051;
        public static final int exit = 0x7f080060;
        public static final int file_list = 0x7f08000e;
        public static final int flip = 0x7f080038;
        public static final int fps = 0x7f08003c;
        public static final int get_ztealarm_params = 0x7f080068;
        public static final int goreset = 0x7f080064;
        public static final int hello = 0x7f080000;
        public static final int host = 0x7f080021;
        public static final int host_tip = 0x7f080025;
        public static final int humi_monitor = 0x7f080043;
        public static final int infor = 0x7f080061;
        public static final int instruction = 0x7f08004c;
        public static final int instruction_content = 0x7f080053;
        public static final int invalid_setting = 0x7f08005b;
        public static final int ip_camera_detail = 0x7f080044;
        public static final int level_patrol = 0x7f080036;
        public static final int lock_fullscreen = 0x7f080067;
        public static final int manual = 0x7f080018;
        public static final int mirror = 0x7f080037;
        public static final int n_mode = 0x7f08001d;
        public static final int name = 0x7f08002a;
        public static final int new_camera = 0x7f080008;
        public static final int next_page = 0x7f08002e;
        public static final int not_found = 0x7f080054;
        public static final int offline = 0x7f08000d;
        public static final int online = 0x7f08000c;
        public static final int open = 0x7f08005e;
        public static final int phone1 = 0x7f080071;
        public static final int phone2 = 0x7f080072;
        public static final int phone3 = 0x7f080073;
        public static final int phone4 = 0x7f080074;
        public static final int phone5 = 0x7f080075;
        public static final int photo_delay_time = 0x7f080070;
        public static final int photo_file = 0x7f08000f;
        public static final int plat_addr = 0x7f08006a;
        public static final int plat_port = 0x7f08006b;
        public static final int port = 0x7f080022;
        public static final int port_tip = 0x7f080026;
        public static final int pre_page = 0x7f08002d;
        public static final int preview = 0x7f08001a;
        public static final int pwd = 0x7f080024;
        public static final int pwd_tip = 0x7f080028;
        public static final int rc2409h = 0x7f080020;
        public static final int rc2409m = 0x7f08001f;
        public static final int rc264 = 0x7f08001e;
        public static final int rec_phone = 0x7f08006c;
        public static final int record_status = 0x7f080033;
        public static final int refresh = 0x7f080017;
        public static final int reset_ok = 0x7f080065;
        public static final int resolution = 0x7f08003a;
        public static final int sanpshot = 0x7f080034;
        public static final int save = 0x7f080030;
        public static final int search_list = 0x7f080016;
        public static final int send = 0x7f08004a;
        public static final int set_ztealarm_params = 0x7f080069;
        public static final int setreset = 0x7f080063;
        public static final int sms = 0x7f080050;
        public static final int speak_status = 0x7f080032;
        public static final int stop = 0x7f080039;
        public static final int sure = 0x7f080003;
        public static final int temp_max = 0x7f080041;
        public static final int temp_min = 0x7f080042;
        public static final int temp_monitor = 0x7f080040;
        public static final int theport = 0x7f080058;
        public static final int tip = 0x7f080005;
        public static final int tip_content = 0x7f080006;
        public static final int unlock_fullscreen = 0x7f080066;
        public static final int use_instruction = 0x7f08004b;
        public static final int user = 0x7f080023;
        public static final int username_tip = 0x7f080027;
        public static final int version = 0x7f08004e;
        public static final int version_info = 0x7f08004d;
        public static final int vertical_patrol = 0x7f080035;
        public static final int video_file = 0x7f080010;
        public static final int video_list = 0x7f08002c;
        public static final int video_status = 0x7f08005d;
        public static final int vitamio_videoview_error_button = 0x7f080012;
        public static final int vitamio_videoview_error_text_invalid_progressive_playback = 0x7f080014;
        public static final int vitamio_videoview_error_text_unknown = 0x7f080011;
        public static final int vitamio_videoview_error_title = 0x7f080013;
        public static final int volume_monitor = 0x7f08003f;
        public static final int wifi_search = 0x7f080046;
        public static final int wifi_set = 0x7f08003d;
    }
    public static final class style {
        public static final int MediaController_Text = 0x7f090001;
        public static final int main_tab_bottom = 0x7f090000;
    }
    public static final class styleable {
        /** Attributes of the button style: regularColor and selectedColor.
           @see #button_regularColor
           @see #button_selectedColor
         */
        public static final int[] button = {
            0x7f010000, 0x7f010001
        };
        /**
          <p>Offset of {@link net.lanravio.ipcamera.R.attr#regularColor} in the {@link #button} array.
        */
        public static final int button_regularColor = 0;
        /**
          <p>Offset of {@link net.lanravio.ipcamera.R.attr#selectedColor} in the {@link #button} array.
        */
        public static final int button_selectedColor = 1;
    };
}
