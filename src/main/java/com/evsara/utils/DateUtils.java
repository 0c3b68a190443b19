/*
 * Wraps the wall clock, in milliseconds, as one static call.
 */
package com.evsara.utils;

public class DateUtils {
    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }
}
