/*
 * Chooses which interstitial scene to use from a JSON config and keeps one MaxInterstitialAd per
 * scene id in a static map shared by all instances. init reads adMode, sceneId and interval,
 * restores the show count and day start from SPUtils storage, and resets both once TimeUtils
 * reports a new day. In mode 2 the show count decides between the first and second scene.
 * preloadAd loads the chosen scene into cache, and showInterstitialAd loads or shows that same
 * scene. reloadAd either reloads the current ad or destroys it and preloads the newly chosen
 * scene. init must run first, because the other methods read adMode and sceneIds.
 */
package com.evsara.ad.interstitial;

import app.ads.config.AdConfig;
import app.constants.PrefKeys;
import app.ads.config.AdConfigHelper;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evsara.ad.AdInfo;
import com.evsara.ad.AdParam;
import com.evsara.sdk.TopGameHelper;
import com.evsara.utils.LogUtils;
import com.evsara.utils.SPUtils;
import com.evsara.utils.TimeUtils;

import java.util.HashMap;
import java.util.List;

import static app.ads.config.AdConstants.AD_SCENE_13;

public class Interstitial {
    private JSONObject config;
    private int adMode;
    private JSONArray sceneIds;
    private int interval;
    private long dayStartTime;
    private int showTimes;
    /**
     * Set only by preloadAd; showInterstitialAd and isAdReady both act on the scene chosen at the
     * last preload.
     */
    private String currentSceneId;
    private String logTag = "Interstitial";
    /**
     * Static, so every Interstitial shares the same ads; an entry stays until reloadAd removes it.
     */
    private static HashMap<String, MaxInterstitialAd> adsByScene = new HashMap<>();

    public Interstitial() {
        showTimes = 0;
    }

    /**
     * A stored start time of zero or below counts as unset and is replaced by the current time,
     * which is saved at once.
     */
    private void restoreState() {
        this.dayStartTime = SPUtils.obtain(PrefKeys.MODULE_AD).getLong(PrefKeys.KEY_AD_INTERSTITIAL_TIME);

        if (dayStartTime <= 0) {
            this.dayStartTime = System.currentTimeMillis();
            SPUtils.obtain(PrefKeys.MODULE_AD).save(PrefKeys.KEY_AD_INTERSTITIAL_TIME, this.dayStartTime);
        }

        this.showTimes = SPUtils.obtain(PrefKeys.MODULE_AD).getInt(PrefKeys.KEY_AD_INTERSTITIAL_TIMES, 0);
    }

    /**
     * Always loads into cache with no listener, so a ready ad is not shown here.
     */
    private void loadScene(Activity activity, AdParam param) {
        loadSceneAd(activity, param, true, null);
    }

    private String getCurrentSceneId() {
        LogUtils.d(logTag, "getSceneId: " + adMode + 1);

        // Mode 2 switches to the second scene once the show count reaches the interval.
        switch (adMode) {
            case 1:
                return this.sceneIds.getString(0);
            case 2:
                // Example: with interval 3 and two scene ids, show counts 0 to 2 pick the first
                // scene and 3 or more pick the second. With one scene id, the first is always
                // used.
                if (this.sceneIds.size() >= 2 && this.showTimes >= this.interval) {
                    return this.sceneIds.getString(1);
                }
                return this.sceneIds.getString(0);
            // Any mode other than 1 or 2 yields null, and loadSceneAd then logs and returns.
            default:
                return null;
        }
    }

    /**
     * Returns early on a null param or an empty scene id. Otherwise it reuses the scene's cached
     * ad or creates one, and then calls its loadAd.
     */
    private void loadSceneAd(Activity activity, AdParam param, boolean loadFromCache, InterstitialListener listener) {
        if (param == null) {
            LogUtils.e(logTag, "无效的广告参数");
            return;
        }

        String adSceneId = param.getAdSceneId();
        String adUseScene = param.getAdUseScene();

        if (adSceneId == null || TextUtils.isEmpty(adSceneId)) {
            LogUtils.e(logTag, "hideBannerAd - 无效的adSceneId");
            return;
        }

        MaxInterstitialAd adInstance;

        if (adsByScene.containsKey(adSceneId)) {
            adInstance = adsByScene.get(adSceneId);
            // The listener is replaced even when the new one is null, as it is when loadScene
            // calls this method.
            adInstance.setListener(listener);
            adInstance.adInfo().setAdUseScene(adUseScene);
            adInstance.adInfo().setLoadForCache(loadFromCache);
            adInstance.loadAd();
            return;
        }

        AdInfo adInfo = new AdInfo.AdInfoBuilder(AD_SCENE_13)
                .withAdSceneId(adSceneId)
                .withAdUseScene(adUseScene)
                .withLoadForCache(loadFromCache)
                .withAdPosId(param.getAdPosId())
                .withAdEntrance(param.getAdEntrance())
                .build();

        // Configs are looked up by scene id. checkNextAdRequest runs on the filled queue before
        // createInterstitialAd reads getAdCodeId, so the ad is built with the code id selected
        // there.
        List<AdConfig> configs = AdConfigHelper.loadAdConfigs(adInfo.getAdSceneId());

        if (configs.size() > 0) {
            adInfo.setAdRequestQueue(configs);
            adInfo.checkNextAdRequest();

            adInstance = MaxInterstitialAd.createInterstitialAd(activity, adInfo, listener);
            adsByScene.put(adSceneId, adInstance);
            adInstance.loadAd();
        } else {
            // With no configs, nothing is stored for the scene, and isAdReady stays false for it.
            LogUtils.e(logTag, "场景广告配置为空!请检查配置的ID和后台广告列表是否匹配");
        }
    }

    /**
     * When a new day is detected, the count restarts at zero and both values are saved, so mode 2
     * goes back to the first scene.
     */
    public void CheckReset() {
        if (TimeUtils.isAfterDay(dayStartTime)) {
            this.dayStartTime = System.currentTimeMillis();
            this.showTimes = 0;
            SPUtils.obtain(PrefKeys.MODULE_AD).save(PrefKeys.KEY_AD_INTERSTITIAL_TIME, dayStartTime);
            SPUtils.obtain(PrefKeys.MODULE_AD).save(PrefKeys.KEY_AD_INTERSTITIAL_TIMES, this.showTimes);
        }
    }

    /**
     * Only mode 1 skips counting; every other mode increments the count and saves it.
     */
    public void IncrementTimes() {
        LogUtils.d(logTag, "记录插屏次数");
        if (this.adMode == 1) {
            LogUtils.d(logTag, "记录插屏次数, 非次数模式, 跳过记录!");
            return;
        }
        this.showTimes++;
        LogUtils.d(logTag, "记录插屏次数" + this.showTimes);
        SPUtils.obtain(PrefKeys.MODULE_AD).save(PrefKeys.KEY_AD_INTERSTITIAL_TIMES, this.showTimes);
    }

    /**
     * The adMode and interval keys must be present, because the Integer values are unboxed into
     * int fields. restoreState runs before CheckReset so the reset compares against the stored
     * start time.
     */
    public void init(JSONObject config) {
        LogUtils.d(logTag, "Interstitial cofnig: " + config.toString());
        this.config = config;
        adMode = config.getInteger("adMode");
        sceneIds = config.getJSONArray("sceneId");
        interval = config.getInteger("interval");
        restoreState();
        CheckReset();
    }

    /**
     * Returns false when no scene has been chosen or no ad exists for it yet; otherwise it asks
     * that ad.
     */
    public boolean isAdReady() {
        if (currentSceneId == null || TextUtils.isEmpty(currentSceneId)) {
            return false;
        } else if (!adsByScene.containsKey(currentSceneId)) {
            return false;
        } else {
            return adsByScene.get(currentSceneId).isReady();
        }
    }

    /**
     * The scene is chosen now and stored in currentSceneId, then loaded into cache on the UI
     * thread of the activity from TopGameHelper, with an empty use scene.
     */
    public void preloadAd() {

        currentSceneId = getCurrentSceneId();

        AdParam param = new AdParam.Builder()
                .adSceneId(currentSceneId)
                .adUseScene("")
                .build();

        Activity activity = TopGameHelper.getInstance().getActivity();
        activity.runOnUiThread(() -> loadScene(activity, param));
    }

    /**
     * CheckReset runs first, so a new day can move the choice back to the first scene before the
     * ids are compared.
     */
    public void reloadAd() {
        CheckReset();
        String newId = getCurrentSceneId();

        LogUtils.d(logTag, "重新加载广告 new: " + newId + " current" + currentSceneId);

        // Same scene: the ad reloads into cache without advancing its request queue.
        if (TextUtils.equals(newId, currentSceneId)) {
            LogUtils.d(logTag, "继续加载下一个广告");
            MaxInterstitialAd interstitialAd = adsByScene.get(currentSceneId);
            interstitialAd.reload(true, false);
        } else {
            // Different scene: the old ad is destroyed and removed from the map, and preloadAd
            // then records and loads the new scene. Example: with interval 3, a third counted show
            // raises showTimes to 3, so the new id differs and the switch happens.
            LogUtils.d(logTag, "切换下一个场景广告" + newId);
            MaxInterstitialAd interstitialAd = adsByScene.get(currentSceneId);
            interstitialAd.destroy();
            adsByScene.remove(currentSceneId);
            preloadAd();
        }
    }

    /**
     * loadFromCache false makes a ready ad show at once, and an ad that is not ready shows as soon
     * as it loads.
     */
    public void showInterstitialAd(Activity activity, String adUseScene, InterstitialListener listener) {
        AdParam param = new AdParam.Builder().adSceneId(currentSceneId).adUseScene(adUseScene).build();
        loadSceneAd(activity, param, false, listener);
    }
}
