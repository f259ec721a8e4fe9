package com.zenrera.hdearth;

public final class R {

    private R() {}

    public static final class anim {

        private anim() {}

        public static int fade_out = 2130772026;

        public static int slide_in_center = 2130772047;
    }

    public static final class animator {

        private animator() {}

        public static int no_ripple_animator = 2130837539;
    }

    public static final class attr {

        private attr() {}

        public static int customButtonDrawable = 2130968944;

        public static int customButtonPadding = 2130968945;

        public static int customButtonSize = 2130968946;

        public static int leftIcon = 2130969471;

        public static int leftIconPadding = 2130969472;

        public static int leftIconSize = 2130969473;

        public static int riv_border_color = 2130969817;

        public static int riv_border_width = 2130969818;

        public static int riv_corner_radius = 2130969819;

        public static int riv_corner_radius_bottom_left = 2130969820;

        public static int riv_corner_radius_bottom_right = 2130969821;

        public static int riv_corner_radius_top_left = 2130969822;

        public static int riv_corner_radius_top_right = 2130969823;

        public static int riv_mutate_background = 2130969824;

        public static int riv_oval = 2130969825;

        public static int riv_tile_mode = 2130969826;

        public static int riv_tile_mode_x = 2130969827;

        public static int riv_tile_mode_y = 2130969828;
    }

    public static final class color {

        private color() {}

        public static int black = 2131099688;

        public static int blue = 2131099689;

        public static int btn_blue = 2131099696;

        public static int colorAccent = 2131099705;

        public static int colorPrimary = 2131099706;

        public static int colorPrimaryDark = 2131099707;

        public static int earth_background = 2131099750;

        public static int gray = 2131099767;

        public static int link = 2131099816;

        public static int mship_text_color_selector = 2131100421;

        public static int mship_text_color_selector2 = 2131100422;

        public static int purple_200 = 2131100493;

        public static int purple_500 = 2131100494;

        public static int purple_700 = 2131100495;

        public static int radio_text_color = 2131100496;

        public static int tab_color_selector = 2131100511;

        public static int teal_200 = 2131100512;

        public static int teal_700 = 2131100513;

        public static int text_white = 2131100514;

        public static int transparent = 2131100517;

        public static int warning_red = 2131100520;

        public static int white = 2131100521;
    }

    public static final class dimen {

        private dimen() {}

        public static int activity_title_margin = 2131165265;

        public static int default_left_icon_padding = 2131165282;

        public static int default_left_icon_size = 2131165283;

        public static int default_radio_button_padding = 2131165284;

        public static int default_radio_size = 2131165285;

        public static int overlay_text_size = 2131166280;

        public static int search_item_height = 2131166285;
    }

    public static final class drawable {

        private drawable() {}

        public static int alipay_icon = 2131230840;

        public static int bak_top_banner_bg0 = 2131230843;

        public static int bg_blue_circle = 2131230939;

        public static int bg_blue_circle_side = 2131230940;

        public static int bg_bottomsheet_round = 2131230941;

        public static int bg_button = 2131230942;

        public static int bg_cheap_member_tag = 2131230943;

        public static int bg_compass_24_card = 2131230944;

        public static int bg_compass_24_mode_normal = 2131230945;

        public static int bg_compass_24_mode_selected = 2131230946;

        public static int bg_compass_btn_white = 2131230947;

        public static int bg_compass_style_delete = 2131230948;

        public static int bg_compass_tip_btn = 2131230949;

        public static int bg_compass_top_action = 2131230950;

        public static int bg_corner = 2131230951;

        public static int bg_corner2 = 2131230952;

        public static int bg_corner3 = 2131230953;

        public static int bg_corner4 = 2131230954;

        public static int bg_corner5 = 2131230955;

        public static int bg_corner6 = 2131230956;

        public static int bg_corner7 = 2131230957;

        public static int bg_corner_white = 2131230958;

        public static int bg_corner_white2 = 2131230959;

        public static int bg_countdown = 2131230960;

        public static int bg_detail_tag = 2131230961;

        public static int bg_dialog = 2131230962;

        public static int bg_edit_text = 2131230963;

        public static int bg_find_tag = 2131230964;

        public static int bg_findview_tag = 2131230965;

        public static int bg_hd_pay_enabled = 2131230966;

        public static int bg_hd_pay_label_left = 2131230967;

        public static int bg_hd_pay_label_right = 2131230968;

        public static int bg_hd_pay_rotating_mask = 2131230969;

        public static int bg_hint_bubble = 2131230970;

        public static int bg_history_chip_selected = 2131230971;

        public static int bg_history_time = 2131230972;

        public static int bg_home_button = 2131230973;

        public static int bg_home_button_select = 2131230974;

        public static int bg_home_record = 2131230975;

        public static int bg_login = 2131230976;

        public static int bg_map_route = 2131230977;

        public static int bg_map_route2 = 2131230978;

        public static int bg_mapdetail = 2131230979;

        public static int bg_mapdetail2 = 2131230980;

        public static int bg_mapdetail3 = 2131230981;

        public static int bg_mapdetail4 = 2131230982;

        public static int bg_mapdetail5 = 2131230983;

        public static int bg_mapdetail6 = 2131230984;

        public static int bg_mapdetail7 = 2131230985;

        public static int bg_mapdetail8 = 2131230986;

        public static int bg_mapdetail9 = 2131230987;

        public static int bg_morecity_tag = 2131230988;

        public static int bg_most = 2131230989;

        public static int bg_record = 2131230990;

        public static int bg_search_chip = 2131230991;

        public static int bg_search_explore_card = 2131230992;

        public static int bg_search_thumbnail = 2131230993;

        public static int bg_signin = 2131230994;

        public static int bg_text_start = 2131230995;

        public static int bg_tianyan_card = 2131230996;

        public static int bg_tianyan_card_scrim = 2131230997;

        public static int bg_tianyan_live_pill = 2131230998;

        public static int bg_tianyan_status_dot = 2131230999;

        public static int bg_zryc_chip = 2131231000;

        public static int bt_bg = 2131231001;

        public static int bt_countryinfo = 2131231002;

        public static int bt_intro = 2131231003;

        public static int bt_intro2 = 2131231004;

        public static int bt_mission = 2131231005;

        public static int bt_mission2 = 2131231006;

        public static int bt_pay = 2131231007;

        public static int bt_pay2 = 2131231008;

        public static int bt_signin = 2131231009;

        public static int bt_unpay = 2131231010;

        public static int bt_vr_bg = 2131231011;

        public static int bt_vr_bg2 = 2131231012;

        public static int bt_vr_bg3 = 2131231013;

        public static int bt_vr_button = 2131231014;

        public static int bubble_bg = 2131231023;

        public static int button_background = 2131231024;

        public static int button_right_rounded_gradient = 2131231025;

        public static int choropleth_countries = 2131231026;

        public static int city_item_selector = 2131231027;

        public static int clouds = 2131231028;

        public static int compass = 2131231029;

        public static int compass1 = 2131231030;

        public static int compass2 = 2131231031;

        public static int compass3 = 2131231032;

        public static int compass4 = 2131231033;

        public static int countries_population = 2131231034;

        public static int country_rounded_top_corners = 2131231035;

        public static int country_rounded_top_corners2 = 2131231036;

        public static int custom_checkbox = 2131231037;

        public static int custom_checkbox_sized = 2131231038;

        public static int custom_dialog_bg = 2131231039;

        public static int custom_dialog_bg1 = 2131231040;

        public static int custom_dialog_bg2 = 2131231041;

        public static int custom_dialog_half_bg = 2131231042;

        public static int custom_layer = 2131231043;

        public static int custom_radio_selector = 2131231044;

        public static int danmu_bg = 2131231045;

        public static int dialog_background = 2131231051;

        public static int dialog_background_bottom = 2131231052;

        public static int dialog_countdown = 2131231053;

        public static int dialog_pay_bg = 2131231054;

        public static int dialog_pay_bg2 = 2131231055;

        public static int dialog_pay_bt = 2131231056;

        public static int dialog_vr_bg = 2131231057;

        public static int dialog_vr_bg2 = 2131231058;

        public static int dialog_vr_bg3 = 2131231059;

        public static int dialog_vr_tip = 2131231060;

        public static int discover_button_bg = 2131231061;

        public static int discover_icon = 2131231062;

        public static int discover_icon_un = 2131231063;

        public static int earth_icon = 2131231064;

        public static int earth_icon_un = 2131231065;

        public static int earth_shield = 2131231066;

        public static int earthquakes = 2131231067;

        public static int edit_text_background = 2131231068;

        public static int elevation_get = 2131231069;

        public static int elevation_none = 2131231070;

        public static int elevation_num = 2131231071;

        public static int emit_arcs_on_click = 2131231072;

        public static int et_background = 2131231073;

        public static int et_background2 = 2131231074;

        public static int et_background_white = 2131231075;

        public static int exo_mute = 2131231124;

        public static int exo_off_screen = 2131231133;

        public static int exo_screen = 2131231135;

        public static int exo_sound = 2131231136;

        public static int gradient_background = 2131231162;

        public static int gradient_background2 = 2131231163;

        public static int gradient_tip_background = 2131231164;

        public static int hand_icon = 2131231165;

        public static int hexed_polygons = 2131231166;

        public static int history_item_selector = 2131231168;

        public static int ic_3d_sel = 2131231175;

        public static int ic_3d_un = 2131231176;

        public static int ic_ali = 2131231177;

        public static int ic_arrow_right = 2131231179;

        public static int ic_back = 2131231180;

        public static int ic_back3 = 2131231181;

        public static int ic_back_black = 2131231182;

        public static int ic_back_pay = 2131231183;

        public static int ic_back_sized = 2131231184;

        public static int ic_back_white = 2131231185;

        public static int ic_back_white2 = 2131231186;

        public static int ic_baidu = 2131231187;

        public static int ic_bd_layer = 2131231188;

        public static int ic_bgm_off = 2131231189;

        public static int ic_bgm_on = 2131231190;

        public static int ic_bubble_arrow_right = 2131231191;

        public static int ic_cancel = 2131231198;

        public static int ic_check_select = 2131231199;

        public static int ic_close = 2131231202;

        public static int ic_close_gray = 2131231203;

        public static int ic_close_high = 2131231204;

        public static int ic_close_white = 2131231205;

        public static int ic_close_white2 = 2131231206;

        public static int ic_compass_auto_rotation = 2131231210;

        public static int ic_compass_single_rotate = 2131231211;

        public static int ic_compass_tianxin_line = 2131231212;

        public static int ic_country = 2131231213;

        public static int ic_country_back = 2131231214;

        public static int ic_country_erro = 2131231215;

        public static int ic_country_search = 2131231216;

        public static int ic_country_sized = 2131231217;

        public static int ic_customer_service = 2131231218;

        public static int ic_customer_service_sized = 2131231219;

        public static int ic_danmu2_sized = 2131231220;

        public static int ic_danmu_sized = 2131231221;

        public static int ic_delete_small = 2131231222;

        public static int ic_dialog_close = 2131231223;

        public static int ic_down = 2131231224;

        public static int ic_elevation_off = 2131231225;

        public static int ic_elevation_on = 2131231226;

        public static int ic_feedback = 2131231230;

        public static int ic_feedback_sized = 2131231231;

        public static int ic_fly_cb = 2131231232;

        public static int ic_fly_p = 2131231233;

        public static int ic_gaode = 2131231234;

        public static int ic_gd_layer = 2131231235;

        public static int ic_geo_error = 2131231236;

        public static int ic_globe = 2131231237;

        public static int ic_group_bt_sized = 2131231238;

        public static int ic_high_res_map = 2131231239;

        public static int ic_history = 2131231240;

        public static int ic_history_sel = 2131231241;

        public static int ic_history_un = 2131231242;

        public static int ic_home_button = 2131231243;

        public static int ic_home_location_small = 2131231244;

        public static int ic_image_layer = 2131231245;

        public static int ic_info = 2131231246;

        public static int ic_info2 = 2131231247;

        public static int ic_jl_layer = 2131231248;

        public static int ic_kefu_head = 2131231249;

        public static int ic_launcher_background = 2131231251;

        public static int ic_launcher_foreground = 2131231252;

        public static int ic_location = 2131231253;

        public static int ic_location_small = 2131231254;

        public static int ic_map = 2131231258;

        public static int ic_map_sized = 2131231259;

        public static int ic_mask_bg = 2131231260;

        public static int ic_mountain = 2131231261;

        public static int ic_nav_black = 2131231266;

        public static int ic_next = 2131231267;

        public static int ic_normal_error = 2131231268;

        public static int ic_normal_map = 2131231269;

        public static int ic_normal_res_map = 2131231270;

        public static int ic_notifi_bg = 2131231271;

        public static int ic_notification = 2131231272;

        public static int ic_online = 2131231273;

        public static int ic_panor_dialog = 2131231274;

        public static int ic_panor_dialog2 = 2131231275;

        public static int ic_panor_pos = 2131231276;

        public static int ic_pause = 2131231277;

        public static int ic_pay_tag = 2131231278;

        public static int ic_phone = 2131231279;

        public static int ic_play = 2131231280;

        public static int ic_privacy_policy = 2131231281;

        public static int ic_privacy_policy_sized = 2131231282;

        public static int ic_satellite = 2131231283;

        public static int ic_search = 2131231284;

        public static int ic_search2 = 2131231285;

        public static int ic_select = 2131231287;

        public static int ic_settings_bg = 2131231288;

        public static int ic_settings_bg_bottom = 2131231289;

        public static int ic_settings_white = 2131231290;

        public static int ic_sign_bg = 2131231291;

        public static int ic_sign_crown = 2131231292;

        public static int ic_sign_select = 2131231293;

        public static int ic_small_loc = 2131231294;

        public static int ic_small_vip = 2131231295;

        public static int ic_small_vip2 = 2131231296;

        public static int ic_street_sel = 2131231298;

        public static int ic_street_un = 2131231299;

        public static int ic_tag_new = 2131231300;

        public static int ic_terrain_map = 2131231301;

        public static int ic_terrain_recommendation = 2131231302;

        public static int ic_tx_layer = 2131231303;

        public static int ic_tx_layer_1 = 2131231304;

        public static int ic_unpay_close = 2131231305;

        public static int ic_unpay_intro = 2131231306;

        public static int ic_unpay_tag = 2131231307;

        public static int ic_unselect = 2131231308;

        public static int ic_up = 2131231309;

        public static int ic_user_agreement = 2131231310;

        public static int ic_user_agreement_sized = 2131231311;

        public static int ic_user_placeholder = 2131231312;

        public static int ic_user_placeholder_vip = 2131231313;

        public static int ic_video_exit = 2131231314;

        public static int ic_video_img = 2131231315;

        public static int ic_video_img2 = 2131231316;

        public static int ic_vip = 2131231317;

        public static int ic_vip_diamond = 2131231318;

        public static int ic_vip_logo = 2131231319;

        public static int ic_vip_on = 2131231320;

        public static int ic_vip_tag = 2131231321;

        public static int ic_vip_tag2 = 2131231322;

        public static int ic_vr = 2131231323;

        public static int ic_vr_on = 2131231324;

        public static int ic_vr_sized = 2131231325;

        public static int ic_weather_off = 2131231326;

        public static int ic_weather_on = 2131231327;

        public static int ic_welfare = 2131231328;

        public static int ic_wx = 2131231329;

        public static int ic_wx_login = 2131231330;

        public static int ic_wx_white = 2131231331;

        public static int ic_zoomin = 2131231332;

        public static int ic_zoomout = 2131231333;

        public static int icon_allline = 2131231334;

        public static int icon_arrow_white = 2131231335;

        public static int icon_back = 2131231336;

        public static int icon_back_black = 2131231337;

        public static int icon_blue_point = 2131231338;

        public static int icon_cancel = 2131231339;

        public static int icon_cancel2 = 2131231340;

        public static int icon_change = 2131231341;

        public static int icon_city = 2131231342;

        public static int icon_close_white = 2131231343;

        public static int icon_cloudy = 2131231344;

        public static int icon_compass = 2131231345;

        public static int icon_cross = 2131231346;

        public static int icon_dataoverlay = 2131231347;

        public static int icon_discovery = 2131231348;

        public static int icon_end = 2131231349;

        public static int icon_fishing_sel = 2131231350;

        public static int icon_fishing_un = 2131231351;

        public static int icon_foggy = 2131231352;

        public static int icon_hd = 2131231353;

        public static int icon_hdmap = 2131231354;

        public static int icon_heavy_rain = 2131231355;

        public static int icon_heavy_snow = 2131231356;

        public static int icon_hot = 2131231357;

        public static int icon_humidity = 2131231358;

        public static int icon_light_rain = 2131231359;

        public static int icon_light_snow = 2131231360;

        public static int icon_like = 2131231361;

        public static int icon_loc_sized = 2131231362;

        public static int icon_loc_small = 2131231363;

        public static int icon_location = 2131231364;

        public static int icon_luopan = 2131231365;

        public static int icon_moderate_rain = 2131231366;

        public static int icon_moderate_snow = 2131231367;

        public static int icon_more = 2131231368;

        public static int icon_navi = 2131231369;

        public static int icon_negative = 2131231370;

        public static int icon_north = 2131231371;

        public static int icon_overcast = 2131231372;

        public static int icon_pic_white = 2131231373;

        public static int icon_positive = 2131231374;

        public static int icon_real_vr = 2131231375;

        public static int icon_red_point2 = 2131231376;

        public static int icon_right_arrow = 2131231377;

        public static int icon_round = 2131231378;

        public static int icon_round_small = 2131231379;

        public static int icon_screen = 2131231380;

        public static int icon_search = 2131231381;

        public static int icon_search2 = 2131231382;

        public static int icon_seekbar = 2131231383;

        public static int icon_shower = 2131231384;

        public static int icon_sleet = 2131231385;

        public static int icon_small_wind = 2131231386;

        public static int icon_start = 2131231387;

        public static int icon_sunny = 2131231388;

        public static int icon_switch_close = 2131231389;

        public static int icon_switch_open = 2131231390;

        public static int icon_tansuo = 2131231391;

        public static int icon_three_sixty = 2131231392;

        public static int icon_three_sixty_sel = 2131231393;

        public static int icon_thundershower = 2131231394;

        public static int icon_thundershower_with_hail = 2131231395;

        public static int icon_tianyan = 2131231396;

        public static int icon_travelnote = 2131231397;

        public static int icon_tuijian = 2131231398;

        public static int icon_typhoon = 2131231399;

        public static int icon_typhoon_sel = 2131231400;

        public static int icon_viewtimes = 2131231401;

        public static int icon_viewtimes_size = 2131231402;

        public static int icon_vip = 2131231403;

        public static int icon_vr = 2131231404;

        public static int icon_watch = 2131231405;

        public static int icon_wind = 2131231406;

        public static int icon_wind_black = 2131231407;

        public static int indicator_normal = 2131231409;

        public static int indicator_selected = 2131231410;

        public static int intro_bg = 2131231411;

        public static int intro_item_selector = 2131231412;

        public static int login_bg = 2131231669;

        public static int map_item_background = 2131231681;

        public static int marker_arrow_left = 2131231701;

        public static int marker_arrow_middle_down = 2131231702;

        public static int marker_arrow_middle_up = 2131231703;

        public static int marker_arrow_right = 2131231704;

        public static int marker_arrow_small_left = 2131231705;

        public static int marker_arrow_small_right = 2131231706;

        public static int marker_arrow_small_up_left = 2131231707;

        public static int marker_arrow_small_up_right = 2131231708;

        public static int marker_background = 2131231709;

        public static int marker_background_sel = 2131231710;

        public static int mem_sel_bg = 2131231721;

        public static int menu_dialog_bg = 2131231722;

        public static int moon_landing_sites = 2131231723;

        public static int mship_item_selector = 2131231724;

        public static int mship_item_selector2 = 2131231725;

        public static int my_faq = 2131231763;

        public static int my_icon = 2131231764;

        public static int my_icon_un = 2131231765;

        public static int option_background_normal = 2131231834;

        public static int option_background_selected = 2131231835;

        public static int panor_error = 2131231836;

        public static int panor_gg = 2131231837;

        public static int panor_load = 2131231838;

        public static int pay_banner_bg = 2131231839;

        public static int pay_banner_bt = 2131231840;

        public static int pay_banner_image0 = 2131231841;

        public static int pay_banner_image1 = 2131231842;

        public static int pay_banner_image2 = 2131231843;

        public static int pay_bg_selector = 2131231844;

        public static int pay_bt_bg = 2131231845;

        public static int pointer = 2131231846;

        public static int prompt_bg = 2131231847;

        public static int radio_button_left_selector = 2131231848;

        public static int radio_button_right_selector = 2131231849;

        public static int radio_button_selector = 2131231850;

        public static int radio_button_text_color = 2131231851;

        public static int radio_card_selector = 2131231852;

        public static int radio_group_background = 2131231853;

        public static int random_paths = 2131231854;

        public static int rounded_background = 2131231856;

        public static int rounded_background2 = 2131231857;

        public static int rounded_background_black_trans = 2131231858;

        public static int rounded_background_trans = 2131231859;

        public static int rounded_bottom_corners = 2131231860;

        public static int rounded_bottom_corners2 = 2131231861;

        public static int rounded_bottom_corners3 = 2131231862;

        public static int rounded_corners = 2131231863;

        public static int rounded_image_view = 2131231864;

        public static int rounded_layer_corners = 2131231865;

        public static int rounded_top_corners = 2131231866;

        public static int rounded_top_corners2 = 2131231867;

        public static int rounded_top_corners_layer = 2131231868;

        public static int rounded_top_corners_layer2 = 2131231869;

        public static int satellites = 2131231870;

        public static int scaled_icon = 2131231871;

        public static int search_scaled_icon = 2131231872;

        public static int seekbar_progress = 2131231873;

        public static int seekbar_thumb = 2131231874;

        public static int selectable_image_background = 2131231875;

        public static int selector_compass_24_mode = 2131231876;

        public static int solar_terminator = 2131231877;

        public static int splash_bg_middle = 2131231878;

        public static int submarine_cables = 2131231879;

        public static int tab_selector = 2131231880;

        public static int tip_compass = 2131231882;

        public static int toast_bg = 2131231883;

        public static int tooltip_background = 2131231884;

        public static int top_banner_bg0 = 2131231887;

        public static int top_banner_bg1 = 2131231888;

        public static int top_banner_bg2 = 2131231889;

        public static int top_banner_bg3 = 2131231890;

        public static int top_banner_bg4 = 2131231891;

        public static int top_banner_thumbnail_0 = 2131231892;

        public static int top_banner_thumbnail_1 = 2131231893;

        public static int top_banner_thumbnail_2 = 2131231894;

        public static int top_banner_thumbnail_3 = 2131231895;

        public static int top_banner_thumbnail_4 = 2131231896;

        public static int travel_bus = 2131231897;

        public static int travel_bus_sized = 2131231898;

        public static int travel_bus_title = 2131231899;

        public static int travel_bus_un = 2131231900;

        public static int travel_bus_un_sized = 2131231901;

        public static int travel_icon_sized = 2131231902;

        public static int travel_icon_un_sized = 2131231903;

        public static int travel_trip = 2131231904;

        public static int travel_trip_un = 2131231905;

        public static int volcanoes = 2131231915;

        public static int vr_dialog_tip = 2131231916;

        public static int weather_cp = 2131231917;

        public static int weather_gust = 2131231918;

        public static int weather_pres = 2131231919;

        public static int weather_rh = 2131231920;

        public static int weather_shts = 2131231921;

        public static int weather_shww = 2131231922;

        public static int weather_snow_dpt = 2131231923;

        public static int weather_snow_fall = 2131231924;

        public static int weather_swh = 2131231925;

        public static int weather_tcdc = 2131231926;

        public static int weather_tem = 2131231927;

        public static int weather_tp = 2131231928;

        public static int weather_vis = 2131231929;

        public static int weather_wind = 2131231930;

        public static int world_cities = 2131231931;

        public static int wx_icon = 2131231932;

        public static int wxpay_icon = 2131231933;
    }

    public static final class id {

        private id() {}

        public static int abroadStreetViewBackButton = 2131361806;

        public static int abroadStreetViewWebView = 2131361807;

        public static int account_signInCode = 2131361842;

        public static int account_signin = 2131361843;

        public static int account_signout = 2131361844;

        public static int account_silent_signin = 2131361845;

        public static int agreeButton = 2131361870;

        public static int alipayOption = 2131361873;

        public static int appBarLayout = 2131361882;

        public static int backButton = 2131361894;

        public static int back_arrow = 2131361895;

        public static int banner_recycler_view = 2131361897;

        public static int bgm_off_button = 2131361904;

        public static int bottom_layout = 2131361908;

        public static int bt_call = 2131361913;

        public static int bt_close = 2131361914;

        public static int bt_commit = 2131361915;

        public static int bt_countryinfo = 2131361916;

        public static int bt_del = 2131361917;

        public static int bt_online = 2131361918;

        public static int bt_select_list = 2131361919;

        public static int bt_signin = 2131361920;

        public static int bt_update = 2131361921;

        public static int btn24Mountain = 2131361922;

        public static int btnBack = 2131361923;

        public static int btnClose = 2131361924;

        public static int btnCloseSheet = 2131361925;

        public static int btnDialogClose = 2131361926;

        public static int btnEarthPlate = 2131361927;

        public static int btnGotIt = 2131361928;

        public static int btnGuide = 2131361929;

        public static int btnHeavenPlate = 2131361930;

        public static int btnHumanPlate = 2131361931;

        public static int btnInterpret = 2131361932;

        public static int btnLogin = 2131361933;

        public static int btnMagNorth = 2131361934;

        public static int btnOpenVip = 2131361935;

        public static int btnSettings = 2131361936;

        public static int btnTrueNorth = 2131361937;

        public static int btnWeChatLogin = 2131361938;

        public static int btn_close = 2131361940;

        public static int btn_major_countries = 2131361941;

        public static int btn_standard_map = 2131361944;

        public static int btn_start = 2131361945;

        public static int btn_unlock = 2131361946;

        public static int btn_vr_scene = 2131361947;

        public static int bubbleText = 2131361948;

        public static int button_group = 2131361952;

        public static int cancelButton = 2131361955;

        public static int cancel_authorization = 2131361957;

        public static int capture_time_anchor = 2131361959;

        public static int cardView = 2131361960;

        public static int card_container = 2131361961;

        public static int card_weather_timeline = 2131361962;

        public static int cbAgree = 2131361964;

        public static int cl_discover = 2131361978;

        public static int cl_root = 2131361979;

        public static int cl_video = 2131361980;

        public static int clamp = 2131361981;

        public static int closeButton = 2131361986;

        public static int collapsingToolbar = 2131361989;

        public static int compass24MountainView = 2131361993;

        public static int compassDialView = 2131361994;

        public static int compass_button = 2131361995;

        public static int content = 2131362002;

        public static int country_item_image = 2131362012;

        public static int country_item_title = 2131362013;

        public static int customIndicator = 2131362021;

        public static int cv_banner = 2131362024;

        public static int cv_play = 2131362025;

        public static int danMuView = 2131362026;

        public static int dateContainer = 2131362027;

        public static int dateScrollView = 2131362028;

        public static int descriptionTextView = 2131362037;

        public static int design_bottom_sheet = 2131362038;

        public static int dialogButton = 2131362043;

        public static int dialogMessage = 2131362044;

        public static int dialogTitle = 2131362045;

        public static int earth_image = 2131362064;

        public static int elevation_button = 2131362073;

        public static int etPhoneNumber = 2131362082;

        public static int etVerificationCode = 2131362083;

        public static int et_content = 2131362084;

        public static int et_layer_content = 2131362085;

        public static int et_layer_name = 2131362086;

        public static int et_phonenum = 2131362087;

        public static int et_search = 2131362088;

        public static int exitButton = 2131362089;

        public static int exo_fullscreen = 2131362109;

        public static int exo_volume = 2131362139;

        public static int expand_text_view = 2131362143;

        public static int feedback_radioGroup = 2131362148;

        public static int find_iv = 2131362153;

        public static int fishing_button = 2131362154;

        public static int fl_add = 2131362164;

        public static int fl_banner_container = 2131362166;

        public static int fl_clear_clip = 2131362167;

        public static int fl_compare = 2131362168;

        public static int fl_compass_content = 2131362169;

        public static int fl_compass_model_container = 2131362170;

        public static int fl_compass_style_preview = 2131362171;

        public static int fl_container = 2131362172;

        public static int fl_layer = 2131362174;

        public static int fl_time_bubble_host = 2131362183;

        public static int fl_time_ruler = 2131362184;

        public static int fl_top_ruler_area = 2131362185;

        public static int flex_recommended_places = 2131362187;

        public static int flyToButton = 2131362191;

        public static int flyToCurrentLocationButton = 2131362192;

        public static int framelog = 2131362195;

        public static int fullscreen_container = 2131362197;

        public static int globe_bgm = 2131362202;

        public static int globe_button = 2131362203;

        public static int gradientTextView = 2131362205;

        public static int grid_item_image = 2131362208;

        public static int grid_item_title = 2131362209;

        public static int grid_item_title2 = 2131362210;

        public static int guide_scroll = 2131362214;

        public static int headerImage = 2131362215;

        public static int headerLayout = 2131362216;

        public static int historyContainer = 2131362221;

        public static int historyTimeline = 2131362222;

        public static int history_bgm = 2131362223;

        public static int history_button = 2131362224;

        public static int horizontalPagerRecyclerView = 2131362229;

        public static int hot_recycler_view = 2131362231;

        public static int hsv_compass_picker_categories = 2131362232;

        public static int hsv_compass_styles = 2131362233;

        public static int imageView = 2131362250;

        public static int image_discovery_button = 2131362251;

        public static int image_layer_button = 2131362252;

        public static int image_search_button = 2131362253;

        public static int indicator_layout = 2131362257;

        public static int ivTip = 2131362267;

        public static int ivVipLock = 2131362268;

        public static int iv_back = 2131362269;

        public static int iv_background = 2131362270;

        public static int iv_banner = 2131362271;

        public static int iv_bdmap = 2131362272;

        public static int iv_bg2 = 2131362273;

        public static int iv_bt_welfare = 2131362274;

        public static int iv_bubble_arrow = 2131362275;

        public static int iv_cancel_vr = 2131362276;

        public static int iv_cityimg = 2131362277;

        public static int iv_close = 2131362278;

        public static int iv_compass_back = 2131362279;

        public static int iv_compass_dial = 2131362280;

        public static int iv_compass_gesture_mode_icon = 2131362281;

        public static int iv_compass_needle = 2131362282;

        public static int iv_compass_rotation_mode_icon = 2131362283;

        public static int iv_compass_style_delete = 2131362284;

        public static int iv_compass_style_preview = 2131362285;

        public static int iv_compass_tianxin_icon = 2131362286;

        public static int iv_country_back = 2131362287;

        public static int iv_country_image = 2131362288;

        public static int iv_country_search = 2131362289;

        public static int iv_dialog_exit = 2131362290;

        public static int iv_discover = 2131362291;

        public static int iv_elevation_get = 2131362292;

        public static int iv_elevation_none = 2131362293;

        public static int iv_explore_thumbnail = 2131362294;

        public static int iv_gdmap = 2131362295;

        public static int iv_globe = 2131362296;

        public static int iv_goto = 2131362297;

        public static int iv_group_image = 2131362298;

        public static int iv_hd = 2131362299;

        public static int iv_hd_enabled_icon = 2131362300;

        public static int iv_head = 2131362301;

        public static int iv_header = 2131362302;

        public static int iv_history = 2131362303;

        public static int iv_img = 2131362304;

        public static int iv_listitem_express = 2131362305;

        public static int iv_listview = 2131362306;

        public static int iv_location = 2131362307;

        public static int iv_mainpic = 2131362308;

        public static int iv_major_countries_vip = 2131362309;

        public static int iv_map_blur = 2131362310;

        public static int iv_map_clear = 2131362311;

        public static int iv_new = 2131362312;

        public static int iv_new_history = 2131362313;

        public static int iv_new_overlay = 2131362314;

        public static int iv_new_panor = 2131362315;

        public static int iv_new_vr = 2131362316;

        public static int iv_paly = 2131362344;

        public static int iv_panor = 2131362345;

        public static int iv_pay_bg = 2131362346;

        public static int iv_pay_bt = 2131362347;

        public static int iv_pay_tag = 2131362348;

        public static int iv_pic = 2131362349;

        public static int iv_placeholder = 2131362350;

        public static int iv_play_hint_arrow = 2131362351;

        public static int iv_play_pause = 2131362352;

        public static int iv_prompt_close = 2131362353;

        public static int iv_rotating_bg = 2131362354;

        public static int iv_routes = 2131362355;

        public static int iv_screen = 2131362356;

        public static int iv_search = 2131362357;

        public static int iv_search_hint_icon = 2131362358;

        public static int iv_sign_bg = 2131362359;

        public static int iv_signin = 2131362360;

        public static int iv_signin_ll = 2131362361;

        public static int iv_standard_map_vip = 2131362362;

        public static int iv_three_sixty = 2131362363;

        public static int iv_threed = 2131362364;

        public static int iv_thumb = 2131362365;

        public static int iv_topay = 2131362366;

        public static int iv_unpay_close = 2131362367;

        public static int iv_up_down = 2131362368;

        public static int iv_user_img = 2131362369;

        public static int iv_userimg = 2131362370;

        public static int iv_vip = 2131362371;

        public static int iv_vip_logo = 2131362372;

        public static int iv_vip_onoff = 2131362373;

        public static int iv_vr_button = 2131362374;

        public static int iv_watch = 2131362375;

        public static int iv_weather = 2131362376;

        public static int iv_weather_locate = 2131362377;

        public static int iv_wp = 2131362378;

        public static int iv_zoom = 2131362379;

        public static int lay_his = 2131363080;

        public static int lay_search_his = 2131363081;

        public static int layout_membership = 2131363083;

        public static int linechart_max = 2131363093;

        public static int linechart_min = 2131363094;

        public static int llInfoCard = 2131363099;

        public static int llPlateTabs = 2131363100;

        public static int llVipInfo = 2131363101;

        public static int llVipLocked = 2131363102;

        public static int ll_abroad = 2131363103;

        public static int ll_addlayer = 2131363104;

        public static int ll_addr = 2131363105;

        public static int ll_back = 2131363106;

        public static int ll_bdmap = 2131363107;

        public static int ll_bg = 2131363108;

        public static int ll_bgm_off_button = 2131363109;

        public static int ll_bottom = 2131363110;

        public static int ll_bt_welfare = 2131363111;

        public static int ll_bubble_main = 2131363112;

        public static int ll_businessHours = 2131363113;

        public static int ll_button = 2131363114;

        public static int ll_capture_time = 2131363115;

        public static int ll_change = 2131363116;

        public static int ll_check = 2131363117;

        public static int ll_china = 2131363118;

        public static int ll_choose = 2131363119;

        public static int ll_city = 2131363120;

        public static int ll_city_map = 2131363121;

        public static int ll_compass_alpha = 2131363122;

        public static int ll_compass_button = 2131363123;

        public static int ll_compass_gesture_mode_control = 2131363124;

        public static int ll_compass_needle_toggle = 2131363125;

        public static int ll_compass_picker_categories = 2131363126;

        public static int ll_compass_picker_modes = 2131363127;

        public static int ll_compass_real_scene = 2131363128;

        public static int ll_compass_reset_north = 2131363129;

        public static int ll_compass_right_buttons = 2131363130;

        public static int ll_compass_rotation_controls = 2131363131;

        public static int ll_compass_rotation_mode_control = 2131363132;

        public static int ll_compass_smart_read = 2131363133;

        public static int ll_compass_style_container = 2131363134;

        public static int ll_compass_style_dialog_container = 2131363135;

        public static int ll_compass_style_item = 2131363136;

        public static int ll_compass_tab_alpha = 2131363137;

        public static int ll_compass_tab_direction = 2131363138;

        public static int ll_compass_tab_lines = 2131363139;

        public static int ll_compass_tab_switch = 2131363140;

        public static int ll_compass_tab_zoom = 2131363141;

        public static int ll_compass_tianxin_control = 2131363142;

        public static int ll_compass_toolbar = 2131363143;

        public static int ll_compass_top_info = 2131363144;

        public static int ll_compass_zoom = 2131363145;

        public static int ll_country = 2131363146;

        public static int ll_countrysearch = 2131363147;

        public static int ll_cross_center = 2131363148;

        public static int ll_custom = 2131363149;

        public static int ll_custom_layer = 2131363150;

        public static int ll_daily = 2131363151;

        public static int ll_desc = 2131363152;

        public static int ll_discovery = 2131363153;

        public static int ll_distance_time = 2131363154;

        public static int ll_divider_handle = 2131363155;

        public static int ll_elevation_button = 2131363156;

        public static int ll_faq = 2131363157;

        public static int ll_feedback = 2131363158;

        public static int ll_fishing_button = 2131363159;

        public static int ll_gdmap = 2131363160;

        public static int ll_geography = 2131363161;

        public static int ll_globe = 2131363162;

        public static int ll_group_videos = 2131363163;

        public static int ll_guide = 2131363164;

        public static int ll_haveimg = 2131363165;

        public static int ll_hd_enabled = 2131363166;

        public static int ll_hdmap = 2131363167;

        public static int ll_history = 2131363168;

        public static int ll_infoshow = 2131363169;

        public static int ll_labelName = 2131363170;

        public static int ll_layer = 2131363171;

        public static int ll_layer_button = 2131363172;

        public static int ll_leftbottom_choose = 2131363173;

        public static int ll_line = 2131363174;

        public static int ll_list_container = 2131363175;

        public static int ll_listview = 2131363176;

        public static int ll_luopan_button = 2131363177;

        public static int ll_mine = 2131363178;

        public static int ll_modify = 2131363179;

        public static int ll_navi = 2131363180;

        public static int ll_near = 2131363181;

        public static int ll_negative = 2131363182;

        public static int ll_no_search = 2131363189;

        public static int ll_noimg = 2131363190;

        public static int ll_notifi = 2131363191;

        public static int ll_overlay_button = 2131363192;

        public static int ll_pager = 2131363193;

        public static int ll_panor = 2131363194;

        public static int ll_panor_center = 2131363195;

        public static int ll_play_hint_main = 2131363196;

        public static int ll_positive = 2131363197;

        public static int ll_priceCost = 2131363198;

        public static int ll_prompt = 2131363199;

        public static int ll_prompt_click = 2131363200;

        public static int ll_recommended_places = 2131363201;

        public static int ll_route = 2131363202;

        public static int ll_search = 2131363203;

        public static int ll_service = 2131363204;

        public static int ll_setting = 2131363205;

        public static int ll_signin = 2131363206;

        public static int ll_tianyan = 2131363207;

        public static int ll_time_bubble = 2131363208;

        public static int ll_time_history = 2131363209;

        public static int ll_time_ticks = 2131363210;

        public static int ll_top = 2131363211;

        public static int ll_top_choose = 2131363212;

        public static int ll_topay = 2131363213;

        public static int ll_total = 2131363214;

        public static int ll_typhoon_button = 2131363215;

        public static int ll_unpay = 2131363216;

        public static int ll_up_down = 2131363217;

        public static int ll_videos = 2131363218;

        public static int ll_vip = 2131363219;

        public static int ll_vr_button = 2131363220;

        public static int ll_vr_title = 2131363221;

        public static int ll_vrbutton = 2131363222;

        public static int ll_vrscenic = 2131363223;

        public static int ll_weather_button = 2131363224;

        public static int ll_weather_legend_labels = 2131363225;

        public static int loading_progress = 2131363226;

        public static int luopan_button = 2131363227;

        public static int mExpressContainer = 2131363229;

        public static int mapButton = 2131363230;

        public static int mapView = 2131363231;

        public static int map_column_end = 2131363232;

        public static int map_item_1 = 2131363233;

        public static int map_item_2 = 2131363234;

        public static int map_item_3 = 2131363235;

        public static int map_item_4 = 2131363236;

        public static int map_item_5 = 2131363237;

        public static int map_item_6 = 2131363238;

        public static int marker_image = 2131363239;

        public static int marker_snippet = 2131363240;

        public static int marker_title = 2131363241;

        public static int messageTextView = 2131363270;

        public static int mirror = 2131363273;

        public static int ms_lay = 2131363282;

        public static int noimg_item_title = 2131363320;

        public static int open_membership = 2131363337;

        public static int overlay_button = 2131363354;

        public static int overlay_txt = 2131363355;

        public static int panor_bgm = 2131363358;

        public static int panor_button = 2131363359;

        public static int pay_dialog_content = 2131363368;

        public static int pay_dialog_root = 2131363369;

        public static int paymentMethodGroup = 2131363370;

        public static int pb_loading = 2131363371;

        public static int permissionTextView = 2131363374;

        public static int playerView = 2131363376;

        public static int progressBar = 2131363382;

        public static int progress_day = 2131363385;

        public static int progress_hour = 2131363387;

        public static int purchaseButton = 2131363388;

        public static int rb_layer_scheme_tms = 2131363391;

        public static int rb_layer_scheme_xyz = 2131363392;

        public static int recyclerView = 2131363394;

        public static int recyclerViewButtons = 2131363395;

        public static int recyclerViewDaily = 2131363396;

        public static int recyclerViewRoute = 2131363397;

        public static int recyclerView_city = 2131363398;

        public static int recyclerView_city2 = 2131363399;

        public static int recyclerView_content = 2131363400;

        public static int recyclerView_province = 2131363401;

        public static int recyclerView_province2 = 2131363402;

        public static int recyclerView_search = 2131363403;

        public static int recyclerView_signin = 2131363404;

        public static int recyclerView_time = 2131363405;

        public static int recycler_view_addr = 2131363406;

        public static int recycler_view_africa = 2131363407;

        public static int recycler_view_antarctica = 2131363408;

        public static int recycler_view_asia = 2131363409;

        public static int recycler_view_continent = 2131363410;

        public static int recycler_view_europe = 2131363411;

        public static int recycler_view_group = 2131363412;

        public static int recycler_view_grouplist = 2131363413;

        public static int recycler_view_north = 2131363414;

        public static int recycler_view_oceania = 2131363415;

        public static int recycler_view_route = 2131363416;

        public static int recycler_view_section1 = 2131363417;

        public static int recycler_view_section2 = 2131363418;

        public static int recycler_view_south = 2131363419;

        public static int recycler_view_vr = 2131363420;

        public static int recyclerview_cinfo = 2131363421;

        public static int recyclerview_custom = 2131363422;

        public static int recyclerview_day = 2131363423;

        public static int recyclerview_ginfo = 2131363424;

        public static int recyclerview_hour = 2131363425;

        public static int recyclerview_min = 2131363426;

        public static int recyclerview_modify = 2131363427;

        public static int repeat = 2131363428;

        public static int rg_indicate = 2131363431;

        public static int rg_layer_scheme = 2131363432;

        public static int riv_guide0 = 2131363437;

        public static int riv_guide1 = 2131363438;

        public static int riv_guide2 = 2131363439;

        public static int riv_guide3 = 2131363440;

        public static int riv_guide4 = 2131363441;

        public static int rl_back = 2131363442;

        public static int rl_compass_overlay = 2131363443;

        public static int rl_day = 2131363444;

        public static int rl_group = 2131363445;

        public static int rl_lefttop_choose = 2131363446;

        public static int rl_play_hint = 2131363447;

        public static int rl_question = 2131363448;

        public static int rl_random = 2131363449;

        public static int rl_rightbottom_choose = 2131363451;

        public static int rl_search_bar = 2131363452;

        public static int rl_section1 = 2131363453;

        public static int rl_section2 = 2131363454;

        public static int rl_sign = 2131363455;

        public static int rl_three_sixty = 2131363456;

        public static int rl_threed = 2131363457;

        public static int rl_unlock_container = 2131363458;

        public static int rl_vip = 2131363459;

        public static int rl_vr_button = 2131363460;

        public static int rl_weather = 2131363461;

        public static int rootView = 2131363463;

        public static int root_view = 2131363464;

        public static int rv_dan_mu = 2131363473;

        public static int rv_fqa = 2131363474;

        public static int rv_images = 2131363475;

        public static int rv_negative = 2131363476;

        public static int rv_positive = 2131363477;

        public static int sb_compass_alpha = 2131363483;

        public static int sb_compass_zoom = 2131363484;

        public static int scroll_container = 2131363491;

        public static int startButton = 2131363544;

        public static int subtitle = 2131363555;

        public static int sv_compass_style_items = 2131363558;

        public static int sview_country = 2131363561;

        public static int switch_cross_button = 2131363562;

        public static int switch_dzyj_button = 2131363563;

        public static int switch_fishing_button = 2131363564;

        public static int switch_gdyx_button = 2131363565;

        public static int switch_gjhs_button = 2131363566;

        public static int switch_hd_button = 2131363567;

        public static int switch_rknl_button = 2131363568;

        public static int switch_rotate_button = 2131363569;

        public static int switch_sczl_button = 2131363570;

        public static int switch_sjzr_button = 2131363571;

        public static int switch_sqsm_button = 2131363572;

        public static int switch_tag_button = 2131363573;

        public static int switch_xzzl_button = 2131363574;

        public static int switch_zhyy_button = 2131363575;

        public static int tabLayout = 2131363576;

        public static int tabLayout_main = 2131363577;

        public static int target_view = 2131363592;

        public static int terrain_recycler_view = 2131363593;

        public static int tianyan_back = 2131363612;

        public static int tianyan_button = 2131363613;

        public static int tianyan_region_image = 2131363614;

        public static int tianyan_region_list = 2131363615;

        public static int tianyan_region_name = 2131363616;

        public static int tianyan_title = 2131363617;

        public static int tianyan_web_back = 2131363618;

        public static int tianyan_web_progress = 2131363619;

        public static int tianyan_web_title = 2131363620;

        public static int tianyan_web_view = 2131363621;

        public static int time_text = 2131363623;

        public static int time_viewbottom = 2131363624;

        public static int title = 2131363625;

        public static int titleTextView = 2131363627;

        public static int toast_text = 2131363629;

        public static int toggleNorthMode = 2131363631;

        public static int toolbar = 2131363632;

        public static int toolbarTitle = 2131363633;

        public static int tooltip_text = 2131363634;

        public static int ts_search_hint = 2131363649;

        public static int tvAltitude = 2131363673;

        public static int tvDialogDesc = 2131363674;

        public static int tvDialogTitle = 2131363675;

        public static int tvFacingMountain = 2131363676;

        public static int tvHeading = 2131363677;

        public static int tvLabel = 2131363678;

        public static int tvMagField = 2131363679;

        public static int tvNorthMode = 2131363680;

        public static int tvOffset = 2131363681;

        public static int tvPair = 2131363682;

        public static int tvPlateDesc = 2131363683;

        public static int tvPrivacyPolicy = 2131363684;

        public static int tvRange = 2131363685;

        public static int tvSittingMountain = 2131363686;

        public static int tvSubLocation = 2131363687;

        public static int tvText = 2131363688;

        public static int tvTheoryDetail = 2131363689;

        public static int tvTheorySummary = 2131363690;

        public static int tvTip = 2131363691;

        public static int tvTitle = 2131363692;

        public static int tvUserAgreement = 2131363693;

        public static int tvVipLockedText = 2131363694;

        public static int tv_addr = 2131363695;

        public static int tv_africa = 2131363696;

        public static int tv_antarctica = 2131363697;

        public static int tv_asia = 2131363698;

        public static int tv_button = 2131363699;

        public static int tv_cancel = 2131363700;

        public static int tv_capture_time = 2131363701;

        public static int tv_compass_24_mountain_entry = 2131363702;

        public static int tv_compass_alpha_value = 2131363703;

        public static int tv_compass_camera_preview = 2131363704;

        public static int tv_compass_gesture_hint = 2131363705;

        public static int tv_compass_gesture_mode_label = 2131363706;

        public static int tv_compass_picker_mode_custom = 2131363707;

        public static int tv_compass_picker_mode_professional = 2131363708;

        public static int tv_compass_picker_mode_simple = 2131363709;

        public static int tv_compass_pose = 2131363710;

        public static int tv_compass_real_scene = 2131363711;

        public static int tv_compass_real_scene_top = 2131363712;

        public static int tv_compass_rotation_mode_label = 2131363713;

        public static int tv_compass_style_add = 2131363714;

        public static int tv_compass_style_dialog_subtitle = 2131363715;

        public static int tv_compass_style_label = 2131363716;

        public static int tv_compass_tab_alpha = 2131363717;

        public static int tv_compass_tab_direction = 2131363718;

        public static int tv_compass_tab_lines = 2131363719;

        public static int tv_compass_tab_switch = 2131363720;

        public static int tv_compass_tab_zoom = 2131363721;

        public static int tv_compass_tianxin_label = 2131363722;

        public static int tv_compass_to = 2131363723;

        public static int tv_compass_zoom_value = 2131363724;

        public static int tv_content = 2131363725;

        public static int tv_continent = 2131363726;

        public static int tv_count = 2131363727;

        public static int tv_day = 2131363728;

        public static int tv_desc = 2131363729;

        public static int tv_desc_unlock = 2131363730;

        public static int tv_distance = 2131363733;

        public static int tv_europe = 2131363735;

        public static int tv_explore_subtitle = 2131363736;

        public static int tv_explore_title = 2131363737;

        public static int tv_facing_summary = 2131363738;

        public static int tv_hd_enabled = 2131363739;

        public static int tv_hint_content = 2131363740;

        public static int tv_house_type = 2131363741;

        public static int tv_images_label = 2131363742;

        public static int tv_into_street = 2131363743;

        public static int tv_item_facing = 2131363744;

        public static int tv_item_sitting = 2131363745;

        public static int tv_item_title = 2131363746;

        public static int tv_labelName = 2131363747;

        public static int tv_label_after = 2131363748;

        public static int tv_label_before = 2131363749;

        public static int tv_like = 2131363750;

        public static int tv_line = 2131363751;

        public static int tv_mountain_direction = 2131363752;

        public static int tv_name = 2131363753;

        public static int tv_near = 2131363754;

        public static int tv_needle_toggle_1 = 2131363755;

        public static int tv_needle_toggle_2 = 2131363756;

        public static int tv_north = 2131363772;

        public static int tv_num = 2131363773;

        public static int tv_oceania = 2131363774;

        public static int tv_play_hint_content = 2131363775;

        public static int tv_route = 2131363776;

        public static int tv_search_jump = 2131363777;

        public static int tv_search_tip = 2131363778;

        public static int tv_section1 = 2131363779;

        public static int tv_section2 = 2131363780;

        public static int tv_showaddress = 2131363781;

        public static int tv_sitting_summary = 2131363782;

        public static int tv_smart_read_1 = 2131363783;

        public static int tv_smart_read_2 = 2131363784;

        public static int tv_south = 2131363785;

        public static int tv_status = 2131363786;

        public static int tv_subtitle = 2131363787;

        public static int tv_time = 2131363788;

        public static int tv_tip = 2131363789;

        public static int tv_title = 2131363790;

        public static int tv_video_title = 2131363791;

        public static int tv_videos_label = 2131363792;

        public static int tv_viewnum = 2131363793;

        public static int tv_weather_time = 2131363794;

        public static int tv_weather_unit = 2131363795;

        public static int txtContent = 2131363796;

        public static int txt_addr = 2131363797;

        public static int txt_address = 2131363798;

        public static int txt_africa = 2131363799;

        public static int txt_air = 2131363800;

        public static int txt_antarctica = 2131363801;

        public static int txt_asia = 2131363802;

        public static int txt_businessHours = 2131363803;

        public static int txt_city = 2131363804;

        public static int txt_cityname = 2131363805;

        public static int txt_clear = 2131363806;

        public static int txt_compass = 2131363807;

        public static int txt_content = 2131363808;

        public static int txt_continent = 2131363809;

        public static int txt_copy = 2131363810;

        public static int txt_country_cn = 2131363811;

        public static int txt_country_en = 2131363812;

        public static int txt_country_key = 2131363813;

        public static int txt_country_value = 2131363814;

        public static int txt_customer_service = 2131363815;

        public static int txt_days = 2131363816;

        public static int txt_desc = 2131363817;

        public static int txt_dialog_bt = 2131363818;

        public static int txt_dialog_question = 2131363819;

        public static int txt_dialog_sign = 2131363820;

        public static int txt_dialogunpay_hour = 2131363821;

        public static int txt_dialogunpay_min = 2131363822;

        public static int txt_dialogunpay_sec = 2131363823;

        public static int txt_discover = 2131363824;

        public static int txt_elevation = 2131363825;

        public static int txt_elevation_number = 2131363826;

        public static int txt_ename = 2131363827;

        public static int txt_europe = 2131363828;

        public static int txt_feedback = 2131363829;

        public static int txt_fishing = 2131363830;

        public static int txt_globe = 2131363831;

        public static int txt_group_desc = 2131363832;

        public static int txt_group_time = 2131363833;

        public static int txt_group_title = 2131363834;

        public static int txt_id = 2131363835;

        public static int txt_intro_desc = 2131363836;

        public static int txt_lat_lng = 2131363837;

        public static int txt_layername = 2131363838;

        public static int txt_link = 2131363839;

        public static int txt_login = 2131363840;

        public static int txt_logoff = 2131363841;

        public static int txt_luopan = 2131363842;

        public static int txt_mapnum = 2131363843;

        public static int txt_membership = 2131363844;

        public static int txt_modify_layer = 2131363845;

        public static int txt_more1 = 2131363846;

        public static int txt_more2 = 2131363847;

        public static int txt_name = 2131363848;

        public static int txt_north = 2131363849;

        public static int txt_notifi = 2131363850;

        public static int txt_num = 2131363851;

        public static int txt_oceania = 2131363852;

        public static int txt_oldprice = 2131363853;

        public static int txt_oprice = 2131363854;

        public static int txt_oxygen = 2131363855;

        public static int txt_pay_hour = 2131363856;

        public static int txt_pay_min = 2131363857;

        public static int txt_pay_sec = 2131363858;

        public static int txt_phonenum = 2131363859;

        public static int txt_price = 2131363860;

        public static int txt_priceCost = 2131363861;

        public static int txt_privacy_policy = 2131363862;

        public static int txt_qualifications = 2131363863;

        public static int txt_question = 2131363864;

        public static int txt_record = 2131363865;

        public static int txt_report = 2131363866;

        public static int txt_rh = 2131363867;

        public static int txt_section = 2131363868;

        public static int txt_signdays = 2131363869;

        public static int txt_signdesc = 2131363870;

        public static int txt_south = 2131363871;

        public static int txt_tag = 2131363872;

        public static int txt_tem = 2131363873;

        public static int txt_temmax = 2131363874;

        public static int txt_temmax_temmin = 2131363875;

        public static int txt_temmin = 2131363876;

        public static int txt_tianyan = 2131363877;

        public static int txt_time = 2131363878;

        public static int txt_tip = 2131363879;

        public static int txt_title = 2131363880;

        public static int txt_transportation = 2131363881;

        public static int txt_type = 2131363882;

        public static int txt_typhoon = 2131363883;

        public static int txt_unpay_hour = 2131363884;

        public static int txt_unpay_min = 2131363885;

        public static int txt_unpay_sec = 2131363886;

        public static int txt_user_agreement = 2131363887;

        public static int txt_userid = 2131363888;

        public static int txt_username = 2131363889;

        public static int txt_vip_desc = 2131363890;

        public static int txt_weather = 2131363891;

        public static int txt_weather_name = 2131363892;

        public static int txt_week = 2131363893;

        public static int txt_wind_speed = 2131363894;

        public static int txt_wp_content = 2131363895;

        public static int typhoon_button = 2131363896;

        public static int v_compass_horizontal = 2131363902;

        public static int v_compass_professional_dial = 2131363903;

        public static int v_compass_tab_alpha = 2131363904;

        public static int v_compass_tab_direction = 2131363905;

        public static int v_compass_tab_lines = 2131363906;

        public static int v_compass_tab_switch = 2131363907;

        public static int v_compass_tab_zoom = 2131363908;

        public static int v_compass_touch_proxy = 2131363909;

        public static int v_compass_vertical = 2131363910;

        public static int v_divider = 2131363911;

        public static int v_navigation_bar_scrim = 2131363912;

        public static int v_status_bar_scrim = 2131363913;

        public static int v_time_stem = 2131363914;

        public static int videoView = 2131363917;

        public static int videoview = 2131363920;

        public static int viewPager = 2131363921;

        public static int view_blur_mask = 2131363922;

        public static int view_line = 2131363923;

        public static int view_near = 2131363924;

        public static int view_weather_legend = 2131363933;

        public static int vipInfoBar = 2131363934;

        public static int vip_recyclerView = 2131363935;

        public static int vp_launch = 2131363938;

        public static int vrButton = 2131363939;

        public static int vr_bgm = 2131363940;

        public static int vr_button = 2131363941;

        public static int vr_txt = 2131363942;

        public static int weather_button = 2131363943;

        public static int weather_day_content = 2131363944;

        public static int weather_hour_content = 2131363945;

        public static int webView = 2131363946;

        public static int wechatOption = 2131363947;

        public static int wechat_login_button = 2131363948;

        public static int zoomInButton = 2131363992;

        public static int zoomOutButton = 2131363993;
    }

    public static final class layout {

        private layout() {}

        public static int activity_abroad_street_view = 2131558428;

        public static int activity_account = 2131558429;

        public static int activity_borrowerimage = 2131558430;

        public static int activity_citycontentintro = 2131558431;

        public static int activity_compass = 2131558432;

        public static int activity_compass_24_mountain = 2131558433;

        public static int activity_country = 2131558434;

        public static int activity_countryinfo = 2131558435;

        public static int activity_countrysearch = 2131558436;

        public static int activity_customlayer = 2131558437;

        public static int activity_discover = 2131558438;

        public static int activity_feedback = 2131558440;

        public static int activity_geography = 2131558441;

        public static int activity_globe = 2131558442;

        public static int activity_history_image = 2131558443;

        public static int activity_intro = 2131558444;

        public static int activity_launch = 2131558445;

        public static int activity_login = 2131558446;

        public static int activity_main = 2131558447;

        public static int activity_mapcontentintro = 2131558448;

        public static int activity_mapcountry = 2131558449;

        public static int activity_mapdetail = 2131558450;

        public static int activity_maplibre = 2131558451;

        public static int activity_maproute = 2131558452;

        public static int activity_membership = 2131558453;

        public static int activity_membership2 = 2131558454;

        public static int activity_membership3 = 2131558455;

        public static int activity_mine = 2131558456;

        public static int activity_modifylayer = 2131558457;

        public static int activity_panorama = 2131558458;

        public static int activity_search = 2131558459;

        public static int activity_searchcity = 2131558460;

        public static int activity_service = 2131558461;

        public static int activity_splash = 2131558462;

        public static int activity_tianyan = 2131558463;

        public static int activity_tianyan_web = 2131558464;

        public static int activity_videoplay = 2131558465;

        public static int activity_videoreport = 2131558466;

        public static int activity_vrscenic = 2131558467;

        public static int activity_weather = 2131558468;

        public static int activity_webview = 2131558469;

        public static int activity_wxlogin = 2131558470;

        public static int bottom_sheet_layout = 2131558473;

        public static int custom_dialog = 2131558474;

        public static int custom_fullscreen_video_layout = 2131558475;

        public static int custom_marker_info = 2131558476;

        public static int custom_mission_dialog = 2131558477;

        public static int custom_track_marker = 2131558478;

        public static int custom_track_marker2 = 2131558479;

        public static int custom_vr_dialog = 2131558480;

        public static int dialog_compass_dynamic_interpret = 2131558496;

        public static int dialog_compass_settings = 2131558497;

        public static int dialog_compass_style_picker = 2131558498;

        public static int dialog_compass_tip = 2131558499;

        public static int dialog_custom_permission = 2131558500;

        public static int dialog_elevation = 2131558501;

        public static int dialog_geography = 2131558502;

        public static int dialog_globe_desc = 2131558503;

        public static int dialog_hd_map_pay = 2131558504;

        public static int dialog_info_card = 2131558505;

        public static int dialog_navi = 2131558506;

        public static int dialog_pay = 2131558507;

        public static int dialog_privacy_policy = 2131558508;

        public static int dialog_sign_in = 2131558509;

        public static int dialog_smart_read = 2131558510;

        public static int dialog_unpay = 2131558511;

        public static int dialog_videolist = 2131558512;

        public static int dialog_videopaly = 2131558513;

        public static int dialog_vr_tip = 2131558514;

        public static int dialog_world_natural_heritage = 2131558515;

        public static int dialog_wxlogin = 2131558516;

        public static int exo_player_control_view = 2131558518;

        public static int fragment_bus = 2131558528;

        public static int fragment_discover = 2131558529;

        public static int fragment_find = 2131558530;

        public static int fragment_home = 2131558531;

        public static int fragment_pay = 2131558532;

        public static int fragment_settings = 2131558533;

        public static int fragment_travelmap = 2131558534;

        public static int fragment_video = 2131558535;

        public static int fragment_view = 2131558536;

        public static int fragment_view2 = 2131558537;

        public static int hint_bubble_layout = 2131558538;

        public static int item_banner = 2131558541;

        public static int item_broadcast_history = 2131558542;

        public static int item_broadcast_text = 2131558543;

        public static int item_bubble = 2131558544;

        public static int item_button = 2131558545;

        public static int item_chinacity = 2131558546;

        public static int item_cityhistory = 2131558547;

        public static int item_cityinfo = 2131558548;

        public static int item_compass_style_option = 2131558549;

        public static int item_country = 2131558550;

        public static int item_countryinfo = 2131558551;

        public static int item_discover = 2131558552;

        public static int item_faq = 2131558553;

        public static int item_find_fragment = 2131558554;

        public static int item_geography = 2131558555;

        public static int item_geovis = 2131558556;

        public static int item_globe = 2131558557;

        public static int item_group_video = 2131558558;

        public static int item_home_text = 2131558559;

        public static int item_launch = 2131558560;

        public static int item_layer = 2131558561;

        public static int item_mapaddr = 2131558562;

        public static int item_maptriproute = 2131558563;

        public static int item_maptriproute2 = 2131558564;

        public static int item_membership = 2131558565;

        public static int item_membership2 = 2131558566;

        public static int item_modify = 2131558567;

        public static int item_morecity = 2131558568;

        public static int item_pager_layout = 2131558569;

        public static int item_posneg = 2131558570;

        public static int item_radio_button = 2131558571;

        public static int item_recommended_place = 2131558572;

        public static int item_search = 2131558573;

        public static int item_search_explore = 2131558574;

        public static int item_sidebar = 2131558575;

        public static int item_signin = 2131558576;

        public static int item_smart_read = 2131558577;

        public static int item_text = 2131558578;

        public static int item_tianyan_header = 2131558579;

        public static int item_tianyan_region = 2131558580;

        public static int item_video = 2131558581;

        public static int item_vrscenic = 2131558582;

        public static int item_weather_layer = 2131558583;

        public static int item_weatherday = 2131558584;

        public static int item_weatherhour = 2131558585;

        public static int item_weathermin = 2131558586;

        public static int item_zryc_image = 2131558587;

        public static int item_zryc_video = 2131558588;

        public static int layout_danmu_1 = 2131558785;

        public static int layout_danmu_rv = 2131558786;

        public static int layout_permission_explanation = 2131558805;

        public static int listitem_ad_native_express = 2131558806;

        public static int overlay_bottom_sheet_layout = 2131558879;

        public static int toast_layout = 2131558884;

        public static int tooltip_layout = 2131558885;

        public static int weather_bottom_sheet_layout = 2131558888;

        public static int weather_switch_bottom_sheet_layout = 2131558889;
    }

    public static final class mipmap {

        private mipmap() {}

        public static int app_icon = 2131689472;

        public static int app_icon_round = 2131689473;

        public static int ic_launcher = 2131689474;

        public static int ic_launcher_round = 2131689475;
    }

    public static final class raw {

        private raw() {}

        public static int bgm = 2131820544;

        public static int guide_bg0 = 2131820545;

        public static int guide_bg1 = 2131820546;

        public static int guide_bg2 = 2131820547;

        public static int vr_video = 2131820549;
    }

    public static final class string {

        private string() {}

        public static int agc_0692DAD5D21427E7CCE627E8DC1ED71FDB307EBDC4DFB3A554BC60FCCE38E034 = 2131886107;

        public static int agc_109B7B0344C0EDE50A1F3332C0015C78281E801719F522B4F20FDF815A5BCC3F = 2131886108;

        public static int agc_1DAF2070F644F3B6CEA88178D5DA98CE4A7A380B545F415B1A228519B1E134C8 = 2131886109;

        public static int agc_1F79ACBA9BD8A7666759524C3052C88689CBB5873811854517CBBE65DC268EAA = 2131886110;

        public static int agc_2CF9BE2236D08368B0649449A8546AA52B2038D467F630312C146F9EA821AC2E = 2131886111;

        public static int agc_3C5E7223FA10AEB1FFA081C86F85F3C23A0526877FBC6A3A77C4D36A7BA9AAB3 = 2131886112;

        public static int agc_42CFA4FE0F87541B3B3F9793F5D829BE381703BB99853CCC25D018996F251536 = 2131886113;

        public static int agc_432BA784B7D2E3A6C73AB69659D3300DC6258E318543A10B50EA4B770C67DAB3 = 2131886114;

        public static int agc_4E59F3D37D339A997CACA4A0C457DAA94A1F044555D950F1F9835B0B6F600D38 = 2131886115;

        public static int agc_52C6C717F2BEA9936D7DEDC27E412B9E7AC9A6642A6D0AEE353B2B14737100F5 = 2131886116;

        public static int agc_55A14C88686718883C90D427958F540EC05210E430ED915D772D8F34C350D08B = 2131886117;

        public static int agc_56BB9FCDF7DAFDC12F18BE8BF765769B14E090D615353A1FF24238CC17EF2F2F = 2131886118;

        public static int agc_5B5AF298A58B98DB86A04DB0E3B1924F7EAC7A14CA781F042E5F999BD413CC9E = 2131886119;

        public static int agc_63F3255D837430EC4C799B2B5A8091A554A101C6FAC114907463E723AF33B544 = 2131886120;

        public static int agc_66412D70318648FA3BDD00A3CB2E73EE439F788EBA8010232B3B145A1ADE18F4 = 2131886121;

        public static int agc_69589FA8E5257AA8E3C477503B5586F4B4981C77F69B612318E3FC7AF1B00890 = 2131886122;

        public static int agc_6D239E4C2FF1354F6DBB62ED715B0B2A4058A2C1B368EB9F5FAF8B457ED28FA6 = 2131886123;

        public static int agc_6DC2F1E7B3508CE97B8A34B184EAD19FADAAC83160422DE0BA2F78B0438C6A98 = 2131886124;

        public static int agc_7AE336DAB422A03E8E8A5A88C60ACA96939FAAC47AFC07F2870F0CAD9FB9C952 = 2131886125;

        public static int agc_82EF8D63B2BE36159522C21C4D086D73D713FEEEE73A9F1FAF569DFCE12A4EAD = 2131886126;

        public static int agc_840FE2348B9312C51373EFB2E2F030D10C43688DDE98467C8DD63AC7DC1855AB = 2131886127;

        public static int agc_864E57EAF6D5DB70BE861700AFF6C17A93A9D202732BCB4048B0CDBB6EBF578F = 2131886128;

        public static int agc_8CBEB54DD45F5D2D07C517A93D2C07AC37E088876F07FDDF2D74CEFF5500AE68 = 2131886129;

        public static int agc_943F28EFD067BBA193A2BABED8B2DCC2AB346B483A7A7FFE4EEF97B6A6E8E95B = 2131886130;

        public static int agc_A957AA80726AF0C438189B1E3703E5FF6FE072D7AEA1E90C98FC5AD863C11F19 = 2131886131;

        public static int agc_B1D468BFE76734080F76B2B7AFCD4E74561AE0CB6D3E48BC35857EFB95EA0BA0 = 2131886132;

        public static int agc_B306EDA810E24A85B9E96B29457CBA22E7AB7624F9F2D241D325EAA1B74DAB4B = 2131886133;

        public static int agc_B9EAB77AB7FDFB9A9577EEAC5B15C13D00CD198883FD8D2BCF6CD048B1DB8EAC = 2131886134;

        public static int agc_C3DED0D7C90067F30C634C6CDEFFC61344FA2694CC52ECE824A3F70C8CDFA666 = 2131886135;

        public static int agc_C4330BAE8FC09BD4A959CF04DAEE8EFE115C9EDA57BA69F3289EE86FD4D9202E = 2131886136;

        public static int agc_D96112F0F656550C8068DE16CF313478D253DDAF4E18EEE01F6D94CA6DD5013F = 2131886137;

        public static int agc_EB3381D0A0BF05A68A3A3BB3A0A5F32CA98503EC69D0CA217FC3A1403801B633 = 2131886138;

        public static int agc_F56D9E20C47154729D3F411FD73FA2BDDF0330EB0A9873ACC352CC371FC5A767 = 2131886139;

        public static int agc_F8EBEB2E04C248348C1BA7F1864FC2965663846860E09D6B39E6EA5DE4E88862 = 2131886140;

        public static int agc_plugin_0692DAD5D21427E7CCE627E8DC1ED71FDB307EBDC4DFB3A554BC60FCCE38E034 = 2131886141;

        public static int agc_plugin_109B7B0344C0EDE50A1F3332C0015C78281E801719F522B4F20FDF815A5BCC3F = 2131886142;

        public static int agc_plugin_1DAF2070F644F3B6CEA88178D5DA98CE4A7A380B545F415B1A228519B1E134C8 = 2131886143;

        public static int agc_plugin_20C39C427C0DC45EDDE623F1961B39EF8692D82E13D5C53E83B87FE9C2545BE3 = 2131886144;

        public static int agc_plugin_2CF9BE2236D08368B0649449A8546AA52B2038D467F630312C146F9EA821AC2E = 2131886145;

        public static int agc_plugin_3C5E7223FA10AEB1FFA081C86F85F3C23A0526877FBC6A3A77C4D36A7BA9AAB3 = 2131886146;

        public static int agc_plugin_42CFA4FE0F87541B3B3F9793F5D829BE381703BB99853CCC25D018996F251536 = 2131886147;

        public static int agc_plugin_432BA784B7D2E3A6C73AB69659D3300DC6258E318543A10B50EA4B770C67DAB3 = 2131886148;

        public static int agc_plugin_4E59F3D37D339A997CACA4A0C457DAA94A1F044555D950F1F9835B0B6F600D38 = 2131886149;

        public static int agc_plugin_52C6C717F2BEA9936D7DEDC27E412B9E7AC9A6642A6D0AEE353B2B14737100F5 = 2131886150;

        public static int agc_plugin_55A14C88686718883C90D427958F540EC05210E430ED915D772D8F34C350D08B = 2131886151;

        public static int agc_plugin_56BB9FCDF7DAFDC12F18BE8BF765769B14E090D615353A1FF24238CC17EF2F2F = 2131886152;

        public static int agc_plugin_5B5AF298A58B98DB86A04DB0E3B1924F7EAC7A14CA781F042E5F999BD413CC9E = 2131886153;

        public static int agc_plugin_63F3255D837430EC4C799B2B5A8091A554A101C6FAC114907463E723AF33B544 = 2131886154;

        public static int agc_plugin_66412D70318648FA3BDD00A3CB2E73EE439F788EBA8010232B3B145A1ADE18F4 = 2131886155;

        public static int agc_plugin_69589FA8E5257AA8E3C477503B5586F4B4981C77F69B612318E3FC7AF1B00890 = 2131886156;

        public static int agc_plugin_6D239E4C2FF1354F6DBB62ED715B0B2A4058A2C1B368EB9F5FAF8B457ED28FA6 = 2131886157;

        public static int agc_plugin_6DC2F1E7B3508CE97B8A34B184EAD19FADAAC83160422DE0BA2F78B0438C6A98 = 2131886158;

        public static int agc_plugin_7AE336DAB422A03E8E8A5A88C60ACA96939FAAC47AFC07F2870F0CAD9FB9C952 = 2131886159;

        public static int agc_plugin_82EF8D63B2BE36159522C21C4D086D73D713FEEEE73A9F1FAF569DFCE12A4EAD = 2131886160;

        public static int agc_plugin_840FE2348B9312C51373EFB2E2F030D10C43688DDE98467C8DD63AC7DC1855AB = 2131886161;

        public static int agc_plugin_864E57EAF6D5DB70BE861700AFF6C17A93A9D202732BCB4048B0CDBB6EBF578F = 2131886162;

        public static int agc_plugin_8CBEB54DD45F5D2D07C517A93D2C07AC37E088876F07FDDF2D74CEFF5500AE68 = 2131886163;

        public static int agc_plugin_943F28EFD067BBA193A2BABED8B2DCC2AB346B483A7A7FFE4EEF97B6A6E8E95B = 2131886164;

        public static int agc_plugin_A957AA80726AF0C438189B1E3703E5FF6FE072D7AEA1E90C98FC5AD863C11F19 = 2131886165;

        public static int agc_plugin_B1D468BFE76734080F76B2B7AFCD4E74561AE0CB6D3E48BC35857EFB95EA0BA0 = 2131886166;

        public static int agc_plugin_B306EDA810E24A85B9E96B29457CBA22E7AB7624F9F2D241D325EAA1B74DAB4B = 2131886167;

        public static int agc_plugin_C3DED0D7C90067F30C634C6CDEFFC61344FA2694CC52ECE824A3F70C8CDFA666 = 2131886168;

        public static int agc_plugin_C4330BAE8FC09BD4A959CF04DAEE8EFE115C9EDA57BA69F3289EE86FD4D9202E = 2131886169;

        public static int agc_plugin_DA2F073E06F78938166F247273729DFE465BF7E46105C13CE7CC651047BF0CA4 = 2131886170;

        public static int agc_plugin_EB3381D0A0BF05A68A3A3BB3A0A5F32CA98503EC69D0CA217FC3A1403801B633 = 2131886171;

        public static int agc_plugin_F8EBEB2E04C248348C1BA7F1864FC2965663846860E09D6B39E6EA5DE4E88862 = 2131886172;

        public static int app_name = 2131886177;

        public static int cancel_authorization = 2131886196;

        public static int revokeAccess = 2131886512;

        public static int sample_account_description = 2131886513;

        public static int sample_description = 2131886514;

        public static int sign_in = 2131886522;

        public static int sign_out = 2131886523;

        public static int silent_sign_in = 2131886524;

        public static int strikethrough_text = 2131886526;

        public static int tianyan_back = 2131886530;

        public static int tianyan_data_error = 2131886531;

        public static int tianyan_link_error = 2131886532;

        public static int tianyan_live = 2131886533;

        public static int tianyan_normal = 2131886534;

        public static int tianyan_page_title = 2131886535;

        public static int tianyan_page_title_blue = 2131886536;

        public static int tianyan_subtitle = 2131886537;
    }

    public static final class style {

        private style() {}

        public static int BottomSheetDialogTheme = 2131951906;

        public static int BottomSheetDialog_NoBackground = 2131951907;

        public static int BottomSheetStyle = 2131951908;

        public static int BottomSheet_NoBackground = 2131951909;

        public static int ButtonStyle = 2131951911;

        public static int CardRadioButton = 2131951912;

        public static int CollapsedTitleStyle = 2131951916;

        public static int CustomSwitchTheme = 2131951917;

        public static int CustomTabLayout = 2131951918;

        public static int ExpandedTitleStyle = 2131951964;

        public static int HalfRoundedAlertDialog = 2131951967;

        public static int HalfRoundedAlertDialog2 = 2131951968;

        public static int HorizontalCardRadioButton = 2131951969;

        public static int MyTabTextAppearance = 2131951991;

        public static int RoundedAlertDialog = 2131952008;

        public static int Theme_HDEarth = 2131952244;

        public static int Theme_HDEarth_panor = 2131952245;

        public static int Theme_Tianyan = 2131952323;

        public static int TitleStyle = 2131952438;

        public static int TransparentAlertDialog = 2131952440;

        public static int TransparentDialog = 2131952441;
    }

    public static final class styleable {

        private styleable() {}

        public static int[] CustomRadioButton = {

                2130968944, 2130968945, 2130968946, 2130969471, 2130969472, 2130969473};

        public static int CustomRadioButton_customButtonDrawable = 0;

        public static int CustomRadioButton_customButtonPadding = 1;

        public static int CustomRadioButton_customButtonSize = 2;

        public static int CustomRadioButton_leftIcon = 3;

        public static int CustomRadioButton_leftIconPadding = 4;

        public static int CustomRadioButton_leftIconSize = 5;

        public static int[] RoundedImageView = {

                16843037, 2130969817, 2130969818, 2130969819, 2130969820, 2130969821,
                2130969822, 2130969823, 2130969824, 2130969825, 2130969826, 2130969827,
                2130969828};

        public static int RoundedImageView_android_scaleType = 0;

        public static int RoundedImageView_riv_border_color = 1;

        public static int RoundedImageView_riv_border_width = 2;

        public static int RoundedImageView_riv_corner_radius = 3;

        public static int RoundedImageView_riv_corner_radius_bottom_left = 4;

        public static int RoundedImageView_riv_corner_radius_bottom_right = 5;

        public static int RoundedImageView_riv_corner_radius_top_left = 6;

        public static int RoundedImageView_riv_corner_radius_top_right = 7;

        public static int RoundedImageView_riv_mutate_background = 8;

        public static int RoundedImageView_riv_oval = 9;

        public static int RoundedImageView_riv_tile_mode = 10;

        public static int RoundedImageView_riv_tile_mode_x = 11;

        public static int RoundedImageView_riv_tile_mode_y = 12;
    }

    public static final class xml {

        private xml() {}

        public static int backup_rules = 2132082690;

        public static int bd_file_paths = 2132082691;

        public static int data_extraction_rules = 2132082692;

        public static int file_paths = 2132082693;

        public static int gdt_file_path = 2132082694;

        public static int network_security_config = 2132082696;

        public static int nmssp_file_path = 2132082698;

        public static int pangle_file_paths = 2132082699;
    }
}
