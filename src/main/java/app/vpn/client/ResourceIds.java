/*
 * Holds integer resource identifiers as public static fields, split into nested holder classes
 * named after Android resource kinds: color, drawable, id, layout, mipmap, string, style and xml.
 * A value is read as ResourceIds.<group>.<name>; nothing here computes or checks anything, and
 * there is no call order to keep. As declared, no two fields share a value, because each group
 * sits in its own numeric range and values rise within a group.
 */
package app.vpn.client;

public final class ResourceIds {

    /**
     * Private so the outer holder is never instantiated; it only scopes the nested groups, and
     * each group below is closed off the same way.
     */
    private ResourceIds() {
    }

    /**
     * Fields here follow alphabetical order and their values rise with it, from 2131034145 for bg
     * to 2131034904 for white, but not by one each time.
     */
    public static final class color {
        /**
         * Static but not final, like every field in this class, so none is a compile-time
         * constant: each use reads the field at run time, any code may reassign it, and none can
         * serve as a switch case label, so matching a value needs if-else comparisons.
         */
        public static int bg = 2131034145;
        public static int blue = 2131034146;
        public static int border = 2131034147;
        /**
         * card jumps from 2131034147 to 2131034158 after border; with gaps like this, an id cannot
         * be derived by adding one to a neighbour, so each name must be read on its own.
         */
        public static int card = 2131034158;
        public static int gray = 2131034209;
        public static int green = 2131034210;
        public static int green_dark = 2131034211;
        public static int green_light = 2131034212;
        public static int muted = 2131034869;
        public static int orange = 2131034872;
        public static int orange_light = 2131034873;
        public static int primary = 2131034874;
        public static int primary_dark = 2131034875;
        public static int primary_light = 2131034878;
        public static int red = 2131034885;
        public static int red_dark = 2131034886;
        public static int red_light = 2131034887;
        public static int sidebar = 2131034894;
        public static int text = 2131034901;
        public static int white = 2131034904;

        private color() {
        }
    }

    /**
     * Same pattern as color: alphabetical names with rising values, all twelve between 2131165305
     * and 2131165339.
     */
    public static final class drawable {
        public static int bg_badge_green = 2131165305;
        public static int bg_badge_red = 2131165306;
        public static int bg_button_blue = 2131165307;
        public static int bg_button_disabled = 2131165308;
        public static int bg_button_gray = 2131165309;
        public static int bg_button_green = 2131165310;
        public static int bg_button_red = 2131165311;
        public static int bg_dot = 2131165312;
        /**
         * The first eight values run consecutively up to 2131165312, then this one skips to
         * 2131165326, so neighbouring order does not imply adjacent values.
         */
        public static int ic_arrow_back = 2131165326;
        public static int ic_launcher_background = 2131165337;
        public static int ic_launcher_foreground = 2131165338;
        public static int ic_logo = 2131165339;

        private drawable() {
        }
    }

    /**
     * The largest group; its values cross from 2131230966 at ivLogo to 2131231083 at passwordWrap,
     * so a shared numeric prefix cannot test whether an int belongs here, and the fields
     * themselves must be compared.
     */
    public static final class id {
        public static int bottomBar = 2131230814;
        public static int btnAction = 2131230819;
        public static int btnActivate = 2131230820;
        public static int btnBack = 2131230821;
        public static int btnLicActivate = 2131230822;
        public static int btnLicCheck = 2131230823;
        public static int btnLicCopy = 2131230824;
        public static int btnLicShow = 2131230825;
        public static int btnLicUnbind = 2131230826;
        public static int btnSave = 2131230827;
        public static int cardAbout = 2131230832;
        public static int cardBehavior = 2131230833;
        public static int cardsContainer = 2131230834;
        public static int dotKernel = 2131230890;
        public static int etHeartbeat = 2131230914;
        public static int etPassword = 2131230915;
        public static int ivLogo = 2131230966;
        public static int passwordWrap = 2131231083;
        public static int peersCard = 2131231088;
        public static int rvPeers = 2131231108;
        public static int statusLight = 2131231165;
        public static int swAutoConnect = 2131231171;
        public static int swGameMode = 2131231172;
        public static int swShowNodeTable = 2131231173;
        public static int swStartOnBoot = 2131231174;
        public static int tabLayout = 2131231175;
        public static int toolbar = 2131231211;
        public static int tvAboutText = 2131231226;
        public static int tvAppName = 2131231227;
        public static int tvBadge = 2131231228;
        public static int tvConfig = 2131231229;
        public static int tvEmpty = 2131231230;
        public static int tvGameHint = 2131231231;
        public static int tvInfoLine = 2131231232;
        public static int tvKernel = 2131231233;
        public static int tvLicDetail = 2131231234;
        public static int tvLicStatus = 2131231235;
        /**
         * The eleven tvPeer fields hold consecutive values 2131231236 through 2131231246; a lookup
         * should still name the field rather than offset from this one.
         */
        public static int tvPeerDownload = 2131231236;
        public static int tvPeerHost = 2131231237;
        public static int tvPeerIp = 2131231238;
        public static int tvPeerLatency = 2131231239;
        public static int tvPeerLoss = 2131231240;
        public static int tvPeerNat = 2131231241;
        public static int tvPeerProto = 2131231242;
        public static int tvPeerRoute = 2131231243;
        public static int tvPeerTitle = 2131231244;
        public static int tvPeerTraffic = 2131231245;
        public static int tvPeerUpload = 2131231246;
        public static int tvServerInfo = 2131231247;
        public static int tvStatus = 2131231248;
        public static int tvSubtitle = 2131231249;
        public static int tvWebsiteLink = 2131231250;
        public static int viewPager = 2131231257;

        private id() {
        }
    }

    /**
     * Seven entries; dialog_password at 2131427375 follows activity_settings at 2131427358 after a
     * gap.
     */
    public static final class layout {
        public static int activity_config = 2131427356;
        public static int activity_main = 2131427357;
        public static int activity_settings = 2131427358;
        public static int dialog_password = 2131427375;
        public static int fragment_about = 2131427376;
        public static int fragment_tab_fields = 2131427377;
        public static int item_peer = 2131427380;

        private layout() {
        }
    }

    /**
     * Two fields with adjacent values, 2131558400 and 2131558401, with ic_launcher first.
     */
    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_round = 2131558401;

        private mipmap() {
        }
    }

    /**
     * Alphabetical like the rest, with values rising from 2131689499 for about_copyright to
     * 2131689731 for tunnel_up.
     */
    public static final class string {
        public static int about_copyright = 2131689499;
        public static int activate = 2131689500;
        public static int activate_now = 2131689501;
        public static int add_item = 2131689502;
        public static int add_portfwd = 2131689503;
        public static int add_proxy = 2131689504;
        public static int app_name = 2131689506;
        public static int auto_save_tip = 2131689508;
        public static int btn_activate = 2131689515;
        public static int btn_check = 2131689516;
        public static int btn_copy_key = 2131689517;
        public static int btn_hide_key = 2131689518;
        public static int btn_show_key = 2131689519;
        public static int btn_unbind = 2131689520;
        public static int builtin_server = 2131689521;
        public static int cancel = 2131689529;
        public static int card_behavior = 2131689530;
        public static int card_license = 2131689531;
        public static int card_tip = 2131689532;
        public static int change_settings_password = 2131689533;
        public static int config_title = 2131689538;
        public static int confirm = 2131689539;
        public static int confirm_new_password = 2131689540;
        public static int connect_network = 2131689541;
        public static int connecting = 2131689542;
        public static int days_left_format = 2131689543;
        public static int default_allow = 2131689544;
        public static int default_pwd_must_change = 2131689545;
        public static int device_code = 2131689546;
        public static int disconnect_network = 2131689547;
        public static int enter_settings_password = 2131689548;
        public static int expires = 2131689551;
        public static int expiry_remind_msg = 2131689552;
        public static int expiry_remind_title = 2131689553;
        public static int heartbeat_interval = 2131689557;
        public static int heartbeat_interval_hint = 2131689558;
        public static int heartbeat_interval_tip = 2131689559;
        public static int hint_cidr = 2131689561;
        public static int hint_local = 2131689562;
        public static int hint_mapped_cidr = 2131689563;
        public static int hint_proto = 2131689564;
        public static int hint_remote = 2131689565;
        public static int kernel_idle = 2131689568;
        public static int kernel_running = 2131689569;
        public static int key_masked = 2131689570;
        public static int license_key = 2131689571;
        public static int license_tip = 2131689572;
        /**
         * A gap of 101 opens here: license_tip is 2131689572 and new_password is 2131689673.
         */
        public static int new_password = 2131689673;
        public static int ok = 2131689674;
        public static int password = 2131689675;
        public static int password_changed = 2131689676;
        public static int password_error = 2131689677;
        public static int password_locked = 2131689678;
        public static int password_mismatch = 2131689679;
        public static int password_too_short = 2131689681;
        public static int password_tries_format = 2131689682;
        public static int peer_title = 2131689687;
        public static int plan = 2131689688;
        public static int proxy_allow = 2131689689;
        public static int reconnect_confirm_msg = 2131689690;
        public static int reconnect_confirm_title = 2131689691;
        public static int remove_item = 2131689692;
        public static int save = 2131689693;
        public static int saved = 2131689694;
        public static int server_choice = 2131689699;
        public static int server_use_builtin = 2131689700;
        public static int server_use_thirdparty = 2131689701;
        public static int settings = 2131689702;
        public static int settings_password = 2131689703;
        public static int status_activating = 2131689706;
        public static int status_active = 2131689707;
        public static int status_blocked = 2131689709;
        public static int status_expired = 2131689710;
        public static int status_grace = 2131689711;
        public static int status_revoked = 2131689712;
        public static int status_unactivated = 2131689713;
        public static int sw_auto_connect = 2131689714;
        public static int sw_show_node_table = 2131689715;
        public static int sw_start_minimized = 2131689716;
        public static int sw_start_on_boot = 2131689717;
        public static int tag_not_allowed = 2131689718;
        public static int tag_required = 2131689719;
        public static int tag_server_issued = 2131689720;
        public static int tap_to_connect = 2131689721;
        public static int third_host = 2131689722;
        public static int third_port = 2131689723;
        public static int third_proto = 2131689724;
        public static int third_server = 2131689725;
        public static int tip_copy_ok = 2131689726;
        public static int tip_no_key = 2131689727;
        public static int tip_unbind_confirm = 2131689728;
        public static int tip_unbind_fail = 2131689729;
        public static int tip_unbind_ok = 2131689730;
        public static int tunnel_up = 2131689731;

        private string() {
        }
    }

    /**
     * Four fields in alphabetical order; the last sits at 2131755639 after SettingsToolbarTitle at
     * 2131755351, a gap like those in the other groups.
     */
    public static final class style {
        public static int SettingsCardTitle = 2131755349;
        public static int SettingsFieldLabel = 2131755350;
        public static int SettingsToolbarTitle = 2131755351;
        public static int Theme_YdzwVpn = 2131755639;

        private style() {
        }
    }

    /**
     * A single field, read through the nested class name like every other group.
     */
    public static final class xml {
        public static int file_paths = 2131886080;

        /**
         * Closes off the last group the same way as the outer class.
         */
        private xml() {
        }
    }
}
