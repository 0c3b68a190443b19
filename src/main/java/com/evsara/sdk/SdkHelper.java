/*
 * Records when the SDK is first and most recently initialized, and decrypts configured strings for
 * TopGameParams. init must run before the time getters or isIn24Hours: the first time is read from
 * preferences and written there once when absent, while the current time is refreshed on every
 * call. decryptKey reverses Base64 wrapping around AES output, with a fixed key and IV.
 */
package com.evsara.sdk;

import android.util.Base64;

import app.constants.PrefKeys;

import com.evsara.utils.AESUtils;
import com.evsara.utils.SPUtils;

/**
 * 用来辅助记录 SDK 初始化时机
 */
public class SdkHelper
{
    //region Private Fields

    // 第一次调用初始化时间
    private static long firstInitTime;

    // 当前初始化时间
    private static long curInitTime;

    //endregion

    //region Public Methods

    public static String decryptKey(String text)
    {
        // Key and IV are Base64-decoded, then turned into Strings with the platform charset before
        // AESUtils receives them.
        byte[] aesKeyBytes = Base64.decode("AES_KEY_BASE64_PLACEHOLDER", 0);
        byte[] ivBytes = Base64.decode("AES_IV_BASE64_PLACEHOLDER", 0);

        String encrypted = AESUtils.decrypt(text, "utf-8", new String(aesKeyBytes),new String(ivBytes));
        // The decrypted text is itself Base64, so a second decode gives the plain string; input
        // that isn't valid Base64 makes Base64.decode throw IllegalArgumentException.
        return new String(Base64.decode(encrypted, 0));
    }

    public static long getCurInitTime()
    {
        return curInitTime;
    }

    public static long getFirstInitTime()
    {
        return firstInitTime;
    }

    public static void init()
    {
        // 初始化时间处理
        SPUtils utils = SPUtils.obtain(PrefKeys.MODULE_HELPER);
        firstInitTime = utils.getLong(PrefKeys.KEY_HELPER_FIRST_TIME);
        // Zero or a negative value counts as never stored, so the first time is written once and
        // kept across launches.
        if (firstInitTime <= 0)
        {
            firstInitTime = System.currentTimeMillis();
            utils.save(PrefKeys.KEY_HELPER_FIRST_TIME, firstInitTime);
        }
        curInitTime = System.currentTimeMillis();
    }

    public static boolean isIn24Hours()
    {
        // 1 天时间
        long duration = 24 * 60 * 60 * 1000L;
        // 当前时间跟第一次初始化时间比较
        return System.currentTimeMillis() - firstInitTime < duration;
    }

    //endregion
}
