/*
 * Stand-in for AppLovin MAX's loaded ad (an ad service, not rebuilt here). The stand-in serves no
 * paid ad, so its revenue is 0; its waterfall holds the one response that loaded it.
 */
package com.applovin.mediation;

public class MaxAd {
    private final String adUnitId;
    private final MaxAdWaterfallInfo waterfall;

    public MaxAd(String adUnitId) {
        this.adUnitId = adUnitId;
        this.waterfall = new MaxAdWaterfallInfo(new MaxNetworkResponseInfo("AppLovin", adUnitId));
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public double getRevenue() {
        return 0;
    }

    public MaxAdWaterfallInfo getWaterfall() {
        return waterfall;
    }

    @Override
    public String toString() {
        return "MaxAd{adUnitId=" + adUnitId + "}";
    }
}
