/*
 * Launch activity that starts the SDK once the Unity player exists and forwards the init outcome
 * to TGSDKUnityHelper, which then answers any SDKInit request Unity made while it was waiting.
 */
package com.unity3d.player;

import android.os.Bundle;

import com.evsara.sdk.SdkInitializeCallback;
import com.evsara.sdk.TopGameHelper;
import com.evsara.sensorsData.SensorsHelper;
import com.evsara.utils.LogUtils;

public class UnityGameActivity extends UnityPlayerActivity{
    private static String TAG = "UnityGameActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs first so that the Unity player is set up before the helper is created with this
        // activity.
        super.onCreate(savedInstanceState);

        // Init is asynchronous, so the install tracking below starts without waiting for OnSuccess
        // or OnFail.
        TopGameHelper.create(this, this.getApplicationContext())
                .init(new SdkInitializeCallback() {
                    @Override
                    public void OnFail(String msg) {
                        LogUtils.d(TAG, "SDK 初始化失败: " + msg);
                        TGSDKUnityHelper.OnSdkInitCallback(false);

                    }

                    @Override
                    public void OnSuccess() {
                        LogUtils.d(TAG, "SDK 初始化成功");
                        TGSDKUnityHelper.OnSdkInitCallback(true);
                    }
                });

        //安装追踪
        SensorsHelper.trackAppInstall();
    }

}
