package com.quanevo.dominiclub;

public final class R {
    private R() {}

    public static final class array {
        private array() {}

        public static int com_google_android_gms_fonts_certs = 2130903046;
        public static int com_google_android_gms_fonts_certs_dev = 2130903047;
        public static int com_google_android_gms_fonts_certs_prod = 2130903048;
        public static int preloaded_fonts = 2130903052;
    }

    public static final class bool {
        private bool() {}

        public static int sign_in_email_enabled = 2131034119;
        public static int sign_in_facebook_enabled = 2131034120;
        public static int sign_in_google_enabled = 2131034121;
        public static int the_service_is_down_for_maintance = 2131034122;
    }

    public static final class color {
        private color() {}

        public static int black = 2131099716;
        public static int invite_friends_grayed_text = 2131099937;
        public static int main_activity_tv = 2131100373;
        public static int main_activity_tv_gold = 2131100374;
        public static int turquoise = 2131101401;
        public static int white = 2131101415;
    }

    public static final class dimen {
        private dimen() {}

        public static int close_btn_size = 2131165330;
        public static int description_text_size = 2131165377;
        public static int feature_icon_neg_marigin = 2131165501;
        public static int feature_icon_size = 2131165502;
        public static int feature_icon_size_invite = 2131165503;
        public static int feature_invite_buttons_text_size = 2131165504;
        public static int feature_invite_offers_text_size = 2131165505;
        public static int feature_text_size = 2131165506;
        public static int global_layout_scale = 2131165507;
        public static int login_btn_height = 2131165599;
        public static int login_btn_icon_margin = 2131165600;
        public static int login_btn_margin_top = 2131165601;
        public static int login_btn_max_text_size = 2131165602;
        public static int login_btn_min_text_size = 2131165603;
        public static int login_btn_padding = 2131165604;
        public static int login_btn_padding_horizontal = 2131165605;
        public static int login_btn_padding_vertical = 2131165606;
        public static int login_btn_service_icon_size = 2131165607;
        public static int login_btn_text_step_granularity = 2131165608;
        public static int login_btn_weight = 2131165609;
        public static int login_btn_width = 2131165610;
        public static int text_view_weight = 2131166498;
        public static int top_layout_scale = 2131166513;
    }

    public static final class drawable {
        private drawable() {}

        public static int activity_background = 2131230862;
        public static int button_facebook_login = 2131231037;
        public static int button_google_login = 2131231038;
        public static int button_mail_login = 2131231039;
        public static int button_promo = 2131231040;
        public static int button_promo_cropped = 2131231041;
        public static int close_btn = 2131231054;
        public static int connect_now_rect = 2131231097;
        public static int connect_now_rect_light = 2131231098;
        public static int dominiclub_back = 2131231119;
        public static int dominiclub_back_light = 2131231120;
        public static int enter_promocode_back = 2131231126;
        public static int feature_friends_reward = 2131231128;
        public static int feature_get_free_coins = 2131231129;
        public static int feature_invite_friends = 2131231130;
        public static int feature_more_friends_more_reward = 2131231131;
        public static int feature_more_friends_more_reward_02 = 2131231132;
        public static int feature_reward_coins = 2131231133;
        public static int feature_save_your_progress = 2131231134;
        public static int feature_use_your_gems = 2131231135;
        public static int ic_activity_background = 2131231166;
        public static int ic_btn_invite = 2131231182;
        public static int ic_btn_login = 2131231183;
        public static int ic_coins_invite = 2131231198;
        public static int ic_default_btn = 2131231202;
        public static int ic_domini_logo = 2131231206;
        public static int ic_friends_logo = 2131231213;
        public static int ic_help_btn = 2131231215;
        public static int ic_icon_coins = 2131231216;
        public static int ic_icon_coins_and_crystals = 2131231217;
        public static int ic_icon_invite = 2131231218;
        public static int ic_icon_on_any_device = 2131231219;
        public static int ic_launcher_background = 2131231221;
        public static int ic_launcher_foreground = 2131231222;
        public static int ic_layout_bg = 2131231223;
        public static int ic_logo_fb = 2131231225;
        public static int ic_logo_google = 2131231226;
        public static int ic_logo_mail = 2131231227;
        public static int ic_ok = 2131231239;
        public static int ic_reg_window = 2131231249;
        public static int ic_text_input = 2131231271;
        public static int layout_bg = 2131231290;
        public static int reward_friend_back = 2131231628;
        public static int reward_friend_coins = 2131231629;
    }

    public static final class font {
        private font() {}

        public static int open_sans_bold = 2131296270;
        public static int open_sans_extra_bold = 2131296271;
        public static int open_sans_semi_bold = 2131296272;
        public static int roboto_black = 2131296275;
        public static int roboto_bold = 2131296276;
        public static int roboto_medium = 2131296280;
        public static int roboto_mono_bold = 2131296282;
    }

    public static final class id {
        private id() {}

        public static int background = 2131362011;
        public static int bonusImageLinear = 2131362039;
        public static int bonusRewardLinear = 2131362040;
        public static int bonusText = 2131362041;
        public static int bonusTextLinear = 2131362042;
        public static int bonusValue = 2131362043;
        public static int center_block = 2131362092;
        public static int closeBtn = 2131362115;
        public static int closeEmailBtn = 2131362116;
        public static int closePromoBtn = 2131362117;
        public static int connections_subtitle = 2131362147;
        public static int connections_title = 2131362148;
        public static int connections_title_block = 2131362149;
        public static int debugField = 2131362187;
        public static int debugTextCoins = 2131362188;
        public static int debugTextGems = 2131362189;
        public static int emailLogo = 2131362277;
        public static int emailMainLayout = 2131362278;
        public static int email_title = 2131362281;
        public static int enterPromocodeBtn = 2131362299;
        public static int enterPromocodeText = 2131362300;
        public static int facebookLogo = 2131362322;
        public static int feature1 = 2131362328;
        public static int feature2 = 2131362329;
        public static int feature3 = 2131362330;
        public static int feature4 = 2131362331;
        public static int features_block = 2131362332;
        public static int friendsLogo = 2131362365;
        public static int googleLogo = 2131362375;
        public static int inviteFriendsBtn = 2131362492;
        public static int invite_description_layout1 = 2131362493;
        public static int invite_description_layout2 = 2131362494;
        public static int invite_description_text1 = 2131362495;
        public static int invite_description_text2 = 2131362496;
        public static int invite_feature1 = 2131362497;
        public static int invite_feature2 = 2131362498;
        public static int invite_feature3 = 2131362499;
        public static int invite_friends_fragment = 2131362500;
        public static int invite_text1 = 2131362501;
        public static int invite_text2 = 2131362502;
        public static int invite_text3 = 2131362503;
        public static int item_img = 2131362511;
        public static int loginBtn = 2131362566;
        public static int loginBtnWithEmail = 2131362567;
        public static int loginWithFacebookContainer = 2131362569;
        public static int loginWithGoogleContainer = 2131362570;
        public static int logoutDebug = 2131362575;
        public static int mail_login_text = 2131362578;
        public static int mainBack = 2131362579;
        public static int okBonusBtn = 2131362875;
        public static int okBtn = 2131362876;
        public static int okPromoBtn = 2131362877;
        public static int okText = 2131362878;
        public static int pos1TV = 2131362963;
        public static int pos2TV = 2131362964;
        public static int pos3TV = 2131362965;
        public static int pos4TV = 2131362966;
        public static int privacyPoliciyLayout = 2131362975;
        public static int privacyPoliciyTV = 2131362976;
        public static int progressBar = 2131362983;
        public static int promocodeProgressBar = 2131362991;
        public static int promocode_dialog = 2131362992;
        public static int receiveMsgCheckBox = 2131363009;
        public static int spaceTop = 2131363636;
        public static int statusMessage = 2131363662;
        public static int textEditPromoCode = 2131363705;
        public static int textEmail = 2131363706;
        public static int textPassword = 2131363708;
        public static int textSpaceEnd = 2131363709;
        public static int textSpaceStart = 2131363710;
        public static int textUserInfo = 2131363715;
        public static int userEmail = 2131363791;
        public static int userEmailLayout = 2131363792;
        public static int userPrivacy = 2131363794;
        public static int userPrivacyReadOur = 2131363795;
        public static int yourIdTV = 2131363854;
    }

    public static final class integer {
        private integer() {}

        public static int time_between_checks_ms = 2131427423;
    }

    public static final class layout {
        private layout() {}

        public static int auth_with_email = 2131558494;
        public static int bonus_from_friend_dialog = 2131558498;
        public static int dominiclub_activity_main = 2131558547;
        public static int invite_friends_fragment = 2131558569;
        public static int no_internet_connection_activity = 2131558712;
        public static int promo_code_dialog = 2131558738;
    }

    public static final class raw {
        private raw() {}

        public static int google_services = 2131951625;
    }

    public static final class string {
        private string() {}

        public static int check_email = 2132017907;
        public static int check_password = 2132017908;
        public static int congrats_on_registration = 2132017953;
        public static int connections_subtitle_text = 2132017954;
        public static int description_friends_reward = 2132017962;
        public static int description_how_to_get_reward = 2132017963;
        public static int dynamic_links_url_prefix = 2132017999;
        public static int email_sign_in_failed = 2132018000;
        public static int email_subtitle = 2132018001;
        public static int enter_promocode = 2132018003;
        public static int enter_promocode_window = 2132018004;
        public static int facebook_login_canceled = 2132018021;
        public static int facebook_login_error = 2132018022;
        public static int facebook_sign_in_failed = 2132018023;
        public static int feature_don_t_lose_your_progress = 2132018028;
        public static int feature_get_free_coins = 2132018029;
        public static int feature_invite_friends_and_get_rewards = 2132018030;
        public static int feature_more_friends_more_reward = 2132018031;
        public static int feature_reward_for_your_friend = 2132018032;
        public static int feature_use_your_res = 2132018033;
        public static int feature_x_coins_reward = 2132018034;
        public static int google_sign_in_failed = 2132018041;
        public static int login_create_account = 2132018268;
        public static int login_via_email = 2132018269;
        public static int login_via_email_title = 2132018270;
        public static int login_with_facebook = 2132018271;
        public static int login_with_google = 2132018272;
        public static int password_subtitle = 2132018469;
        public static int privacy_policy = 2132018484;
        public static int read_our = 2132018496;
        public static int receive_msg_checkbox_text = 2132018497;
        public static int token_available_on_any_device = 2132018550;
        public static int token_bonus_from_friend = 2132018551;
        public static int token_build = 2132018552;
        public static int token_close_window = 2132018553;
        public static int token_connect_and_enjoy = 2132018554;
        public static int token_dominiclub = 2132018555;
        public static int token_dominiclub_connections = 2132018556;
        public static int token_email_question = 2132018557;
        public static int token_get_coins_for_registration = 2132018558;
        public static int token_invalid_invite_code = 2132018559;
        public static int token_invite_friend_error = 2132018560;
        public static int token_invite_friend_msg = 2132018561;
        public static int token_invite_friends = 2132018562;
        public static int token_library_version = 2132018563;
        public static int token_login = 2132018564;
        public static int token_logout = 2132018565;
        public static int token_no_connection = 2132018566;
        public static int token_no_email_client = 2132018567;
        public static int token_privacy_url = 2132018568;
        public static int token_send_this_promocode = 2132018569;
        public static int token_support = 2132018571;
        public static int token_support_email = 2132018572;
        public static int token_support_subject = 2132018573;
        public static int token_total_coins = 2132018574;
        public static int token_use_coins_and_crystals = 2132018575;
        public static int token_your_id = 2132018576;
    }
}
