/*
 * Static lookups of device and app facts, plus a vibrate helper. The version readers build on
 * AppUtils.getPackageInfo and answer 0 or "" when it returns null. The MAC and IMEI readers also
 * answer "" rather than null whenever the value cannot be read, so callers can put the results
 * straight into strings.
 */
package com.evsara.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class DeviceUtils {
    // What Android answers instead of the Wi-Fi MAC address when an app may not read it.
    private static final String HIDDEN_MAC = "02:00:00:00:00:00";

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = AppUtils.getPackageInfo(context);
        // A missing package gives 0, the same as a real version 0.
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = AppUtils.getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * The country of the device locale, e.g. "US".
     */
    public static String getCountryZipCode(Context context) {
        // Locale.getCountry gives "" for a locale without a country.
        return context.getResources().getConfiguration().locale.getCountry();
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * The Wi-Fi MAC address, or "" when it is not to be had.
     */
    public static String getMacAddress(Context context) {
        // The application context is used, so the service is not tied to a short-lived Activity
        // context.
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        String mac = info == null ? null : info.getMacAddress();
        // Each step guards against null, so a missing service, missing connection info and the
        // hidden placeholder all end as "".
        return mac == null || HIDDEN_MAC.equals(mac) ? "" : mac;
    }

    /**
     * "" when the app may not read the device id.
     */
    public static String getIMEI(Context context) {
        // The permission check runs before getDeviceId is called.
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }

    public static void mobileVibrate(Activity activity, long milliseconds) {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrates for the given number of milliseconds.
        vibrator.vibrate(milliseconds);
    }
}
