/*
 * Stand-in for Sensors Data's analytics SDK (an analytics service whose SDK is seven AAR modules,
 * not rebuilt here). Each event or profile update merges the super properties, the dynamic super
 * properties and its own properties, in that order, and is posted as JSON to the configured
 * server URL off the main thread. $AppInstall is tracked once per install.
 */
package com.sensorsdata.analytics.android.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * startWithConfigOptions must run first, because until then sharedInstance gives null in this
 * stub, whereas the real SDK hands back an instance that quietly ignores calls.
 */
public class SensorsDataAPI {
    private static final String TAG = "SensorsDataAPI";
    private static SensorsDataAPI instance;

    private final SAConfigOptions options;
    private final SharedPreferences preferences;
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    private final JSONObject superProperties = new JSONObject();
    private SensorsDataDynamicSuperProperties dynamicSuperProperties;
    private String distinctId;
    private String loginId;

    private SensorsDataAPI(Context context, SAConfigOptions options) {
        this.options = options;
        this.preferences = context.getSharedPreferences("sensors-stand-in", Context.MODE_PRIVATE);
    }

    public static void startWithConfigOptions(Context context, SAConfigOptions options) {
        instance = new SensorsDataAPI(context, options);
    }

    public static SensorsDataAPI sharedInstance() {
        return instance;
    }

    private static void merge(JSONObject into, JSONObject from) throws JSONException {
        if (from == null) {
            return;
        }
        for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
            String key = keys.next();
            into.put(key, from.get(key));
        }
    }

    private void send(String type, String event, JSONObject properties) {
        try {
            JSONObject merged = new JSONObject();
            merge(merged, superProperties);
            merge(merged, dynamicSuperProperties == null ? null : dynamicSuperProperties.getDynamicSuperProperties());
            merge(merged, properties);
            JSONObject record = new JSONObject();
            record.put("type", type);
            record.put("event", event);
            record.put("distinct_id", loginId != null ? loginId : distinctId);
            record.put("anonymous_id", distinctId);
            record.put("time", System.currentTimeMillis());
            record.put("properties", merged);
            if (options.logEnabled) {
                Log.i(TAG, record.toString());
            }
            // Each record goes out at once in its own POST on the single sender thread, whereas
            // the real SDK stores events locally and sends them in batches.
            sender.execute(() -> post(record.toString()));
        } catch (JSONException e) {
            Log.e(TAG, "event not sent: " + e);
        }
    }

    private void post(String body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(options.serverUrl).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            connection.getResponseCode();
            connection.disconnect();
        } catch (IOException e) {
            Log.e(TAG, "post to " + options.serverUrl + " failed: " + e);
        }
    }

    public void identify(String distinctId) {
        this.distinctId = distinctId;
    }

    public void login(String loginId) {
        this.loginId = loginId;
    }

    public void registerSuperProperties(JSONObject properties) {
        try {
            merge(superProperties, properties);
        } catch (JSONException e) {
            Log.e(TAG, "super properties not kept: " + e);
        }
    }

    public void registerDynamicSuperProperties(SensorsDataDynamicSuperProperties properties) {
        dynamicSuperProperties = properties;
    }

    public void track(String eventName, JSONObject properties) {
        send("track", eventName, properties);
    }

    public void trackAppInstall(JSONObject properties) {
        if (preferences.getBoolean("app_install_tracked", false)) {
            return;
        }
        preferences.edit().putBoolean("app_install_tracked", true).apply();
        send("track", "$AppInstall", properties);
    }

    public void profileSet(JSONObject properties) {
        send("profile_set", null, properties);
    }
}
