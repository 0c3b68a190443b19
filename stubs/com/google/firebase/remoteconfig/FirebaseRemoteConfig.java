/*
 * Stand-in for Firebase Remote Config (a Google service, not rebuilt here). fetch reads the
 * console's template: a JSON object of parameter name to string value, the file named by the
 * system property "firebase.remoteconfig.template", else stubs/remote_config_template.json.
 * fetchAndActivate fetches and makes the fetched values the ones the getters read; until then they give the static
 * defaults ("", 0, false).
 */
package com.google.firebase.remoteconfig;

import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();

    private Map<String, String> fetched;
    private Map<String, String> active = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    public Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        String path = System.getProperty("firebase.remoteconfig.template", "stubs/remote_config_template.json");
        try {
            JSONObject template = JSONObject.parseObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
            Map<String, String> values = new HashMap<>();
            for (Map.Entry<String, Object> entry : template.entrySet()) {
                values.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
            fetched = values;
            return new Task<>(null);
        } catch (IOException | RuntimeException e) {
            return new Task<>(e);
        }
    }

    public Task<Boolean> fetchAndActivate() {
        Task<Void> fetch = fetch(0);
        if (fetch.isSuccessful()) {
            active = fetched;
        }
        return new Task<>(fetch.getException());
    }

    public String getString(String key) {
        String value = active.get(key);
        return value == null ? "" : value;
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public double getDouble(String key) {
        try {
            return Double.parseDouble(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0D;
        }
    }

    public boolean getBoolean(String key) {
        return getString(key).trim().toLowerCase().matches("1|true|t|yes|y|on");
    }
}
