/*
 * Holds the SDK configuration as a process-wide singleton built by init and then filled in through
 * chained setters that each return the same instance. getInstance throws until init has run, and
 * each init replaces the instance, dropping settings made on the earlier one. The server and
 * analytics URL getters pick the debug or release URL by the debug flag, decrypt it through
 * SdkHelper when encrypt mode is on, and cache the result, so isDebug, encryptMode and the URL
 * setters must be called before the first getter. Logging on or off is not stored here but passed
 * to LogUtils.
 */
package com.evsara.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.evsara.utils.LogUtils;

/**
 * SDK 配置
 */
public final class TopGameParams
{
    //region Private Static Fields

    private static volatile TopGameParams instance;

    private static Context context;

    //endregion

    //region Private Fields

    private String appId;
    private String companyEmail;
    private boolean debugMode = false;
    private String debugServerUrl;
    private String releaseServerUrl;
    /**
     * Filled by the first getServerUrl call; an empty or null cache counts as unset.
     */
    private String cachedServerUrl;
    private boolean encryptMode = false;
    private String appsFlyerDevelopKey;
    private boolean appsFlyerDebugLog = false;
    private String debugSensorsDataServerUrl;
    private String releaseSensorsDataServerUrl;
    private String cachedSensorsDataServerUrl;
    private boolean sensorsDataLog = false;
    /**
     * A string resource id, not the channel id itself; the messaging service resolves it with
     * getString.
     */
    private int defaultNotificationChannelId;
    /**
     * Drawable resource id used as the notification's small icon.
     */
    private int icLauncher;
    private String appChannel;
	private boolean enableApplovin;
	private boolean mediationDebugger;

    //endregion

    //region Public Static Methods

    public static TopGameParams getInstance()
    {
        // Throws IllegalStateException when init has not run yet.
        if (instance == null)
        {
            throw new IllegalStateException("SDK Config 未初始化!!!");
        }
        return instance;
    }

    public static TopGameParams init(Context context)
    {
        LogUtils.d("TopGameParams", "init");
        TopGameParams.context = context;
        instance = new TopGameParams();
        // The instance is assigned before this call, so code reached from here can already use
        // getInstance, though none of the setters have run yet.
        TopGameHelper.getInstance().initAppUserId(context);
        return instance;
    }

    //endregion

    //region Public Methods

    public TopGameParams appChannel(String appChannel)
    {
        this.appChannel = appChannel;
        return this;
    }

    public TopGameParams appid(String appId)
    {
        this.appId = appId;
        return this;
    }

    public TopGameParams appsflyer(String appsFlyerDevelopKey)
    {
        this.appsFlyerDevelopKey = appsFlyerDevelopKey;
        return this;
    }

    /**
     * Unlike the one-argument overload, this also sets the debug-log flag; the other leaves it at
     * its current value.
     */
    public TopGameParams appsflyer(String appsFlyerDevelopKey, boolean log)
    {
        this.appsFlyerDevelopKey = appsFlyerDevelopKey;
        appsFlyerDebugLog = log;
        return this;
    }
    
    /**
     * The second argument sets the mediation debugger flag only, separate from the SDK-wide
     * debugMode.
     */
    public TopGameParams applovin(boolean enable, boolean debugMode)
    {
        enableApplovin = enable;
        mediationDebugger = debugMode;
        return this;
    }

    public TopGameParams companyEmail(String companyEmail)
    {
        this.companyEmail = companyEmail;
        return this;
    }

    public TopGameParams encryptMode(boolean encrypt)
    {
        encryptMode = encrypt;
        return this;
    }

    public TopGameParams firebaseData(
            int defaultNotificationChannelId,
            int icLauncher)
    {
        this.defaultNotificationChannelId = defaultNotificationChannelId;
        this.icLauncher = icLauncher;

        return this;
    }

    public String getAppChannel()
    {
        return appChannel;
    }

    public String getAppID()
    {
        return appId;
    }

    public boolean getAppsFlyerDebugLog()
    {
        return appsFlyerDebugLog;
    }

    public String getAppsFlyerDevelopKey()
    {
        return appsFlyerDevelopKey;
    }

    public String getCompanyEmail()
    {
        return companyEmail;
    }

    public int getDefaultNotificationChannelId()
    {
        return defaultNotificationChannelId;
    }

    public int getIcLauncher()
    {
        return icLauncher;
    }

    public boolean getSensorsDataLog()
    {
        return sensorsDataLog;
    }

    public String getSensorsDataServerUrl()
    {
        // Example: in release mode with encryption on, the first call returns
        // decryptKey(releaseSensorsDataServerUrl) and caches it; later calls return that cache
        // even if isDebug or encryptMode change. A null or empty result is not kept, so the work
        // repeats on the next call.
        if (!TextUtils.isEmpty(cachedSensorsDataServerUrl))
        {
            return cachedSensorsDataServerUrl;
        }
        String url = debugMode ? debugSensorsDataServerUrl : releaseSensorsDataServerUrl;
        if (encryptMode)
        {
            url = SdkHelper.decryptKey(url);
        }
        cachedSensorsDataServerUrl = url;
        return url;
    }

    public String getServerUrl()
    {
        if (!TextUtils.isEmpty(cachedServerUrl))
        {
            return cachedServerUrl;
        }
        String url = debugMode ? debugServerUrl : releaseServerUrl;
        if (encryptMode)
        {
            url = SdkHelper.decryptKey(url);
        }
        cachedServerUrl = url;
        return url;
    }

    /**
     * Has no effect on URLs already cached by the getters.
     */
    public TopGameParams isDebug(boolean debug)
    {
        debugMode = debug;
        return this;
    }

    public boolean isDebugMode()
    {
        return debugMode;
    }

    public boolean isEnableApplovin()
    {
        return enableApplovin;
    }

    public boolean isEncryptMode()
    {
        return encryptMode;
    }

    /**
     * Reports LogUtils' global state, which logEnabled sets; nothing is kept on this instance.
     */
    public boolean isLogEnabled()
    {
        return LogUtils.isEnabledLog();
    }

    public boolean isMediationDebugger()
    {
        return mediationDebugger;
    }

    public TopGameParams logEnabled(boolean enabled)
    {
        LogUtils.setIsEnabled(enabled);
        return this;
    }

    public TopGameParams sensorsData(String debugUrl, String releaseUrl, boolean log)
    {
        debugSensorsDataServerUrl = debugUrl;
        releaseSensorsDataServerUrl = releaseUrl;
        sensorsDataLog = log;
        return this;
    }

    public TopGameParams server(String debugUrl, String releaseUrl)
    {
        debugServerUrl = debugUrl;
        releaseServerUrl = releaseUrl;
        return this;
    }

    //endregion
}
