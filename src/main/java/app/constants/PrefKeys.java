/*
 * Defines fixed string names in four groups (SDK, helper, ad, event), each with one module-level
 * name followed by the key names used with it.
 */
package app.constants;

/**
 * @desc 常量类
 */
public class PrefKeys {

    // SDK模块
    public static final String MODULE_SDK = "sp_module_sdk";
    public static final String KEY_SDK_APP_USER_ID = "sp_key_sdk_app_user_id";
    // Helper模块
    public static final String MODULE_HELPER = "sp_module_helper";
    public static final String KEY_HELPER_FIRST_TIME = "sp_key_helper_first_time";

    // 广告模块
    public static final String MODULE_AD = "sp_module_ad";
    /**
     * The _TIME and _TIMES keys differ only by a trailing s, so mixing them up reads or writes the
     * other entry without any error.
     */
    public static final String KEY_AD_VIDEO_TIME = "sp_key_ad_video_time";
    public static final String KEY_AD_VIDEO_TIMES = "sp_key_ad_video_times";
    public static final String KEY_AD_INTERSTITIAL_TIME = "sp_key_ad_interstitial_time";
    public static final String KEY_AD_INTERSTITIAL_TIMES = "sp_key_ad_interstitial_times";

    // 事件模块
    public static final String SDK_EVENT = "sp_sdk_event";
    public static final String KEY_EVENT_ACTIVITY = "sp_key_event_activity";
    public static final String KEY_EVENT_AF = "sp_key_event_af";
    public static final String KEY_EVENT_SDK = "sp_key_event_sdk";

}
