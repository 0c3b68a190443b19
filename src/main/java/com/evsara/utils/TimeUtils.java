package com.evsara.utils;

public class TimeUtils {
    private static final long ONE_DAY = 24 * 60 * 60 * 1000L;

    /**
     * True once a full day has passed since the given time in milliseconds.
     */
    public static boolean isAfterDay(long time) {
        return System.currentTimeMillis() - time >= ONE_DAY;
    }
}
