/*
 * Keeps one static scene-config JSON object, which maps each scene ID to an array of ad entries.
 * requestAdConfigs posts app, user and device identifiers to the server and parses the reply. It
 * decrypts the data field when the request was built with linkFlag 1, stores the result and
 * reports it to a ConfigCallback. loadAdConfigs turns the array stored for a scene into AdConfig
 * objects, and it returns an empty list until a request succeeds or setConfig is called.
 */
package app.ads.config;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.evsara.TopGameSDKApplication;
import com.evsara.sdk.TopGameHelper;
import com.evsara.sdk.TopGameParams;
import com.evsara.utils.DeviceUtils;
import com.evsara.utils.LogUtils;

import app.ads.listener.ConfigCallback;
import app.net.ApiRequestUtils;
import app.net.http.HttpClientManager;
import app.net.http.callback.HttpCallback;

import java.util.LinkedList;
import java.util.List;

public class AdConfigHelper {

    /**
     * getConfig and getCachedConfig both return this same object. Each readable success response
     * replaces it as a whole.
     */
    private static JSONObject config;

    private static String tag = "AdConfigHelper";

    /**
     * Returns its argument so the caller can use the stored object at once.
     */
    public static JSONObject setConfig(JSONObject json) {
        config = json;
        return config;
    }

    public static String getTag() {
        return tag;
    }

    /**
     * Returns a new list on each call. A null config or an unknown scene ID gives an empty list,
     * and BannerAdManager treats that as a scene with no ads set up. Each array element is cast to
     * JSONObject, and a JSON null element becomes a null entry through fromJson.
     */
    public static List<AdConfig> loadAdConfigs(String sceneId) {
        List<AdConfig> configs = new LinkedList<>();

        if (config != null && config.containsKey(sceneId)) {
            JSONArray list = config.getJSONArray(sceneId);
            LogUtils.d("AdConfig", list.toJSONString());
            for (int i = 0; i < list.size(); i++) {
                AdConfig adConfig = AdConfig.fromJson((JSONObject) list.get(i));
                configs.add(adConfig);
            }
        }

        return configs;
    }

    public static void requestAdConfigs(final ConfigCallback callback) {
        JSONObject param = new JSONObject();
        param.put("appId", TopGameParams.getInstance().getAppID());
        param.put("appUserId", TopGameHelper.getInstance().getAppUserId());
        param.put("afId", TopGameHelper.getInstance().getAppsFlyerUid(TopGameSDKApplication.getContext()));
        param.put("adGroupName", TopGameHelper.getInstance().getAppsFlyerCampaign());
        param.put("androidID", DeviceUtils.getAndroidId(TopGameSDKApplication.getContext()));
        param.put("appVersion", DeviceUtils.getVersionCode(TopGameSDKApplication.getContext()));
        param.put("channel", TopGameHelper.getInstance().getChannel());
        param.put("os", "android");
        param.put("sdkVersionCode", TopGameHelper.getInstance().getSdkVersionCode());
        param.put("country", TopGameHelper.getInstance().getCountryCode());

        // linkFlag in the built request decides whether the reply's data field is encrypted. It is
        // read before sending so the callback knows how to handle the reply.
        JSONObject requestData = ApiRequestUtils.buildRequest("getPayPlanScene", param);
        final boolean isEncrypted = requestData.getJSONObject("param").getInteger("linkFlag") == 1;

        String url = ApiRequestUtils.buildUrl("/topone-webapi-sdk/api/getPayPlanScene");
        HttpClientManager.newCallbackTask().url(url).body(requestData.toJSONString()).build().execute(new HttpCallback() {
            @Override
            public void onError(String error) {
                super.onError(error);
                LogUtils.d(getTag(), "获取广告列表错误: " + error);

                if (callback != null) {
                    callback.onError(error);
                }
            }

            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                JSONObject apiResponseBody = null;
                // A parse error is only logged here; apiResponseBody stays null.
                try {
                    apiResponseBody = JSONObject.parseObject(o.toString());
                } catch (JSONException e) {
                    LogUtils.d(getTag(), "response parse error: " + e);
                }
                LogUtils.d(getTag(), "response:" + o.toString());
                // Only status 200 counts as success. Any other status reports the server's "msg"
                // through onError, and an empty or non-JSON answer reports its text.
                if (apiResponseBody != null && apiResponseBody.getInteger("status") == 200) {

                    JSONObject json = null;

                    boolean success = true;

                    // If decryption fails, success becomes false and the callback receives the
                    // previously stored config. That config is still null if nothing has been
                    // stored yet.
                    if (isEncrypted) {

                        String dataStr = ApiRequestUtils.decryptData(apiResponseBody.getString("data"));

                        if (dataStr == null) {
                            LogUtils.d(getTag(), "广告列表数据解密失败");

                            success = false;
                            json = getConfig();

                        } else {
                            LogUtils.d(getTag(), "dataStr:" + dataStr);
                            json = JSONObject.parseObject(dataStr);
                            setConfig(json);
                            // Reading it back through getConfig hands the callback the exact
                            // object that was stored.
                            json = getConfig();
                        }

                    } else {
                        // Unencrypted replies carry the config object directly under data.
                        json = apiResponseBody.getJSONObject("data");
                        setConfig(json);
                        json = getConfig();
                    }

                    if (callback != null) {
                        // success is true unless decryption failed.
                        callback.onSuccess(success, json);
                    }

                } else {
                    if (callback != null) {
                        callback.onError(apiResponseBody != null ? apiResponseBody.getString("msg") : "invalid response: " + o);
                    }
                }

            }
        });
    }

    public static JSONObject getConfig() {
        return config;
    }

    /**
     * 获取缓存的广告配置
     */
    public static JSONObject getCachedConfig() {
        return config;
    }
}
