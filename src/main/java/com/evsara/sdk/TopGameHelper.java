/*
 * Bootstraps the game SDK and keeps the per-install state that results. init uses the static
 * activity and context set by create. It starts the advertising-id lookup, AppsFlyer, optional
 * AppLovin and Firebase, then waits for the first AppsFlyer conversion callback. That callback
 * runs one user-info request, which fires an unawaited channel-match request for unmatched users
 * and then a client-config request whose outcome reaches the caller's SdkInitializeCallback. The
 * userInfo, remoteConfig and attributionData fields filled along this path back the channel,
 * media, charge, trace and organic getters. initAppUserId must run before any request so that
 * appUserId is set.
 */
package com.evsara.sdk;

import app.ad.callback.AdCallback;
import app.ad.callback.IdCallback;
import app.ad.callback.JsonCallback;
import app.constants.PrefKeys;
import app.constants.SdkConfig;
import app.net.ApiRequestUtils;
import app.net.http.HttpClientManager;
import app.net.http.callback.HttpCallback;
import app.report.ActivationReporter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.evsara.TopGameSDKApplication;
import com.evsara.ad.AdManager;
import com.evsara.firebase.FirebaseRemoteConfigHelper;
import com.evsara.sensorsData.SensorsHelper;
import com.evsara.utils.AppUtils;
import com.evsara.utils.DeviceUtils;
import com.evsara.utils.LogUtils;
import com.evsara.utils.SPUtils;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;

/**
 * One shared instance is reached through getInstance. The activity, context and appUserId are
 * static, so they survive create replacing the instance, while every other field starts over.
 */
public class TopGameHelper {

    private static String TAG = "TopGameHelper";
    /**
     * Set only by create and read by init and every request builder, so create must run before
     * them.
     */
    private static Context context;
    private static Activity activity;
    /**
     * Stays null until initAppUserId runs, and is sent as appUserId in every server request.
     */
    private static String appUserId;
    private static TopGameHelper instance;
    /**
     * The caller's callback from init; requestUserInfo reports the final success or failure
     * through it.
     */
    private SdkInitializeCallback callback;
    /**
     * Filled on a background thread by initGoogleGaid, so it stays the empty string until that
     * lookup finishes, and also when the lookup fails.
     */
    private String gaid = "";
    /**
     * Read once in init and sent as country in doCommonUserInfo.
     */
    private String countryCode = "";
    /**
     * Latches true on the first requestUserInfo call and is never reset, so later conversion
     * callbacks do not repeat initialization.
     */
    private boolean requested = false;
    /**
     * Raw AppsFlyer conversion map, set only by onConversionDataSuccess; null means no successful
     * conversion data yet, which isOrganic treats as organic.
     */
    private Map<String, Object> attributionData = null;
    // 用户信息
    private JSONObject userInfo = null;
    // 客户端配置
    private JSONObject remoteConfig;

    /**
     * Lazily creates an instance if none exists; such an instance does not set the static context
     * or activity, which only create does.
     */
    public static TopGameHelper getInstance() {
        if (instance == null) {
            instance = new TopGameHelper();
        }
        return instance;
    }

    public static TopGameHelper create(Activity activity, Context context) {
        TopGameHelper.activity = activity;
        TopGameHelper.context = context;
        // create always replaces the instance, dropping the userInfo, remoteConfig, gaid,
        // attribution and requested state of the previous one.
        instance = new TopGameHelper();
        return instance;
    }

    // region private

    private void initGoogleGaid(Context context) {
        LogUtils.d(TAG, "initGoogleGaid");
        // The advertising-id call blocks, so it runs on its own thread; init continues without
        // waiting, and anything reading gaid before it finishes sees the empty default.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    gaid = adInfo.getId();
                    LogUtils.d(TAG, "gaid: " + gaid);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    // 合并渠道归因信息到用户信息
    private void mergeChannelInfo(JSONObject data) {
        // A key is copied only when the server sent it and userInfo already holds it, so the merge
        // can update fields but never add them. For example, data with channel "b" and adPlatform
        // "p", against a userInfo holding only channel, sets channel to "b" and drops adPlatform.
        if (data.containsKey("channel")) {
            if (userInfo.containsKey("channel"))
                userInfo.put("channel", data.getString("channel"));
        }
        if (data.containsKey("adChannel")) {
            if (userInfo.containsKey("adChannel"))
                userInfo.put("adChannel", data.getString("adChannel"));
        }
        if (data.containsKey("channelType")) {
            if (userInfo.containsKey("channelType"))
                userInfo.put("channelType", data.getString("channelType"));
        }
        // isMatched is copied as a boolean, the other keys as strings.
        if (data.containsKey("isMatched")) {
            if (userInfo.containsKey("isMatched"))
                userInfo.put("isMatched", data.getBoolean("isMatched"));
        }
        if (data.containsKey("adPlatform")) {
            if (userInfo.containsKey("adPlatform"))
                userInfo.put("adPlatform", data.getString("adPlatform"));
        }
        if (data.containsKey("unionSite")) {
            if (userInfo.containsKey("unionSite"))
                userInfo.put("unionSite", data.getString("unionSite"));
        }

        // Re-registers the dynamic analytics properties and profile after the merge, the same two
        // calls requestUserInfo makes on success.
        SensorsHelper.registerDynamicSuperProperties();
        SensorsHelper.dynamicProfileSet();
    }

    private void initAppLovin(AppLovinSdk.SdkInitializationListener listener) {

        // Uses the static context, so create must have run first.
        AppLovinSdk sdk = AppLovinSdk.getInstance(TopGameHelper.context);
        // 聚合方设置环境：
        sdk.setMediationProvider("max");
        // 初始化聚合框架：
        AppLovinSdk.initializeSdk(TopGameHelper.context, listener);
        // The mediation debugger is opened from the static activity, and only when TopGameParams
        // enables it.
        if (TopGameParams.getInstance().isMediationDebugger()) {
            AppLovinSdk.getInstance(TopGameHelper.activity).showMediationDebugger();
        }

    }

    private static void onAppLovinConfigured(AppLovinSdkConfiguration configuration) {
    }

    /**
     * Runs the two server steps of initialization in order: doCommonUserInfo, then
     * getPayOldClientConfig, which reads the channel the first step stored in userInfo.
     * ActivationReporter gets 1 or 0 for the user-info outcome.
     */
    private void createUserInfo(SdkInitializeCallback callback) {
        LogUtils.d(TAG, "createUserInfo");
        this.doCommonUserInfo(new JsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                LogUtils.d(TAG, "生成用户信息成功: " + jsonObject.toString());
                ActivationReporter.reportSdk(1);
                // When the server reports the user as unmatched, doMatchChannel is started but not
                // awaited; its result only patches userInfo later and does not decide success
                // here.
                boolean isMatched = jsonObject.getBoolean("isMatched");
                if (!isMatched) {
                    TopGameHelper.this.doMatchChannel();
                }
                // The config request starts only after userInfo is set, so getChannel can already
                // prefer the server channel over the app default.
                TopGameHelper.this.getPayOldClientConfig(new AdCallback() {
                    @Override
                    public void onResult(boolean isSuccess, JSONObject data) {
                        // A non-200 status or data that cannot be decrypted fails the init too.
                        if (!isSuccess) {
                            // Routes through this callback's own onFailure below, so the error log
                            // and OnFail happen in one place.
                            onFailure("no client config");
                            return;
                        }
                        LogUtils.d(TAG, "获取自定义参数成功: " + data.toJSONString());
                        // callback here is the parameter supplied by requestUserInfo, not the init
                        // callback field.
                        if (callback != null)
                            callback.OnSuccess();
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        LogUtils.e(TAG, String.format("SDK初始化失败: 获取自定义参数失败--%s", errorMsg));
                        if (callback != null)
                            callback.OnFail(errorMsg);
                    }
                });
            }

            @Override
            public void onFailure(String errorMsg) {
                LogUtils.e(TAG, String.format("SDK初始化失败: 生成用户信息失败--%s", errorMsg));
                ActivationReporter.reportSdk(0);
                if (callback != null)
                    callback.OnFail(errorMsg);
            }
        });
    }

    private void requestUserInfo() {
        LogUtils.d(TAG, "requestUserInfo");
        // Only the first call gets past this check; the conversion success and failure callbacks
        // both land here, so whichever comes first starts initialization.
        if (requested) {
            return;
        }
        requested = true;
        this.createUserInfo(new SdkInitializeCallback() {
            @Override
            public void OnFail(String errorMsg) {
                // A failure is forwarded to the init caller unchanged.
                if (callback != null)
                    callback.OnFail(errorMsg);
            }

            @Override
            public void OnSuccess() {
                // On success the analytics properties are refreshed and ads are initialized before
                // the init caller hears OnSuccess.
                SensorsHelper.registerDynamicSuperProperties();
                SensorsHelper.dynamicProfileSet();
                AdManager.getInstance().init();
                if (callback != null)
                    callback.OnSuccess();
            }
        });
    }

    private void doMatchChannel() {
        LogUtils.d(TAG, "doMatchChannel");
        // Sends the ids and the current channel to doMatchChannel; the reply is merged into
        // userInfo through mergeChannelInfo.
        JSONObject args = new JSONObject();
        args.put("appId", TopGameParams.getInstance().getAppID());
        args.put("afId", this.getAppsFlyerUid(TopGameHelper.context));
        args.put("adGroupName", this.getAppsFlyerCampaign());
        args.put("androidID", DeviceUtils.getAndroidId(TopGameHelper.context));
        args.put("appUserId", this.getAppUserId());
        args.put("appVersion", DeviceUtils.getVersionCode(TopGameHelper.context));
        args.put("channel", this.getChannel());
        args.put("os", "android");
        args.put("sdkVersionCode", this.getSdkVersionCode());
        JSONObject requestBody = ApiRequestUtils.buildRequest("doMatchChannel", args);
        LogUtils.d(TAG, "doMatchChannel: " + requestBody.toJSONString());
        // The flag comes from the built request, so the same request decides whether the reply's
        // data field is an encrypted string or a plain object.
        boolean linkFlag = requestBody.getJSONObject("param").getInteger("linkFlag") == 1; // 是否需要加密 1加密,0不加密
        HttpClientManager.newCallbackTask().url(ApiRequestUtils.buildUrl("/topone-webapi-sdk/api/doMatchChannel")).body(requestBody.toJSONString()).retryCount(3).build().execute(new HttpCallback() {
            @Override
            public void onSuccess(Object response) {
                super.onSuccess(response);
                try {
                    JSONObject json = JSONObject.parseObject(response.toString());
                    // A reply without status 200, or one that throws while parsing or merging, is
                    // only logged, and userInfo keeps its earlier values.
                    if (json != null && json.getInteger("status") == 200) {
                        if (linkFlag) {
                            String decrypted = ApiRequestUtils.decryptData(json.getString("data"));
                            // A failed decryption stops here without touching userInfo.
                            if (decrypted == null) {
                                LogUtils.d(TAG, "解密上报归因响应数据失败");
                                return;
                            }
                            JSONObject data = JSONObject.parseObject(decrypted);
                            TopGameHelper.this.mergeChannelInfo(data);
                            LogUtils.d(TAG, "上报归因成功 : " + decrypted);
                        } else {
                            JSONObject data = json.getJSONObject("data");
                            TopGameHelper.this.mergeChannelInfo(data);
                            LogUtils.d(TAG, "上报归因成功 : " + json.getJSONObject("data").toJSONString());
                        }
                    } else {
                        LogUtils.e(TAG, "上报归因请求错误: " + response);
                    }
                } catch (Exception ex) {
                    LogUtils.e(TAG, "上报归因错误: " + ex);
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                super.onFailure(errorMsg);
            }
        });
    }

    // endregion private

    // region public

    public void tracePageExposure(String pageId, String title) {
        LogUtils.d(TAG, "traceElementClick: page_id: " + pageId + " title: " + title);
        SensorsHelper.tracePageExposure(pageId, title);
    }

    public void reportEvent(String eventId, org.json.JSONObject param) {
        // param is an org.json object, not the fastjson type used elsewhere, and must be non-null
        // because it is logged before tracking.
        LogUtils.d(TAG, "reportEvent: eventId: " + eventId + " param: " + param.toString());
        SensorsHelper.trackEvent(eventId, param);
    }

    public void traceElementClick(String position, String title) {
        LogUtils.d(TAG, "traceElementClick: position: " + position + " title: " + title);
        SensorsHelper.traceElementClick( position, title);
    }

    /**
     * The callback is stored before anything can trigger requestUserInfo, and the AppsFlyer
     * listener is registered before startAppsFlyer. The user-info request starts only from the
     * conversion callbacks below, not directly from init.
     */
    public void init(SdkInitializeCallback callback) {
        LogUtils.d(TAG, "init");
        SdkHelper.init();
        ActivationReporter.reportActivation();
        this.callback = callback;
        this.countryCode = DeviceUtils.getCountryZipCode(TopGameHelper.context);
        this.initGoogleGaid(TopGameHelper.context);
        this.initAppsFlyer(TopGameHelper.context, new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                LogUtils.d(TAG, "onConversionDataSuccess: " + conversionData.toString());
                ActivationReporter.reportAf(1);
                // Kept for getAppsFlyerCampaign and isOrganic; the failure path leaves it null.
                attributionData = conversionData;
                TopGameHelper.this.requestUserInfo();
            }

            public void onConversionDataFail(String errorMessage) {
                LogUtils.d(TAG, "onConversionDataFail: " + errorMessage);
                ActivationReporter.reportAf(0);
                // Initialization goes on without attribution, so the campaign is sent as the empty
                // string.
                TopGameHelper.this.requestUserInfo();
            }

            // App-open attribution and attribution failures are only logged.
            public void onAppOpenAttribution(Map<String, String> conversionData) {
                LogUtils.d(TAG, "onAppOpenAttribution: " + conversionData.toString());
            }

            public void onAttributionFailure(String errorMessage) {
                LogUtils.d(TAG, "onAttributionFailure: " + errorMessage);
            }
        });
        // The one-argument start passes no dev key, so it depends on the key given to
        // initAppsFlyer above.
        this.startAppsFlyer(TopGameHelper.context);
        // AppLovin starts only when TopGameParams enables it, and its completion does not gate the
        // SDK callback.
        if (TopGameParams.getInstance().isEnableApplovin()) {
            this.initAppLovin((configuration) -> {
                TopGameHelper.onAppLovinConfigured(configuration);
            });
        }

        // Firebase starts last; the getRemoteBy methods return their defaults until its helper
        // reports it is initialized.
        FirebaseRemoteConfigHelper.init(activity);
    }

    /**
     * Null before the first successful user-info reply; each reply replaces the object rather than
     * merging into it.
     */
    public JSONObject userInfo() {
        return this.userInfo;
    }

    public String getGaid() {
        return this.gaid;
    }

    public String getCountryCode() {
        return this.countryCode;
    }

    public void doCommonUserInfo(JsonCallback callback) {
        LogUtils.d(TAG, "doCommonUserInfo");
        // Collects device, app and attribution fields, posts them to doCommonUserInfo, and stores
        // the reply's data as userInfo.
        JSONObject args = new JSONObject();
        args.put("appId", TopGameParams.getInstance().getAppID());
        args.put("afId", this.getAppsFlyerUid(TopGameHelper.context));
        // country is empty until init has read it, and advid below is whatever gaid holds at this
        // moment.
        args.put("country", this.getCountryCode());
        args.put("androidID", DeviceUtils.getAndroidId(TopGameHelper.context));
        args.put("appPackageName", DeviceUtils.getPackageName(TopGameHelper.activity));
        args.put("appUserId", this.getAppUserId());
        args.put("appVersion", DeviceUtils.getVersionCode(TopGameHelper.context));
        args.put("os", "android");
        args.put("phoneBrand", DeviceUtils.getBrand());
        args.put("phoneModel", DeviceUtils.getModel());
        args.put("sdkVersionCode", this.getSdkVersionCode());
        args.put("systemVersion", DeviceUtils.getSystemVersion());
        args.put("channel", this.getChannel());
        args.put("adGroupName", this.getAppsFlyerCampaign());
        args.put("advid", this.gaid);
        JSONObject requestBody = ApiRequestUtils.buildRequest("doCommonUserInfo", args);
        LogUtils.d(TAG, "doCommonUserInfo: " + requestBody.toJSONString());
        boolean linkFlag = requestBody.getJSONObject("param").getInteger("linkFlag") == 1; // 是否需要加密 1加密,0不加密
        HttpClientManager.newCallbackTask().url(ApiRequestUtils.buildUrl("/topone-webapi-sdk/api/doCommonUserInfo")).body(requestBody.toJSONString()).retryCount(3).build().execute(new HttpCallback() {
            @Override
            public void onSuccess(Object response) {
                super.onSuccess(response);
                LogUtils.d(TAG, "doCommonUserInfo response: " + response.toString());
                try {
                    JSONObject json = JSONObject.parseObject(response.toString());
                    // The status field of this reply is not read; the data field alone decides the
                    // result.
                    if (linkFlag) {
                        String decrypted = ApiRequestUtils.decryptData(json.getString("data"));
                        // When decryption fails, userInfo keeps its previous value and the caller
                        // gets the failure.
                        if (decrypted == null) {
                            LogUtils.d(TAG, "解密用户数据失败");
                            if (callback != null)
                                callback.onFailure("解密用户数据失败");
                            return;
                        }
                        // The whole object is replaced, so fields merged earlier by
                        // mergeChannelInfo are overwritten.
                        TopGameHelper.this.userInfo = JSONObject.parseObject(decrypted);
                        if (callback != null)
                            callback.onSuccess(TopGameHelper.this.userInfo());
                    } else {
                        JSONObject data = json.getJSONObject("data");
                        TopGameHelper.this.userInfo = data;
                        if (callback != null)
                            callback.onSuccess(TopGameHelper.this.userInfo());
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "用户数据解析错误: " + e);
                    if (callback != null)
                        callback.onFailure(e.toString());
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                super.onFailure(errorMsg);
                if (callback != null)
                    callback.onFailure(errorMsg);
            }
        });
    }

    public int getSdkVersionCode() {
        return SdkConfig.VERSION_CODE;
    }

    public String getSdkVersionName() {
        return SdkConfig.VERSION_NAME;
    }

    public String getAppUserId() {
        return appUserId;
    }

    public void initAppUserId(Context context) {
        // Picks an id once per install and persists it. A stored value wins; otherwise it uses the
        // Android id, then the MAC address when the Android id is empty or equals the fixed string
        // below, then a random UUID. Later calls read the saved value, so the id survives
        // restarts.
        LogUtils.d(TAG, "initAppUserId");
        SPUtils spUtils = SPUtils.obtain(PrefKeys.MODULE_SDK);
        String userId = spUtils.getString(PrefKeys.KEY_SDK_APP_USER_ID, "");
        if (TextUtils.isEmpty(userId)) {
            userId = DeviceUtils.getAndroidId(context);
            if (TextUtils.isEmpty(userId) || "9774d56d682e549c".equals(userId)) {
                userId = DeviceUtils.getMacAddress(context);
            }
            if (TextUtils.isEmpty(userId)) {
                userId = UUID.randomUUID().toString();
            }
            // Saved only when newly chosen.
            spUtils.save(PrefKeys.KEY_SDK_APP_USER_ID, userId);
        }
        appUserId = userId;
    }

    public String getAdChannel() {
        // Falls back to the app channel from TopGameParams while userInfo is missing or has an
        // empty adChannel.
        if (this.userInfo != null && !TextUtils.isEmpty(this.userInfo.getString("adChannel"))) {
            return this.userInfo.getString("adChannel");
        } else {
            return TopGameParams.getInstance().getAppChannel();
        }
    }

    public String getChannel() {
        // Same fallback as getAdChannel but for the channel key, so requests built before userInfo
        // arrives send the app channel.
        if (this.userInfo != null && !TextUtils.isEmpty(this.userInfo.getString("channel"))) {
            return this.userInfo.getString("channel"); // 通道
        } else {
            return TopGameParams.getInstance().getAppChannel();
        }
    }

    public String getAdMedia() {
        String media = "";
        if (this.userInfo != null && !TextUtils.isEmpty(this.userInfo.getString("adChannel"))) {
            // adChannel is split on underscores and the first part is the media, so "m_77" gives
            // "m"; without an adChannel the result is the empty string.
            String[] items = this.userInfo.getString("adChannel").split("_");
            if (items.length > 0) {
                media = items[0]; // 广告媒体
            }
        }
        return media;
    }

    public String getChargeId() {
        String chargeId = "";
        if (this.userInfo != null && !TextUtils.isEmpty(this.userInfo.getString("adChannel"))) {
            // The second underscore part is the charge id: "m_77_x" gives "77", while "m" alone
            // gives the empty string.
            String[] items = this.userInfo.getString("adChannel").split("_");
            if (items.length > 1) {
                chargeId = items[1];
            }
        }
        return chargeId;
    }

    public String getSysUserId() {
        if (this.userInfo != null && !TextUtils.isEmpty(this.userInfo.getString("sysUserId"))) {
            return this.userInfo.getString("sysUserId");
        } else {
            return "";
        }
    }

    public String getTraceId() {
        // Unlike getSysUserId, an empty traceId is returned as is; only a missing one becomes the
        // empty string.
        if (this.userInfo != null && this.userInfo.getString("traceId") != null) {
            return this.userInfo.getString("traceId");
        } else {
            return "";
        }
    }

    public boolean getIsMatched() {
        // false both before userInfo arrives and when the key is absent.
        if (this.userInfo != null && this.userInfo.containsKey("isMatched")) {
            return this.userInfo.getBoolean("isMatched");
        } else {
            return false;
        }
    }

    public Activity getActivity() {
        return TopGameHelper.activity;
    }

    public Context getContext() {
        return TopGameHelper.context;
    }

    public String getAppsFlyerUid(Context context) {
        return AppsFlyerLib.getInstance().getAppsFlyerUID(context);
    }

    public String getAppsFlyerCampaign() {
        // The campaign from the conversion data, sent as adGroupName; empty when attribution
        // failed or has not arrived.
        if (this.attributionData != null && this.attributionData.containsKey("campaign")) {
            return this.attributionData.get("campaign").toString();
        } else {
            return "";
        }
    }

    public void getServerTime(IdCallback callback) {
        // No retry and an empty body. A parse error is logged and handed to onFailure.
        HttpClientManager.newCallbackTask().url(ApiRequestUtils.buildUrl("/topone-webapi-sdk/api/getServerTime")).body("").build().execute(new HttpCallback() {
            @Override
            public void onSuccess(Object response) {
                super.onSuccess(response);
                try {
                    JSONObject json = JSONObject.parseObject(response.toString());
                    // A reply without a data object also ends in the catch below.
                    JSONObject data = json.getJSONObject("data");
                    if (callback != null) {
                        callback.onSuccess(data.getLong("serverTime"));
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "获取服务器时间错误: " + e.toString());
                    if (callback != null)
                        callback.onFailure(e.toString());
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                super.onFailure(errorMsg);
                if (callback != null)
                    callback.onFailure(errorMsg);
            }
        });
    }

    public void getPayOldClientConfig(AdCallback callback) {
        LogUtils.d(TAG, "getPayOldClientConfig");
        // Posts the same ids as the other requests and stores the reply's data in remoteConfig. A
        // status-200 reply gives onResult(true, config), and only a transport failure reaches
        // onFailure.
        JSONObject args = new JSONObject();
        args.put("appId", TopGameParams.getInstance().getAppID());
        // The AppsFlyer id here is read through the shared instance with the application context,
        // not through this instance's static context.
        args.put("afId", TopGameHelper.getInstance().getAppsFlyerUid(TopGameSDKApplication.getContext()));
        args.put("androidID", DeviceUtils.getAndroidId(TopGameHelper.context));
        args.put("appUserId", this.getAppUserId());
        args.put("appVersion", DeviceUtils.getVersionCode(TopGameHelper.context));
        args.put("os", "android");
        args.put("sdkVersionCode", this.getSdkVersionCode());
        args.put("channel", this.getChannel());
        JSONObject requestBody = ApiRequestUtils.buildRequest("getPayOldClientConfig", args);
        boolean linkFlag = requestBody.getJSONObject("param").getInteger("linkFlag") == 1; // 是否需要加密 1加密,0不加密
        HttpClientManager.newCallbackTask().url(ApiRequestUtils.buildUrl("/topone-webapi-sdk/api/getPayOldClientConfig")).body(requestBody.toJSONString()).retryCount(3).build().execute(new HttpCallback() {
            @Override
            public void onSuccess(Object response) {
                super.onSuccess(response);
                JSONObject json = JSONObject.parseObject(response.toString());
                if (json != null && json.getInteger("status") == 200) {
                    if (!linkFlag) {
                        // Plain mode takes data as an object; encrypted mode decrypts the string
                        // first.
                        TopGameHelper.this.remoteConfig = json.getJSONObject("data");
                        if (callback != null) {
                            callback.onResult(true, TopGameHelper.this.remoteConfig);
                        }
                    } else {
                        String decrypted = ApiRequestUtils.decryptData(json.getString("data"));
                        if (decrypted != null) {
                            TopGameHelper.this.remoteConfig = JSONObject.parseObject(decrypted);
                            if (callback != null) {
                                callback.onResult(true, TopGameHelper.this.remoteConfig);
                            }
                        } else {
                            LogUtils.e(TAG, "通用配置数据解密失败");
                            if (callback != null) {
                                callback.onResult(false, null);
                            }
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(false, null);
                    }
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                super.onFailure(errorMsg);
                if (callback != null)
                    callback.onFailure(errorMsg);
            }
        });

    }

    /**
     * Server client config from getPayOldClientConfig, null until it succeeds; separate from the
     * Firebase values read by the getRemoteBy methods.
     */
    public JSONObject getRemoteConfig() {
        return remoteConfig;
    }

    public int getRemoteByInt(String key, int def) {
        // def is returned only before the Firebase helper is initialized; afterwards the helper's
        // value is returned, narrowed to int by a cast.
        if (!FirebaseRemoteConfigHelper.isInit()) {
            return def;
        }
        return (int) FirebaseRemoteConfigHelper.getIntValue(key);
    }

    public float getRemoteByFloat(String key, float def) {
        if (!FirebaseRemoteConfigHelper.isInit()) {
            return def;
        }
        // This reads the value as a double and narrows it, so 2.5 gives 2.5f.
        return (float) FirebaseRemoteConfigHelper.getDoubleValue(key);
    }

    public boolean getRemoteByBoolean(String key, boolean def) {
        if (!FirebaseRemoteConfigHelper.isInit()) {
            return def;
        }
        return FirebaseRemoteConfigHelper.getBoolValue(key);
    }

    public String getRemoteByString(String key, String def) {
        // Same rule as getRemoteByInt: def applies only before initialization.
        if (!FirebaseRemoteConfigHelper.isInit()) {
            return def;
        }
        return FirebaseRemoteConfigHelper.getStringValue(key);
    }

    public void initAppsFlyer(Context context, AppsFlyerConversionListener listener) {
        String devKey = TopGameParams.getInstance().getAppsFlyerDevelopKey();
        // Without a dev key AppsFlyer is not initialized and the listener is never registered, so
        // no conversion callback arrives.
        if (devKey == null || devKey.equals("")) {
            LogUtils.e(TAG, "未配置AppsFlyer dev key!");
            return;
        }
        AppsFlyerLib.getInstance().init(devKey, listener, context);
    }

    public void initAppsFlyer(Context context) {
        String devKey = TopGameParams.getInstance().getAppsFlyerDevelopKey();
        // The key check here also skips setDebugLog when no key is configured.
        if (devKey == null || devKey.equals("")) {
            LogUtils.e(TAG, "未配置AppsFlyer dev key!");
            return;
        }
        this.initAppsFlyer(context, null);
        AppsFlyerLib.getInstance().setDebugLog(TopGameParams.getInstance().getAppsFlyerDebugLog());
    }

    public void startAppsFlyer(Context context, AppsFlyerRequestListener listener) {
        LogUtils.d(TAG, "startAppsFlyer");
        // This start passes the dev key explicitly, unlike the one-argument start used by init.
        String devKey = TopGameParams.getInstance().getAppsFlyerDevelopKey();
        if (devKey == null || devKey.equals("")) {
            LogUtils.e(TAG, "未配置AppsFlyer dev key!");
            return;
        }
        AppsFlyerLib.getInstance().start(context, devKey, listener);
    }

    public void startAppsFlyer(Context context) {
        AppsFlyerLib.getInstance().start(context);
    }

    public boolean isOrganic() {
        // No conversion data counts as organic; data with af_status is organic only when that
        // value is "Organic", and data without af_status counts as not organic.
        if (this.attributionData == null) {
            return true;
        }
        if (this.attributionData.containsKey("af_status")) {
            return this.attributionData.get("af_status").toString().equals("Organic");
        }
        return false;
    }

    public void openUrl(String url) {
        // Opens the URL with ACTION_VIEW from the static activity, so create must have supplied
        // one.
        if (url == null || TextUtils.isEmpty(url)) {
            LogUtils.d(TAG, "无效url");
            return;
        }
        Uri uri = Uri.parse(url);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(uri);
        TopGameHelper.getInstance().getActivity().startActivity(intent);
    }
    public void sendEmail() {
        String email = TopGameParams.getInstance().getCompanyEmail();
        if (email == null || TextUtils.isEmpty(email)) {
            LogUtils.w(TAG, "未配置email!!!");
            return;
        }
        Intent intent = new Intent(
                Intent.ACTION_VIEW);
        // Builds a mailto URI from the configured address, so an address X gives "mailto:X", and
        // opens it with ACTION_VIEW from the static activity.
        String uriText = String.format("mailto:%s", email);

        intent.setData(Uri.parse(uriText));
        TopGameHelper.getInstance().getActivity().startActivity(intent);
    }

    public void exitApp() {
        AppUtils.killTheApp();
    }

    // endregion public

}
