/*
 * Static bridge between the Unity game and the native Android SDK layer. Unity calls these methods
 * directly, and most of them simply delegate to the TopGameHelper singleton, AdManager or
 * DeviceUtils and return the result. Asynchronous results travel back through callUnity, which
 * posts a "session|result" message to Unity's TGSDK object, so the game can match each reply to
 * its request by the session string. SDK start-up is tracked in shared static flags:
 * OnSdkInitCallback (called from the activity) and SDKInit (called from Unity) may arrive in
 * either order, and the pending session is answered once both have happened. The ad show methods
 * register listeners that forward each ad lifecycle event as an AdStateType name.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.evsara.TopGameSDKApplication;
import com.evsara.ad.AdError;
import com.evsara.ad.AdInfo;
import com.evsara.ad.AdManager;
import com.evsara.ad.banner.BannerListener;
import com.evsara.ad.interstitial.InterstitialListener;
import com.evsara.ad.rewardvideo.RewardVideoListener;
import com.evsara.sdk.TopGameHelper;
import com.evsara.utils.DeviceUtils;
import com.evsara.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TGSDKUnityHelper {
    /**
     * Set to true once the SDK init result has arrived; isSdkInitSuccess only has meaning after
     * this is true.
     */
    private static boolean isSdkInit = false;
    private static boolean isSdkInitSuccess = false;
    private static boolean needInitAd = false;
    /**
     * Session of an SDKInit request that arrived before the init result, held until
     * OnSdkInitCallback reports; only the latest one is kept, so a second early SDKInit replaces
     * the first.
     */
    private static String initCallbackSession;
    private static String TAG = "TGSDKUnityHelper";

    /**
     * Joins session and result with a pipe, so session "s7" with result "1" becomes "s7|1", and
     * delivers it to the SDKCallBack method of the Unity object TGSDK. The send is posted to the
     * UI thread of the activity held by TopGameHelper, so it may run after this method returns,
     * and callers on any thread can use it.
     */
    private static void callUnity(final String session, final String result) {
        Activity act = TopGameHelper.getInstance().getActivity();
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityPlayer.UnitySendMessage("TGSDK", "SDKCallBack", String.format("%s|%s", session, result));
            }
        });
    }

    /**
     * Records the outcome before anything else so that later SDKInit calls can answer at once;
     * then, if Unity already asked, answers the stored session with "1" for success or "0" for
     * failure.
     */
    public static void OnSdkInitCallback(boolean success) {
        isSdkInit = true;
        isSdkInitSuccess = success;

        if (initCallbackSession == null) {
            return;
        }

        if (success) {
            callUnity(initCallbackSession, "1");
        } else {
            callUnity(initCallbackSession, "0");
        }
    }

    /**
     * Answers at once with "1" or "0" when the init result is already known; otherwise it stores
     * the session and leaves the reply to OnSdkInitCallback. The activity argument is only logged.
     */
    public static void SDKInit(Activity activity, final String session) {
        LogUtils.d(TAG,"------------------"+activity);
        if (isSdkInit) {
            if (isSdkInitSuccess) {
                callUnity(session, "1");
            } else {
                callUnity(session, "0");
            }
        } else {
            initCallbackSession = session;
        }
    }


    /**
     * 复制到剪切板
     */
    public static void copyToClipBoard(Context context, String str) {
        // Replaces the current clip with plain text under a fixed label.
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        manager.setPrimaryClip(ClipData.newPlainText("Label", str));
    }

    /**
     * 打开链接
     */
    public static void openUrl(final String url) {
        TopGameHelper.getInstance().openUrl(url);
    }

    /**
     * 获取AF的UID
     */
    public static String getAppsFlyerUid() {
        // The AppsFlyer lookup uses the SDK application's context rather than a context passed in
        // by the caller.
        return TopGameHelper.getInstance().getAppsFlyerUid(TopGameSDKApplication.getContext());
    }

    /**
     * 获取AppUserID
     */
    public static String getAppUserId() {
        return TopGameHelper.getInstance().getAppUserId();
    }

    /**
     * 获取当前包的渠道名
     */
    public static String getChannel() {
        return TopGameHelper.getInstance().getChannel();
    }


    /**
     * 获取国家码
     */
    public static String getCountryCode() {
        return TopGameHelper.getInstance().getCountryCode();
    }

    /**
     * 获取系统用户id
     */
    public static String getSysUserId() {
        return TopGameHelper.getInstance().getSysUserId();
    }

    /**
     * 是否是自然量包
     */
    public static boolean isOrganic() {
        return TopGameHelper.getInstance().isOrganic();
    }

    /**
     * 上报事件
     */
    public static void reportEvent(String eventName, String evtParams) {
        // evtParams must be JSON object text such as {"level":3}; if parsing fails, the stack
        // trace is printed and the event is not reported, and the caller gets no error back.
        try {
            JSONObject obj = new JSONObject(evtParams);
            TopGameHelper.getInstance().reportEvent(eventName, obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void sendEmail() {
        TopGameHelper.getInstance().sendEmail();
    }

    public static void traceElementClick(String elementPosition, String elementTitle) {
        // Logs both values, then forwards them unchanged; tracePageExposure below follows the same
        // pattern.
        LogUtils.d(TAG, " traceElementClick elementPosition： " + elementPosition + " elementTitle: " + elementTitle);
        TopGameHelper.getInstance().traceElementClick(elementPosition, elementTitle);
    }

    public static void tracePageExposure(String pageId, String pageTitle) {
        LogUtils.d(TAG, " tracePageExposure pageId： " + pageId + " pageTitle: " + pageTitle);
        TopGameHelper.getInstance().tracePageExposure(pageId, pageTitle);
    }

    /**
     * Every event of this banner is sent back under the same session, with the AdStateType name as
     * the result, so a banner that is shown yields "session|AdShown".
     */
    public static void showBannerAd(Activity activity, String sceneName, final String session) {
        LogUtils.d(TAG, "showBannerAd sceneName " +sceneName);
        AdManager.getInstance().showBannerAd(activity, sceneName, new BannerListener() {
            @Override
            public void onAdLoaded(AdInfo adInfo) {
                callUnity(session, AdStateType.AdLoaded.toString());
            }

            @Override
            public void onAdLoadFailed(AdError adError, AdInfo adInfo) {
                callUnity(session, AdStateType.AdLoadFailed.toString());
            }

            @Override
            public void onAdShown(AdInfo adInfo) {
                callUnity(session, AdStateType.AdShown.toString());
            }

            @Override
            public void onAdShownFailed(AdError adError, AdInfo adInfo) {
                callUnity(session, AdStateType.AdShownFailed.toString());
            }

            @Override
            public void onAdHidden(AdInfo adInfo) {
                callUnity(session, AdStateType.AdHidden.toString());
            }

            @Override
            public void onAdClicked(AdInfo adInfo) {
                callUnity(session, AdStateType.AdClicked.toString());
            }
        });
    }

    public static void hideBannerAd() {
        AdManager.getInstance().hideBannerAd();
    }

    public static void destroyBannerAd() {
        AdManager.getInstance().destroyBanner();
    }

    /**
     * Readiness is read straight from AdManager, so Unity can check before calling showBannerAd.
     */
    public static boolean isBannerReady() {
        return AdManager.getInstance().isBannerReady();

    }

    public static void showInterstitialAd(Activity activity, String sceneName, final String session) {
        LogUtils.d(TAG, " showInterstitialAd sceneName " + sceneName);
        // Uses the same event-to-state mapping as the banner listener, reporting the same six
        // states.
        AdManager.getInstance().showInterstitialAd(activity, sceneName, new InterstitialListener() {
            @Override
            public void onAdLoaded(AdInfo adInfo) {
                callUnity(session, AdStateType.AdLoaded.toString());
            }

            @Override
            public void onAdLoadFailed(AdError adError, AdInfo adInfo) {
                callUnity(session, AdStateType.AdLoadFailed.toString());
            }

            @Override
            public void onAdShown(AdInfo adInfo) {
                callUnity(session, AdStateType.AdShown.toString());
            }

            @Override
            public void onAdShownFailed(AdError adError, AdInfo adInfo) {
                callUnity(session, AdStateType.AdShownFailed.toString());
            }

            @Override
            public void onAdHidden(AdInfo adInfo) {
                callUnity(session, AdStateType.AdHidden.toString());
            }

            @Override
            public void onAdClicked(AdInfo adInfo) {
                callUnity(session, AdStateType.AdClicked.toString());
            }
        });
    }

    public static boolean isInterstitialReady() {
        return AdManager.getInstance().isInterstitialReady();
    }

    /**
     * Works like the other show methods, but it also logs each event, and onReward adds the
     * AdReward state, which only this listener sends.
     */
    public static void showRewardVideoAd(Activity activity, String sceneName, final String session) {
        LogUtils.d(TAG, "showRewardVideoAd sceneName " +sceneName);
        AdManager.getInstance().showRewardVideoAd(activity, sceneName, new RewardVideoListener() {
            @Override
            public void onAdLoaded(AdInfo adInfo) {
                LogUtils.d(TAG, AdStateType.AdLoaded.toString());
                callUnity(session, AdStateType.AdLoaded.toString());

            }

            @Override
            public void onAdLoadFailed(AdError adError, AdInfo adInfo) {
                LogUtils.d(TAG, AdStateType.AdLoadFailed.toString());
                callUnity(session, AdStateType.AdLoadFailed.toString());

            }

            @Override
            public void onAdShown(AdInfo adInfo) {
                LogUtils.d(TAG, AdStateType.AdShown.toString());
                callUnity(session, AdStateType.AdShown.toString());

            }

            @Override
            public void onAdShownFailed(AdError adError, AdInfo adInfo) {
                LogUtils.d(TAG, AdStateType.AdShownFailed.toString());
                callUnity(session, AdStateType.AdShownFailed.toString());

            }

            @Override
            public void onAdHidden(AdInfo adInfo) {
                LogUtils.d(TAG, AdStateType.AdHidden.toString());
                callUnity(session, AdStateType.AdHidden.toString());

            }

            @Override
            public void onAdClicked(AdInfo adInfo) {
                LogUtils.d(TAG, AdStateType.AdClicked.toString());
                callUnity(session, AdStateType.AdClicked.toString());

            }

            @Override
            public void onReward(AdInfo adInfo) {
                LogUtils.d(TAG, AdStateType.AdReward.toString());
                callUnity(session, AdStateType.AdReward.toString());

            }
        });
    }

    public static boolean isRewardVideoReady() {
        return AdManager.getInstance().isRewardVideoReady();
    }

    /**
     * 跳转商店
     */
    public static void jumpToAppStore(Activity activity) {
        // Tries the store app's market scheme first. resolveActivity returns null when no
        // installed app handles that scheme, and in that case the same intent is pointed at the
        // store's web page so a browser can open it.
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse("market://details?id=com.example.arcadegame"));
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        } else {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.arcadegame"));
            activity.startActivity(intent);
        }
    }

    public static String getAndroidId(Activity activity) {
        return DeviceUtils.getAndroidId(activity);
    }

    public static String getPackageName(Activity activity) {
        return DeviceUtils.getPackageName(activity);
    }

    /**
     * Returns the integer version code, not the version name.
     */
    public static int getAppVersion(Activity activity) {
        return DeviceUtils.getVersionCode(activity);
    }

    public static String getPhoneBrand() {
        return DeviceUtils.getBrand();
    }

    public static String getPhoneModel() {
        return DeviceUtils.getModel();
    }

    public static int getSdkVersionCode() {
        return TopGameHelper.getInstance().getSdkVersionCode();
    }

    public static String getSystemVersion() {
        return DeviceUtils.getSystemVersion();
    }

    public static String getGaid() {
        return TopGameHelper.getInstance().getGaid();
    }

    public static String getUserData() {
        // Returns the helper's user info serialised as JSON text.
        return TopGameHelper.getInstance().userInfo().toJSONString();
    }

    /**
     * The four getRemoteBy methods pass the key and the caller's default straight to
     * TopGameHelper, one method for each value type.
     */
    public static String getRemoteByString(String paramName, String defaultValue) {
        return TopGameHelper.getInstance().getRemoteByString(paramName, defaultValue);
    }

    public static int getRemoteByInt(String paramName, int defaultValue) {
        return TopGameHelper.getInstance().getRemoteByInt(paramName, defaultValue);
    }

    public static float getRemoteByFloat(String paramName, float defaultValue) {
        return TopGameHelper.getInstance().getRemoteByFloat(paramName, defaultValue);
    }

    public static boolean getRemoteByBoolean(String paramName, boolean defaultValue) {
        return TopGameHelper.getInstance().getRemoteByBoolean(paramName, defaultValue);
    }
    public static void exitApp() {
        TopGameHelper.getInstance().exitApp();
    }

    public static String getOs() {
        // Fixed value, returned on every device.
        return "android";
    }

    public static void vibrate(final Activity activity, final int ms) {
        // ms is passed through unchanged as the vibration duration.
        DeviceUtils.mobileVibrate(activity, ms);
    }

    /**
     * Results sent to Unity are the constant names from the enum's default toString, so
     * AdLoadFailed arrives as "AdLoadFailed"; renaming a constant changes the text the game
     * receives.
     */
    private enum AdStateType {
        AdLoaded,
        AdLoadFailed,
        AdShown,
        AdShownFailed,
        AdHidden,
        AdClicked,
        AdReward
    }
}
