/*
 * Manages banner ads keyed by ad scene ID. setConfig supplies the scene ID and refresh interval.
 * preloadBanner copies that scene ID into currentSceneId and starts a cache load on the UI thread.
 * showBanner, hideBanner, isBannerReady and destroyBanner then act on the banner stored under
 * currentSceneId. Banners live in a static map shared by every manager instance: the first load
 * for a scene builds a MaxBannersAd from that scene's ad configs, and later loads reuse it. Call
 * setConfig before preloadBanner and preloadBanner before the other calls, since those do nothing
 * useful while currentSceneId is null or empty.
 */
package app.ads.banner;

import app.ads.config.AdConfig;
import app.ads.config.AdConfigHelper;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.evsara.ad.AdInfo;
import com.evsara.ad.AdParam;
import com.evsara.ad.banner.BannerListener;
import com.evsara.ad.banner.MaxBannersAd;
import com.evsara.sdk.TopGameHelper;
import com.evsara.utils.LogUtils;

import java.util.HashMap;
import java.util.List;

import static app.ads.config.AdConstants.AD_SCENE_12;

public class BannerAdManager {
    /**
     * Static, so there is one banner per scene ID across all manager instances. An entry is added
     * by the first successful build for a scene and removed only by destroyBanner.
     */
    private static HashMap<String, MaxBannersAd> banners = new HashMap<>();

    private String tag = "Banner";
    private String sceneId;
    /**
     * The scene that show, hide, readiness and destroy act on; only preloadBanner sets it, copying
     * it from sceneId.
     */
    private String currentSceneId;
    private JSONObject config;
    /**
     * Used only when a scene's banner is first built, so a later setConfig does not change banners
     * already in the map.
     */
    private int refreshInterval;


    /**
     * Cache load with no listener, used by preloadBanner.
     */
    private void loadBannerAd(final Activity activity, final AdParam param) {
        loadBannerAdInternal(activity, param, true, null);
    }

    /**
     * Display load with the caller's listener, used by showBanner.
     */
    private void loadBannerAdWithListener(final Activity activity,
                                        final AdParam param,
                                        final BannerListener listener
    ) {
        loadBannerAdInternal(activity, param, false, listener);
    }

    /**
     * Loads the banner for param's scene, creating it on first use. isCache marks a preload as
     * opposed to a display request.
     */
    private void loadBannerAdInternal(final Activity activity,
                                      final AdParam param,
                                      final boolean isCache,
                                      final BannerListener listener) {
        if (param == null) {
            LogUtils.e(tag, "loadBannerAd - 无效的广告参数");
            return;
        }
        final String adSceneId = param.getAdSceneId();
        final String adUseScene = param.getAdUseScene();
        if (adSceneId == null || TextUtils.isEmpty(adSceneId)) {
            LogUtils.e(tag, "hideBannerAd - 无效的adSceneId");
            return;
        }

        MaxBannersAd bannerAd = null;
        if (banners.containsKey(adSceneId)) {
            // 已有实例时复用并重新加载
            bannerAd = banners.get(adSceneId);
            // A reused banner takes the listener of the latest request, so a preload after a show
            // passes null where showBanner passed its listener.
            bannerAd.setListener(listener);
            bannerAd.adInfo().setAdUseScene(adUseScene);
            bannerAd.adInfo().setLoadForCache(isCache);
            bannerAd.loadAd();
            return;
        }

        AdInfo.AdInfoBuilder builder = new AdInfo.AdInfoBuilder(AD_SCENE_12);
        AdInfo adInfo = builder
                .withAdSceneId(adSceneId)
                .withAdUseScene(adUseScene)
                .withLoadForCache(isCache)
                .withAdPosId(param.getAdPosId())
                .withAdEntrance(param.getAdEntrance())
                .build();

        // An empty queue returns before anything is created or stored, so the next load for this
        // scene starts from scratch again.
        List<AdConfig> adQueue = AdConfigHelper.loadAdConfigs(adInfo.getAdSceneId());

        if (adQueue.size() > 0) {
            adInfo.setAdRequestQueue(adQueue);
        } else {
            LogUtils.e(tag, "场景广告配置为空!请检查配置的ID和后台广告列表是否匹配");
            return;
        }

        adInfo.checkNextAdRequest();

        bannerAd = MaxBannersAd.createBannerAd(activity, adInfo, refreshInterval, listener);
        // Stored before loadAd, so any further load for this scene reuses this instance instead of
        // building a second one.
        banners.put(adSceneId, bannerAd);
        bannerAd.loadAd();
    }

    /**
     * Does nothing unless a banner exists for currentSceneId. Otherwise it destroys the banner,
     * drops it from the map, and at once preloads a fresh one for sceneId.
     */
    public void destroyBanner() {
        if (currentSceneId == null || TextUtils.isEmpty(currentSceneId)) {
            return;
        }
        if (banners.containsKey(currentSceneId)) {
            banners.get(currentSceneId).destroyAd();
            banners.remove(currentSceneId);
            preloadBanner();
        }
    }
    /**
     * The load runs on the activity's UI thread, with bannerAdGravity passed as the use scene for
     * currentSceneId.
     */
    public void showBanner(final Activity activity,
                           final String bannerAdGravity,
                           final BannerListener listener) {
        final AdParam param = new AdParam.Builder()
                .adSceneId(currentSceneId)
                .adUseScene(bannerAdGravity)
                .build();
        // 请求广告
        activity.runOnUiThread(() -> loadBannerAdWithListener(activity, param, listener));
    }

    /**
     * Expects keys such as {"sceneId":"x","refreshInterval":30}. Both values must be set before
     * preloadBanner, which copies sceneId into currentSceneId.
     */
    public void setConfig(JSONObject config) {
        this.config = config;
        this.sceneId = config.getString("sceneId");
        this.refreshInterval = this.config.getInteger("refreshInterval");

        LogUtils.d(tag, "Banner cofnig: " + config.toString());
    }

    public void hideBanner() {
        if (currentSceneId == null || TextUtils.isEmpty(currentSceneId)) {
            return;
        }

        if (!banners.containsKey(currentSceneId)) {
            LogUtils.e(tag, "hideBannerAd - 未找到对应banner实例!");
            return;
        }

        // Hides using the SDK helper's current activity, not one passed in by the caller.
        Activity activity = TopGameHelper.getInstance().getActivity();
        MaxBannersAd wrapper = banners.get(currentSceneId);
        wrapper.hideAd(activity);
    }

    public boolean isBannerReady() {
        if (currentSceneId == null || TextUtils.isEmpty(currentSceneId)) {
            return false;
        }

        if (!banners.containsKey(currentSceneId)) {
            return false;
        }

        // Returns false until a load has created the banner for this scene.
        return banners.get(currentSceneId).isReady();
    }

    /**
     * Loads with an empty use scene and the SDK helper's activity, because no caller activity or
     * gravity is available at preload time.
     */
    public void preloadBanner() {
        currentSceneId = sceneId;
        final AdParam param = new AdParam.Builder()
                .adSceneId(currentSceneId)
                .adUseScene("")
                .build();
        // 请求广告
        Activity activity = TopGameHelper.getInstance().getActivity();
        activity.runOnUiThread(() -> loadBannerAd(activity, param));
    }
}
