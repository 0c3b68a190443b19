/*
 * Collects constants for the ad code: cache settings, ad type codes, scene IDs, ad unit IDs and
 * config field keys. AD_FIELD_B1, AD_FIELD_B2 and AD_FIELD_B4 equal the literal keys that
 * AdConfig.fromJson reads, but changing them here does not change that parsing.
 */
package app.ads.config;

/**
 * 广告常量定义
 */
public class AdConstants {

    public static final String CONFIG_CACHE_KEY = "tg_ad_config";
    public static final long CACHE_TIMEOUT = 5L;
    public static final long MIN_REFRESH_INTERVAL = 1L;

    // 广告类型
    public static final int TYPE_BANNER = 1;
    public static final int TYPE_INTERSTITIAL = 2;

    // 广告场景定义
    public static final String AD_SCENE_11 = "11";
    /**
     * BannerAdManager passes this value to the AdInfo builder for every banner it creates.
     */
    public static final String AD_SCENE_12 = "12";
    public static final String AD_SCENE_13 = "13";
    public static final String AD_SCENE_14 = "14";

    // 广告位ID定义
    public static final String AD_UNIT_9000000038 = "9000000038";
    public static final String AD_UNIT_9000000039 = "9000000039";
    public static final String AD_UNIT_9000000040 = "9000000040";
    public static final String AD_UNIT_9000000041 = "9000000041";
    public static final String AD_UNIT_9000000042 = "9000000042";
    public static final String AD_UNIT_9000000043 = "9000000043";

    public static final String AD_SCENE_5 = "5";

    // 广告配置字段名
    public static final String AD_FIELD_B1 = "b1";
    public static final String AD_FIELD_B2 = "b2";
    public static final String AD_FIELD_B4 = "b4";
    public static final String AD_FIELD_B6 = "b6";
    public static final String AD_FIELD_B7 = "b7";
    public static final String AD_FIELD_B8 = "b8";
    public static final String AD_FIELD_B11 = "b11";
    public static final String AD_FIELD_B12 = "b12";
    public static final String AD_FIELD_B13 = "b13";
    public static final String AD_FIELD_B15 = "b15";
    /**
     * Placement keys share the b-number key style of the field keys above but use a separate
     * prefix.
     */
    public static final String AD_PLACEMENT_B16 = "b16";
    public static final String AD_PLACEMENT_B17 = "b17";
    public static final String AD_PLACEMENT_B18 = "b18";
}
