/*
 * Shared constants for the app: intent extra keys, action strings, preference and JSON field
 * names, endpoint URL pieces, request parameters, server status codes, media-player states and
 * integer ids. Nearly all of them sit in nested interfaces and are read as Constants.Group.NAME.
 * The string values, not the field names, are what get matched at run time, so changing a value
 * changes what is looked up or sent, while renaming a field does not.
 */
package tw.rallafen.project.hichannelandroid;

/**
 * 這裡是存放 String key/value 的 class。
 */

public class Constants {

    //  Facebook
    public static final int FACEBOOK_TYPE = 1001;

    //  Intent
    public static final String KEY_PLAYER_PREVIOUS_STATE = "_player_previous_state";
    /**
     * The KEY_ strings are all different, so extras stored under them in one intent never
     * overwrite each other.
     */
    public static final String KEY_PLAYER_NEW_STATE = "_player_new_state";
    public static final String KEY_FOREGROUND_STATE = "_foreground_service_state";
    public static final String KEY_PROGRESS_PERCENT = "_progress_percent";
    public static final String KEY_TIME_TEXT = "_time_text";
    public static final String KEY_ERROR_WHAT = "_error_what";
    public static final String KEY_ERROR_EXTRA = "_error_extra";
    /**
     * The two values differ from each other and from the KEY_FOREGROUND_STATE string, so a
     * receiver can tell them apart with equals.
     */
    public static final String VALUE_FOREGROUND_STATE_STARTED = "_foreground_service_started";
    public static final String VALUE_FOREGROUND_STATE_STOPPED = "_foreground_service_stopped";

    /**
     * Fields of an interface are implicitly public static final, which is why none of the nested
     * groups here declare those modifiers.
     */
    public interface TAG {
        /**
         * These match element and attribute names of the VAST ad XML, and XML names are
         * case-sensitive. EVENT is the attribute on Tracking elements, and MIDPOINT and COMPLETE
         * are values it takes, so their lower case must stay.
         */
        String VAST = "VAST";
        String AD = "Ad";
        String IN_LINE = "InLine";
        String CREATIVES = "Creatives";
        String CREATIVE = "Creative";
        String LINEAR = "Linear";
        String MEDIA_FILES = "MediaFiles";
        String MEDIA_FILE = "MediaFile";
        String TRACKING_EVENTS = "TrackingEvents";
        String TRACKING = "Tracking";
        String IMPRESSION = "Impression";
        String EVENT = "event";
        String DURATION = "Duration";
        String VIDEO_CLICKS = "VideoClicks";
        String CLICK_THROUGH = "ClickThrough";
        String MIDPOINT = "midpoint";
        String COMPLETE = "complete";

    }

    /**
     * APP_INFO's value does not match its name, so compare against the constant rather than a
     * typed literal.
     */
    public interface MenuItemAction {
        String FACEBOOK_LOGIN = "_facebook_login";
        String MENU_CLOSE = "_menus_close";
        String APP_INFO = "_customer_service";
        String PRIVACY_POLICY = "_privacy_policy";

    }

    public interface FcmToken {
        String REGISTRATION_COMPLETE = "registrationComplete";
        String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
        String REGISTRATION_TOKEN = "_registrationTokenValue";
        String REGISTRATION_UPDATED = "registrationUpdated";
    }

    public interface FcmKey {
        String MY_TOPIC = "hi_channel";
        String PARAMETER_NAME = "name";
    }

    public interface AnalyticsCategory {
        /**
         * 首頁。
         */
        String HOME_CHT = "首頁";
    }

    /**
     * HOME_CHANNEL_PREFIX ends with an underscore, so text appended to it stays separated from the
     * Topbar label.
     */
    public interface AnalyticsAction {
        /**
         * Category：首頁
         * <br>
         * Topbar_選單
         */
        String HOME_MENU = "Topbar_選單";
        /**
         * Category：首頁
         * <br>
         * Topbar_搜尋
         */
        String HOME_SEARCH = "Topbar_搜尋";
        /**
         * 首頁／頻道列表上面有個 tab
         * <br>
         * 「全部」
         */
        String HOME_TAB_ALL = "Topbar_全部";
        /**
         * 首頁／頻道列表上面有個 tab
         * <br>
         * 「分類」
         */
        String HOME_TAB_CATEGORY = "Topbar_分類";
        /**
         * 頻道名稱的後綴。
         */
        String CHANNEL_SUFFIX = "頻道";

        /**
         * Category：首頁
         * <br>
         * 列表：
         */
        String HOME_CHANNEL_PREFIX = "Topbar_列表_";
        /**
         * 首頁／頻道列表上面有個 tab
         * <br>
         * 「最愛」
         */
        String HOME_TAB_FAVORITE = "Topbar_最愛";
    }

    /**
     * TIMER_UUID and TIMER_TRIGGER_AT hold different strings from UsageKey.UUID and
     * UsageKey.TRIGGER_AT, so the same field name in two groups does not mean the same key.
     */
    public interface Preference {
        String TIMER_UUID = "_timer_preference_uuid";
        String TIMER_TRIGGER_AT = "_timer_preference_trigger_at";

        String IDENTIFIED_EMAIL = "_identified_email";
    }

    /**
     * The codes are the strings "1" to "7", not ints, so compare them with equals.
     */
    public interface RadioType {
        /**
         * 音樂
         */
        String MUSIC = "1";
        /**
         * 生活
         */
        String LIVING = "2";
        /**
         * 新聞
         */
        String NEWS = "3";
        /**
         * 綜合
         */
        String MIXTURE = "4";
        /**
         * 外語
         */
        String FOREIGN_LANGUAGE = "5";
        /**
         * 多元文化
         */
        String MULTI_CULTURE = "6";
        /**
         * 交通
         */
        String TRANSPORTATION = "7";
    }

    /**
     * RecyclerView 使用的各種 ViewType。
     */
    public interface CellType {
        /**
         * RecyclerView view types must be distinct to pick the right holder, and these are the
         * consecutive values 301 to 305.
         */
        int TYPE_ITEM = 0x12d;
        int TYPE_HEADER = 0x12e;
        int TYPE_FOOTER = 0x12f;
        int TYPE_LOADER = 0x130;
        int TYPE_UNAVAILABLE = 0x131;
    }

    /**
     * 頻道頻率資料的 json 鍵。
     */
    public interface HbChannelFrequencyKey {
        /**
         * Keys must match the JSON exactly, including case. TYPE reads FREQ, and FREQUENCY reads
         * FREQ_VALUE.
         */
        String FREQUENCY = "FREQ_VALUE";
        String TYPE = "FREQ";
        String TITLE = "CHANNEL_TITLE";
        String IDENTIFIER = "CHANNEL_ID";
    }

    /**
     * Several field names differ from their JSON keys, for example IDENTIFIER reads aid and
     * CHECK_IN_PLACE reads number, so always look up through the constant.
     */
    public interface HbActivityKey {
        String TITLE = "activity_title";
        String IDENTIFIER = "aid";
        String CHECK_IN_AVAILABLE_TIME = "activity_start";
        String DURATION_START = "activity_on_shelf";
        String DURATION_END = "activity_end";
        String CHECK_IN_PLACE = "number";
        String IMAGE_URL = "imagefile";
        String CHANNEL_ID_LIST = "icon_in_radio";
        String DEDICATED_FOR_TAB = "icon_footer_menu";
        String EMAIL = "email";
        String CHANNEL_ID = "channel";
        String FACEBOOK_TOKEN = "facebookToken";
    }

    /**
     * API_DOMAIN, API and API_VERSION each end with a slash, so Url joins them by plain
     * concatenation. CHT_DOMAIN_RELEASE holds the same string as API_DOMAIN.
     */
    public interface BaseUrl {
        String API_DOMAIN = "https://events.example/";
        String API = "api/";
        String API_VERSION = "v010/";
        String HI_CHANNEL_DOMAIN = "https://radio.example/radio/";
        String RT_DOMAIN = "http://backend.example/";

        String CHT_DOMAIN_RELEASE = "https://events.example/";
        String CHT_DOMAIN_DEV = "https://stg.events.example/";
    }

    /**
     * Extending BaseUrl lets these fields use the domain and path pieces unqualified, and callers
     * can also reach those pieces through Url.
     */
    public interface Url extends BaseUrl {
        /**
         * 活動列表。
         */
        String ACTIVITY_LIST = API_DOMAIN + API + API_VERSION + "activity";
        /**
         * 頻道清單網址。
         */
        String CHANNEL_LIST = HI_CHANNEL_DOMAIN + "channelList.do";
        /**
         * 頻道節目清單網址。
         */
        String CHANNEL_PROGRAM = HI_CHANNEL_DOMAIN + "getProgramList.do?channelId=";
        /**
         * 頻道播放網址。
         */
        String CHANNEL_PLAYBACK = HI_CHANNEL_DOMAIN + "iplayApp.do?id=";
        /**
         * 網路活動簽到網址。
         */
        String ACTIVITY_CHECK_IN = API_DOMAIN + API + API_VERSION + "log";

        /**
         * The store link repeats the application id from BuildConfig.APPLICATION_ID as a literal,
         * so renaming the package means updating it here too.
         */
        String GOOGLE_PLAY_URL = "https://play.google.com/store/apps/details?id=tw.rallafen.project.hichannelandroid&hl=zh_TW";
        String CHECK_APP_VERSION = "https://radio.example/upload/appVersion.json";
        /**
         * Like CHANNEL_PROGRAM and CHANNEL_PLAYBACK, this ends with an open query parameter, so a
         * channel id string is appended directly. An id with reserved URL characters would need
         * encoding first.
         */
        String FACEBOOK_SHARE_LINK = "http://radio.example/radio/app.do?channel_id=";
        String HINET_PRIVACY_POLICY = "http://www.isp.example/privacy.html";

    }

    public interface UsageKey {
        String CODE = "code";
        String MESSAGES = "messages";
        String LIST = "list";
        String SUCCESS = "success";
        String ERROR_MESSAGE = "errmessage";

        String PAGE_SIZE = "pageSize";
        String PAGE_NUMBER = "pageNo";
        String IS_TODAY = "isToday";
        String SHOW_DATE = "showDate";
        String PREVIOUS_DATE = "preDate";
        String NEXT_DATE = "nextDate";

        String TRIGGER_AT = "_timer_trigger_at";
        String UUID = "_uuid_random";

        String PROGRAM_HAS_BEGUN = "on";
        String PROGRAM_NAME = "name";
        String PROGRAM_DURATION_START = "start_time";
        String PROGRAM_DURATION_END = "end_time";

        String CHANNEL_TYPE = "channel_type";
        String CHANNEL_TITLE = "channel_title";
        String CHANNEL_DESCRIPTION = "channel_desc";
        String CHANNEL_IMAGE = "channel_image";
        /**
         * The prefix ends with a slash, so a file name can be appended directly.
         */
        String CHANNEL_IMAGE_PREFIX = "https://radio.example/upload/radio/channel/";
        String CHANNEL_AREA = "channel_area";
        String CHANNEL_ID = "channel_id";

        String CHANNEL_PLAYBACK_URL = "_channel_playback_url";
        /**
         * The target is the plain scheme prefix and the replacement is the secure one. Swapping
         * the leading target for the replacement leaves the rest of a URL untouched, turning an
         * http stream address into the same address over https.
         */
        String CHANNEL_PLAYBACK_URL_TARGET = "http://";
        String CHANNEL_PLAYBACK_URL_REPLACEMENT = "https://";

        String CURRENT_PROGRAM_NAME = "program_name";
        String IS_CHANNEL = "isChannel";
        String RESULT_RECEIVER = "_receiver_result";
        String RADIO_TYPE = "radio_type";
        String DATA = "data";
    }

    /**
     * ACCESS_TOKEN and ACCESS_TOKEN_2 differ only in letter case, and parameter names are
     * case-sensitive, so they are two distinct keys.
     */
    public interface ParameterKey {
        String APP_UUID = "_app_uuid";
        String API_KEY = "apikey";
        String API_VERSION = "apiver";
        String APP_DEVICE = "device";
        String APP_ACCESS_TOKEN = "_app_access_token";
        String ACCESS_TOKEN = "accesstoken";
        String ACCESS_TOKEN_2 = "accessToken";
        String DEVICE_TOKEN = "devicetoken";
    }

    public interface ParameterValue {

        int IMAGE_SIZE = 1080;

        String API_KEY = "YOUR_API_KEY";
        String API_VERSION = "0.1.0";
        String APP_DEVICE = "Android";
        /**
         * AMOUNT_PER_PAGE is a string, so it can go into request parameters without conversion.
         */
        String AMOUNT_PER_PAGE = "20";
        int MINIMUM_DP_LENGTH = 6;
        int MAXIMUM_DP_LENGTH = 13;

        /**
         * 重新讀取的間隔：12 小時。
         */
        long RELOAD_PERIOD = 43200000L;

        /**
         * ONE_DAY is 24 × ONE_HOUR, ONE_HOUR is 60 × ONE_MINUTE, and ONE_MINUTE is 60 ×
         * ONE_SECOND, so these durations count milliseconds. RELOAD_PERIOD equals 12 × ONE_HOUR.
         */
        long ONE_DAY = 86400000L;
        long ONE_HOUR = 3600000L;
        long ONE_MINUTE = 60000L;
        long ONE_SECOND = 1000L;

        /**
         * At 1000 per second, SPLASH_TIME_OUT is 2.5 s and COLD_START is 3 s.
         */
        long SPLASH_TIME_OUT = 2500L;
        long COLD_START = 3000L;

        String GOOGLE_PLAY_RATING = "_google_play_rating";
        String HAS_BEEN_SHOWN = "has_been_shown";
        /**
         * 90 × ONE_DAY gives 7,776,000,000, which is above the int maximum of 2,147,483,647, so
         * the value needs the long type and its L suffix.
         */
        long GOOGLE_PLAY_RATING_DURATION = 7776000000L;

        /**
         * The padding string, both IVs and AES_128_KEY are 16 ASCII characters each, and
         * AES_256_KEY is 32. As bytes that gives a 128-bit key, a 256-bit key and the 16-byte IV
         * that AES requires.
         */
        String AES_PADDING_STRING = "_padding_string_";

        boolean AES_ENABLE = true;

        String AES_128_KEY = "AES128_KEY_PLHDR";
        String AES_128_IV = "AES128_IV_PLHDR_";

        String AES_256_KEY = "AES256_KEY_PLACEHOLDER_000000000";
        String AES_256_IV = "AES256_IV_PLHDR_";

    }

    /**
     * The codes are strings, so leading zeros are kept. Compare them with equals; parsing to int
     * would make "000" equal "0".
     */
    public interface StatusCode {
        /**
         * Representing a "Successful Operation" message.
         */
        String SUCCESSFUL_OPERATION = "200";
        /**
         * Representing a "Unknown Error" message.
         */
        String UNKNOWN_ERROR = "000";
        /**
         * Representing a "Invalid API Key" message.
         */
        String INVALID_API_KEY = "001";
        /**
         * Representing a "Invalid API Version" message.
         */
        String INVALID_API_VERSION = "002";
        /**
         * Representing a "Old App Version" message.
         */
        String OLD_APP_VERSION = "003";
        /**
         * Representing a "Invalid Access Token" message.
         */
        String INVALID_ACCESS_TOKEN = "004";
        /**
         * Representing a "Parameter Error" message.
         */
        String PARAMETER_ERROR = "005";
        /**
         * Representing a "No Activity Available Currently" message.
         */
        String NO_ACTIVITY_AVAILABLE_CURRENTLY = "006";
        /**
         * Representing a "No Activity Can Be Checked-in" message.
         */
        String NO_ACTIVITY_CAN_BE_CHECKED_IN = "007";
        /**
         * Representing a "Check-in Forbidden" message.
         */
        String CHECK_IN_FORBIDDEN = "008";
        /**
         * Representing a "Have Checked-in Before" message.
         */
        String HAVE_CHECKED_IN_BEFORE = "009";
    }

    /**
     * Every action string here is distinct, so one action value names exactly one command.
     */
    public interface ACTION {
        String SHOW_ALERT_DIALOG = "_show_alert_dialog";
        String DO_NOTHING = "_do_nothing";
        String MEDIA_PLAY = "_media_player_play";
        String MEDIA_PAUSE = "_media_player_pause";
        String MEDIA_STOP = "_media_player_stop";
        String MEDIA_PAUSE_STOP = "_media_player_pause_stop";
        String START_FOREGROUND = "_service_start_foreground";
        String STOP_FOREGROUND = "_service_stop_foreground";
        String MAIN_ACTIVITY = "_open_main_activity";
        String START_ALERT_ACTIVITY = "_start_alert_activity";
        String GET_PLAYER_STATE = "_get_media_player_state";
        String MEDIA_PREPARE = "_media_player_prepare";
        String MEDIA_OPEN_AND_PREPARE = "_media_player_open_and_prepare";
        String MEDIA_BEING_PREPARING = "_media_being_preparing";
        String FOREGROUND_NOTIFY = "_foreground_notify";
        String TERMINATION = "_termination";
        String TIMER_TRIGGER = "_timer_triggered";
    }

    /**
     * 音樂播放器的狀態值。
     */
    public interface MEDIA_STATE {
        /**
         * 預設狀態。
         */
        String DEFAULT = "_media_player_state_default";
        /**
         * 錯誤。
         */
        String ERROR = "_media_player_state_error";
        /**
         * 閒置。
         */
        String IDLE = "_media_player_state_idle";
        /**
         * 準備好要播放啦！
         */
        String PREPARED = "_media_player_state_prepared";
        /**
         * 開始播放。
         */
        String STARTED = "_media_player_state_started";
        /**
         * 暫停播放。
         */
        String PAUSED = "_media_player_state_pause";
        /**
         * 停止播放。
         */
        String STOPPED = "_media_player_state_stopped";
        /**
         * 播放終了，播放結束後進入完成狀態。
         */
        String COMPLETE = "_media_player_state_complete";
    }

    public interface YAHOO_AD_KEY {
        /**
         * 廣告系統的 url 前半部。
         */
        String PREFIX = "_ad_prefix";
        String APP_URL = "_ad_appurl";
        String APP_PACKAGE_NAME = "_ad_package_name";
        String USER_AGENT = "_ad_user_agent";
        String NETWORK = "_ad_network";
        String GOOGLE_AD_ID = "_ad_google_ad_id";
        /**
         * 使用者是否選擇不被追蹤。
         */
        String TRACK_FLAG = "_ad_does_not_track";
        String OS_VERSION = "_ad_os_version";
        String SDK_VERSION = "_ad_sdk_version";
        String CARRIER = "_ad_carrier=";
        String TIMESTAMP = "_ad_timestamp";
        String GAID = "&br_dpidutype=gaid";

    }

    /**
     * 廣告 url 的各段參數。
     */
    public interface YAHOO_AD_VALUE {
        /**
         * Only PREFIX contains the question mark that starts the query, so it must come first.
         * Every other piece starts with an ampersand, and all but APP_PACKAGE_NAME and GAID end
         * with an equals sign that waits for a value, for example PREFIX + USER_AGENT + the
         * encoded user agent.
         */
        String PREFIX = "https://mobile.btrll.com/vast?siteId=YOUR_SITE_ID&it=a&platform=android";
        String APP_URL = "&br_appurl=";
        /**
         * The bundle parameter repeats the application id as a literal, so renaming the package
         * means updating it here too.
         */
        String APP_PACKAGE_NAME = "&br_bundle=tw.rallafen.project.hichannelandroid";
        String USER_AGENT = "&br_ua=";
        String NETWORK = "&br_network=";
        String GOOGLE_AD_ID = "&br_dpidu=";
        String SDK_VERSION = "&br_sdkvers=";
        String GAID = "&br_dpidutype=gaid";
        String OS_VERSION = "&br_osvers=";
        String TRACK_FLAG = "&br_dnt=";
        String CARRIER = "&br_carrier=";
        String TIMESTAMP = "&n=";
    }

    /**
     * The ids 0x65 to 0x6e are the consecutive values 101 to 110, and the request code 0xc8 is
     * 200, so no two ints in this group share a value.
     */
    public interface SERVICE_INT {
        String ANDROID_CHANNEL_ID = "net.hinet.project.hichannelandroid.ANDROID";
        /**
         * Android replaces a shown notification when another is posted with the same id. Because
         * FOREGROUND_NOTIFICATION_ID and FIREBASE_NOTIFICATION_ID differ, neither replaces the
         * other.
         */
        int FOREGROUND_NOTIFICATION_ID = 0x65;
        /**
         * PendingIntent 的 request code。
         */
        int PENDING_INTENT_REQUEST_CODE = 0xc8;
        int FOREGROUND_STATE_CHANGED = 0x66;
        /**
         * 播放器 prepare 完成。
         */
        int MEDIA_PREPARE_COMPLETE = 0x67;
        /**
         * 播放器播放發生錯誤。
         */
        int ON_MEDIA_ERROR_HAPPENS = 0x68;
        /**
         * 往 UI 回報進度。
         */
        int ON_DEMAND_TO_UPDATE_UI = 0x69;
        /**
         * 緩衝進度更新。
         */
        int ON_BUFFER_UPDATED = 0x6a;
        int ON_VIDEO_SIZE_CHANGED = 0x6b;
        /**
         * 回應 GET_PLAYER_STATE。
         */
        int PLAYER_STATE_RESPONSE = 0x6c;
        int PLAYER_STATE_CHANGE = 0x6d;
        int FIREBASE_NOTIFICATION_ID = 0x6e;
    }
}
