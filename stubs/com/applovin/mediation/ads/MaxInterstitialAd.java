/*
 * Stand-in for AppLovin MAX's interstitial ad (an ad service, not rebuilt here); see FullscreenAd.
 */
package com.applovin.mediation.ads;

import android.app.Activity;

public class MaxInterstitialAd extends FullscreenAd {
    public MaxInterstitialAd(String adUnitId, Activity activity) {
        super(adUnitId);
    }
}
