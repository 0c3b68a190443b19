/*
 * Chooses a rewarded-ad scene and keeps one MaxRewardedVideoAd per scene in a map shared by all
 * instances. init reads the mode, scene ids and interval from config, restores the persisted show
 * count and reset time, then resets them if needed. preloadAd picks the scene and caches its ad,
 * and showRewardVideoAd later loads or shows the ad for that same scene. reloadAd requests again
 * for the current scene or, when the choice has moved, destroys the old ad and preloads the new
 * one.
 */
package com.evsara.ad.rewardvideo;

import app.ads.config.AdConfigHelper;
import app.ads.config.AdConfig;
import app.constants.PrefKeys;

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

import static app.ads.config.AdConstants.AD_SCENE_14;

public class RewardVideo {

    private String TAG = "RewardVideo";

    /**
     * Mode 1 uses the first scene id, mode 2 switches by show count, and getSceneId returns null
     * for any other value.
     */
    private int adMode;
    private JSONArray sceneIds;
    private int interval;
    private String currentSceneId;
    private long lastResetTime;
    private int showTimes = 0;
    private JSONObject config;


    /**
     * Static, so every RewardVideo instance shares and replaces the same per-scene ads.
     */
    private static HashMap<String, MaxRewardedVideoAd> adsByScene = new HashMap<>();


    private void loadPersistedState()
    {
        SPUtils sp = SPUtils.obtain(PrefKeys.MODULE_AD);

        lastResetTime = sp.getLong(PrefKeys.KEY_AD_VIDEO_TIME);
        // With no stored reset time, the current time is saved as the start of counting.
        if (lastResetTime <= 0) {
            lastResetTime = System.currentTimeMillis();
            SPUtils.obtain(PrefKeys.MODULE_AD).save(PrefKeys.KEY_AD_VIDEO_TIME, lastResetTime);
        }

        showTimes = sp.getInt(PrefKeys.KEY_AD_VIDEO_TIMES, 0);
    }

    /**
     * Cache-only load, with no listener.
     */
    private void loadScene(Activity activity, AdParam adParam)
    {
        loadSceneAd(activity, adParam, true, null);
    }
    private void showSceneAdWithListener(Activity activity, AdParam adParam, RewardVideoListener listener)
    {
        loadSceneAd(activity, adParam, false, listener);
    }
    /**
     * A cached ad for the scene gets the new listener, use scene and cache flag before loadAd.
     * Otherwise a new AdInfo is built, its request queue is filled from the scene's configs, and
     * the ad is created and stored.
     */
    private void loadSceneAd(Activity activity, AdParam adParam, boolean loadForCache, RewardVideoListener listener)
    {
        if (adParam == null)
        {
            LogUtils.e(TAG, "无效的广告参数");
            return;
        }

        String adSceneId = adParam.getAdSceneId();
        String adUseScene = adParam.getAdUseScene();
        if (adSceneId == null || TextUtils.isEmpty(adSceneId))
        {
            LogUtils.e(TAG, "hideBannerAd - 无效的adSceneId");
            return;
        }

        MaxRewardedVideoAd ad;
        if (adsByScene.containsKey(adSceneId)) {

            ad = adsByScene.get(adSceneId);
            ad.setListener(listener);

            AdInfo info = ad.adInfo();
            info.setAdUseScene(adUseScene);
            info.setLoadForCache(loadForCache);
            ad.loadAd();
            return;
        }

        AdInfo adInfo = new AdInfo.AdInfoBuilder(AD_SCENE_14)
                .withAdSceneId(adSceneId)
                .withAdUseScene(adUseScene)
                .withLoadForCache(loadForCache)
                .withAdPosId(adParam.getAdPosId())
                .withAdEntrance(adParam.getAdEntrance())
                .build();
        List<AdConfig> adConfigs = AdConfigHelper.loadAdConfigs(adInfo.getAdSceneId());


        // With no configs nothing is stored, so later calls for this scene start from scratch.
        if (adConfigs.size() > 0)
        {
            adInfo.setAdRequestQueue(adConfigs);
            adInfo.checkNextAdRequest();
            ad = MaxRewardedVideoAd.createRewardedAd(activity, adInfo, listener);
            adsByScene.put(adSceneId, ad);
            ad.loadAd();
        }
        else
        {
            LogUtils.e(TAG, "场景广告配置为空!请检查配置的ID和后台广告列表是否匹配");
        }
    }

    private String getSceneId() {
        String sceneId = null;
        switch (adMode)
        {
            case 1:
                sceneId = sceneIds.getString(0);
                break;
            case 2:
                // Switch to the second scene once the daily count reaches the interval
                if (sceneIds.size() <2 || showTimes < interval) {
                    sceneId = sceneIds.getString(0);
                }
                else
                {
                    sceneId = sceneIds.getString(1);
                }
                break;
            default:
                break;
        }

        return sceneId;
    }

    public void CheckReset() {

        // Clears the count and persists both values, so a restart sees the reset.
        if (TimeUtils.isAfterDay(lastResetTime))
        {
            lastResetTime = System.currentTimeMillis();
            showTimes = 0;
            SPUtils.obtain(PrefKeys.MODULE_AD).save(PrefKeys.KEY_AD_VIDEO_TIME, lastResetTime);
            SPUtils.obtain(PrefKeys.MODULE_AD).save(PrefKeys.KEY_AD_VIDEO_TIMES, showTimes);
        }
    }

    public void IncrementTimes() {

        LogUtils.d(TAG, "记录激励视频次数");
        // Counts only when adMode is not 1, since mode 1 ignores showTimes.
        if (adMode != 1) {
            showTimes ++;
            LogUtils.d(TAG, "记录激励视频次数" + showTimes);
            SPUtils.obtain(PrefKeys.MODULE_AD).save(PrefKeys.KEY_AD_VIDEO_TIMES, showTimes);
        }
        else
        {
            LogUtils.d(TAG, "记录激励视频次数, 非次数模式, 跳过记录!");
        }
    }
    public void init(JSONObject config) {
        this.config = config;
        adMode = config.getInteger("adMode");
        sceneIds = config.getJSONArray("sceneId");
        interval = config.getInteger("interval");
        LogUtils.d(TAG, "RewardVideo cofnig: " + config.toString());
        // Stored state must load before CheckReset so the reset compares against the stored time.
        loadPersistedState();
        CheckReset();
    }

    public boolean isAdReady()
    {

        if(currentSceneId == null || TextUtils.isEmpty(currentSceneId))
            return false;
        if( !adsByScene.containsKey(currentSceneId))
            return false;

        MaxRewardedVideoAd rewardedAd = adsByScene.get(currentSceneId);
        return rewardedAd.isReady();
    }

    public void preloadAd()
    {
        // Set before the load is posted to the UI thread, so isAdReady and showRewardVideoAd see
        // the new scene at once.
        currentSceneId = getSceneId();


        AdParam adParam = new AdParam.Builder()
                .adSceneId(currentSceneId)
                .adUseScene("")
                .build();

        Activity activity = TopGameHelper.getInstance().getActivity();

        activity.runOnUiThread(
                () -> {
                    loadScene(activity, adParam);
                });
    }

    public void reloadAd() {
        // Runs first so a reset count can move the choice back to the first scene.
        CheckReset();
        String newSceneId = getSceneId();
        LogUtils.d(TAG, "重新加载广告 new: " + newSceneId + " current" + currentSceneId);
        if (TextUtils.equals(newSceneId, currentSceneId)) {
            // 继续加载下一个广告
            LogUtils.d(TAG, "继续加载下一个广告");
            MaxRewardedVideoAd rewardedAd = adsByScene.get(currentSceneId);
            // Requests again for cache with checkNextOffer false, so checkNextAdRequest is
            // skipped.
            rewardedAd.reload(true, false);
        }
        else
        {
            LogUtils.d(TAG, "切换下一个场景广告" + newSceneId);
            // 切换广告，销毁原来的广告
            MaxRewardedVideoAd old = adsByScene.get(currentSceneId);
            old.destroy();
            adsByScene.remove(currentSceneId);

            // 加载下一个场景的广告
            preloadAd();
        }
    }

    /**
     * Uses currentSceneId, so preloadAd must run first; with a null id loadSceneAd logs and
     * returns.
     */
    public void showRewardVideoAd(Activity activity, String adUseScene, RewardVideoListener listener) {

        AdParam adParam = new AdParam.Builder()
                .adSceneId(currentSceneId)
                .adUseScene(adUseScene)
                .build();

        activity.runOnUiThread(
                () -> {
                    showSceneAdWithListener(activity, adParam, listener);
                });
    }
}
