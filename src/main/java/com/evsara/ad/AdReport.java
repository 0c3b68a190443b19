/*
 * Builds and posts ad-event reports. Each public report method starts from a fresh map of app,
 * device and user fields. It then adds a chosen set of b-coded fields taken from an AdInfo and
 * from a mediation MaxAd or MaxError, tags the map with an event id, and posts it to the
 * doDotAction endpoint. The field helpers take a list of wanted keys and skip any key they have no
 * case for, so each event picks its own subset. When logging is enabled, the outcome is
 * pretty-printed, and every report method except reportAdClose also passes the finished JSON to
 * SensorsHelper.
 */
package com.evsara.ad;

import android.content.Context;

import app.ads.config.AdConstants;
import app.net.ApiRequestUtils;
import app.net.http.HttpClientManager;
import app.net.http.callback.HttpCallback;

import com.alibaba.fastjson.JSONObject;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxNetworkResponseInfo;
import com.google.gson.GsonBuilder;
import com.evsara.TopGameSDKApplication;
import com.evsara.sdk.TopGameHelper;
import com.evsara.sdk.TopGameParams;
import com.evsara.sensorsData.SensorsHelper;
import com.evsara.utils.DeviceUtils;
import com.evsara.utils.LogUtils;

public class AdReport {
    private static final String LOG_TAG = "AdReport";

    /**
     * Creates a new JSONObject on every call, so each report owns its map and fields added for one
     * event never appear in another. cliTimestamp is sent as the decimal string of epoch
     * milliseconds, not as a number.
     */
    private static JSONObject buildBaseParams() {
        JSONObject params = new JSONObject();

        Context context = TopGameSDKApplication.getContext();
        TopGameHelper helper = TopGameHelper.getInstance();

        params.put("appId", TopGameParams.getInstance().getAppID());
        params.put("appReqType", "android");
        params.put("cliTimestamp", Long.toString(System.currentTimeMillis()));
        params.put("deviceId", DeviceUtils.getAndroidId(context));
        params.put("appVersion", DeviceUtils.getVersionCode(context));
        params.put("appVersionName", DeviceUtils.getVersionName(context));
        params.put("appUserId", helper.getAppUserId());
        params.put("channel", helper.getChannel());
        params.put("sysUserId", helper.getSysUserId());

        // 基础埋点信息
        params.put("sdkVersionCode", helper.getSdkVersionCode());
        params.put("sdkVersionName", helper.getSdkVersionName());
        params.put("traceId", helper.getTraceId());

        return params;
    }

    /**
     * bx 参数
     */
    private static JSONObject putAdInfoParams(AdInfo ad, String[] fields, JSONObject params) {
        // Keys are written in the order given, and a key listed twice is simply put again with the
        // same value.
        for (int i = 0; i < fields.length; i++) {
            String field = fields[i];
            String value = "";
            // A continue inside this switch applies to the enclosing for loop. Unknown keys
            // therefore skip the put below and are absent from the output, while known keys are
            // always written, even when their value is an empty string.
            switch (field) {
                case "b2":
                    value = ad.getAdType();
                    break;
                case "b4":
                    value = ad.getAdUseScene();
                    break;
                case "b6":
                    // b6 is the same literal for every AdInfo; nothing from the ad is read for it.
                    value = "5";
                    break;
                case "b11":
                    value = ad.getAdTraceId();
                    break;
                case "b12":
                    value = ad.getAdSceneId();
                    break;
                case "b13":
                    // Unlike the other cases, this one reads through getAdPlatformInfo() rather
                    // than a direct getter on AdInfo.
                    value = ad.getAdPlatformInfo().getId();
                    break;
                default:
                    // 未知字段不上报
                    continue;
            }
            params.put(field, value);
        }
        return params;
    }

    /**
     * b1-b18 参数
     */
    private static JSONObject putMaxAdParams(String adUnitId, MaxAd ad, long loadedTime, String[] fields, JSONObject params) {
        // Looked up once before the loop. When no waterfall entry reached AD_LOADED this is null,
        // and b1 and b8 keep their initial empty-string value instead of being left out.
        MaxNetworkResponseInfo loadedRespInfo = getLoadedResponse(ad);
        for (int i = 0; i < fields.length; i++) {
            String field = fields[i];
            Object value = "";
            switch (field) {
                case "b1":
                    if (loadedRespInfo != null && loadedRespInfo.getMediatedNetwork() != null) {
                        // The network name goes through mapNetworkId, so an unrecognised network
                        // is reported as an empty string.
                        value = mapNetworkId(loadedRespInfo.getMediatedNetwork().getName());
                    }
                    break;
                case "b7":
                    value = adUnitId;
                    break;
                case "b8":
                    if (loadedRespInfo != null && loadedRespInfo.getCredentials() != null) {
                        // The placement id comes from the loaded response's credentials under the
                        // key placement_id, with an empty string if that key is missing.
                        value = loadedRespInfo.getCredentials().getString("placement_id", "");
                    }
                    break;
                case "b17":
                    // Callers for non-load events pass 0, so b17 is 0 for them and carries the
                    // caller's load time only on load success.
                    value = loadedTime;
                    break;
                case "b18":
                    // Revenue is scaled by 1000, so 0.0025 becomes 2.5 as a Double. A null ad
                    // yields the Integer 0 instead.
                    value = (ad != null) ? (Object) (ad.getRevenue() * 1000) : 0;
                    break;
                default:
                    // As in putAdInfoParams, unmatched keys are left out of the map entirely.
                    continue;
            }
            params.put(field, value);
        }
        return params;
    }

    private static JSONObject putMaxErrorParams(String adUnitId, MaxError error, String[] fields, JSONObject params) {
        // Uses the MaxError overload, so b1 and b8 are filled only if the failed waterfall still
        // contains an AD_LOADED entry.
        MaxNetworkResponseInfo loadedRespInfo = getLoadedResponse(error);
        for (int i = 0; i < fields.length; i++) {
            String field = fields[i];
            Object value = "";

            switch (field) {
                case "b1":
                    if (loadedRespInfo != null && loadedRespInfo.getMediatedNetwork() != null) {
                        value = mapNetworkId(loadedRespInfo.getMediatedNetwork().getName());
                    }
                    break;
                case "b7":
                    value = adUnitId;
                    break;
                case "b8":
                    if (loadedRespInfo != null && loadedRespInfo.getCredentials() != null) {
                        value = loadedRespInfo.getCredentials().getString("placement_id", "");
                    }
                    break;
                case "b15":
                case "b16":
                    // b15 and b16 both receive the same string form of the error code; for
                    // example, code 204 is written as "204" to both keys.
                    value = Integer.toString(error.getCode());
                    break;
                case "b17":
                    // 有已填充的响应时不上报该字段
                    if (loadedRespInfo != null) {
                        continue;
                    }
                    // This is reached only when no waterfall entry loaded, and in that case b17 is
                    // written as 0.
                    value = 0;
                    break;
                case "b18":
                    // A failed load has no revenue, so b18 is always 0 here, whatever the
                    // waterfall holds.
                    value = 0;
                    break;
                default:
                    continue;
            }

            params.put(field, value);
        }
        return params;
    }

    // 获取当前填中的 MaxNetworkResponseInfo 对象
    private static MaxNetworkResponseInfo getLoadedResponse(MaxAd ad) {
        // Returns the first entry in waterfall order whose state is AD_LOADED. A null ad, a
        // missing waterfall, a missing response list, or no loaded entry all give null.
        if (ad == null) return null;

        // Both the waterfall and its response list are null-checked before iterating.
        if (ad.getWaterfall() != null && ad.getWaterfall().getNetworkResponses() != null) {
            for (MaxNetworkResponseInfo response : ad.getWaterfall().getNetworkResponses()) {
                if (response.getAdLoadState() == MaxNetworkResponseInfo.AdLoadState.AD_LOADED) {
                    return response;
                }
            }
        }
        return null;
    }

    private static MaxNetworkResponseInfo getLoadedResponse(MaxError error) {
        // Same search as the MaxAd overload, applied to the waterfall carried by a load error.
        if (error == null) return null;

        if (error.getWaterfall() != null && error.getWaterfall().getNetworkResponses() != null) {
            for (MaxNetworkResponseInfo response : error.getWaterfall().getNetworkResponses()) {
                if (response.getAdLoadState() == MaxNetworkResponseInfo.AdLoadState.AD_LOADED) {
                    return response;
                }
            }
        }
        return null;
    }

    // 将聚合广告网络名称映射为上报用的平台编号
    private static String mapNetworkId(String name) {
        // Matches by lowercase substring in the order written, and the first hit wins. For
        // example, "AppLovin Bidding" becomes "applovin bidding", misses the earlier checks and
        // returns "5". A name that matches nothing returns an empty string.
        String lowercasedName = name.toLowerCase();
        if (lowercasedName.contains("unity")) {
            return "38";
        } else if (lowercasedName.contains("ironsource")) {
            return "39";
        } else if (lowercasedName.contains("panple")) {
            return "40";
        } else if (lowercasedName.contains("mintegral")) {
            return "41";
        } else if (lowercasedName.contains("applovin")) {
            return "5";
        } else if (lowercasedName.contains("facebook")) {
            return "1";
        } else if (lowercasedName.contains("chartboost")) {
            return "9";
        } else if (lowercasedName.contains("tapjoy")) {
            return "10";
        } else if (lowercasedName.contains("inmobi")) {
            return "3";
        } else if (lowercasedName.contains("adcolony")) {
            return "14";
        } else if (lowercasedName.contains("fyber")) {
            return "42";
        } else if (lowercasedName.contains("vungle")) {
            return "13";
        }
        return "";
    }

    /**
     * Wraps posting with a callback that logs the outcome. The same params object is captured for
     * the log, so it shows the map as it stands when the callback runs.
     */
    private static void sendReport(JSONObject params) {
        postReport(params, new HttpCallback() {
            @Override
            public void onSuccess(Object result) {
                super.onSuccess(result);
                // The result is passed on as a string; printLog parses it again as JSON to read
                // status and msg.
                logResult(true, params, result.toString());
            }

            @Override
            public void onError(String errorMsg) {
                super.onError(errorMsg);
                logResult(false, params, errorMsg);
            }
        });
    }

    private static void postReport(JSONObject params, HttpCallback callback) {
        // The raw params are logged before wrapping, so this line shows the fields without the
        // envelope that buildRequest adds.
        LogUtils.d(LOG_TAG, "reportAction: " + params.toJSONString());
        // The params are wrapped by ApiRequestUtils under the action name doDotAction, and the
        // endpoint path below uses the same name.
        JSONObject body = ApiRequestUtils.buildRequest("doDotAction", params);
        HttpClientManager.newCallbackTask()
                .url(ApiRequestUtils.buildUrl("/topone-webapi-sdk/api/doDotAction"))
                .body(body.toJSONString())
                .build()
                .execute(new HttpCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        super.onSuccess(o);
                        // The caller's callback is optional; when it is null, only the
                        // HttpCallback base behaviour runs on success or error.
                        if (callback != null) {
                            callback.onSuccess(o);
                        }
                    }
                    @Override
                    public void onError(String e) {
                        super.onError(e);
                        if (callback != null) {
                            callback.onError(e);
                        }
                    }
                });
    }

    /**
     * 输出上报结果到log
     */
    public static void logResult(boolean isSuccess, JSONObject param, String result) {
        // Public entry point that only delegates to printLog, so outside callers get the same
        // formatted output and the same logging-enabled check.
        printLog(isSuccess, param, result);
    }

    private static void printLog(boolean isSuccess, JSONObject param, String result) {
        // When logging is disabled nothing is printed, and the response is not parsed either.
        if (!TopGameParams.getInstance().isLogEnabled()) return;

        LogUtils.d(LOG_TAG, "\u250f\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501");
        LogUtils.d(LOG_TAG, "┣━ http post: " + ApiRequestUtils.buildUrl("/topone-webapi-sdk/api/doDotAction"));
        LogUtils.d(LOG_TAG, "┣━ REQUEST:");
        LogUtils.d(LOG_TAG, "┣━ param:");

        // The map is pretty-printed with Gson and split on newlines, so each JSON line can be
        // logged with the box prefix below.
        String[] jsons = new GsonBuilder().setPrettyPrinting().create().toJson(param).split("\n");
        for (int i = 0; i < jsons.length; i++) {
            LogUtils.d(LOG_TAG, String.format("┃     %s", jsons[i]));
        }
        LogUtils.d(LOG_TAG, "┃");
        LogUtils.d(LOG_TAG, "┣━ RESPONSE:");

        if (isSuccess) {
            // On success the result string must be JSON with status and msg fields; the error
            // branch prints the message as is.
            JSONObject respBody = JSONObject.parseObject(result);
            LogUtils.d(LOG_TAG, "┣━  status: " + respBody.getInteger("status"));
            LogUtils.d(LOG_TAG,"┣━  msg: " + respBody.getString("msg"));
        } else {
            LogUtils.d(LOG_TAG,"┣━  error: " + result);
        }

        LogUtils.d(LOG_TAG, "\u2517\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501");
    }

    public static void reportAdClick(String adUnitId, MaxAd ad, AdInfo adInfo) {
        // Click reports send every AdInfo field and pass 0 as the load time, so b17 is 0.
        JSONObject param = buildBaseParams();
        param = putAdInfoParams(adInfo,
                new String[]{"b2", "b4", "b6", "b11", "b12", "b13"},
                param);
        param = putMaxAdParams(adUnitId,
                ad, 0,
                new String[]{"b1", "b7", "b8", "b17", "b18"},
                param);

        // eventId is added after the b-fields, and since no field helper writes that key, it
        // cannot be overwritten.
        param.put("eventId", AdConstants.AD_UNIT_9000000042);
        sendReport(param);

        // SensorsHelper receives the same map, serialised after eventId has been set.
        SensorsHelper.trackAdClick(param.toJSONString());
    }

    public static void reportAdClose(String adUnitId, MaxAd ad, AdInfo adInfo) {
        JSONObject param = buildBaseParams();
        // Unlike the other reports, close omits b13 and does not forward to SensorsHelper.
        param = putAdInfoParams(adInfo,
                new String[]{"b2", "b4", "b6", "b11", "b12"},
                param);
        param = putMaxAdParams(adUnitId,
                ad, 0,
                new String[]{"b1", "b7", "b8", "b17", "b18"},
                param);

        param.put("eventId", AdConstants.AD_UNIT_9000000043);
        sendReport(param);
    }

    public static void reportAdLoadFailed(String adUnitId, MaxError error, AdInfo adInfo) {
        JSONObject param = buildBaseParams();
        param = putAdInfoParams(adInfo,
                new String[]{"b2", "b4", "b6", "b11", "b12", "b13"},
                param);
        // Load failures take MaxError fields instead of MaxAd fields, so b17 and b18 follow the
        // error-specific rules.
        param = putMaxErrorParams(adUnitId,
                error,
                new String[]{"b7", "b15", "b16", "b17", "b18"},
                param);

        param.put("eventId", AdConstants.AD_UNIT_9000000040);
        sendReport(param);

        SensorsHelper.trackAdLoadFailed(param.toJSONString());
    }

    public static void reportAdLoadSucceed(String adUnitId, MaxAd ad, AdInfo adInfo, long loadedTime) {
        JSONObject param = buildBaseParams();
        param = putAdInfoParams(adInfo,
                new String[]{"b2", "b4", "b6", "b11", "b12", "b13"},
                param);
        // This is the only report that forwards a real load time, which ends up in b17.
        param = putMaxAdParams(adUnitId,
                ad, loadedTime,
                new String[]{"b1", "b7", "b8", "b17", "b18", "b19"},
                param);

        param.put("eventId", AdConstants.AD_UNIT_9000000039);
        sendReport(param);

        SensorsHelper.trackAdLoadSucc(param.toJSONString());
    }

    public static void reportAdRequest(String adUnitId, MaxAd ad, AdInfo adInfo) {
        JSONObject param = buildBaseParams();
        param = putAdInfoParams(adInfo,
                new String[]{"b2", "b4", "b6", "b11", "b12", "b13"},
                param);
        // No MaxAd fields come from the network here, since b1 and b8 are not requested; only b7,
        // b17 and b18 are filled.
        param = putMaxAdParams(adUnitId,
                ad, 0,
                new String[]{"b7", "b17", "b18", "b19"},
                param);

        param.put("eventId", AdConstants.AD_UNIT_9000000038);
        sendReport(param);

        SensorsHelper.trackAdRequest(param.toJSONString());
    }

    public static void reportAdShow(String adUnitId, MaxAd ad, AdInfo adInfo) {
        JSONObject param = buildBaseParams();
        param = putAdInfoParams(adInfo,
                new String[]{"b2", "b4", "b6", "b11", "b12", "b13"},
                param);
        // Show reports use the same field lists as click reports but a different event id and
        // SensorsHelper call.
        param = putMaxAdParams(adUnitId,
                ad, 0,
                new String[]{"b1", "b7", "b8", "b17", "b18"},
                param);

        param.put("eventId", AdConstants.AD_UNIT_9000000041);
        sendReport(param);

        SensorsHelper.trackAdExposure(param.toJSONString());
    }
}
