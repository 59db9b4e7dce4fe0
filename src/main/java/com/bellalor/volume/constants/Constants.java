/*
 * Collects the app-wide fixed values: numeric limits and durations, keys for stored settings and
 * for fragment bundles, controller name strings, and the callback and service URLs used in OAuth
 * sign-in flows. Each field is static final and set from a constant expression, so Java computes
 * it at compile time and copies it into the classes that use it. Arithmetic such as 1000 * 60 * 2
 * therefore costs nothing at run time, but those classes need recompiling after a change. The
 * memory floor works out to 1.5 * 1024 * 1024 = 1,572,864 bytes. It is computed in float and cast
 * to long, and the result is exact because that value fits a float without rounding.
 */
package com.bellalor.volume.constants;

/**
 * Holds no methods or state, only public static final fields, and callers read them through the
 * class name.
 */
public class Constants {

    // OS types
    public static final int OS_TYPE = 2;

    // IO buffer size, in bytes
    public static final int IO_BUFFER_SIZE = 8 * 1024;

    // Cache lengths for different controllers, in milliseconds
    public static final int CACHE_LENGTH_DONT_CACHE = 0;
    /**
     * Each cache length is milliseconds × seconds × minutes: 1000 * 60 * 2 = 120,000 ms, or two
     * minutes, and this same value repeats through CACHE_LENGTH_VIDEOS.
     */
    public static final int CACHE_LENGTH_ALL_EVENTS = 1000 * 60 * 2;
    public static final int CACHE_LENGTH_CLOSE_EVENTS = 1000 * 60 * 2;
    public static final int CACHE_LENGTH_NEWS = 1000 * 60 * 2;
    public static final int CACHE_LENGTH_OFFICIAL_TWEETS = 1000 * 60 * 2;
    public static final int CACHE_LENGTH_BAND_INFO = 1000 * 60 * 2;
    public static final int CACHE_LENGTH_APP_INFO = 1000 * 60 * 2;
    public static final int CACHE_LENGTH_SONGS = 1000 * 60 * 2;
    public static final int CACHE_LENGTH_VIDEOS = 1000 * 60 * 2;
    /**
     * 1000 * 60 * 5 = 300,000 ms, five minutes. It is the only length that falls between the
     * two-minute group and the notification length.
     */
    public static final int CACHE_LENGTH_SOCIAL = 1000 * 60 * 5;
    /**
     * 1000 * 60 * 60 * 4 = 14,400,000 ms, four hours. The product is computed in int, whose
     * maximum is 2,147,483,647 (about 24.8 days in ms), so a longer length would overflow and
     * would need long arithmetic.
     */
    public static final int CACHE_LENGTH_NOTIFICATIONS = 1000 * 60 * 60 * 4;

    // Custom fragment animation Ids
    public static final String BUNDLE_TAG_IN_ANIMATION_ID = "in_animation_id";
    /**
     * The in and out animation ids use separate keys, so both can be placed in one bundle without
     * overwriting each other.
     */
    public static final String BUNDLE_TAG_OUT_ANIMATION_ID = "out_animation_id";

    // User Interface constants
    public static final int MAX_PHONE_SCREEN_DP = 600;
    /**
     * Both ratios are float literals (the f suffix), so arithmetic with them runs in float unless
     * a caller widens it to double.
     */
    public static final float IMAGE_PAGER_ASPECT_RATIO = 2.048f;
    public static final float VIDEOS_IMAGE_ASPECT_RATIO = 1.8181f;

    // Max characters allowed in a tweet
    public static final int MAX_TWEET_LENGTH = 140;

    // The String used by the facebook application on the phone
    public static final String FACEBOOK_PACKAGE_NAME = "com.facebook.katana";

    // Twitter OAuth
    public static final String TWITTER_OAUTH_VERIFIER = "oauth_verifier";
    public static final String TWITTER_CALLBACK_URL = "callback://volume";

    // App settings preference keys
    public static final String PREFS_APP_SETTINGS_BAND_ID = "band_id";
    public static final String PREFS_APP_SETTINGS_BAND_NAME = "band_name";
    public static final String PREFS_APP_SETTINGS_COPYRIGHT_STRING = "copyright_string";
    public static final String PREFS_APP_SETTINGS_FACEBOOK_APP_ID = "facebook_app_id";
    /**
     * The value is fan_id, the same string as BUNDLE_TAG_FAN_ID. The group comments place one
     * among preference keys and the other among bundle keys.
     */
    public static final String PREFS_APP_SETTINGS_FAN_ID = "fan_id";
    public static final String PREFS_APP_SETTINGS_JSON_MENU = "menu_json";
    public static final String PREFS_APP_SETTINGS_PUSH_NOTIFICATION_SENDER = "push_notification_sender";
    /**
     * The stored key strings are rdio_app_key and rdio_secret_key, which do not match the constant
     * names. Code must use these constants rather than a literal built from the name, or it will
     * miss the stored value.
     */
    public static final String PREFS_APP_SETTINGS_RDIO_ACCESS_TOKEN = "rdio_app_key";
    public static final String PREFS_APP_SETTINGS_RDIO_ACCESS_TOKEN_SECRET = "rdio_secret_key";
    public static final String PREFS_APP_SETTINGS_TWITTER_ACCOUNT = "twitter_account";
    public static final String PREFS_APP_SETTINGS_TWITTER_CONSUMER_KEY = "twitter_consumer_key";
    public static final String PREFS_APP_SETTINGS_TWITTER_CONSUMER_SECRET = "twitter_consumer_secret";
    public static final String PREFS_APP_SETTINGS_TWITTER_HASH = "twitter_hash";
    public static final String PREFS_APP_SETTINGS_UA_AP_ID = "ua_ap_id";
    public static final String PREFS_APP_SETTINGS_URBAN_AIRSHIP_APP_KEY = "urban_airship_app_key";
    public static final String PREFS_APP_SETTINGS_URBAN_AIRSHIP_APP_SECRET = "urban_airship_app_secret";
    public static final String PREFS_APP_SETTINGS_WELCOME_DISPLAYED_IDS = "welcome_displayed_ids";

    // User account preference keys
    public static final String PREFS_EMAIL_ACCOUNT = "email_account";
    public static final String PREFS_EMAIL_NAME = "email_name";
    public static final String PREFS_FACEBOOK_USER_ID = "facebook_user_id";
    public static final String PREFS_PHONE_NAME = "phone_name";
    public static final String PREFS_PHONE_NUMBER = "phone_number";
    public static final String PREFS_TWITTER_OAUTH_TOKEN = "twitter_oauth_token";
    public static final String PREFS_TWITTER_OAUTH_TOKEN_SECRET = "twitter_oauth_token_secret";

    // Skin settings preference keys
    public static final String PREFS_SKIN_SETTINGS_BACKGROUND_COLOUR = "background_colour";
    /**
     * The key values use the colour spelling, as the constant names do. String lookups are exact,
     * so a key spelled color would not match.
     */
    public static final String PREFS_SKIN_SETTINGS_GRADIENT_TOP_COLOUR = "gradient_top_colour";
    public static final String PREFS_SKIN_SETTINGS_LINK_COLOUR = "link_colour";
    public static final String PREFS_SKIN_SETTINGS_PRIMARY_FONT_COLOUR = "primary_font_colour";
    public static final String PREFS_SKIN_SETTINGS_TITLE_BAR_COLOUR = "title_bar_colour";
    public static final String PREFS_SKIN_SETTINGS_TITLE_BAR_TEXT_COLOUR = "title_bar_text_colour";
    public static final String PREFS_SKIN_SETTINGS_TITLE_COLOUR = "title_colour";

    // View controller names
    public static final String CONTROLLER_PRIZES = "PrizeViewController";
    /**
     * These values are class-style names with capitals. The controller names below are lowercase,
     * and String.equals is case-sensitive, so Bio would not match bio.
     */
    public static final String CONTROLLER_GIVEAWAY_INFO = "InVenueGiveawayViewController";
    public static final String CONTROLLER_USER_MESSAGE = "UserMessagesViewController";

    // Controller names
    public static final String CONTROLLER_BIO = "bio";
    public static final String CONTROLLER_SOCIAL = "social";
    public static final String CONTROLLER_NEWS = "news";
    public static final String CONTROLLER_MUSIC = "music";
    public static final String CONTROLLER_VIDEOS = "videos";
    public static final String CONTROLLER_EVENTS = "events";
    public static final String CONTROLLER_MERCH = "merch";
    public static final String CONTROLLER_NOTIFICATIONS = "notifications";
    public static final String CONTROLLER_ACCOUNTS = "accounts";

    // Fragment data bundles
    public static final String BUNDLE_TAG_FAN_ID = "fan_id";
    public static final String BUNDLE_TAG_DEVICE_ID = "device_id";
    public static final String BUNDLE_TAG_BATTERY_PERCENTAGE = "battery_percentage";
    public static final String BUNDLE_TAG_POWER_LEVEL = "power_level";
    public static final String BUNDLE_TAG_SCREEN_WIDTH = "screen_width";
    public static final String BUNDLE_TAG_LOCALE = "locale";
    public static final String BUNDLE_TAG_USER_INITIATED = "user_initiated";
    /**
     * The key string is close_on_connect_type, longer than the constant name, so readers and
     * writers must both go through this constant to agree.
     */
    public static final String BUNDLE_TAG_CLOSE_ON_CONNECT = "close_on_connect_type";
    public static final String BUNDLE_TAG_OPTIONS = "options";
    public static final String BUNDLE_TAG_RDIO_KEY = "rdio_key";
    public static final String BUNDLE_TAG_ITEM = "item";
    public static final String BUNDLE_TAG_NAMES_ARRAY = "names_array";
    public static final String BUNDLE_TAG_ERR_MSG_ARRAY = "errors_array";
    public static final String BUNDLE_TAG_SHIPPING_ADDRESS = "shipping_address";
    public static final String BUNDLE_TAG_MESSENGER = "messenger";
    public static final String BUNDLE_TAG_MAX_QUANTITY_ALLOWED = "max_quantity_allowed";
    public static final String BUNDLE_TAG_PRIZE = "prize";
    public static final String BUNDLE_TAG_CONTENT = "content";

    // Parameter values and keys
    public static final String BUNDLE_TAG_ID = "id";
    /**
     * Generic keys such as id, name and type are short. They differ from the prefixed keys above
     * (fan_id, device_id), so the two groups do not overwrite each other in one bundle.
     */
    public static final String BUNDLE_TAG_TITLE = "title";
    public static final String BUNDLE_TAG_DURATION = "duration";
    public static final String BUNDLE_TAG_NAME = "name";
    public static final String BUNDLE_TAG_TYPE = "type";
    public static final String BUNDLE_TAG_URL = "url";
    public static final String BUNDLE_TAG_TEXT = "text";
    public static final String BUNDLE_TAG_COUNTRY_CODE = "country_code";
    public static final String BUNDLE_TAG_CREDIT_CARD = "credit_card";
    public static final String BUNDLE_TAG_PRICE = "price";
    /**
     * Prices have two keys, price and price_in_cents, with distinct strings. A bundle can carry
     * both, and each reader must pick the key it expects.
     */
    public static final String BUNDLE_TAG_PRICE_IN_CENTS = "price_in_cents";
    public static final String BUNDLE_TAG_SHIPPING_IN_CENTS = "shipping_in_cents";
    public static final String BUNDLE_TAG_CURRENCY = "currency";
    public static final String BUNDLE_TAG_ALBUM = "album";
    public static final String BUNDLE_TAG_ELAPSED = "elapsed";
    public static final String BUNDLE_TAG_QUANTITY = "quantity";
    public static final String BUNDLE_TAG_QUANTITY_REMAINING = "quantity_remaining";
    public static final String BUNDLE_TAG_QUANTITY_RESERVED = "quantity_reserved";
    public static final String BUNDLE_TAG_MESSAGE = "message";
    public static final String BUNDLE_TAG_LATITUDE = "latitude";
    public static final String BUNDLE_TAG_LONGITUDE = "longitude";
    public static final String BUNDLE_TAG_SUCCESS = "success";
    public static final String BUNDLE_TAG_ERROR = "error";
    public static final String BUNDLE_TAG_ERROR_CODE = "error_code";
    public static final String BUNDLE_TAG_PAGE = "page";
    public static final String BUNDLE_TAG_SINCE_ID = "since_id";
    public static final String BUNDLE_TAG_MAX_ID = "max_id";
    public static final String BUNDLE_TAG_QUERY_PARAMS = "query_params";

    // YouTube video URL format
    public final static String YOUTUBE_VIDEO_URL = "http://www.youtube.com/watch?v=%s";

    // Rdio OAuth
    public static final String RDIO_REQUEST_TOKEN_URL = "http://api.rdio.com/oauth/request_token";
    public static final String RDIO_ACCESS_TOKEN_URL = "http://api.rdio.com/oauth/access_token";
    /**
     * This URL already carries a query string (?mode=redirect), so any further parameter must be
     * joined with & rather than ?.
     */
    public static final String RDIO_AUTHORIZE_REDIRECT_URL = "https://www.rdio.com/oauth/authorize/?mode=redirect";
    /**
     * The value is oauth_verifier, the same as TWITTER_OAUTH_VERIFIER, so one parameter name is
     * read from both OAuth callbacks.
     */
    public static final String RDIO_OAUTH_VERIFIER = "oauth_verifier";
    public static final String RDIO_CALLBACK_URL = "callback://rdio";
    /**
     * The signup redirect is a complete URL with every query parameter fixed in the literal. This
     * class substitutes nothing into it at run time.
     */
    public static final String RDIO_SIGNUP_REDIRECT = "http://click.linksynergy.com/fs-bin/click?id=AFFILIATE_ID_PLACEHOLDER&offerid=221756.10000023&type=3&subid=0";

    // Estimote Service UUID
    public static final String ESTIMOTE_PROXIMITY_UUID = "B9407F30-F5F8-466E-AFF9-25556B57FE6D";

    // Event duration, in milliseconds
    public static final int EVENT_DURATION = 1000 * 60 * 60 * 2;

    // Minimum available memory, in bytes
    public static final long MIN_AVAILABLE_MEMORY_BYTES = (long) (1.5f * 1024f * 1024f);

}
