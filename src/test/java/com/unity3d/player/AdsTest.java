/*
 * Robolectric end-to-end tests of the ad layer as the Unity side reaches it. Each test starts from
 * a reset process and a launched game activity from SdkTestSupport, waits for remote config, then
 * drives AdManager, TGSDKUnityHelper and the Max ad wrappers against the shared stub server.
 * Checks cover messages heard by Unity, show counters saved in the sp_module_ad preferences,
 * banner views in the content layout, and server reports and tracked events. Exact back-off
 * timings are stepped by idling the main looper; other asynchronous work is awaited with runUntil.
 */
package com.unity3d.player;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.applovin.mediation.ads.MaxAdView;
import com.evsara.ad.AdError;
import com.evsara.ad.AdInfo;
import com.evsara.ad.AdManager;
import com.evsara.ad.banner.BannerListener;
import com.evsara.ad.banner.MaxBannersAd;
import com.evsara.ad.interstitial.InterstitialListener;
import com.evsara.ad.interstitial.MaxInterstitialAd;
import com.evsara.ad.rewardvideo.RewardVideo;
import com.evsara.ad.rewardvideo.RewardVideoListener;
import com.evsara.firebase.FirebaseRemoteConfigHelper;
import com.evsara.sdk.SdkHelper;
import com.evsara.sdk.TopGameHelper;
import com.evsara.sdk.TopGameParams;
import com.evsara.sensorsData.SensorsHelper;
import com.evsara.utils.SPUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import app.ads.config.AdConfig;
import app.ads.config.AdConfigHelper;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static com.unity3d.player.SdkTestSupport.events;
import static com.unity3d.player.SdkTestSupport.logged;
import static com.unity3d.player.SdkTestSupport.runUntil;
import static com.unity3d.player.SdkTestSupport.server;
import static com.unity3d.player.SdkTestSupport.startGame;
import static com.unity3d.player.SdkTestSupport.unityHeard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * A new activity for each test, made in freshProcess.
     */
    private UnityGameActivity activity;

    /**
     * server() is called once before any test, and the stub server is shared by every test in the
     * class.
     */
    @BeforeClass
    public static void startServer() {
        server();
    }

    @Before
    public void freshProcess() {
        // Process state is reset before the activity starts, so no test sees singletons or
        // preferences left by another.
        SdkTestSupport.resetProcessState();
        activity = startGame();
        // Ad init reads config only once remote config is ready.
        runUntil(FirebaseRemoteConfigHelper::isInit);
    }

    /**
     * Reads the planScene object from stubs/api_server_data.json as UTF-8, relative to the working
     * directory.
     */
    private static JSONObject plans() throws IOException {
        return JSONObject.parseObject(new String(Files.readAllBytes(Paths.get("stubs/api_server_data.json")), "UTF-8"))
                .getJSONObject("planScene");
    }

    /** As a caller reaches the ads: a cached config, then AdManager.init. */
    private static Boolean initAds(JSONObject cached) {
        // The config is set before init, so init starts from it; init hands its boolean to result,
        // and runUntil waits until it has arrived.
        AdConfigHelper.setConfig(cached);
        AtomicReference<Boolean> result = new AtomicReference<>();
        AdManager.getInstance().init(result::set);
        runUntil(() -> result.get() != null);
        return result.get();
    }

    private static void initAdsAndWaitReady() throws IOException {
        assertTrue(initAds(plans()));
        // Waits until all three formats are loaded.
        runUntil(() -> TGSDKUnityHelper.isRewardVideoReady() && TGSDKUnityHelper.isInterstitialReady()
                && TGSDKUnityHelper.isBannerReady());
    }

    /**
     * A counter that was never saved reads as 0.
     */
    private static int savedCount(String key) {
        return SPUtils.obtain("sp_module_ad").getInt(key, 0);
    }

    /**
     * Keeps only reports with this event id from this install's appUserId, since the shared server
     * also holds reports from other tests.
     */
    private static List<JSONObject> reports(String eventId) {
        String install = TopGameHelper.getInstance().getAppUserId();
        return server().reports.stream().filter(r -> eventId.equals(r.getString("eventId")))
                .filter(r -> install.equals(r.getString("appUserId"))).collect(Collectors.toList());
    }

    private static MaxAdView bannerView(ViewGroup content) {
        // Scans from the last child backward, so the most recently added banner view wins; null
        // when there is none.
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            if (content.getChildAt(i) instanceof MaxAdView) {
                return (MaxAdView) content.getChildAt(i);
            }
        }
        return null;
    }

    /** A cache load's info for the scene's entries of the config set, at the first entry. */
    private static AdInfo queued(String adType, String sceneId) {
        // A cache load with an empty use scene; the scene's config list becomes its queue, and
        // checkNextAdRequest selects the first entry.
        AdInfo info = new AdInfo.AdInfoBuilder(adType).withAdSceneId(sceneId).withAdUseScene("").withLoadForCache(true).build();
        info.setAdRequestQueue(AdConfigHelper.loadAdConfigs(sceneId));
        info.checkNextAdRequest();
        return info;
    }

    private static long bannerViews(ViewGroup content) {
        return IntStream.range(0, content.getChildCount()).filter(i -> content.getChildAt(i) instanceof MaxAdView).count();
    }

    @Test
    public void adsStartFromTheCachedConfigAndPreloadAllThree() throws IOException {
        initAdsAndWaitReady();
        // Both log lines must appear; AdManager's init line ends with the config, hence the
        // opening brace.
        assertTrue(logged("AdConfigHelper", "广告列表数据解密失败"));
        assertTrue(logged("AdManager", "Ad Manager 初始化成功: {"));
    }

    @Test
    public void adsStartWithNothingCached() {
        // Init succeeds with nothing cached, but nothing is ready to show.
        assertTrue(initAds(null));
        assertTrue(logged("AdManager", "Ad Manager 初始化成功: null"));
        assertFalse(TGSDKUnityHelper.isRewardVideoReady());
    }

    @Test
    public void anEmptyOrNonJsonConfigAnswerFailsTheStartSoItCanBeTriedAgain() throws Exception {
        // A separate server whose two answers are an empty body and an HTML page.
        MockWebServer broken = new MockWebServer();
        broken.enqueue(new MockResponse().setBody(""));
        broken.enqueue(new MockResponse().setBody("<html>Bad Gateway</html>"));
        // Reflection points TopGameParams' cached server URL at that server.
        Field serverUrl = TopGameParams.class.getDeclaredField("cachedServerUrl");
        serverUrl.setAccessible(true);
        serverUrl.set(TopGameParams.getInstance(), "http://127.0.0.1:" + broken.getPort());
        try {
            // Each init consumes one of the queued answers and returns false, so a failed start is
            // not kept as started.
            assertFalse(initAds(null));
            assertFalse(initAds(null));
        } finally {
            // The server is shut down even if an assertion fails.
            broken.shutdown();
        }
    }

    @Test
    public void rewardedVideoShowsRewardsHidesAndLoadsAgain() throws IOException {
        initAdsAndWaitReady();
        // "v1" is the id that prefixes each message Unity hears for this show.
        TGSDKUnityHelper.showRewardVideoAd(activity, "level_end", "v1");
        runUntil(() -> unityHeard().contains("v1|AdHidden") && TGSDKUnityHelper.isRewardVideoReady());
        // Shown, rewarded and hidden come first and in this order; subList allows messages from
        // the reload that follows.
        assertEquals(Arrays.asList("v1|AdShown", "v1|AdReward", "v1|AdHidden"), unityHeard().subList(0, 3));
        // One show saves a count of 1.
        assertEquals(1, savedCount("sp_key_ad_video_times"));
    }

    @Test
    public void rewardedSwitchesToTheSecondSceneAtTheIntervalAndStartsAgainNextDay() throws IOException {
        initAdsAndWaitReady();
        List<String> shownScenes = new ArrayList<>();
        RewardVideoListener listener = new RewardVideoListener() {
            @Override
            public void onAdShown(AdInfo info) {
                shownScenes.add(info.getAdSceneId());
            }
        };
        for (int show = 1; show <= 4; show++) {
            int shows = show;
            AdManager.getInstance().showRewardVideoAd(activity, "shop", listener);
            // Each show waits until it is seen and the next video is ready.
            runUntil(() -> shownScenes.size() == shows && TGSDKUnityHelper.isRewardVideoReady());
        }
        // Interval 3 in the template: the third show moves the next ones to the second scene.
        assertEquals(Arrays.asList("101", "101", "101", "102"), shownScenes);
        // All four shows are counted.
        assertEquals(4, savedCount("sp_key_ad_video_times"));

        // A day later the count starts again from the first scene.
        SPUtils.obtain("sp_module_ad").save("sp_key_ad_video_time", System.currentTimeMillis() - Duration.ofHours(25).toMillis());
        RewardVideo video = new RewardVideo();
        video.init(JSONObject.parseObject("{\"sceneId\":[\"101\",\"102\"],\"adMode\":2,\"interval\":3}"));
        assertEquals(0, savedCount("sp_key_ad_video_times"));

        // Mode 1 never counts.
        RewardVideo modeOne = new RewardVideo();
        // Under mode 1 IncrementTimes leaves the count at 0.
        modeOne.init(JSONObject.parseObject("{\"sceneId\":[\"101\",\"102\"],\"adMode\":1,\"interval\":3}"));
        modeOne.IncrementTimes();
        assertEquals(0, savedCount("sp_key_ad_video_times"));
    }

    @Test
    public void interstitialShowsHidesAndSwitchesSceneAtItsInterval() throws IOException {
        initAdsAndWaitReady();
        TGSDKUnityHelper.showInterstitialAd(activity, "pause", "i1");
        runUntil(() -> unityHeard().contains("i1|AdHidden") && TGSDKUnityHelper.isInterstitialReady());
        assertEquals(Arrays.asList("i1|AdShown", "i1|AdHidden"), unityHeard().subList(0, 2));
        // The first interstitial show saves a count of 1.
        assertEquals(1, savedCount("sp_key_ad_interstitial_times"));

        List<String> shownScenes = new ArrayList<>();
        InterstitialListener listener = new InterstitialListener() {
            @Override
            public void onAdShown(AdInfo info) {
                shownScenes.add(info.getAdSceneId());
            }
        };
        // The earlier i1 show counts too, so the loop's first show is the day's second (scene 201)
        // and its second is the day's third (scene 202).
        for (int show = 1; show <= 2; show++) {
            int shows = show;
            AdManager.getInstance().showInterstitialAd(activity, "pause", listener);
            runUntil(() -> shownScenes.size() == shows && TGSDKUnityHelper.isInterstitialReady());
        }
        // Interval 2: after the first two shows of the day the second scene is used.
        assertEquals(Arrays.asList("201", "202"), shownScenes);
    }

    @Test
    public void bannerShowsAtTheBottomTakesTapsHidesAndIsDestroyed() throws IOException {
        initAdsAndWaitReady();
        FrameLayout content = activity.findViewById(android.R.id.content);
        // The banner is preloaded into the content layout but stays GONE until shown.
        MaxAdView view = bannerView(content);
        assertEquals(View.GONE, view.getVisibility());

        TGSDKUnityHelper.showBannerAd(activity, "bottom", "b1");
        runUntil(() -> view.getVisibility() == View.VISIBLE);
        // "bottom" places the view with bottom gravity.
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) view.getLayoutParams()).gravity);
        // The show report carries the placement "bottom".
        runUntil(() -> reports("9000000041").stream().anyMatch(r -> "bottom".equals(r.getString("b4"))));

        // A tap on the view reaches Unity as AdClicked.
        view.performClick();
        runUntil(() -> unityHeard().contains("b1|AdClicked"));

        // Hiding returns the view to GONE.
        TGSDKUnityHelper.hideBannerAd();
        runUntil(() -> view.getVisibility() == View.GONE);

        // Destroying detaches the view once the looper idles; a new banner then loads, and its
        // view is hidden again.
        TGSDKUnityHelper.destroyBannerAd();
        shadowOf(activity.getMainLooper()).idle();
        assertNull(view.getParent());
        runUntil(TGSDKUnityHelper::isBannerReady);
        assertEquals(View.GONE, bannerView(content).getVisibility());
    }

    @Test
    public void aFailedBannerIsReplacedInPlaceAndADestroyedOneIsNotTriedAgain() throws IOException {
        JSONObject plans = plans();
        // In 9100 the first entry has an empty ad id and the second has bn-9102; 9200's only entry
        // is empty.
        plans.put("9100", JSONArray.parseArray("[{\"id\":\"9101\",\"oldUserAdsId\":\"\"},{\"id\":\"9102\",\"oldUserAdsId\":\"bn-9102\"}]"));
        plans.put("9200", JSONArray.parseArray("[{\"id\":\"9201\",\"oldUserAdsId\":\"\"}]"));
        AdConfigHelper.setConfig(plans);
        ViewGroup content = activity.findViewById(android.R.id.content);
        MaxBannersAd replaced = MaxBannersAd.createBannerAd(activity, queued("12", "9100"), 30, null);
        replaced.loadAd();
        // Two seconds of looper time cover the 2 s back-off before the second entry loads.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(replaced.isReady());
        // The failed entry's view is replaced in place, so the layout holds one banner view, not
        // two.
        assertEquals(1, bannerViews(content));

        List<String> failed = new ArrayList<>();
        MaxBannersAd destroyed = MaxBannersAd.createBannerAd(activity, queued("12", "9200"), 30, new BannerListener() {
            @Override
            public void onAdLoadFailed(AdError error, AdInfo adInfo) {
                failed.add(adInfo.getAdPlatformInfo().getId());
            }
        });
        destroyed.loadAd();
        shadowOf(activity.getMainLooper()).idle();
        // Destroyed right after its first load has run; ten seconds later only 9201's failure is
        // heard, and no view of it remains.
        destroyed.destroyAd();
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(Arrays.asList("9201"), failed);
        assertEquals(1, bannerViews(content));
    }

    @Test
    public void aReloadWhileALoadIsInFlightStillLoads() {
        // One scene with a single entry whose ad id is in-9301.
        AdConfigHelper.setConfig(JSONObject.parseObject("{\"9300\":[{\"id\":\"9301\",\"oldUserAdsId\":\"in-9301\"}]}"));
        MaxInterstitialAd ad = MaxInterstitialAd.createInterstitialAd(activity, queued("13", "9300"), null);
        ad.loadAd();
        // A reload while the first load is still in flight must still leave the ad ready.
        ad.reload(true, false);
        shadowOf(activity.getMainLooper()).idle();
        assertTrue(ad.isReady());
    }

    @Test
    public void aFailedLoadIsReportedAndTheNextEntryLoadsAfterAGrowingBackOff() throws IOException {
        // 9001, 9002 and 9004 have empty ad ids; 9003 and 9005 have ids.
        JSONArray queue = JSONArray.parseArray("[{\"id\":\"9001\",\"oldUserAdsId\":\"\"},{\"id\":\"9002\",\"oldUserAdsId\":\"\"},"
                + "{\"id\":\"9003\",\"oldUserAdsId\":\"in-9003\"},{\"id\":\"9004\",\"oldUserAdsId\":\"\"},{\"id\":\"9005\",\"oldUserAdsId\":\"in-9005\"}]");
        JSONObject plans = plans();
        plans.put("9000", queue);
        AdConfigHelper.setConfig(plans);
        AdInfo info = queued("13", "9000");
        List<String> failed = new ArrayList<>();
        InterstitialListener listener = new InterstitialListener() {
            @Override
            public void onAdLoadFailed(AdError error, AdInfo adInfo) {
                failed.add(adInfo.getAdPlatformInfo().getId());
            }
        };
        MaxInterstitialAd ad = MaxInterstitialAd.createInterstitialAd(activity, info, listener);
        ad.loadAd();
        // The first entry's failure is reported as soon as the looper idles.
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(Arrays.asList("9001"), failed);

        // Back-off: 2 s after the first failure, 4 s after the second.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(1999));
        // At 1999 ms the second entry has not been tried; at 2000 ms it fails.
        assertEquals(1, failed.size());
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(Arrays.asList("9001", "9002"), failed);
        // The second wait is 4000 ms: not ready at 3999 ms, and 9003 loads at 4000 ms.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(3999));
        assertFalse(ad.isReady());
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(ad.isReady());
        // The current ad id is now the one of entry 9003.
        assertEquals("in-9003", info.getAdCodeId());

        // A load resets the back-off: the next failure waits 2 s again.
        ad.reload(true, true);
        // The reload moves to 9004, which fails at once; 2 s later 9005 loads and the ad is ready.
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(Arrays.asList("9001", "9002", "9004"), failed);
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(ad.isReady());

        // Waits for three reports under this event id and three adResponse events with is_succeed
        // false.
        runUntil(() -> reports("9000000040").size() == 3 && events("adResponse").stream()
                .filter(e -> !e.getJSONObject("properties").getBooleanValue("is_succeed")).count() == 3);
        // These reports carry the three failed entries' ids.
        assertEquals(Set.of("9001", "9002", "9004"), reports("9000000040").stream().map(r -> r.getString("b13")).collect(Collectors.toSet()));
    }

    @Test
    public void everyAdEventIsPostedAndTracked() throws IOException {
        initAdsAndWaitReady();
        TGSDKUnityHelper.showRewardVideoAd(activity, "level_end", "v1");
        TGSDKUnityHelper.showBannerAd(activity, "bottom", "b1");
        // Waits for the rewarded video to close and the banner to show, then taps the banner.
        runUntil(() -> unityHeard().contains("v1|AdHidden") && bannerView(activity.findViewById(android.R.id.content)).getVisibility() == View.VISIBLE);
        bannerView(activity.findViewById(android.R.id.content)).performClick();

        // request, load, show, click, close
        runUntil(() -> Arrays.asList("9000000038", "9000000039", "9000000041", "9000000042", "9000000043").stream()
                .allMatch(id -> !reports(id).isEmpty()));
        // b2 "14" picks the rewarded show; the expected b12 is scene 101, b13 is its first entry
        // 1011, b4 is the placement and b1 is that entry's param1 "5".
        JSONObject rewardedShow = reports("9000000041").stream().filter(r -> "14".equals(r.getString("b2"))).findFirst().get();
        assertEquals("101", rewardedShow.getString("b12"));
        assertEquals("1011", rewardedShow.getString("b13"));
        assertEquals("level_end", rewardedShow.getString("b4"));
        assertEquals("5", rewardedShow.getString("b1"));
        // The click report carries the banner's ad id.
        assertEquals("bn-301-a", reports("9000000042").get(0).getString("b7"));

        runUntil(() -> Arrays.asList("adRequest", "adResponse", "adExposure", "adClick").stream()
                .allMatch(name -> !events(name).isEmpty()));
        JSONObject click = events("adClick").get(0).getJSONObject("properties");
        // The tracked click carries plan 3011 and USD as the price currency.
        assertEquals("3011", click.getString("ad_pos_plan"));
        assertEquals("USD", click.getString("ad_price_currency"));
    }

    @Test
    public void adEventsLackingACommonFieldAreStillTrackedAndOnlyALaterClickIsRepeated() {
        String click = "{\"b1\":\"41\",\"b8\":\"p1\",\"b18\":0}";
        SensorsHelper.trackAdLoadSucc("{\"b1\":\"5\",\"b8\":\"p1\",\"b17\":120,\"b18\":2.5}");
        // Lacks b1 and b8 yet is still tracked; error_detail joins b16 and b7 with an underscore,
        // giving "204_in-1".
        SensorsHelper.trackAdLoadFailed("{\"b7\":\"in-1\",\"b16\":\"204\"}");
        SensorsHelper.trackAdClick(click);
        // The same click sent twice: the first is not marked repeated, the second is.
        SensorsHelper.trackAdClick(click);
        runUntil(() -> events("adResponse").size() == 2 && events("adClick").size() == 2);
        assertEquals("204_in-1", events("adResponse").get(1).getJSONObject("properties").getString("error_detail"));
        assertEquals(Arrays.asList(false, true), events("adClick").stream()
                .map(e -> e.getJSONObject("properties").getBoolean("is_repeated")).collect(Collectors.toList()));
    }

    @Test
    public void showsBeforeInitOrWhenNotReadyDoNothing() {
        // Before init, each of the three shows logs one message, three in all.
        TGSDKUnityHelper.showRewardVideoAd(activity, "s", "v1");
        TGSDKUnityHelper.showInterstitialAd(activity, "s", "i1");
        TGSDKUnityHelper.showBannerAd(activity, "s", "b1");
        assertEquals(3, SdkTestSupport.countLogged("AdManager", "广告未初始化!"));

        // Each scene's only entry has an empty ad id, so nothing can load.
        JSONObject nothingFills = JSONObject.parseObject("{\"101\":[{\"id\":\"1\",\"oldUserAdsId\":\"\"}],"
                + "\"201\":[{\"id\":\"2\",\"oldUserAdsId\":\"\"}],\"301\":[{\"id\":\"3\",\"oldUserAdsId\":\"\"}]}");
        assertTrue(initAds(nothingFills));
        // Idling lets the three loads fail before the shows.
        shadowOf(activity.getMainLooper()).idle();
        TGSDKUnityHelper.showRewardVideoAd(activity, "s", "v1");
        TGSDKUnityHelper.showInterstitialAd(activity, "s", "i1");
        TGSDKUnityHelper.showBannerAd(activity, "s", "b1");
        shadowOf(activity.getMainLooper()).idle();
        // Each show logs its skip, and Unity hears nothing.
        assertTrue(logged("AdManager", "激励视频未加载准备就绪,跳过展示!"));
        assertTrue(logged("AdManager", "插屏广告未加载准备就绪,跳过展示!"));
        assertTrue(logged("AdManager", "Banner广告未加载,跳过展示!"));
        assertTrue(unityHeard().isEmpty());
    }

    @Test
    public void adUnitIdChoice() {
        JSONObject both = JSONObject.parseObject("{\"id\":\"1\",\"oldUserAdsId\":\"old\",\"newUserAdsId\":\"new\"}");
        // A first-time stamp of now makes SdkHelper.init treat the user as new, so newUserAdsId is
        // used; 25 hours back gives oldUserAdsId.
        SPUtils.obtain("sp_module_helper").save("sp_key_helper_first_time", System.currentTimeMillis());
        SdkHelper.init();
        assertEquals("new", AdConfig.fromJson(both).getAdsId());
        SPUtils.obtain("sp_module_helper").save("sp_key_helper_first_time", System.currentTimeMillis() - Duration.ofHours(25).toMillis());
        SdkHelper.init();
        assertEquals("old", AdConfig.fromJson(both).getAdsId());
        // With only a new id, that id is used.
        assertEquals("new", AdConfig.fromJson(JSONObject.parseObject("{\"newUserAdsId\":\"new\"}")).getAdsId());

        AdInfo info = new AdInfo();
        // An AdInfo with no entry gives "".
        assertEquals("", info.getAdCodeId());
        info.setCurAdPlatformInfo(AdConfig.fromJson(both));
        assertEquals("old", info.getAdCodeId());
        info.setCurAdPlatformInfo(AdConfig.fromJson(JSONObject.parseObject("{\"oldUserAdsId\":\"\",\"newUserAdsId\":\"new\"}")));
        // An empty old id falls back to the new one.
        assertEquals("new", info.getAdCodeId());
    }

    @Test
    public void sceneConfigParsing() throws IOException {
        // With no config, every scene has an empty list.
        AdConfigHelper.setConfig(null);
        assertTrue(AdConfigHelper.loadAdConfigs("101").isEmpty());
        AdConfigHelper.setConfig(plans());
        List<AdConfig> scene = AdConfigHelper.loadAdConfigs("101");
        // Scene 101 lists 1011 then 1012; the first has param1 "5", param2 "14" and no param3.
        assertEquals(Arrays.asList("1011", "1012"), scene.stream().map(AdConfig::getId).collect(Collectors.toList()));
        assertEquals("5", scene.get(0).getParam1());
        assertEquals("14", scene.get(0).getParam2());
        assertNull(scene.get(0).getParam3());
        // An unknown scene gives an empty list.
        assertTrue(AdConfigHelper.loadAdConfigs("999").isEmpty());

        AdInfo info = new AdInfo.AdInfoBuilder("14").withAdSceneId("101").withAdPosId("p1").withAdEntrance("menu")
                .withAdTraceId("trace-1").build();
        assertEquals("101", info.getAdSceneId());
        assertEquals("p1", info.getAdPosId());
        assertEquals("menu", info.getAdEntrance());
        assertEquals("trace-1", info.getAdTraceId());
        info.setAdRequestQueue(scene);
        // After three advances over the two entries, the first entry is current, as the assertion
        // expects.
        info.checkNextAdRequest();
        info.checkNextAdRequest();
        info.checkNextAdRequest();
        assertSame(scene.get(0), info.getAdPlatformInfo());
    }
}
