package app.ads.listener;

/**
 * These ordinals start at 0 and are separate from the int TYPE_ constants in AdConstants.
 */
public enum AdType {
    BANNER, // 横幅广告
    REWARDED_VIDEO, // 激励视频广告
    INTERSTITIAL // 插屏广告
}
