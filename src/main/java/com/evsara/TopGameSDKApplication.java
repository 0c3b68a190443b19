/*
 * Keeps the running Application in a static field set in onCreate, so getContext returns null
 * until the platform has created it; sensorsDataInit hands a given Application to SensorsHelper.
 */
package com.evsara;

import android.app.Application;
import android.content.Context;

import com.evsara.sensorsData.SensorsHelper;

public class TopGameSDKApplication extends Application {

    private static TopGameSDKApplication instance;

    public static Context getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static void sensorsDataInit(Application application){
        SensorsHelper.init(application);
    }
}
