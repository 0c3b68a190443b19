/*
 * Each obtain call makes a new wrapper, which needs TopGameSDKApplication.getContext() to be
 * ready. The wrapper gives typed getters with defaults and one-key save overloads.
 */
package com.evsara.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.evsara.TopGameSDKApplication;

/**
 * One SharedPreferences file of the application context, by name.
 */
public class SPUtils {
    private final SharedPreferences preferences;

    private SPUtils(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static SPUtils obtain(String name) {
        return new SPUtils(TopGameSDKApplication.getContext().getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    public boolean getBoolean(String key) {
        // A missing key reads as false.
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean def) {
        return preferences.getBoolean(key, def);
    }

    public long getLong(String key) {
        // A missing key reads as 0.
        return preferences.getLong(key, 0L);
    }

    public int getInt(String key, int def) {
        return preferences.getInt(key, def);
    }

    public String getString(String key, String def) {
        return preferences.getString(key, def);
    }

    public void save(String key, boolean value) {
        // Each save is its own edit; apply updates memory at once and writes to disk in the
        // background, so a get right after a save sees the new value.
        preferences.edit().putBoolean(key, value).apply();
    }

    public void save(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void save(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public void save(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
