/*
 * Stand-in for AppsFlyer's start listener (an ad attribution service, not rebuilt here).
 */
package com.appsflyer.attribution;

public interface AppsFlyerRequestListener {
    void onSuccess();

    void onError(int code, String message);
}
