package com.unity3d.player;

import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.evsara.ad.AdManager;
import com.evsara.ad.interstitial.Interstitial;
import com.evsara.ad.rewardvideo.RewardVideo;
import com.evsara.firebase.FirebaseRemoteConfigHelper;
import com.evsara.sdk.TopGameHelper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import apiserver.ApiServer;
import app.ads.banner.BannerAdManager;
import app.net.http.HttpClientManager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the API server stand-in in this process, a clean slate of the SDK's
 * process-wide state (Robolectric makes a new application per test but keeps static fields), the
 * game's start, a main looper that runs until something has happened, and what the game and the
 * analytics store got.
 */
public final class SdkTestSupport {

    static ApiServer server() {
        try {
            return ApiServer.start();
        } catch (IOException e) {
            throw new IllegalStateException("the API server stand-in did not start", e);
        }
    }

    static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void clearStaticMap(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            ((Map<?, ?>) field.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** As after a new start of the process. */
    static void resetProcessState() {
        setStatic(TGSDKUnityHelper.class, "isSdkInit", false);
        setStatic(TGSDKUnityHelper.class, "isSdkInitSuccess", false);
        setStatic(TGSDKUnityHelper.class, "initCallbackSession", null);
        setStatic(AdManager.class, "instance", null);
        setStatic(FirebaseRemoteConfigHelper.class, "initialized", false);
        clearStaticMap(RewardVideo.class, "adsByScene");
        clearStaticMap(Interstitial.class, "adsByScene");
        clearStaticMap(BannerAdManager.class, "banners");
        clearStaticMap(MaxRewardedAd.class, "instances");
        HttpClientManager.getInstance().getTags().clear();
    }

    static UnityGameActivity startGame() {
        return Robolectric.buildActivity(UnityGameActivity.class).setup().get();
    }

    /** Runs the main looper until done holds, for ten seconds at most. */
    public static void runUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The messages the game got, as "session|result". */
    static List<String> unityHeard() {
        return ShadowLog.getLogsForTag(UnityPlayer.TAG).stream()
                .map(item -> item.msg.substring(item.msg.indexOf('(') + 1, item.msg.length() - 1))
                .collect(Collectors.toList());
    }

    static long countLogged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().filter(item -> item.msg.contains(text)).count();
    }

    static boolean logged(String tag, String text) {
        return countLogged(tag, text) > 0;
    }

    /** This install's analytics records of that event (profile updates: null) at the store. */
    static List<JSONObject> events(String event) {
        String install = TopGameHelper.getInstance().getAppUserId();
        return server().events.stream()
                .filter(record -> record.getString("anonymous_id").endsWith(install))
                .filter(record -> event == null ? record.get("event") == null : event.equals(record.getString("event")))
                .collect(Collectors.toList());
    }
}
