/*
 * Holds the SDK's shared constants: preference keys, configuration keys, result, state, event and
 * pay codes, request and response field names, server paths and hosts, and sharing keys, grouped
 * into nested interfaces and classes, plus a few helpers. Most members are compile-time constants,
 * but PrefKeys builds several keys from the host package name when that class is first loaded.
 * ApiEndpoints keeps mutable static state: a server mode, a development host override and an
 * action-code-to-path map filled in its static block. Its host and port getters read the debug and
 * develop flags from SdkContext on every call, and two of them also read saved overrides from
 * SpStore, so the chosen server follows whatever those report at call time. ApiEndpoints also
 * builds query strings, resolves host names and parses login types from response maps, while
 * SessionStorage derives per-package directory names from a Context.
 */
package com.galnotra.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LLog;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Only static members and nested types live here; no instance state is kept, so every constant and
 * helper is reached through the nested type names.
 */
public final class ActionNames {

    /**
     * Interface fields are implicitly public, static and final, so these are plain constants. The
     * string members name channels, and REQUEST_CODE is an int kept alongside them.
     */
    public interface ChannelTypes {
        String QQ = "qq";
        String MATCH = "match";
        String LIVE = "live";
        String MIX = "mix";
        int REQUEST_CODE = 10001;
    }

    /**
     * Integer codes 0 to 7, one per supported language. fromLocale below is the only code in this
     * class that produces them.
     */
    public static final class Language {
        public static final int ZH_CN = 0;
        public static final int ZH_TW = 1;
        public static final int EN = 2;
        public static final int RU = 3;
        public static final int DE = 4;
        public static final int ES = 5;
        public static final int FR = 6;
        public static final int PT = 7;
        /**
         * DEFAULT carries the same value as EN (2), so a result of 2 from fromLocale cannot tell
         * an English locale apart from a null or unsupported one.
         */
        public static final int DEFAULT = 2;

        // Maps a locale to one of the language codes above, English when unknown
        public static int fromLocale(Locale locale) {
            // A null locale short-circuits to DEFAULT instead of throwing on getLanguage.
            if (locale == null) {
                return DEFAULT;
            }
            String language = locale.getLanguage();
            String country = locale.getCountry();
            // Comparisons use equalsIgnoreCase, so a language or country in any letter case
            // matches.
            if ("zh".equalsIgnoreCase(language)) {
                // Only country cn or sg selects simplified Chinese. Any other country, including
                // an empty one, falls to ZH_TW. For example zh_SG gives 0, zh_HK gives 1, and
                // plain zh with no country also gives 1.
                if (!"cn".equalsIgnoreCase(country) && !"sg".equalsIgnoreCase(country)) {
                    return ZH_TW;
                }
                return ZH_CN;
            }
            // The remaining languages are matched on the language alone and the country is
            // ignored. For example pt_BR and pt_PT both return PT (7).
            if ("en".equalsIgnoreCase(language)) {
                return EN;
            }
            if ("ru".equalsIgnoreCase(language)) {
                return RU;
            }
            if ("de".equalsIgnoreCase(language)) {
                return DE;
            }
            if ("es".equalsIgnoreCase(language)) {
                return ES;
            }
            if ("fr".equalsIgnoreCase(language)) {
                return FR;
            }
            if ("pt".equalsIgnoreCase(language)) {
                return PT;
            }
            // Any language not listed above, for example ja, ends here and yields 2.
            return DEFAULT;
        }
    }

    /**
     * Three outcome codes: 0 for success, 1 for error and 2 for cancel.
     */
    public interface ResultCode {

        int OK = 0;
        int ERROR = 1;
        int CANCEL = 2;

    }

    /**
     * Toggle state
     */
    public interface ToggleState {
        int OFF = 0,// off
                ON = 1;// on
    }

    /**
     * Choice State
     */
    public interface ChoiceState {
        /**
         * Two-valued selector, 0 or 1, declared in one statement like ToggleState above.
         */
        int CUSTOMER = 0,
                ADMIN = 1;
    }

    /**
     * Mixes two kinds of string. Package-prefixed names are computed at run time, and short
     * literal keys appear to be grouped under the prefixed name that precedes them. Nothing here
     * reads or writes preferences. The class only supplies the strings.
     */
    public static final class PrefKeys {

        /**
         * These are not compile-time constants. They are evaluated once, when PrefKeys is first
         * initialised, from SdkContext.getInstance().getPackageName(), and keep that value for the
         * rest of the process. Any read of one of these fields triggers that initialisation, so
         * SdkContext must already be able to answer by then.
         */
        public static final String LAST_LOGIN_ACCOUNT = SdkContext.getInstance().getPackageName() + ".lilith.sdk.last_login_account";
        /**
         * Plain literals like this one are compile-time constants that the compiler inlines into
         * callers. Reading them does not load PrefKeys or touch SdkContext.
         */
        public static final String LAST_LOGIN_ID = "last_login_ID";

        public static final String LOGIN_SUCCESS = SdkContext.getInstance().getPackageName() + ".lilith.sdk.login_success";
        public static final String HAS_SHOWN_PREFIX = "has_shown_";
        public static final String LOGIN_SUCCESS_NOTICED = "login_success_noticed";

        public static final String VERSION_NOTIFY = SdkContext.getInstance().getPackageName() + ".lilith.sdk.version_notify";
        public static final String FIRSTSHOWN_PREFIX = "first_shown_";

        public static final String INSTALL_REPORT = SdkContext.getInstance().getPackageName() + ".lilith.sdk.install_report";
        public static final String INSTALL_REPORT_VERSION_CODE = "install_report_version_code";
        public static final String INSTALL_REPORT_CHANNEL_ID = "install_report_channel_id";

        public static final String PERMISSION_REQUEST = SdkContext.getInstance().getPackageName() + ".lilith.sdk.permission_request";

        public static final String EMULATOR = SdkContext.getInstance().getPackageName() + ".lilith.sdk.emulator";
        public static final String IS_EMULATOR = "is_emulator";

        /**
         * UUID and UUID_ODD below hold the same text. They differ only in which group of keys they
         * sit beside.
         */
        public static final String UUID = "uuid";

        public static final String APPS_ABUSE_PREVENTION = SdkContext.getInstance().getPackageName() + ".lilith.sdk.abuse_prenvention";
        public static final String LAST_RECORD_TIME_KEY = "last_record_time";
        public static final String ONLINE_INTERVAL_KEY = "online_interval";
        public static final String OFFLINE_INTERVAL_KEY = "offline_interval";
        public static final String RECORD_SET_KEY = "record_set";
        public static final String RECORD_TIMESTAMP_SET_KEY = "record_timestamp";

        public static final String SUBSCRIBIBE_INFO = SdkContext.getInstance().getPackageName() + ".lilith.sdk.subscriptions";

        public static final String ODD_DEVICE = SdkContext.getInstance().getPackageName() + ".lilith.sdk.odd_device";

        public static final String IS_ODD_DEVICE = "is_odd_device";

        public static final String UUID_ODD = "uuid";

        public static final String IS_IDENTIFIED = "is_identify";

        public static final String EULA_VERSION = "eula_version";

        /**
         * Appends the index in decimal with no separator. For example 7 gives
         * "login_success_noticed7" and -3 gives "login_success_noticed-3". Distinct longs always
         * give distinct keys because their decimal forms differ.
         */
        public static final String getLoginSuccessNoticedKey(long purchaseIndex) {
            return LOGIN_SUCCESS_NOTICED + purchaseIndex;
        }
    }

    /**
     * Request codes in the 100000 range, kept apart from ChannelTypes.REQUEST_CODE (10001).
     */
    public interface RequestCode {

        int REQUEST_ACTION = 100001;
        int REQUEST_MY_CARD = 100002;

    }

    /**
     * Two kinds of member: int codes for pay outcomes and steps, and string field names that all
     * start with "pay_".
     */
    public interface PayKeys {

        /**
         * -1 sits below every other code in this interface, so it can act as a failed or unset
         * marker without clashing.
         */
        int FAILED_INDEX = -1;

        int FIRST_ENTER = 2;

        int FIRST_PURCHASE = 3;

        int LAST_EXIT = 4;

        int PAY_SUCCESS = 5;

        int PAY_FAILED = 6;

        int PAY_CANCEL = 7;

        int PAY_ERROR = 8;

        int PAY_SHOW_STORE = 9;

        int PAY_ADD_CART = 10;

        int PAY_BUY_NOW = 15;

        /**
         * Purchase kinds use 100 and 101, well above the step codes 2 to 15, so the two ranges
         * never overlap.
         */
        int PAY_ITEM_PURCHASE = 100;
        int PAY_GIFT_CARD_PURCHASE = 101;
        String VALUE = "pay_value";
        String NAME = "pay_name";
        String DESC = "pay_desc";
        String ITEM_ID = "pay_item_id";
        String CURRENCY = "pay_currency";
        String ITEM_TYPE = "pay_item_type";

    }

    /**
     * Event codes are grouped in numeric bands. 1 to 8 are launch and lifecycle events, 20 to 24
     * are exit checks, 40 to 46 are pay events, and 60 is reset. Accounts use 100 and up, sharing
     * 200 and up, reporting 300 and up, actions 600 and up, and 1000 is a single logout event. New
     * codes should go in the matching band.
     */
    public interface EventCode {

        int ON_GAME_LAUNCHED = 1;
        int ON_GAME_BACKGROUND = 2;
        int ON_EXIT_CACHE = 3;
        int ON_LOGIN_STATE = 4;
        int ON_JPUSH_MESSAGE = 5;
        int ON_VERSION = 6;
        int ON_APP_PAUSE = 7;
        int ON_APP_RESUME = 8;

        int ON_EXIT_CHECK_EXIST = 20;
        int ON_EXIT_CHECK_MOBILE = 21;
        int ON_EXIT_CHECK_QUICK = 22;
        int ON_EXIT_CHECK_AUTO = 23;
        int ON_EXIT_CHECK_PHONE_AUTO = 24;

        int ON_PAY_APPLY = 40;
        int ON_PAY_CALLBACK = 41;
        int ON_PAY_PING = 42;
        int ON_PAY_APPLY_TOKEN = 43;
        int ON_PAY_QUERY_TRANSACTION = 44;
        int ON_PAY_LILITH_POINT = 45;
        int ON_PAY_FAILED = 46;

        int ON_RESET_CHECK = 60;

        int ON_ACCOUNTS_GEEST = 100;
        int ON_ACCOUNTS_APPEAL = 101;
        int ON_ACCOUNTS_REPORT = 102;

        int ON_SHARE_LINK = 200;
        int ON_SHARE_SUCCESS = 201;
        int ON_REPORT_EVENT = 300;
        int ON_REPORT_POINT = 301;
        int ON_REPORT_RN = 302;
        int ON_REPORT_PUSH = 303;
        int ON_REPORT_ALIPAY = 304;
        int ON_OFF_GUEST = 305;
        int ON_PAY_MYCARD_ENTER = 306;

        int ON_ACTION_FACEID = 600;
        int ON_ACTION_DELETION = 601;
        int ON_ACTION_CLOUD = 602;

        int ON_LOGOUT_HEY_BOX = 1000;

    }

    /**
     * String names under which configuration values are looked up. This interface holds only the
     * names, and reading the values happens elsewhere.
     */
    public interface ConfigKeys {

        //E- Basic ...
        String DEVELOP = "lilith_sdk_is_develop";
        String DEBUG = "lilith_sdk_is_debug";
        String FOREIGN = "lilith_sdk_is_foreign";
        String AGREEMENT = "lilith_sdk_show_agreement";
        String VEST = "lilith_sdk_is_vest";
        String DIAGNOSE = "lilith_sdk_diagnose_network";
        String LILITH_LOGO = "lilith_sdk_show_lilith";
        String LILITH_REPORT = "lilith_sdk_show_protocol_en";

        //E- Normal App Configs...
        String APP_ID = "lilith_sdk_app_id";
        String GAME_ID = "lilith_sdk_game_id";
        String ORI_PROTOCOL = "lilith_sdk_show_ori_protocol";

        String SHOW_PROTOCOL = "lilith_sdk_show_protocol";
        String SHOW_PROTOCOL_BEFORE_REGISTER = "lilith_sdk_abroad_show_protocol_before_register";

        //E- Third-Party Settings
        String HELP_SHIFT = "lilith_sdk_helpshift_api_key";
        String HELP_SHIFT_DOMAIN = "lilith_sdk_helpshift_domain";
        String HELP_SHIFT_APP_ID = "lilith_sdk_helpshift_app_id";

        String WX_APP_ID = "lilith_sdk_wechat_app_id";
        String QQ_APP_ID = "lilith_sdk_qq_app_id";

        String WB_APP_KEY = "lilith_sdk_weibo_app_key";
        String WB_REDIRECT_URL = "lilith_sdk_weibo_redirect_url";

        String KUAISHOU_APP_ID = "lilith_sdk_kuaishou_app_id";
        String KUAISHOU_NAME = "lilith_sdk_kuaishou_name";
        String FB_APP_ID = "lilith_sdk_facebook_app_id";
        String WEB_CLIENT_ID = "lilith_sdk_google_server_client_id";

        String MYAPP_VERSION = "lilith_third_version";

        String MAT_AD_ID = "lilith_sdk_mat_ad_id";
        String MAT_CONVERSATON_KEY = "lilith_sdk_mat_conversation_key";

        String ADJUST_APP_TOKEN = "lilith_sdk_adjust_app_token";
        String APPS_FLYER_TOKEN = "lilith_sdk_apps_flyer_token";

        String ADJUST_APP_SECRET = "lilith_sdk_adjust_app_secrets";
        String GOOGLE_AD_ID = "lilith_sdk_adwords_conversion_id";
        String GOOGLE_INSTALL_LABEL = "lilith_sdk_adwords_install_label";
        String GOOGLE_LAUNCH_LABEL = "lilith_sdk_adwords_launch_label";
        String GOOGLE_PAYMENT_LABEL = "lilith_sdk_adwords_purchase_label";

        String PLAYPHONE_KEY = "lilith_sdk_playphone_secret_key";

        String TALKINGDATA_APP_ID = "lilith_sdk_talking_data_app_id";
        String TOUTIAO_APP_ID = "lilith_sdk_toutiao_app_id";

        String BAIDU_USA_KEY_ID = "lilith_sdk_baidu_user_action_set_id";
        String BAIDU_USA_SECRET_KEY = "lilith_sdk_baidu_app_secret_key";

        String GDT_APP_ID = "lilith_sdk_gdt_app_id";
        String GDT_APP_SECRET = "lilith_sdk_gdt_app_secret";

        String DAI_KE_TOKEN = "lilith_sdk_daike_token";
        String DAI_KE_SECRET = "lilith_sdk_daike_secret";
        String DAI_KE_APP_ID = "lilith_sdk_daike_app_id";
        String DAI_KE_EMAIL_ADDR = "lilith_sdk_daike_email_addr";
        String DAI_KE_EMAIL_NOTIFY = "lilith_sdk_daike_email_enable";

        String LINE_CHANNEL_ID = "lilith_sdk_line_channel_id";

        String REPORT_TRACE = "lilith_sdk_report_trac";

        String REYUN_APP_KEY = "lilith_sdk_reyun_app_key";
        String REYUN_SUB_PACKAGE_ENABLE = "lilith_sdk_reyun_is_subpackage";
        String REYUN_SPLIT_CHAIN_ENABLE = "lilith_sdk_reyun_is_splitchain";

        String PAY_SSION_KEY = "lilith_sdk_payssion_api_key";

        String FACEBOOK_APP_INVITE_URL = "lilith_sdk_facebook_app_invite_url";
        String IS_SHOW_PRIVACY_DECODE_INFO = "lilith_sdk_is_show_decode_info";

        /**
         * Per-method switch keys, one for each login method followed by one for each payment
         * method.
         */
        String QUICK_ENABLE = "lilith_sdk_switcher_login_quick";
        String LILITH_ENABLE = "lilith_sdk_switcher_login_lilith";
        String MOBILE_ENABLE = "lilith_sdk_switcher_login_mobile";
        String FACEBOOK_ENABLE = "lilith_sdk_switcher_login_fb";
        String GOOGLE_PLUS_GLOBAL_ENABLE = "lilith_sdk_switcher_login_google_plus";
        String GOOGLE_ENABLE = "lilith_sdk_switcher_login_google";
        String WECHAT_ENABLE = "lilith_sdk_switcher_login_wechat";
        String QQ_ENABLE = "lilith_sdk_switcher_login_qq";
        String WEIBO_ENABLE = "lilith_sdk_switcher_login_weibo";
        String AUTO_REG_ENABLE = "lilith_sdk_switcher_login_auto";
        String LINE_ENABLE = "lilith_sdk_switcher_login_line";
        String TWITTER_ENABLE = "lilith_sdk_switcher_login_twitter";
        String ALIPAY_PAY = "lilith_sdk_switcher_pay_ali";
        String WECHAT_PAY = "lilith_sdk_switcher_pay_wechat";
        String UNION_PAY = "lilith_sdk_switcher_pay_union";
        String OTHER_PAY = "lilith_sdk_switcher_pay_google";
        String QIWI_PAY_ENABLE = "lilith_sdk_switcher_pay_play_phone";
        String MYCARD_PAY_ENABLE = "lilith_sdk_switcher_pay_my_card";

        String HUAWEI_PAY_ENABLE = "lilith_sdk_switcher_pay_huawei_abroad";

        String PAYPAL_PAY_ENABLE = "lilith_sdk_switcher_pay_paypal";

        String SAMSUNG_PAY_ENABLE = "lilith_sdk_switcher_pay_samsung";

        String LOGIN_BACKGROUND_RES = "lilith_sdk_login_bg_res_id";

        String HUAWEI_ABROAD_APP_ID = "lilith_sdk_huawei_abroad_app_id";

        String PROTOCOL_TERMS_URL = "lilith_sdk_protocol_terms_url";
        String PROTOCOL_PRIVACY_URL = "lilith_sdk_protocol_private_url";

        /**
         * These session keys lack the common prefix that most other keys here carry, so code that
         * filters on that prefix will not see them.
         */
        String SESSION_A = "sessiona";
        String SESSION_G = "sessiong";
        String SESSION_SI = "sessionsi";
        String SESSION_EI = "sessionei";
        String SESSION_M = "sessionm";

        String TWITTER_API_KEY = "com.twitter.sdk.android.CONSUMER_KEY";
        String TWITTER_API_SECRET = "com.twitter.sdk.android.CONSUMER_SECRET";
        String APP_VERSION = "lilith_sdk_version_name";
        String VERSION_CODE = "lilith_sdk_version_code";
        String HIDE_LOGO = "lilith_sdk_hide_logo";
        String MANIFEST_GOOGLE_VERSION = "com.google.android.gms.version";

    }

    public interface StateCode {
        /**
         * The values overlap across groups. STATUS_NONE equals STATE_UNKNOWN (-1), STATUS_OFF
         * equals STATE_LOGINED (0) and STATUS_ON equals STATE_LOGIN_PENDING (1). An int alone
         * therefore cannot say which group it came from, and the caller must know the context.
         */
        int STATE_UNKNOWN = -1,
                STATE_LOGINED = 0,
                STATE_LOGIN_PENDING = 1,
                STATE_REGISTER_PENDING = 2,
                STATE_LOGOUT_PENDING = 4,
                STATE_LOGINED_AGAIN = 5,
                STATE_LOGIN_FAILED = 6,
                STATE_REGISTER_FAILED = 7,
                STATE_ACCOUNT_USERED = 8,
                STATE_ALREADY_LOGINED = 9,
                STATE_PERMIT_DENIED = 10,
                STATE_LOGOUT_FAILED = 11,
                STATE_SERVICE_ERROR = 12,
                STATE_NOT_LOGINED = 13,
                STATUS_NONE = -1,
                STATUS_OFF = 0,
                STATUS_ON = 1;
    }

    /**
     * Three exit behaviours expressed as strings rather than ints.
     */
    public interface ExitMode {
        String QUIT = "quit";
        String PASS = "pass";
        String NONE = "none";
    }

    /**
     * Collects server addresses, API paths and request and response field names, plus mutable
     * static settings and helpers that pick a host and port. The debug and develop flags come from
     * SdkContext and are read on each call rather than cached.
     */
    public static final class ApiEndpoints {

        /**
         * Log tag used by buildQueryParams when it reports an encoding failure through LLog.
         */
        public static final String TAG = "HttpsConstants";
        /**
         * SpStore keys for a saved development host and port. getHostCandidates and getGatewayPort
         * read them, but only while debug or develop is on.
         */
        public static final String LILITH_DEV_HOST = "lilith_dev_host";
        public static final String LILITH_DEV_PORT = "lilith_dev_port";
        /**
         * Values for serverMode. setServerMode accepts only MODE_DEV and MODE_TEST.
         */
        public static final int MODE_PROD = 0;
        public static final int MODE_DEV = 1;
        public static final int MODE_TEST = 2;
        public static final int SWITCH_OFF = 0;
        public static final int SWITCH_ON = 1;
        public static final String SDK_VIP_TEST_URL = "https://vip-dev.sdkhost.example";
        /**
         * Relative paths that are appended to a host chosen by the getters below.
         */
        public static final String SERVER_LIST = "/serverlist.txt";
        public static final String SDK_LATEST_JSON = "/sdk_latest.json";
        public static final String SHARE_LINK_PATH = "/sharelink";
        /**
         * API paths. Several of them are also the values of api_sdk_api, which maps integer action
         * codes to these paths.
         */
        public static final String API_SDK_LOGIN = "/api/sdk/login";
        public static final String API_SDK_REGISTER = "/api/sdk/register";
        public static final String API_SDK_BIND = "/api/sdk/account/bind";
        public static final String API_SDK_DISSOC = "/api/sdk/account/dissociate";
        public static final String API_SDK_SMS_LOGIN = "/api/sdk/send_code/login";
        public static final String API_SDK_SMS_BIND = "/api/sdk/send_code/bind";
        public static final String API_SDK_APPLY_PAYMENT = "/api/sdk/pay/apply";
        public static final String API_SDK_PURCHASE_PAYMENT = "/api/sdk/pay/purchase";
        public static final String API_SDK_QUERY_GIFT_CARD = "/api/sdk/pay/gift_card/query";

        public static final String API_SDK_SMS_RESET = "/api/sdk/send_code/find_pass";
        public static final String API_SDK_RESET = "/api/sdk/find_pass/check";
        public static final String API_SDK_RESET_PASSWORD = "/api/sdk/find_pass/reset";
        public static final String API_SDK_RESET_QUICK = "api/sdk/account/reset_quick";
        public static final String API_SDK_SMS_ASSOC = "/api/sdk/send_code/associate";
        public static final String API_SDK_ASSOC = "/api/sdk/account/associate";
        public static final String API_SDK_GET_PASSWORD = "/api/sdk/send_code/find_password";
        public static final String API_SDK_UPDATE_RN = "/api/sdk/account/update_rn_info";
        public static final String API_SDK_REMOVE_RN = "/api/sdk/account/remove_rn_info";
        public static final String API_SDK_UNBIND = "/api/sdk/account/unbind";
        public static final String API_SDK_RESET_NEW_PASSWORD = "/api/sdk/find_pass/reset_password";
        public static final String API_SDK_SYSTIME = "/api/sdk/account/systime";
        public static final String API_SDK_UPDATE_ALI = "/api/sdk/account/update_alipay_info";
        public static final String API_SDK_CHECK_ACCOUNTS = "/api/sdk/account/check_charge_limit";
        public static final String API_SDK_VERIFY_PHONE = "/api/sdk/send_code/verify_phone";
        public static final String API_SDK_VERIFY_CODE = "/api/sdk/send_code/verify_sms_code";
        public static final String API_SDK_SMS_CAPTCHA = "/api/sdk/account/captcha";
        public static final String API_SDK_VERSION = "/api/sdk/version";
        public static final String API_SDK_GEAR_HEARTBEAT = "/api/sdk/account/heart_beat";
        public static final String API_SDK_APPUID = "/api/sdk/account/query_appuid";
        public static final String API_SDK_ALERT_PUSH = "/api/sdk/gm/test/alert_msg";
        public static final String API_SDK_VIP_RED_POINT = "/public/v1/vip/red_point";
        public static final String API_SDK_ID = "/api/sdk/account/query_lilith_id";
        public static final String API_SDK_AUTO_LOGIN_RESET = "/api/sdk/find_pass/reset_auto_login";
        public static final String API_SDK_FACEID_APPLY = "/api/sdk/faceid/apply";
        public static final String API_SDK_FACEID_VERIFY = "/api/sdk/faceid/verify";
        public static final String API_SDK_ACCOUNT_DELETION = "/api/sdk/account/delete_account";
        public static final String API_GEETEST_REGISTER = "/geetest/check/register";
        public static final String API_GEETEST_VALIDATE = "/geetest/check/validate";
        public static final String API_SDK_PAYPAL_CREATE_END = "/api/sdk/pay/create_transaction/paypal";
        public static final String API_SDK_PAYPAL_APPLY_TOKEN = "/api/sdk/pay/apply_client_token/paypal";
        public static final String API_SDK_PAY_CONSUME = "/api/sdk/pay/consume_lilith_points";
        public static final String API_SDK_PAY_QUERY = "/api/sdk/pay/query_lilith_points";
        /**
         * The distribution host has a primary port (8086) and a backup port (8088).
         */
        public static final String URL_DIST = "dist-us-t1.sdkhost.example";
        public static final int PORT_DIST = 8086;
        public static final int PORT_DIST_BACKUP = 8088;
        public static final String API_SDK_DIST = "/api/sdk/dist/lookup";
        public static final String MYCARD_ENTER_URL = "https://vip.sdkhost.example";
        public static final String API_MYCARD_CALLBACK = "/api/sdk/pay/cli_callback/mycard";
        public static final String API_SDK_CLOUD_QUERY_DEVICE = "/api/sdk/device/query";
        public static final String API_SDK_SDK_FB_INFORM = "/api/sdk/relation/app_requests";
        public static final String API_SDK_SDK_FB_GET = "/api/sdk/relation/get_requests";
        public static final String API_SDK_FB_IDS = "/api/sdk/relation/get_ids_by_fbids";
        public static final String API_CDN_DOWNLOAD = "/cdn/download";
        public static final String API_LOG_DEBUG = "/log/debug";
        public static final String URL_USA = "apptest.sdkhost.example";
        public static final int PORT_USA = 11090;
        public static final String URL_APPTEST = "apptest.sdkhost.example";
        public static final int PORT_APPTEST = 11090;
        public static final String URL_LED_USA = "led.sdkhost.example";
        public static final int PORT_LED_USA = 443;
        public static final String URL_CN = "app-cn.sdkhost.example";
        public static final String URL_CN_BACKUP = "app-cn-1.sdkhost.example";
        public static final int PORT_CN = 443;
        public static final String URL_DEV = "apptest-cn.sdkhost.example";
        public static final int PORT_DEV = 8443;
        public static final String URL_TEST = "apptest-cn.sdkhost.example";
        public static final int PORT_TEST = 443;
        public static final String URL_LED = "led.sdkhost.example";
        public static final int PORT_LED = 443;
        public static final int GEAR_DEV_PORT = 8882;
        public static final String GEAR_DEV_URL = "203.0.113.1";
        public static final int GEAR_PROD_PORT = 80;
        public static final String GEAR_PROD_URL = "203.0.113.2";
        public static final String GEAR_DIAG_TEST_PATHNAME = "/gear/diag_test";
        public static final String GEAR_DIAG_PATHNAME = "/gear/diag";
        public static final String GEAR_HTTPS_TEST_URL = "gear-api-test.sdkhost.example";
        public static final String GEAR_HTTPS_PROD_URL = "gear-api-cn.sdkhost.example";
        public static final String URL_TERMS = "https://www.sdkhost.example/cn/termofservice.html";
        public static final String URL_PRIVACY = "https://www.sdkhost.example/cn/privacy.html";
        /**
         * Arrays.asList gives a fixed-size list that throws UnsupportedOperationException on add
         * or remove. getHostCandidates copies it into a new ArrayList, so its callers receive a
         * list they can change. The primary host comes first and the backup second.
         */
        public static final List<String> DEFAULT_DOMAIN_CANDIDATES = Arrays.asList(new String[]{URL_CN, URL_CN_BACKUP});
        public static final int PORT_TW = 443;
        public static final int PORT_DEV_TW = 443;
        public static final String URL_WJ = "platform-res.sdkhost.example";
        public static final int PORT_WJ = 443;

        // request parameters
        public static final String PARAM_PLAYER_ID = "player_id";
        public static final String PARAM_PASS = "pass";
        public static final String PARAM_TYPE = "type";
        public static final String PARAM_AUTH_TYPE = "auth_type";
        public static final String PARAM_APP_UID = "app_uid";
        public static final String PARAM_APP_TOKEN = "app_token";
        public static final String PARAM_PAY_TYPE = "pay_type";
        public static final String PARAM_DEVELOPER_PAYLOAD = "developer_payload";
        public static final String PARAM_APP_ID = "app_id";
        public static final String PARAM_GAME_ID = "game_id";
        public static final String PARAM_USER_NAME = "user_name";
        public static final String PARAM_NICK_NAME = "nike_name";
        public static final String PARAM_IS_REG = "is_reg";
        public static final String PARAM_ID = "id";
        public static final String PARAM_CODE = "code";
        public static final String PARAM_CONTEXT = "context";
        public static final String PARAM_ASSOC_TYPE = "assoc_type";
        public static final String PARAM_PLAT_TYPE = "plat_type";
        public static final String PARAM_DEVICE_ID1 = "device_id1";
        public static final String PARAM_DEVICE_ID2 = "device_id2";
        public static final String PARAM_DEVICE_MODE_NAME = "device_mode_name";
        public static final String PARAM_SOC_MODE_NAME = "soc_mode_name";
        public static final String PARAM_THIRD_PARTY_OPEN_ID = "third_party_open_id";
        public static final String PARAM_THIRD_PARTY_ACCESS_TOKEN = "third_party_access_token";
        public static final String PARAM_USER_EXTRA = "user_extra";
        public static final String PARAM_PACK_NAME = "pack_name";
        public static final String PARAM_LANG = "lang";
        public static final String PARAM_OS_TYPE = "os_type";
        public static final String PARAM_VERSION = "version";
        public static final String PARAM_TOKEN = "token";
        public static final String PARAM_REQ_ID = "req_id";
        public static final String PARAM_PAGE = "page";
        public static final String PARAM_FILE = "file";
        public static final String PARAM_RETRY = "retry";
        public static final String PARAM_ACTIVATION_CODE = "activation_code";
        public static final String PARAM_FB_IDS = "fb_ids";
        public static final String PARAM_IDENTITY_CODE = "identity_code";
        public static final String PARAM_NAME = "name";
        public static final String PARAM_REST_POINTS = "rest_points";
        public static final String PARAM_ALIPAY_ACCOUNT = "alipay_account";
        public static final String PARAM_QQ_NICKNAME = "qq_nickname";
        public static final String PARAM_WX_NICKNAME = "wx_nickname";
        public static final String PARAM_WB_NICKNAME = "wb_nickname";
        public static final String PARAM_CAPTCHA_TYPE = "captcha_type";
        public static final String PARAM_CAPTCHA_TICKET = "captcha_ticket";
        public static final String PARAM_CAPTCHA_RANDSTR = "captcha_randstr";
        public static final String PARAM_EXT = "ext";
        public static final String PARAM_POOL_ID = "pool_id";
        public static final String PARAM_AMOUNT = "amount";
        public static final String PARAM_USE_ERROR = "use_error[]";
        public static final String PARAM_VERIFY_SERVICE_TYPE = "verify_service_type";
        public static final String PARAM_NOTIFY_URL = "notify_url";
        public static final String PARAM_NOTIFY_RESULT = "notify_result";
        public static final String PARAM_RESET_LOGIN_FLAG = "reset_login_flag";
        public static final String PARAM_FACEID_ORDER_ID = "faceid_order_id";
        public static final String PARAM_FACEID_ORDER_SIGN = "faceid_order_sign";
        public static final String PARAM_CHANNEL_ID = "channel_id";

        // device and response fields
        public static final String KEY_ANDROID_ID = "android_id";
        public static final String KEY_GOOGLE_AID = "google_aid";
        public static final String KEY_OS_TYPE = "os_type";
        public static final String KEY_OS_VERSION = "os_version";
        public static final String KEY_APP_VERSION = "app_version";
        public static final String KEY_DEVICE_MODEL = "device_model";
        public static final String KEY_DEVICE_ABI = "device_abi";
        public static final String KEY_SDK_VERSION = "sdk_version";
        public static final String KEY_APP_UID = "app_uid";
        public static final String KEY_APP_TOKEN = "app_token";
        public static final String KEY_UID = "uid";
        public static final String KEY_ACCESS_TOKEN = "access_token";
        public static final String KEY_SMS_TOKEN = "sms_token";
        public static final String KEY_IS_REG = "is_reg";
        public static final String KEY_ID = "id";
        public static final String KEY_BINDINGS = "bindings";
        public static final String KEY_PHONE = "phone";
        public static final String KEY_EMAIL = "email";
        public static final String KEY_REGION = "region";
        public static final String KEY_UPGRADE = "upgrade";
        public static final String KEY_NOTIFY = "notify";
        public static final String KEY_MSG = "msg";
        public static final String KEY_URL = "url";
        public static final String KEY_MD5 = "md5";
        public static final String KEY_SERVER_LIST = "server_list";
        public static final String KEY_IS_CODE_NECESSARY = "is_code_necessary";
        public static final String KEY_CODE_URL = "code_url";
        public static final String KEY_ERROR = "error";
        public static final String KEY_CODE = "code";
        public static final String KEY_MESSAGE = "message";
        public static final String KEY_LILITH_BINDINGS = "lilith_bindings";
        public static final String KEY_TYPE = "type";
        public static final String KEY_BINDING_ID = "id";
        public static final String KEY_PLAYER_ID = "player_id";
        public static final String KEY_TS = "ts";
        public static final String KEY_WX_ID = "wx_id";
        public static final String KEY_WX_TOKEN = "wx_token";
        public static final String KEY_WB_ID = "wb_id";
        public static final String KEY_WB_TOKEN = "wb_token";
        public static final String KEY_IDENTITY = "identity";
        public static final String KEY_IS_ADULT = "is_adult";
        public static final String KEY_IS_RN = "is_rn";
        public static final String KEY_MAINT = "maint";
        public static final String KEY_IS_MAINT = "is_maint";
        public static final String KEY_BUTTON = "button";
        public static final String KEY_CHARGE_LIMIT = "charge_limit";
        public static final String KEY_IS_SAFE = "is_safe";
        public static final String KEY_LIMIT_DEVICES = "limit_devices";
        public static final String KEY_IP = "ip";
        public static final String KEY_PURCHASE_ID = "purchase_id";
        public static final String KEY_NORMAL = "normal";
        public static final String KEY_TOTAL_LIMITED = "total_limited";
        public static final String KEY_SINGLE_LIMITED = "single_limited";
        public static final String KEY_TOKEN = "token";
        public static final String KEY_ACTION = "action";
        public static final String KEY_ACTION_BUTTON = "button";
        public static final String KEY_RESULT = "result";
        public static final String KEY_LILITH_ID = "lilith_id";
        public static final String KEY_DATA = "data";
        public static final String KEY_OPEN_ID = "open_id";
        public static final String KEY_FACE_WB_APP_ID = "face_wb_app_id";
        public static final String KEY_ONLINE_LIMIT = "online_limit";
        public static final String KEY_ACCOUNT_CHARGE_LIMIT = "charge_limit";
        public static final String KEY_SVR_TIME = "svr_time";
        public static final String KEY_EULA_VERSION = "eula_version";
        public static final String KEY_UPLOAD_SDK_SLS = "upload_sdk_sls";

        /**
         * Release-mode host override. getHostCandidates uses devHostOverride only when
         * devHostEnabled is true and the override is non-empty. In debug or develop mode both
         * fields are ignored.
         */
        public static boolean devHostEnabled;
        public static String devHostOverride;
        public static String customHost;

        // action code -> api path
        public static final Map<Integer, String> api_sdk_api = new HashMap<>();
        /**
         * Starts as MODE_PROD in the static block. Only getServerMode reads it in this class, and
         * none of the host or port getters here consult it.
         */
        public static int serverMode;

        static {
            // The static block runs after the field initialisers above it in textual order, so
            // api_sdk_api already exists when these puts execute. A lookup such as
            // api_sdk_api.get(40) returns the apply-payment path.
            api_sdk_api.put(1, API_SDK_LOGIN);
            api_sdk_api.put(2, API_SDK_REGISTER);
            api_sdk_api.put(3, API_SDK_BIND);

            api_sdk_api.put(20, API_SDK_SMS_LOGIN);
            api_sdk_api.put(40, API_SDK_APPLY_PAYMENT);
            api_sdk_api.put(21, API_SDK_SMS_RESET);
            api_sdk_api.put(60, API_SDK_RESET);
            api_sdk_api.put(4, API_SDK_RESET_PASSWORD);

            api_sdk_api.put(22, API_SDK_SMS_ASSOC);

            api_sdk_api.put(5, API_SDK_ASSOC);
            api_sdk_api.put(23, API_SDK_SMS_LOGIN);
            api_sdk_api.put(24, API_SDK_GET_PASSWORD);
            api_sdk_api.put(300, API_SDK_UPDATE_RN);
            api_sdk_api.put(302, API_SDK_REMOVE_RN);
            api_sdk_api.put(6, API_SDK_UNBIND);
            api_sdk_api.put(7, API_SDK_RESET_NEW_PASSWORD);
            api_sdk_api.put(301, API_SDK_UPDATE_ALI);

            api_sdk_api.put(303, API_SDK_CHECK_ACCOUNTS);
            api_sdk_api.put(305, API_SDK_VERIFY_PHONE);
            api_sdk_api.put(304, API_SDK_VERIFY_CODE);
            api_sdk_api.put(306, API_SDK_SMS_CAPTCHA);

            api_sdk_api.put(41, API_SDK_VERSION);
            api_sdk_api.put(42, API_SDK_GEAR_HEARTBEAT);

            api_sdk_api.put(43, API_SDK_APPUID);
            api_sdk_api.put(44, API_SDK_ALERT_PUSH);

            api_sdk_api.put(45, API_SDK_VIP_RED_POINT);
            api_sdk_api.put(46, API_SDK_ID);
            api_sdk_api.put(8, API_SDK_AUTO_LOGIN_RESET);
            api_sdk_api.put(600, API_SDK_FACEID_APPLY);
            api_sdk_api.put(1000, API_SDK_ACCOUNT_DELETION);
            api_sdk_api.put(602, API_SDK_FACEID_VERIFY);
            // MODE_PROD is 0, which is also the default for an int field, so this line states the
            // starting mode explicitly.
            serverMode = MODE_PROD;
        }

        /**
         * Returns the text form of one address for the URL's host, or null when the URL is null or
         * the host cannot be resolved.
         */
        public static String resolveHostAddress(URL url) {
            if (url != null) {
                String host = url.getHost();
                try {
                    // InetAddress.getByName performs a blocking name lookup for non-literal hosts.
                    // Android forbids network access on the main thread, so callers must run this
                    // on a background thread.
                    return InetAddress.getByName(host).getHostAddress();
                } catch (UnknownHostException e) {
                    // The failure is only printed. Control then falls through to the final return,
                    // and the caller sees null.
                    e.printStackTrace();
                }
            }

            return null;
        }

        /**
         * Shortcut for the common case, with URL encoding on and no quotes around values.
         */
        public static String buildQueryString(Map<String, String> paramsMap) {
            return buildQueryParams(paramsMap, false, true);
        }

        /**
         * Joins the map into key=value pairs separated by "&". paramUseQuotes wraps each value in
         * double quotes, and enableEncoder applies URLEncoder with UTF-8 to keys and values.
         * Returns null for a null map and an empty string for an empty map.
         */
        public static String buildQueryParams(Map<String, String> paramsMap, boolean paramUseQuotes, boolean enableEncoder) {
            if (paramsMap == null)
                return null;

            // Pairs follow the map's own iteration order. A HashMap gives no fixed order, while a
            // LinkedHashMap keeps insertion order, so callers that need a stable order must pass
            // an ordered map.
            Set<String> keys = paramsMap.keySet();
            if (keys == null)
                return null;

            boolean isFirst = true;
            StringBuilder sb = new StringBuilder();
            for (String key : keys) {
                // Null keys are skipped entirely and add no separator, so the output never starts
                // or ends with a stray "&" because of them.
                if (key != null) {

                    // add url params separator
                    if (isFirst) {
                        isFirst = false;
                    } else {
                        sb.append("&");
                    }

                    // append key
                    if (enableEncoder) {
                        // UTF-8 is a charset every Java platform must support, so this catch is
                        // not expected to run. If it did, the key text would be left out while its
                        // separator and value would still be appended.
                        try {
                            // URLEncoder uses form encoding. For example a space becomes "+", "&"
                            // becomes "%26" and "=" becomes "%3D", so keys and values cannot break
                            // the pair structure.
                            sb.append(URLEncoder.encode(key, "UTF-8"));
                        } catch (UnsupportedEncodingException e) {
                            LLog.w(TAG, "buildRequestParams:", e);
                        }
                    } else {
                        sb.append(key);
                    }

                    // append value
                    String value = paramsMap.get(key);
                    // A null value yields the bare key with no "=". With encoding on, {"a": "x y",
                    // "b": null} in that order gives "a=x+y&b".
                    if (value != null) {
                        sb.append("=");
                        // Quotes go outside the encoded value and are never encoded themselves.
                        // With both flags on, key k and value "v w" give k="v+w".
                        if (paramUseQuotes)
                            sb.append("\"");
                        if (enableEncoder) {
                            try {
                                sb.append(URLEncoder.encode(value, "UTF-8"));
                            } catch (UnsupportedEncodingException e) {
                                LLog.w(TAG, "buildRequestParams:", e);
                            }
                        } else {
                            sb.append(value);
                        }
                        if (paramUseQuotes)
                            sb.append("\"");
                    }
                }
            }

            return sb.toString();
        }

        /**
         * Returns every resolved address of the URL's host in the order the resolver gives them.
         * The list is never null. It is empty when the URL is null or the lookup fails, and like
         * resolveHostAddress it blocks during the lookup.
         */
        public static List<String> resolveAllAddresses(URL url) {
            List<String> ipList = new ArrayList<String>();
            if (url != null) {
                String host = url.getHost();
                try {
                    InetAddress[] addresses = InetAddress.getAllByName(host);
                    if (addresses != null && addresses.length > 0) {
                        for (InetAddress address : addresses) {
                            // Null entries in the resolver's array are skipped rather than added
                            // as null.
                            if (address != null)
                                ipList.add(address.getHostAddress());
                        }
                    }
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                }
            }

            return ipList;
        }

        /**
         * Accepts only MODE_DEV (1) and MODE_TEST (2), returning true after storing the mode. Any
         * other value, including MODE_PROD (0), returns false and leaves serverMode unchanged. For
         * example setServerMode(2) returns true and the mode becomes 2, while a later
         * setServerMode(0) returns false and the mode stays 2.
         */
        public static boolean setServerMode(int mode) {
            if (mode == MODE_DEV || mode == MODE_TEST) {
                serverMode = mode;
                return true;
            }

            return false;
        }

        /**
         * Selects the host by the debug flag alone and pairs with getApptestPort, which makes the
         * same test, so host and port stay matched.
         */
        public static final String getApptestHost() {
            return SdkContext.getInstance().isDebug() ? URL_APPTEST : URL_USA;
        }

        public static final int getApptestPort() {
            return SdkContext.getInstance().isDebug() ? PORT_APPTEST : PORT_USA;
        }

        /**
         * The USA variant is chosen only when debug is on and develop is off. With develop on,
         * URL_LED wins whatever debug says, and with both flags off URL_LED is returned too.
         */
        public static final String getLedHost() {
            if (!SdkContext.getInstance().isDevelop() && SdkContext.getInstance().isDebug()) {
                return URL_LED_USA;
            }
            return URL_LED;
        }

        /**
         * Uses the same condition as getLedHost, so a caller combining the two always gets a
         * matching host and port.
         */
        public static final int getLedPort() {
            if (!SdkContext.getInstance().isDevelop() && SdkContext.getInstance().isDebug()) {
                return PORT_LED_USA;
            }
            return PORT_LED;
        }

        /**
         * The IP and the port below are both selected by the debug flag only, so they switch
         * together.
         */
        public static final String getGearIp() {
            return SdkContext.getInstance().isDebug() ? GEAR_DEV_URL : GEAR_PROD_URL;
        }

        public static final int getGearPort() {
            return SdkContext.getInstance().isDebug() ? GEAR_DEV_PORT : GEAR_PROD_PORT;
        }

        /**
         * Unlike the gear IP and port, the diagnostic path turns to the test path when either
         * debug or develop is on. With develop on and debug off, the production IP is therefore
         * paired with the test path.
         */
        public static final String getGearDiagPath() {
            return (SdkContext.getInstance().isDebug() || SdkContext.getInstance().isDevelop()) ? GEAR_DIAG_TEST_PATHNAME : GEAR_DIAG_PATHNAME;
        }

        /**
         * Debug mode chooses the test VIP base URL, and otherwise the value of MYCARD_ENTER_URL is
         * used as the base.
         */
        public static final String getVipBaseUrl() {
            return SdkContext.getInstance().isDebug() ? SDK_VIP_TEST_URL : MYCARD_ENTER_URL;
        }

        /**
         * Pairs with getGearHost below, and both choose by the debug flag alone.
         */
        public static final int getGearHttpsPort() {
            return SdkContext.getInstance().isDebug() ? PORT_DEV_TW : PORT_TW;
        }

        public static final String getGearHost() {
            return SdkContext.getInstance().isDebug() ? GEAR_HTTPS_TEST_URL : GEAR_HTTPS_PROD_URL;
        }

        /**
         * Builds a new list on each call, in priority order. In debug or develop mode it holds one
         * host: the saved override or URL_DEV. In release mode it holds the enabled non-empty
         * devHostOverride, or else both default domains.
         */
        public static final List<String> getHostCandidates() {
            List<String> rtn = new ArrayList<>();
            if (SdkContext.getInstance().isDebug() || SdkContext.getInstance().isDevelop()) {
                // SpStore is asked with a null default. A missing or empty saved value falls back
                // to URL_DEV.
                String custom = SpStore.getInstance().getString(LILITH_DEV_HOST, null);
                if (TextUtils.isEmpty(custom)) {
                    custom = URL_DEV;
                }

                // Returning a single entry here means debug and develop builds have no fallback
                // host.
                rtn.add(custom);
                return rtn;
            }

            // Both conditions must hold. An enabled flag with an empty or null override falls
            // through to the defaults.
            if (devHostEnabled && !TextUtils.isEmpty(devHostOverride)) {
                rtn.add(devHostOverride);
                return rtn;
            }

            // The primary domain is followed by the backup. Callers presumably try them in list
            // order.
            rtn.addAll(DEFAULT_DOMAIN_CANDIDATES);
            return rtn;
        }

        /**
         * Resolves the gateway port from a saved override, then the mode flags. For example, debug
         * alone with nothing saved gives PORT_TEST (443), develop with nothing saved gives
         * PORT_DEV (8443), and a saved 9000 gives 9000 in either mode. Release builds always get
         * PORT_CN (443).
         */
        public static final int getGatewayPort() {
            if (SdkContext.getInstance().isDebug() || SdkContext.getInstance().isDevelop()) {
                // A saved port of 0, which is also the default when nothing is stored, counts as
                // unset and falls through to the mode-based choice.
                int port = SpStore.getInstance().getInt(LILITH_DEV_PORT, 0);
                if (port != 0)
                    return port;
            }

            // Develop is checked before debug, so when both flags are on the result is PORT_DEV
            // (8443), not PORT_TEST.
            if (SdkContext.getInstance().isDevelop())
                return PORT_DEV;

            return SdkContext.getInstance().isDebug() ? PORT_TEST : PORT_CN;
        }

        public static int getServerMode() {
            return serverMode;
        }

        /**
         * Reads the "type" and "auth_type" entries as decimal ints and hands them to
         * LoginType.parseValue. A null map returns LoginType.TYPE_NONE without calling it.
         */
        public static LoginType parseLoginType(Map<String, String> responseMap) {
            if (responseMap == null)
                return LoginType.TYPE_NONE;

            // -1 stands for an absent key, so a map lacking both entries passes (-1, -1) to
            // parseValue.
            int type = -1;
            int authType = -1;
            if (responseMap.containsKey(PARAM_TYPE))
                type = Integer.parseInt(responseMap.get(PARAM_TYPE));
            if (responseMap.containsKey(PARAM_AUTH_TYPE))
                authType = Integer.parseInt(responseMap.get(PARAM_AUTH_TYPE));

            return LoginType.parseValue(type, authType);
        }

        /**
         * String markers for the timeout kinds: a normal one, one for guests, and two for
         * children.
         */
        public static final class TimeoutMode {

            public static final String NORMAL = "normal";

            public static final String GUEST = "guest_timeout";

            public static final String CHILDREN = "children_timeout";

            public static final String CHILDREN_FORBIDDEN = "children_forbidden";
        }
    }

    /**
     * Holds string keys, integer attribute ids, event and index codes, and the suffixes used to
     * name per-package directories. Only the three directory-name getters contain logic.
     */
    public static final class SessionStorage {

        public static final String KEY_NAME = "name";
        public static final String KEY_CLIENT_IP = "client_ip";
        public static final String KEY_ACCOUNT = "account";
        public static final String KEY_PHONE_NUM = "phone_num";
        public static final String KEY_GOODS_SKUS = "goods_skus";
        public static final String KEY_GEE_TEST = "gee_test";
        public static final String KEY_QRCODE_INSIDE_PATH = "qrcode_inside_path";

        public static final String KEY_TYPE = "type";
        public static final String KEY_SUCCESS = "success";
        public static final String KEY_UID = "uid";
        public static final String KEY_TOKEN = "token";
        public static final String KEY_LOGIN_TYPE = "login_type";
        public static final String KEY_ERR_MSG = "err_msg";
        public static final String KEY_PRICE = "price";
        public static final String KEY_ITEM_ID = "item_id";
        public static final String KEY_PAY_TYPE = "pay_type";
        public static final String KEY_REGION = "region";
        public static final String KEY_EVENT = "event";
        public static final String KEY_ONLINE_INTERVAL = "online_interval";
        public static final String KEY_OFFLINE_INTERVAL = "offline_interval";
        public static final String KEY_LOG_TYPE = "log_type";
        public static final String KEY_LOG_INFO = "log_info";
        public static final String KEY_POINT_TYPE = "point_type";
        public static final String KEY_LOG_ERROR_INFO = "log_error_info";
        public static final String KEY_ALERT_MSG = "alert_msg";
        public static final String KEY_NEGATIVE_TITLE = "negative_title";
        public static final String KEY_ACTION = "action";

        /**
         * Attribute ids run contiguously from 1 to 45 with no gaps or repeats, so the next new id
         * would be 46.
         */
        public static final int A_UID = 1;
        public static final int A_TOKEN = 2;
        public static final int A_LOGIN_TYPE = 3;
        public static final int A_ERROR_MSG = 4;
        public static final int A_PRICE = 5;
        public static final int A_ITEM_ID = 6;
        public static final int A_PAY_TYPE = 7;
        public static final int A_REGION = 8;
        public static final int A_EVENT = 9;
        /**
         * Marked deprecated, so any use of it draws a compiler warning. Its value, 10, stays
         * reserved within the 1 to 45 sequence.
         */
        @Deprecated
        public static final int A_ONLINE_INTERVAL = 10;
        public static final int A_OFFLINE_INTERVAL = 11;
        public static final int A_LOG_TYPE = 12;
        public static final int A_LOG_CONTENT = 13;
        public static final int A_POINT_TYPE = 14;
        public static final int A_ERROR_CODE = 15;
        public static final int A_ERROR_TYPE = 16;
        public static final int A_PHONE_NUM = 17;
        public static final int A_AREA = 18;
        public static final int A_TICKET = 19;
        public static final int A_ALERT_MSG = 20;
        public static final int A_NEGATIVE_TITLE = 21;
        public static final int A_ACTION = 22;
        public static final int A_NAME = 23;
        public static final int A_IP = 24;
        public static final int A_MD5 = 25;
        public static final int A_SITE_ID = 26;
        public static final int A_CLOUD_TOKEN = 27;
        public static final int A_DATE = 28;
        public static final int A_IGNOREABLE = 29;
        public static final int A_STATUS = 30;
        public static final int A_RESPONSE = 31;
        public static final int A_AGREED = 32;
        public static final int A_IMAGE_PATH = 33;
        public static final int A_SHARE_FLAG = 34;
        public static final int A_IMAGE_URL = 35;
        public static final int A_SHARED_URL = 36;
        public static final int A_SHARED_OBJ = 37;
        public static final int A_SPECIAL_GROUP = 38;
        public static final int A_FB_OPENID = 39;
        public static final int A_GAME_MESSAGE = 40;
        public static final int A_KEY = 41;
        public static final int A_URL = 42;
        public static final int A_PATHS = 43;
        public static final int A_BUNDLE = 44;
        public static final int A_GO_AGREEMENT = 45;

        public static final int EVENT_CODE_1000 = 1000;
        public static final int EVENT_CODE_1001 = 1001;
        public static final int EVENT_CODE_1002 = 1002;
        public static final int EVENT_CODE_1003 = 1003;
        public static final int EVENT_CODE_1004 = 1004;
        public static final int EVENT_CODE_1005 = 1005;
        public static final int EVENT_CODE_1006 = 1006;
        public static final int EVENT_CODE_1008 = 1008;
        public static final int EVENT_CODE_1009 = 1009;
        public static final int EVENT_CODE_1010 = 1010;
        public static final int EVENT_CODE_1011 = 1011;
        public static final int EVENT_CODE_1012 = 1012;
        public static final int EVENT_CODE_1013 = 1013;
        public static final int EVENT_CODE_1014 = 1014;

        public static final int INDEX_1 = 1;
        public static final int INDEX_2 = 2;
        public static final int INDEX_3 = 3;
        public static final int INDEX_4 = 4;
        public static final int INDEX_5 = 5;
        public static final int INDEX_6 = 6;

        /**
         * Suffixes appended to the package name by the three getters below. Each suffix starts
         * with a dot, so the result reads as one dotted name.
         */
        public static final String SYSTEM = ".lilith.sdk";
        public static final String INSIDE = ".lilith.outside";
        public static final String ERROR_LOG = ".lilith.error.log";
        public static final String DEFAULT_STR = "";

        public static final String AUTH = "com.galnotra.lilithsdk.user_bind_info";
        public static final String PRIVACY_TAG = "com.galnotra.lilithsdk.privacy_tag";

        /**
         * Returns only a name and creates no directory. A null context gives null. Otherwise the
         * result is the package name followed by SYSTEM.
         */
        public static final String getSdkDirName(Context context) {
            if (context == null)
                return null;
            return context.getPackageName() + SYSTEM;
        }

        /**
         * Same shape as getSdkDirName, but appends ERROR_LOG to the package name.
         */
        public static final String getErrorLogDirName(Context context) {
            if (context == null)
                return null;
            return context.getPackageName() + ERROR_LOG;
        }

        /**
         * Same shape again, appending the INSIDE suffix to the package name, and a null context
         * likewise yields null.
         */
        public static final String getOutsideDirName(Context context) {
            if (context == null)
                return null;
            return context.getPackageName() + INSIDE;
        }
    }

    /**
     * One configuration key name, kept apart from ConfigKeys.
     */
    public interface AdjustKeys {
        String ADJUST_ACTIVATION_REPORT = "lilith_sdk_report_adjust_activation";
    }

    /**
     * An int flag and a string name kept together for the login bridge.
     */
    public interface LoginBridge {
        int FORCE_FINISH = 1;
        String LOGIN_INTERFACE = "loginInterface";
    }

    /**
     * Share codes are grouped by target, and the values overlap between groups. QZONE_QQ and
     * FB_CHECKIN are both 1, so a share code only has meaning together with the group it belongs
     * to. The INSIDE_ codes (11 to 18) do not overlap the Twitter ones (9 and 10).
     */
    public interface ShareKeys {

        int QZONE_NONE = 0;
        int QZONE_QQ = 1;
        int QZONE_LINK = 2;

        int FB_CHECKIN = 1;
        int FB_LINK = 2;
        int FB_TEXT = 3;
        int FB_VIDEO = 4;

        int TWITTER_LINK = 9;
        int TWITTER_CONTENT = 10;

        int INSIDE_ACCOUNT = 11;
        int INSIDE_PHOTO = 12;
        int INSIDE_TAKED_PHOTO = 13;
        int INSIDE_PICKED_PHOTO = 14;
        int INSIDE_SYSTEM = 15;
        int INSIDE_CONTACTS = 16;
        int INSIDE_BROWSER = 17;
        int INSIDE_PERMISSION = 18;

        /**
         * The request code and the result flag for the share flow, followed by the string keys
         * that carry action ids, types, bundles, targets and share content.
         */
        int REQUEST_SHARE = 100001;
        int RESULT_BIND = 1;

        /**
         * String keys naming each piece of data handed to an action. The values have no shared
         * prefix, so each must stay unique within whatever container carries them.
         */
        String KEY = "action_id";

        String SUBACTION_ID = "subaction_id";

        String ACTION_TYPE = "action_type";
        String ACTION_BUNDLE = "action_bundle";
        String ACTION_TARGET = "action_target";
        String ACTION_CALLBACK_KEY = "action_callback_key";

        String LIKE_URL = "like_url";
        String WITH_BROWSER = "with_browser";
        String PREVIEW_URL = "preview_url";
        String SHARE_URL = "share_url";
        String SHARE_WEB_OBJECT = "share_web_object";
        String SHARE_SUPER_GROUP = "share_super_group";
        String SHARE_MULTI_IMAGE_PATH = "share_multi_image_path";
        String SHARE_VIDEO_URL = "share_video_url";
        String SHARE_FILE_PATH = "share_file_path";
        String SHARE_TITLE = "share_title";
        String SHARE_DESC = "share_desc";
        String SHARE_TEXT = "share_text";
        String SHARE_ARRAY_IMG = "share_arryimg";

        //分享完成后返回应用名称
        String BACK_APPNAME = "back_appname";
        String REQUEST_TARGET_FLAG = "request_target_flag";
        String REQUEST_TYPE_ID = "request_type_id";
        String REQUEST_EXT = "request_ext";
        // Permission request tag
        String PERMISSION_TAG = "permission_tag";

    }

}
