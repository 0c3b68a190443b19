/*
 * Thin wrappers over Android's Log, each of which does nothing while the shared static enabled
 * flag is false.
 */
package com.evsara.utils;

import android.util.Log;

public class LogUtils {
    /**
     * Starts true; setIsEnabled changes it for every caller in the process, and isEnabledLog reads
     * it.
     */
    private static boolean enabled = true;


    /**
     * The private constructor keeps the class static-only.
     */
    private LogUtils() {
    }

    public static void d(String key, String msg) {
        if (enabled) {
            Log.d(key, msg);
        }
    }

    public static void e(String key, String msg) {
        if (enabled)
            Log.e(key, msg);
    }

    public static void i(String key, String msg) {
        if (enabled) {
            Log.i(key, msg);
        }
    }

    public static boolean isEnabledLog() {
        return enabled;
    }

    public static void log(String msg) {
        if (enabled)
            Log.i("", msg);
    }

    /**
     * @param b is enable log
     */
    static public void setIsEnabled(boolean b) {
        enabled = b;
    }

    public static void v(String tag,String msg) {
        if (enabled)
            Log.v(tag, msg);
    }

    public static void w(String tag ,String msg) {
        if (enabled)
            Log.w(tag, msg);
    }

}
