/*
 * Singleton that drives reward video, interstitial and banner ads. init runs only when
 * TopGameParams enables Applovin, and it blocks repeat calls with two flags. It then asks
 * AdConfigHelper for configs; on success it creates the three ad objects, reads "tg_ad_config"
 * from Firebase Remote Config, passes its video, interstitial and banner sections to them, and
 * preloads all three. Before initialization the query and show methods return false or do nothing,
 * and the show methods also need the ad to be ready. Deprecated overloads ignore their extra
 * arguments and forward, and the preload overloads have empty bodies.
 */
package com.evsara.ad;

import app.ads.banner.BannerAdManager;
import app.ads.config.AdConfigHelper;
import app.ads.listener.ConfigCallback;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.evsara.ad.banner.BannerListener;
import com.evsara.ad.declares.AdManagerInitializeCallback;
import com.evsara.ad.interstitial.Interstitial;
import com.evsara.ad.interstitial.InterstitialListener;
import com.evsara.ad.rewardvideo.RewardVideo;
import com.evsara.ad.rewardvideo.RewardVideoListener;
import com.evsara.firebase.FirebaseRemoteConfigHelper;
import com.evsara.sdk.TopGameParams;
import com.evsara.utils.LogUtils;

import java.util.concurrent.TimeUnit;

public class AdManager {
    /**
     * Set only in onSuccess and never cleared, so once the config request succeeds every later
     * init call returns early.
     */
    private boolean initialized = false;
    /**
     * True while a config request is pending; both callbacks clear it, so a failed request can be
     * retried.
     */
    private boolean initializing = false;
    private JSONObject remoteAdConfig;
    private RewardVideo rewardVideoAd;
    private Interstitial interstitialAd;
    private BannerAdManager bannerAd;
    private static AdManager instance;
    private static String TAG = "AdManager";

    /**
     * Polls every second until Firebase Remote Config reports it is ready, with no limit on
     * attempts. new Handler() binds to the current thread's Looper, so this must run on a thread
     * that has one.
     */
    private void scheduleConfigRetry() {
        long delay = TimeUnit.SECONDS.toMillis(1);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initRemoteAdConfig();
            }
        }, delay);
    }

    /**
     * Only a failure schedules a retry; init() passes this same method as its callback, so
     * failures repeat every 5 seconds until a request succeeds.
     */
    private void scheduleInitRetry(boolean success) {
        if (!success) {
            long delay = TimeUnit.SECONDS.toMillis(5);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    init();
                }
            }, delay);
        }
    }

    /**
     * Runs only after onSuccess has created the ad objects, which it calls into; the timed retry
     * also runs after that point.
     */
    private void initRemoteAdConfig() {
        LogUtils.d(TAG, "InitRemoveAdConfig");
        if (!FirebaseRemoteConfigHelper.isInit()) {
            LogUtils.d(TAG, "InitRemoveAdConfig firebase 远程参数未初始化, 跳过！");
            scheduleConfigRetry();
            return;
        }

        String firebaseRemoteConfig=FirebaseRemoteConfigHelper.getStringValue("tg_ad_config");

        LogUtils.d(TAG, "firebase 广告配置: " + firebaseRemoteConfig);

        // A missing or empty value returns without scheduling a retry, so the ad objects get no
        // config and nothing is preloaded.
        if (firebaseRemoteConfig == null || TextUtils.isEmpty(firebaseRemoteConfig)) {
            LogUtils.d(TAG, "InitRemoveAdConfig 无效远程参数: " + firebaseRemoteConfig);
            return;
        }


        // Malformed JSON makes parseObject throw, which is caught and logged here. If an init call
        // throws after parsing, remoteAdConfig stays set, but the later steps and preloadAds are
        // skipped.
        try {
            remoteAdConfig = JSONObject.parseObject(firebaseRemoteConfig);

            rewardVideoAd.init(remoteAdConfig.getJSONObject("video"));
            interstitialAd.init(remoteAdConfig.getJSONObject("interstitial"));
            bannerAd.setConfig(remoteAdConfig.getJSONObject("banner"));


            preloadAds();

        } catch (Exception e) {
            LogUtils.d(TAG, "解析云配置错误: " + e.toString());
        }
    }

    private void preloadAds() {
        LogUtils.d(TAG, "内部开始预加载广告...");
        rewardVideoAd.preloadAd();
        interstitialAd.preloadAd();
        bannerAd.preloadBanner();
    }

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static AdManager getInstance() {
        if (instance == null)
            instance = new AdManager();
        return instance;
    }


    public void destroyBanner() {
        if (!initialized)
            return;

        bannerAd.destroyBanner();
    }

    @Deprecated
    public void destroyBanner(Activity activity, String bannerCode) {
        destroyBanner();
    }

    public void hideBannerAd() {
        if (!initialized)
            return;

        bannerAd.hideBanner();
    }

    @Deprecated
    public void hideBannerAd(Activity activity, String bannerCode) {
        hideBannerAd();
    }


    public void init() {

        // Supplies scheduleInitRetry as the callback, so a failed config request retries on its
        // own.
        init((success) -> scheduleInitRetry(success));
    }

    public void init(AdManagerInitializeCallback initCallback) {
        LogUtils.d(TAG, "init");
        // This return does not call initCallback, so the caller gets no result and no retry is
        // scheduled.
        if (!TopGameParams.getInstance().isEnableApplovin()) {
            LogUtils.d(TAG, "Applovin 未初始化, 跳过广告初始化");
            return;
        }

        // Calls made while a request is pending or after success are dropped without calling
        // initCallback.
        if (initializing) {
            LogUtils.d(TAG, "初始化中... 重复初始化!");
            return;
        }

        if (initialized) {
            LogUtils.w(TAG, "重复初始化!");
            return;
        }

        initializing = true;

        AdConfigHelper.requestAdConfigs(new ConfigCallback() {
            @Override
            public void onError(String msg) {
                LogUtils.d(TAG, "Ad Manager 初始化失败: " + msg);
                initializing = false;
                if (initCallback != null) {
                    initCallback.OnResult(false);
                }
            }

            @Override
            public void onSuccess(boolean hasNewConfigJson, JSONObject newConfigJson) {
                // The flags are set before the ad objects exist, so a method called from another
                // thread in this gap could see initialized true while the ad fields are still
                // null.
                initialized = true;
                initializing = false;

                bannerAd = new BannerAdManager();
                rewardVideoAd = new RewardVideo();
                interstitialAd = new Interstitial();

                // Must follow the three constructions above, because it calls init and setConfig
                // on each ad object.
                initRemoteAdConfig();
                LogUtils.d(TAG, "Ad Manager 初始化成功: " + AdConfigHelper.getCachedConfig());
                if (initCallback != null) {
                    initCallback.OnResult(true);
                }
            }
        });
    }


    public boolean isBannerReady() {
        if (!initialized)
            return false;

        return bannerAd.isBannerReady();
    }

    @Deprecated
    public boolean isBannerReady(String bannerCode) {
        return isBannerReady();
    }

    public boolean isInterstitialReady() {
        if (!initialized)
            return false;

        return interstitialAd.isAdReady();
    }

    @Deprecated
    public boolean isInterstitialReady(String interstitialCode) {
        return isInterstitialReady();
    }


    public boolean isRewardVideoReady() {
        if (!initialized)
            return false;

        return rewardVideoAd.isAdReady();
    }

    @Deprecated
    public boolean isRewardVideoReady(String rewardCode) {
        return isRewardVideoReady();
    }


    /**
     * The deprecated load methods keep only param.getAdUseScene() and pass it as the code argument
     * of the matching show method.
     */
    @Deprecated
    public void loadBannerAd(Activity activity, AdParam param, BannerListener listener) {
        showBannerAd(activity, param.getAdUseScene(), listener);
    }

    @Deprecated
    public void loadInterstitialAd(Activity activity, AdParam param, InterstitialListener listener) {
        showInterstitialAd(activity, param.getAdUseScene(), listener);
    }


    @Deprecated
    public void loadRewardVideoAd(Activity activity, AdParam param, RewardVideoListener listener) {
        showRewardVideoAd(activity, param.getAdUseScene(), listener);
    }

    @Deprecated
    public void preloadBannerAd(Activity activity, AdParam param) {

    }

    /**
     * Unlike its sibling overloads this one is not deprecated, yet it also does nothing and never
     * calls the listener.
     */
    public void preloadBannerAd(Activity activity, AdParam param, BannerListener listener) {

    }

    @Deprecated
    public void preloadInterstitialAd(Activity activity, AdParam param) {

    }

    @Deprecated
    public void preloadInterstitialAd(Activity activity, AdParam param, InterstitialListener listener) {

    }

    @Deprecated
    public void preloadRewardVideoAd(Activity activity, AdParam param) {

    }

    @Deprecated
    public void preloadRewardVideoAd(Activity activity, AdParam param, RewardVideoListener listener) {

    }

    /**
     * Forwards to the interstitial's IncrementTimes and does nothing before initialization;
     * recordRewardVideoTimes does the same for the reward video.
     */
    public void recordInterstitialTimes() {
        if (!initialized)
            return;

        interstitialAd.IncrementTimes();
    }

    public void recordRewardVideoTimes() {
        LogUtils.d(TAG, "recordRewardVideoTimes");
        if (!initialized)
            return;

        rewardVideoAd.IncrementTimes();
    }

    public void reloadInterstitialAd() {
        if (!initialized)
            return;

        interstitialAd.reloadAd();
    }

    public void reloadRewardVideoAd() {
        LogUtils.d(TAG, "reloadRewardVideoAd");
        if (!initialized)
            return;

        rewardVideoAd.reloadAd();
    }

    /**
     * Both early returns only log and never call the listener, so callers must not wait on a
     * callback when the ad is uninitialized or not ready.
     */
    public void showBannerAd(Activity activity, String bannerCode, BannerListener listener) {
        if (!initialized) {
            LogUtils.w(TAG, "广告未初始化!");
            return;
        }

        if (!isBannerReady()) {
            LogUtils.w(TAG, "Banner广告未加载,跳过展示!");
            return;
        }

        bannerAd.showBanner(activity, bannerCode, listener);
    }


    /**
     * Follows the same guard order as showBannerAd: it checks initialization, then readiness, and
     * only then delegates.
     */
    public void showInterstitialAd(Activity activity, String interstitialCode, InterstitialListener listener) {
        LogUtils.d(TAG, "showInterstitialAd");
        if (!initialized) {
            LogUtils.w(TAG, "广告未初始化!");
            return;
        }

        if (!isInterstitialReady()) {
            LogUtils.w(TAG, "插屏广告未加载准备就绪,跳过展示!");
            return;
        }

        interstitialAd.showInterstitialAd(activity, interstitialCode, listener);
    }

    public void showRewardVideoAd(Activity activity, String rewardCode, RewardVideoListener listener) {
        LogUtils.d(TAG, "showRewardVideoAd");
        if (!initialized) {
            LogUtils.w(TAG, "广告未初始化!");
            return;
        }

        if (!isRewardVideoReady()) {
            LogUtils.w(TAG, "激励视频未加载准备就绪,跳过展示!");
            return;
        }

        rewardVideoAd.showRewardVideoAd(activity, rewardCode, listener);
    }
}
