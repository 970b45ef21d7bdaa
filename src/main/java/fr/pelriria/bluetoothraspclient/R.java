package fr.pelriria.bluetoothraspclient;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int black=0x7f040000;
        public static final int greybackground=0x7f040002;
        public static final int white=0x7f040001;
        public static final int red=0x7f040003;
        public static final int blue=0x7f040004;
        public static final int green=0x7f040005;
        public static final int btn_blue_unpressed=0x7f040006;
        public static final int btn_blue_pressed=0x7f040007;
        public static final int btn_blue_charline=0x7f040008;
        public static final int btn_blue_old=0x7f040009;
        public static final int circle_color1=0x7f04000a;
        public static final int circle_color2=0x7f04000b;
        public static final int circle_color3=0x7f04000c;
        public static final int circle_color4=0x7f04000d;
        public static final int settings_page_text_color_grey=0x7f04000e;
    }
    public static final class dimen {
        public static final int name_player_textview=0x7f050000;
        public static final int ambilwarna_hsvHeight=0x7f050001;
        public static final int ambilwarna_hsvWidth=0x7f050002;
        public static final int ambilwarna_hueWidth=0x7f050003;
        public static final int ambilwarna_spacer=0x7f050004;
        public static final int layout_player_info_margin=0x7f050005;
        public static final int layout_players_info_top_margin=0x7f050006;
        public static final int layout_player_info_bar_length=0x7f050007;
        public static final int score_textsize=0x7f050008;
        public static final int activity_game_ad_layout_minheight=0x7f050009;
        public static final int settings_page_string_size=0x7f05000a;
        public static final int settings_page_H_divider_margin=0x7f05000b;
        public static final int settings_page_V_divider_margin=0x7f05000c;
        public static final int settings_page_V_divider_width=0x7f05000d;
        public static final int settings_page_color_circle_dim=0x7f05000e;
        public static final int settings_page_color_circle_margin=0x7f05000f;
        public static final int settings_page_color_circle_border=0x7f050010;
        public static final int settings_page_title_string_size=0x7f050011;
        public static final int btn_radius=0x7f050012;
        public static final int btn_width=0x7f050013;
        public static final int btn_margin=0x7f050014;
        public static final int thumb_height=0x7f050015;
        public static final int thumb_width=0x7f050016;
        public static final int settins_page_layout_top_margin=0x7f050017;
        public static final int settins_page_lay_margin_between=0x7f050018;
        public static final int settins_page_nbwalls_margin=0x7f050019;
        public static final int activity_horizontal_margin=0x7f05001a;
        public static final int activity_vertical_margin=0x7f05001b;
    }
    public static final class drawable {
        public static final int ambilwarna_arrow_right=0x7f020000;
        public static final int ambilwarna_cursor=0x7f020001;
        public static final int ambilwarna_hue=0x7f020002;
        public static final int ambilwarna_target=0x7f020003;
        public static final int btn_background=0x7f020004;
        public static final int btn_pressed=0x7f020005;
        public static final int btn_unpressed=0x7f020006;
        public static final int circle_color1=0x7f020007;
        public static final int circle_color1_selected=0x7f020008;
        public static final int circle_color2=0x7f020009;
        public static final int circle_color2_selected=0x7f02000a;
        public static final int circle_color3=0x7f02000b;
        public static final int circle_color3_selected=0x7f02000c;
        public static final int circle_color4=0x7f02000d;
        public static final int custom_progress_bar_horizontal=0x7f02000e;
        public static final int custom_seek_bar=0x7f02000f;
        public static final int custom_thumb_state_default=0x7f020010;
        public static final int custom_thumb_state_pressed=0x7f020011;
        public static final int custom_thumb_state_selected=0x7f020012;
        public static final int ic_launcher=0x7f020013;
        public static final int maxtrack_ad=0x7f020014;
        public static final int score_circle_shape=0x7f020015;
        public static final int score_p2_circle_shape=0x7f020016;
        public static final int seek_bar_thumb=0x7f020017;
        public static final int thumb_drawable=0x7f020018;
    }
    public static final class id {
        public static final int action_settings=0x7f09000c;
        public static final int filexplorerlistview=0x7f090000;
        public static final int upBtn=0x7f090001;
        public static final int soundNameTv=0x7f090002;
        public static final int resumeMusicBtn=0x7f090003;
        public static final int pauseMusicBtn=0x7f090004;
        public static final int stopMusicBtn=0x7f090005;
        public static final int searchBluetoothDevice=0x7f090006;
        public static final int testButton=0x7f090007;
        public static final int instructionTextView=0x7f090008;
        public static final int bluetoothlistview=0x7f090009;
        public static final int bluetoothMsg=0x7f09000a;
        public static final int tvDeviceName=0x7f09000b;
    }
    public static final class layout {
        public static final int activity_file_explorer=0x7f030000;
        public static final int activity_music_player=0x7f030001;
        public static final int activity_research_connect=0x7f030002;
        public static final int item_device_name=0x7f030003;
    }
    public static final class menu {
        public static final int file_explorer=0x7f080000;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
        public static final int start_game=0x7f060001;
        public static final int search_bluetooth_device=0x7f060002;
        public static final int warning=0x7f060003;
        public static final int yes=0x7f060004;
        public static final int ok=0x7f060005;
        public static final int cancel=0x7f060006;
        public static final int error=0x7f060007;
        public static final int no_bluetooth_on_phone=0x7f060008;
        public static final int menu_item_rules=0x7f060009;
        public static final int menu_item_about=0x7f06000a;
        public static final int about=0x7f06000b;
        public static final int dialog_about_message=0x7f06000c;
        public static final int get_bluetooth_adapter_ok=0x7f06000d;
        public static final int bluetooth_activated=0x7f06000e;
        public static final int bluetooth_activation_refused=0x7f06000f;
        public static final int bluetooth_activation_refused_msg=0x7f060010;
        public static final int bluetooth_discoverability_refused=0x7f060011;
        public static final int bluetooth_discoverability_accepted=0x7f060012;
        public static final int bluetooth_disabled=0x7f060013;
        public static final int bluetooth_discovery_started=0x7f060014;
        public static final int bluetooth_discovery_finished=0x7f060015;
        public static final int bluetooth_server_socket_received=0x7f060016;
        public static final int bluetooth_server_running=0x7f060017;
        public static final int bluetooth_server_establishing_com=0x7f060018;
        public static final int bluetooth_client_socket_opened=0x7f060019;
        public static final int bluetooth_client_establishing_com=0x7f06001a;
        public static final int bluetooth_try_connection=0x7f06001b;
        public static final int settings=0x7f06001c;
        public static final int settings_page_color4=0x7f06001d;
        public static final int tab_title_solo=0x7f06001e;
        public static final int tab_title_bluetooth=0x7f06001f;
        public static final int title_activity_file_explorer=0x7f060020;
        public static final int up=0x7f060022;
        public static final int stop=0x7f060023;
        public static final int pause=0x7f060024;
        public static final int play=0x7f060025;
        public static final int action_settings=0x7f060021;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070003;
        public static final int CustomProgressBar=0x7f070001;
        public static final int CustomSeekBar=0x7f070002;
        public static final int HDivider=0x7f070004;
        public static final int VDivider=0x7f070005;
        public static final int Buttons=0x7f070006;
        public static final int btnshape=0x7f070000;
    }
}
