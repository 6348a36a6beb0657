package io.lorlavex.digiboost;

public final class R {
    private R() {}

    public static final class anim {
        private anim() {}

        public static int fade_in = 2130771996;

        public static int fade_out = 2130771997;

        public static int slide_in = 2130772011;

        public static int slide_out = 2130772012;
    }

    public static final class color {
        private color() {}

        public static int backgroundColor = 2131034141;

        public static int black = 2131034146;

        public static int blackColor = 2131034147;

        public static int button = 2131034154;

        public static int colorAccent = 2131034164;

        public static int colorPrimary = 2131034165;

        public static int colorPrimaryDark = 2131034166;

        public static int custom_border_selector = 2131034178;

        public static int custom_button_selector = 2131034179;

        public static int digilocker_background = 2131034218;

        public static int disableColor = 2131034223;

        public static int fab_track = 2131034226;

        public static int fontColor = 2131034227;

        public static int greenColor = 2131034231;

        public static int inputBackground = 2131034234;

        public static int label_grid_view = 2131034235;

        public static int mtrl_textinput_default_box_stroke_color = 2131034704;

        public static int purple_500 = 2131034719;

        public static int rippleColor = 2131034792;

        public static int royal_blue = 2131034795;

        public static int sure_pass_color = 2131034800;

        public static int sure_pass_color_two = 2131034801;

        public static int switch_thumb_selector = 2131034808;

        public static int switch_track_selector = 2131034809;

        public static int text_color_gray = 2131034813;

        public static int text_color_gray_1 = 2131034814;

        public static int til_box_background_color = 2131034815;

        public static int warning_light_red = 2131034820;

        public static int white = 2131034821;
    }

    public static final class drawable {
        private drawable() {}

        public static int aadhaar_digiboost = 2131165205;

        public static int arrow_icon = 2131165285;

        public static int backrgound_cross = 2131165288;

        public static int baseline_mic_24 = 2131165289;

        public static int baseline_mic_off_24 = 2131165290;

        public static int baseline_pause_24 = 2131165291;

        public static int baseline_play_arrow_24 = 2131165292;

        public static int baseline_volume_off_24 = 2131165293;

        public static int baseline_volume_up_24 = 2131165294;

        public static int bottom_sheet_background = 2131165295;

        public static int complete_verification = 2131165325;

        public static int cross_icon = 2131165326;

        public static int custom_loader = 2131165328;

        public static int custom_progress_bar = 2131165329;

        public static int dash_line = 2131165331;

        public static int denied_graphic = 2131165332;

        public static int enter_pin = 2131165339;

        public static int frame_2202410 = 2131165341;

        public static int header = 2131165344;

        public static int header_svg = 2131165345;

        public static int help_button_background = 2131165346;

        public static int help_button_selector = 2131165347;

        public static int ic_help_question = 2131165359;

        public static int ic_launcher_background = 2131165361;

        public static int ic_launcher_foreground = 2131165362;

        public static int line_shape = 2131165392;

        public static int loader = 2131165393;

        public static int login = 2131165394;

        public static int login_phone_icon = 2131165395;

        public static int otp = 2131165441;

        public static int otp_digiboost = 2131165442;

        public static int pad_border = 2131165443;

        public static int pdf_icon = 2131165444;

        public static int phone = 2131165445;

        public static int phone_edit_text_background = 2131165446;

        public static int phone_icon = 2131165447;

        public static int phone_number_input_background = 2131165448;

        public static int powered_by = 2131165450;

        public static int round_bg = 2131165512;

        public static int round_check_24 = 2131165513;

        public static int round_help_outline_24 = 2131165514;

        public static int round_info_24 = 2131165515;

        public static int select_doc_digiboost = 2131165517;

        public static int lorlavex = 2131165518;

        public static int swap_icon = 2131165519;

        public static int switch_bgwhite = 2131165521;

        public static int user_details = 2131165526;
    }

    public static final class font {
        private font() {}

        public static int google_sans_bold = 2131230721;

        public static int google_sans_medium = 2131230722;

        public static int google_sans_regular = 2131230723;
    }

    public static final class id {
        private id() {}

        public static int action_completeVerificationFragment_to_webViewFragment = 2131296314;

        public static int action_fragmentStart_to_stepOneFragment = 2131296318;

        public static int action_fragmentStart_to_webViewFragment = 2131296319;

        public static int action_stepOneFragment_to_webViewFragment = 2131296326;

        public static int action_webViewFragment_to_completeVerificationFragment = 2131296328;

        public static int completeDesc = 2131296399;

        public static int completeHeader = 2131296400;

        public static int completeTitle = 2131296401;

        public static int completeVerificationFragment = 2131296402;

        public static int continueBtn = 2131296413;

        public static int crossIcon = 2131296418;

        public static int flFragment = 2131296487;

        public static int fragmentStart = 2131296491;

        public static int fragment_host = 2131296493;

        public static int getOTPButton = 2131296497;

        public static int headerSection = 2131296508;

        public static int headerTitle = 2131296509;

        public static int header_image = 2131296510;

        public static int helpFloatingButton = 2131296512;

        public static int imageView = 2131296528;

        public static int innerRelativeLayout = 2131296532;

        public static int langSwitch = 2131296543;

        public static int langSwitchWrapper = 2131296544;

        public static int leftText = 2131296547;

        public static int loadingLayout = 2131296556;

        public static int logoSection = 2131296558;

        public static int micToggle = 2131296585;

        public static int navigation = 2131296621;

        public static int note = 2131296637;

        public static int pbProgressbar = 2131296658;

        public static int phoneNumberLayout = 2131296662;

        public static int phoneNumberRelativeLayout = 2131296663;

        public static int phoneNumberlogoView = 2131296664;

        public static int player_progressbar = 2131296666;

        public static int pointBlockFour = 2131296667;

        public static int pointBlockOne = 2131296668;

        public static int pointBlockThree = 2131296669;

        public static int pointBlockTwo = 2131296670;

        public static int poweredBy = 2131296674;

        public static int reInitiateBtn = 2131296679;

        public static int redirection = 2131296681;

        public static int rightText = 2131296685;

        public static int sigup_text = 2131296721;

        public static int sliderTitle = 2131296726;

        public static int stepOneFragment = 2131296752;

        public static int stepTwoFragment = 2131296753;

        public static int tvDescription = 2131296819;

        public static int tvDescriptionFour = 2131296820;

        public static int tvDescriptionOne = 2131296821;

        public static int tvDescriptionThree = 2131296822;

        public static int tvDescriptionTwo = 2131296823;

        public static int tvLoaderHeadText = 2131296824;

        public static int tvLoaderSubHeadText = 2131296825;

        public static int tvTitleFour = 2131296826;

        public static int tvTitleOne = 2131296827;

        public static int tvTitleThree = 2131296828;

        public static int tvTitleTwo = 2131296829;

        public static int videoView = 2131296836;

        public static int webView = 2131296847;

        public static int webViewFragment = 2131296848;
    }

    public static final class layout {
        private layout() {}

        public static int activity_init_sdk = 2131492892;

        public static int activity_sms_autofill = 2131492894;

        public static int activity_start_sdk = 2131492895;

        public static int bottom_sheet_step_two = 2131492896;

        public static int fragment_complete_verification = 2131492913;

        public static int fragment_start = 2131492914;

        public static int fragment_step_one = 2131492915;

        public static int fragment_step_two = 2131492916;

        public static int fragment_web_view = 2131492917;

        public static int loading_dialog = 2131492920;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131623936;

        public static int ic_launcher_round = 2131623937;
    }

    public static final class navigation {
        private navigation() {}

        public static int navigation = 2131689472;
    }

    public static final class raw {
        private raw() {}

        public static int en_pin = 2131820544;

        public static int enter_aadhaar = 2131820545;

        public static int enter_otp = 2131820546;

        public static int hi_pin = 2131820547;

        public static int hin_aadhaar = 2131820548;

        public static int hin_doc = 2131820549;

        public static int hin_otp = 2131820550;

        public static int select_document = 2131820551;
    }

    public static final class string {
        private string() {}

        public static int aadhar_card = 2131886080;

        public static int action_sign_in = 2131886108;

        public static int action_sign_in_short = 2131886109;

        public static int app_name = 2131886113;

        public static int back_description = 2131886115;

        public static int back_heading = 2131886116;

        public static int brand_logo = 2131886119;

        public static int btn_caption = 2131886120;

        public static int camera_error = 2131886128;

        public static int clear_signature = 2131886133;

        public static int code_sent_message = 2131886137;

        public static int complete_text = 2131886156;

        public static int continue_button = 2131886157;

        public static int desc_help_instruction = 2131886160;

        public static int desc_play_instruction = 2131886161;

        public static int digilocker_redirect = 2131886163;

        public static int document_not_shared = 2131886164;

        public static int document_not_shared_desc = 2131886165;

        public static int document_shared = 2131886166;

        public static int document_shared_desc = 2131886167;

        public static int driving_license = 2131886168;

        public static int eSign_complete_image = 2131886170;

        public static int eSign_complete_sub_text = 2131886171;

        public static int enter_mobile_number_text = 2131886172;

        public static int finish = 2131886177;

        public static int finish_text = 2131886178;

        public static int footprint = 2131886179;

        public static int front_description = 2131886180;

        public static int front_heading = 2131886181;

        public static int get_OTP = 2131886183;

        public static int get_branding = 2131886184;

        public static int get_document_mobile = 2131886185;

        public static int get_options = 2131886186;

        public static int get_otp = 2131886187;

        public static int get_xml = 2131886188;

        public static int head_font_size = 2131886193;

        public static int identity_verification = 2131886196;

        public static int info_block = 2131886199;

        public static int initialize = 2131886200;

        public static int intro_message = 2131886201;

        public static int invalid_password = 2131886202;

        public static int invalid_username = 2131886203;

        public static int loading_text = 2131886206;

        public static int login_failed = 2131886207;

        public static int make_sure = 2131886291;

        public static int mobile_desc = 2131886312;

        public static int mobile_verif_checkbox_text = 2131886313;

        public static int mobile_verification = 2131886314;

        public static int mycard_is_readable = 2131886351;

        public static int next = 2131886355;

        public static int note_text = 2131886357;

        public static int options = 2131886358;

        public static int pan = 2131886359;

        public static int passport = 2131886360;

        public static int phone_number_fragment_desc = 2131886366;

        public static int phone_number_fragment_headerTitle = 2131886367;

        public static int please_wait_text = 2131886368;

        public static int powered_by_lorlavex_text = 2131886369;

        public static int prompt_email = 2131886371;

        public static int prompt_password = 2131886372;

        public static int re_initiate_login = 2131886376;

        public static int redirection = 2131886377;

        public static int request_permission = 2131886378;

        public static int resent_OTP = 2131886379;

        public static int save_signature = 2131886381;

        public static int securely_access = 2131886383;

        public static int select_a_document = 2131886384;

        public static int selfie_verification = 2131886386;

        public static int send_sms_otp = 2131886387;

        public static int signature_text = 2131886388;

        public static int signup_text = 2131886389;

        public static int start = 2131886391;

        public static int start_verification = 2131886392;

        public static int status = 2131886396;

        public static int step_1 = 2131886398;

        public static int step_2 = 2131886399;

        public static int step_desc = 2131886400;

        public static int step_four = 2131886401;

        public static int step_four_desc = 2131886402;

        public static int step_one = 2131886403;

        public static int step_three = 2131886404;

        public static int step_three_desc = 2131886405;

        public static int step_two = 2131886406;

        public static int step_two_desc = 2131886407;

        public static int subheading_text = 2131886408;

        public static int suresign = 2131886409;

        public static int take_a_new_picture = 2131886412;

        public static int til_phone_number_hint_text = 2131886414;

        public static int title_help_instruction = 2131886415;

        public static int title_play_instruction = 2131886416;

        public static int upload_image = 2131886419;

        public static int upload_link = 2131886420;

        public static int upload_now = 2131886421;

        public static int upload_pdf = 2131886422;

        public static int user_details_title = 2131886423;

        public static int verification_complete = 2131886424;

        public static int verify_identity = 2131886425;

        public static int verify_otp = 2131886426;

        public static int verify_your_identity = 2131886427;

        public static int voter_id = 2131886428;

        public static int wait_text_desc = 2131886429;

        public static int wait_text_title = 2131886430;

        public static int welcome = 2131886431;

        public static int why_is_it_safe = 2131886432;

        public static int you_wil_take = 2131886433;
    }

    public static final class style {
        private style() {}

        public static int AppTheme = 2131951624;

        public static int Base_Theme_Digiboost = 2131951703;

        public static int Base_Theme_ESign = 2131951704;

        public static int BottomSheetDialogTheme = 2131951889;

        public static int BottomSheetStyle = 2131951890;

        public static int TextInputLayoutStyle = 2131952140;

        public static int Theme_Digiboost = 2131952169;

        public static int descFont = 2131952692;

        public static int formHeaderFont = 2131952693;

        public static int getStartedSubTitle = 2131952694;

        public static int headerFont = 2131952695;

        public static int listDescFont = 2131952696;

        public static int permissionFont = 2131952697;

        public static int roundedImageViewRounded = 2131952698;

        public static int sliderDescFont = 2131952699;

        public static int sliderHeaderFont = 2131952700;

        public static int subTitleFont = 2131952701;
    }

    public static final class xml {
        private xml() {}

        public static int backup_rules = 2132082688;

        public static int data_extraction_rules = 2132082689;

        public static int network_security_config = 2132082691;
    }
}
