package com.unity3d.player;

import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.evsara.ad.AdManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import apiserver.ApiServer;
import app.ads.config.AdConfigHelper;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric plays Android (the application and UnityGameActivity from the manifest),
 * this class plays the game, and the API server stand-in runs in this process unless something
 * already listens on its port. It prints what the game heard and the SDK's log; it asserts nothing.
 * Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    private static boolean listening() {
        try (Socket ignored = new Socket("127.0.0.1", ApiServer.PORT)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static void runMainLooper(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static ApiServer server;

    /** Before the application starts, so that its first analytics posts find the server. */
    @BeforeClass
    public static void startApiServer() throws IOException {
        server = listening() ? null : ApiServer.start();
    }

    @Test
    public void run() throws Exception {
        UnityGameActivity activity = Robolectric.buildActivity(UnityGameActivity.class).setup().get();

        // The game's part: the init hand-shake first, then a few of its calls.
        TGSDKUnityHelper.SDKInit(activity, "s1");
        runMainLooper(3000);
        TGSDKUnityHelper.reportEvent("level_start", "{\"level\":1}");
        TGSDKUnityHelper.tracePageExposure("home", "Home");
        TGSDKUnityHelper.SDKInit(activity, "s2");
        runMainLooper(1000);

        // The ads, as a caller reaches them past the hidden key: a cached ad config, then init.
        AdConfigHelper.setConfig(JSONObject.parseObject(new String(Files.readAllBytes(Paths.get("stubs/api_server_data.json")),
                StandardCharsets.UTF_8)).getJSONObject("planScene"));
        AdManager.getInstance().init(success -> System.out.println("AdManager.init: " + success));
        runMainLooper(2000);
        TGSDKUnityHelper.showRewardVideoAd(activity, "level_end", "s3");
        TGSDKUnityHelper.showInterstitialAd(activity, "pause", "s4");
        TGSDKUnityHelper.showBannerAd(activity, "bottom", "s5");
        runMainLooper(1000);

        System.out.println("==== The game asked ====");
        System.out.println("getAppUserId      " + TGSDKUnityHelper.getAppUserId());
        System.out.println("getAppsFlyerUid   " + TGSDKUnityHelper.getAppsFlyerUid());
        System.out.println("getChannel        " + TGSDKUnityHelper.getChannel());
        System.out.println("getCountryCode    " + TGSDKUnityHelper.getCountryCode());
        System.out.println("isOrganic         " + TGSDKUnityHelper.isOrganic());
        System.out.println("getSdkVersionCode " + TGSDKUnityHelper.getSdkVersionCode());
        System.out.println("getGaid           " + TGSDKUnityHelper.getGaid());
        System.out.println("getRemoteByString welcome_text: " + TGSDKUnityHelper.getRemoteByString("welcome_text", "(default)"));
        System.out.println("getRemoteByInt    daily_bonus: " + TGSDKUnityHelper.getRemoteByInt("daily_bonus", -1));

        System.out.println("==== The game heard (UnityPlayer.UnitySendMessage) ====");
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            System.out.println(item.msg);
        }
        System.out.println("==== The SDK's log ====");
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (!item.tag.startsWith("Robolectric") && !item.tag.equals(UnityPlayer.TAG)) {
                System.out.println(item.tag + ": " + item.msg);
            }
        }
        if (server != null) {
            System.out.println("==== The API server stand-in received ====");
            server.events.forEach(event -> System.out.println("analytics " + event.getString("type") + " " + event.getString("event")));
            server.reports.forEach(report -> System.out.println("doDotAction " + report.getString("eventId")));
            ApiServer.stop();
        }
    }
}
