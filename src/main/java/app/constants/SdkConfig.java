/*
 * Holds the SDK version and encoded key strings; ApiRequestUtils passes the sign and AES values
 * through SdkHelper.decryptKey, choosing the debug or release sign key by mode.
 */
package app.constants;

/**
 * @desc sdk配置信息
 */

public class SdkConfig {

    // SDK版本信息
    public static final int VERSION_CODE = 304;
    /**
     * The name is a separate literal from VERSION_CODE, so both must be changed together.
     */
    public static final String VERSION_NAME = "3.0.4"; // SDK 版本号
    public static final String CLIENT_KEY_ENC = "cXEycjhidnU3bWgwaXg1azZkeGcyNWY3eXg4N3g4cWE=";
    public static final String CLIENT_IV_ENC = "ZTg0OTZrYWhnaWFicGR0ZQ==";
    // 签名密钥
    public static final String SIGN_KEY_DEBUG_ENC = "+hGSzKQQjKpvnmty+Rc0xylLUvenKLaTxJwOlojDB+K=";
    public static final String SIGN_KEY_RELEASE_ENC = "3bNg9nlXbdgnINDXZcjmnyZ69WL4bYX2PyRSEP2El4Z=";
    // AES密钥
    public static final String AES_KEY_ENC = "wzryBmusbPjz6lwasJY/4qqeoDkqJnckrICBBl+yyRbSsOSK+xCmkSGZHjXUPtKw";
    public static final String AES_IV_ENC = "BYkbAt8McJzT/i9V98u8f06qq4fs9UGgTa8kCtjy2+o=";
}
