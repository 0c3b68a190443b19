/*
 * Runs the game's start-up against the in-process API server and checks what the Unity bridge, the
 * SDK helper and the analytics store end up with. The server starts once for the class, and every
 * test begins from reset static SDK state, since Robolectric keeps static fields between tests.
 * Tests then start the game activity and pump the main looper with runUntil until the asynchronous
 * work they wait on shows up. That may be in the log, in a callback, or among this install's event
 * records at the server.
 */
package com.unity3d.player;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Process;
import android.os.Vibrator;
import android.provider.Settings;

import com.alibaba.fastjson.JSONObject;
import com.appsflyer.AppsFlyerLib;
import com.evsara.firebase.FirebaseRemoteConfigHelper;
import com.evsara.sdk.TopGameHelper;
import com.evsara.sdk.TopGameParams;
import com.evsara.sensorsData.SensorsHelper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import apiserver.ApiServer;
import app.ad.callback.AdCallback;
import app.ad.callback.IdCallback;

import static com.unity3d.player.SdkTestSupport.events;
import static com.unity3d.player.SdkTestSupport.logged;
import static com.unity3d.player.SdkTestSupport.runUntil;
import static com.unity3d.player.SdkTestSupport.startGame;
import static com.unity3d.player.SdkTestSupport.unityHeard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SdkStartTest {

    /**
     * Started once for the class so the SDK's HTTP calls and analytics uploads have somewhere to
     * go; serverTimeAndClientConfig restarts it after stopping it.
     */
    @BeforeClass
    public static void startServer() {
        SdkTestSupport.server();
    }

    @Before
    public void freshProcess() {
        SdkTestSupport.resetProcessState();
    }

    @Test
    public void startUpEndsInTheDecryptFailureAndAnswersUnityBeforeAndAfter() {
        UnityGameActivity activity = startGame();
        // SDKInit is called straight after start, while start-up is still running. The answer to
        // Unity arrives as a UnityPlayer log line that unityHeard turns into session|result, here
        // early|0.
        TGSDKUnityHelper.SDKInit(activity, "early");
        runUntil(() -> unityHeard().contains("early|0"));

        // Start-up fetches the user info and then logs that decrypting the user data failed;
        // remote config is initialised regardless.
        assertTrue(logged("TopGameHelper", "doCommonUserInfo response"));
        assertTrue(logged("TopGameHelper", "解密用户数据失败"));
        assertTrue(FirebaseRemoteConfigHelper.isInit());
        // Records are matched by an anonymous id ending in this install's app user id, so other
        // tests' installs are not counted.
        runUntil(() -> events("Activation_SDK").size() == 1 && events("$AppInstall").size() == 1);
        // The Android and AppsFlyer activation events carry 1, while Activation_SDK carries 0
        // together with the app id.
        assertEquals(1, events("Activation_android").get(0).getJSONObject("properties").getIntValue("Activation_android"));
        assertEquals(1, events("Activation_AF").get(0).getJSONObject("properties").getIntValue("Activation_AF"));
        JSONObject sdk = events("Activation_SDK").get(0).getJSONObject("properties");
        assertEquals(0, sdk.getIntValue("Activation_SDK"));
        assertEquals("10001", sdk.getString("app_id"));
        assertEquals("googleplay", events("$AppInstall").get(0).getJSONObject("properties").getString("channel"));

        TGSDKUnityHelper.SDKInit(activity, "late");
        runUntil(() -> unityHeard().contains("late|0"));

        // A second start in the same install: the activation events are not tracked again.
        startGame();
        // Each start logs the init failure once in the activity, so a count of 2 means the second
        // start got as far as the first. The activation counts must still be 1 while records are
        // matched by the same app user id.
        runUntil(() -> ShadowLog.getLogsForTag("UnityGameActivity").stream()
                .filter(item -> item.msg.contains("SDK 初始化失败")).count() == 2);
        assertEquals(1, events("Activation_android").size());
        assertEquals(1, events("Activation_AF").size());
        assertEquals(1, events("Activation_SDK").size());
    }

    @Test
    public void theGameGetsRealValues() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // Before start the remote config getters return the defaults passed in; after
        // initialisation the same keys return the server's values.
        assertEquals("default", TGSDKUnityHelper.getRemoteByString("welcome_text", "default"));
        assertEquals(7, TGSDKUnityHelper.getRemoteByInt("daily_bonus", 7));
        UnityGameActivity activity = startGame();

        // Waiting for a non-empty getGaid result as well ensures that lookup has finished before
        // the getters are read.
        runUntil(() -> FirebaseRemoteConfigHelper.isInit() && !TGSDKUnityHelper.getGaid().isEmpty());
        assertEquals(TopGameHelper.getInstance().getAppUserId(), TGSDKUnityHelper.getAppUserId());
        assertEquals(AppsFlyerLib.getInstance().getAppsFlyerUID(app), TGSDKUnityHelper.getAppsFlyerUid());
        assertEquals("googleplay", TGSDKUnityHelper.getChannel());
        assertEquals("US", TGSDKUnityHelper.getCountryCode());
        assertEquals("", TGSDKUnityHelper.getSysUserId());
        assertTrue(TGSDKUnityHelper.isOrganic());
        assertEquals("a1b2c3d4e5f60718", TGSDKUnityHelper.getAndroidId(activity));
        assertEquals("com.unity3d.player", TGSDKUnityHelper.getPackageName(activity));
        assertEquals(1, TGSDKUnityHelper.getAppVersion(activity));
        assertEquals(Build.BRAND, TGSDKUnityHelper.getPhoneBrand());
        assertEquals(Build.MODEL, TGSDKUnityHelper.getPhoneModel());
        assertEquals(304, TGSDKUnityHelper.getSdkVersionCode());
        assertEquals(Build.VERSION.RELEASE, TGSDKUnityHelper.getSystemVersion());
        assertEquals("android", TGSDKUnityHelper.getOs());
        assertEquals("Welcome back", TGSDKUnityHelper.getRemoteByString("welcome_text", "default"));
        assertEquals(50, TGSDKUnityHelper.getRemoteByInt("daily_bonus", 7));
        assertEquals(2.5f, TGSDKUnityHelper.getRemoteByFloat("coin_rate", 0f), 0f);
        assertTrue(TGSDKUnityHelper.getRemoteByBoolean("show_rate_dialog", false));
    }

    @Test
    public void eventsReachTheStoreMergedWithTheSuperProperties() {
        startGame();
        // Dynamic super properties are registered before any event is reported, so the records
        // below carry the app id and channel fields merged in.
        SensorsHelper.registerDynamicSuperProperties();
        TGSDKUnityHelper.reportEvent("level_start", "{\"level\":3}");
        // A properties string that is not JSON drops the event, so no broken record ever reaches
        // the store.
        TGSDKUnityHelper.reportEvent("broken", "level=3");
        TGSDKUnityHelper.traceElementClick("shop_button", "Shop");
        TGSDKUnityHelper.tracePageExposure("home", "Home");
        // A profile update is stored as a record without an event name, which events(null)
        // selects; it is found by its vip_level property.
        SensorsHelper.userProfileSet("vip_level", "gold");

        runUntil(() -> events("level_start").size() == 1 && events("elementClick").size() == 1
                && events("pageExposure").size() == 1
                && events(null).stream().anyMatch(p -> p.getJSONObject("properties").containsKey("vip_level")));
        JSONObject level = events("level_start").get(0).getJSONObject("properties");
        assertEquals(3, level.getIntValue("level"));
        assertEquals("10001", level.getString("app_id"));
        assertEquals("googleplay", level.getString("ad_channel"));
        assertEquals("Shop", events("elementClick").get(0).getJSONObject("properties").getString("element_title"));
        assertEquals("home", events("pageExposure").get(0).getJSONObject("properties").getString("page_id"));
        JSONObject profile = events(null).stream().filter(p -> p.getJSONObject("properties").containsKey("vip_level"))
                .findFirst().get().getJSONObject("properties");
        assertEquals("gold", profile.getString("vip_level"));
        assertEquals("com.unity3d.player", profile.getString("app_package"));
        // The profile record also carries app_package and a charge_id key, neither of which the
        // test set.
        assertTrue(profile.containsKey("charge_id"));
        assertTrue(events("broken").isEmpty());
    }

    @Test
    public void serverTimeAndClientConfig() {
        startGame();
        // Results holds a Long on success and the message on failure, so its size counts answers
        // of either kind.
        List<Object> results = new ArrayList<>();
        IdCallback time = new IdCallback() {
            @Override
            public void onSuccess(Long id) {
                results.add(id);
            }

            @Override
            public void onFailure(String msg) {
                results.add(msg);
            }
        };
        long before = System.currentTimeMillis();
        TopGameHelper.getInstance().getServerTime(time);
        runUntil(() -> results.size() == 1);
        long serverTime = (Long) results.get(0);
        // The server runs in this process, so its time must fall between the clock read before the
        // call and the one after the answer.
        assertTrue(serverTime >= before && serverTime <= System.currentTimeMillis());

        AtomicReference<String> config = new AtomicReference<>();
        TopGameHelper.getInstance().getPayOldClientConfig(new AdCallback() {
            @Override
            public void onResult(boolean success, JSONObject adInfo) {
                config.set(success + " " + adInfo);
            }

            @Override
            public void onFailure(String msg) {
                config.set(msg);
            }
        });
        runUntil(() -> config.get() != null);
        // The client config request answers through onResult with false and no ad info, which
        // concatenates to false null.
        assertEquals("false null", config.get());

        // With the server stopped, the next call fails with a connection error. The finally block
        // restarts it because the class starts it only once.
        ApiServer.stop();
        try {
            TopGameHelper.getInstance().getServerTime(time);
            runUntil(() -> results.size() == 2);
            assertTrue(results.get(1).toString().contains("Failed to connect"));
        } finally {
            SdkTestSupport.server();
        }
    }

    @Test
    public void linksAndDevice() {
        UnityGameActivity activity = startGame();
        // getNextStartedActivity removes the intent it returns, so each check sees only starts
        // since the previous one, and null means nothing was started.
        TGSDKUnityHelper.openUrl("https://example.com/news");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/news", view.getDataString());
        // An empty url starts nothing and logs an invalid-url message instead.
        TGSDKUnityHelper.openUrl("");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(logged("TopGameHelper", "无效url"));

        TGSDKUnityHelper.sendEmail();
        assertEquals("mailto:support@example.com", shadowOf(activity).getNextStartedActivity().getDataString());
        // With the company email cleared, sendEmail starts nothing and logs that no email is
        // configured.
        TopGameParams.getInstance().companyEmail("");
        TGSDKUnityHelper.sendEmail();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(logged("TopGameHelper", "未配置email"));

        // With no app resolving a market intent, the helper falls back to the Play Store web page.
        // Once a resolver for the market link is registered, it opens the market link instead.
        TGSDKUnityHelper.jumpToAppStore(activity);
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("https://play.google.com/store/apps/details?id="));
        Intent market = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("market://details?id=com.example.arcadegame"));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new android.content.pm.ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "Store";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(market, store);
        TGSDKUnityHelper.jumpToAppStore(activity);
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("market://details?id="));

        TGSDKUnityHelper.copyToClipBoard(activity, "invite-code-42");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("invite-code-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        TGSDKUnityHelper.vibrate(activity, 120);
        assertEquals(120, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        // ShadowProcess records the kill instead of ending the test process, so exitApp can be
        // checked here.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        TGSDKUnityHelper.exitApp();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
