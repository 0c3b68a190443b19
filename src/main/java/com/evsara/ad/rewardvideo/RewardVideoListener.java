/*
 * Empty AdListener implementation with three extra rewarded-video callbacks, so callers override
 * only the events they need.
 */
package com.evsara.ad.rewardvideo;

import app.ads.listener.AdListener;

import com.evsara.ad.AdError;
import com.evsara.ad.AdInfo;

public class RewardVideoListener implements AdListener {
    @Override
    public void onAdLoaded(AdInfo adInfo) {

    }

    @Override
    public void onAdLoadFailed(AdError error, AdInfo info) {

    }

    @Override
    public void onAdShown(AdInfo info) {

    }

    @Override
    public void onAdShownFailed(AdError error, AdInfo info) {

    }

    @Override
    public void onAdHidden(AdInfo info) {

    }

    @Override
    public void onAdClicked(AdInfo info) {

    }

    /**
     * Forwarded from the matching MAX callbacks in MaxRewardedVideoAd; onReward follows
     * onUserRewarded.
     */
    public void onRewardedVideoStarted(AdInfo adInfo) {
    }
    public void onRewardedVideoCompleted(AdInfo adInfo) {

    }
    public void onReward(AdInfo adInfo) {

    }
}
