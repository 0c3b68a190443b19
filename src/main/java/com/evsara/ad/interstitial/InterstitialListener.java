/*
 * Callback class for interstitial ad events with an empty body in each of its six methods, so a
 * subclass overrides only the events it needs.
 */
package com.evsara.ad.interstitial;

import app.ads.listener.AdListener;

import com.evsara.ad.AdError;
import com.evsara.ad.AdInfo;

public class InterstitialListener implements AdListener {
  @Override
  public void onAdLoaded(AdInfo adInfo) {

  }

  @Override
  public void onAdLoadFailed(AdError error, AdInfo adInfo) {

  }

  @Override
  public void onAdShown(AdInfo adInfo) {

  }

  @Override
  public void onAdShownFailed(AdError error, AdInfo adInfo) {

  }

  @Override
  public void onAdHidden(AdInfo adInfo) {

  }

  @Override
  public void onAdClicked(AdInfo adInfo) {

  }
}
