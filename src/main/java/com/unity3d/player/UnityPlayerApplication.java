/*
 * Application subclass that reads the SDK configuration from app resources at start-up, passes it
 * to TopGameParams through a builder chain, and then starts the analytics module.
 */
package com.unity3d.player;

import android.content.Context;
import android.content.res.Resources;
import android.support.multidex.MultiDex;

import com.evsara.TopGameSDKApplication;
import com.evsara.sdk.TopGameParams;

public class UnityPlayerApplication extends TopGameSDKApplication {
    private String TAG = "UnityPlayerApplication";

    @Override
    protected void attachBaseContext(Context base) {
        // MultiDex.install must run here, before any class from a secondary dex file is loaded; on
        // platform versions with native multidex support it does nothing.
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Each lookup throws Resources.NotFoundException if the named resource is missing from the
        // build, so every key read below must be defined.
        Resources resources = getResources();
        boolean encryptMode = resources.getBoolean(R.bool.encryptMode);
        String appid = resources.getString(R.string.appid);
        String debugServerUrl = resources.getString(R.string.debugServerUrl);
        String releaseServerUrl = resources.getString(R.string.releaseServerUrl);
        boolean debugMode = resources.getBoolean(R.bool.debugMode);
        boolean enableLog = resources.getBoolean(R.bool.enableLog);
        String companyEmail = resources.getString(R.string.companyEmail);
        String afDevKey = resources.getString(R.string.afDevKey);
        boolean enableApplovin = resources.getBoolean(R.bool.enableApplovin);
        boolean mediationDebugger = resources.getBoolean(R.bool.mediationDebugger);
        String channel = resources.getString(R.string.channel);
        boolean afDebugLog = resources.getBoolean(R.bool.afDebugLog);
        String debugSensorsUrl = resources.getString(R.string.debugSensorsUrl);
        String releaseSensorsUrl = resources.getString(R.string.releaseSensorsUrl);
        boolean sensorsLog = resources.getBoolean(R.bool.sensorsLog);
        // These two are resource IDs, not resolved values; the int IDs are passed on as they are.
        int defaultNotificationChannelId = R.string.default_notification_channel_id;
        int notificationIcon = R.mipmap.ic_launcher;

        // server and sensorsData each take a separate debug endpoint and release endpoint, and
        // debugMode is passed alongside them.
        TopGameParams.init(this)
                .encryptMode(encryptMode)
                .appid(appid)
                .server(debugServerUrl, releaseServerUrl)
                .isDebug(debugMode) //是否是调试模式
                .logEnabled(enableLog)  //是否输出日志
                .companyEmail(companyEmail)
                .appChannel(channel)
                .appsflyer(afDevKey, afDebugLog)
                .applovin(enableApplovin, mediationDebugger)
                .sensorsData(debugSensorsUrl, releaseSensorsUrl, sensorsLog)
                .firebaseData(defaultNotificationChannelId, notificationIcon)
        ;

        // Called last, after all the settings have been handed to TopGameParams.
        TopGameSDKApplication.sensorsDataInit(this);
    }
}
