/*
 * Wraps one AppLovin MAX interstitial for an AdInfo. It loads the ad, shows it when adInfo is not
 * set to load for cache, and reports request, load, show, click and close through AdReport and an
 * optional InterstitialListener. createInterstitialAd builds the wrapper, and loadAd either shows
 * a ready ad or starts a load through startLoad. Load failures retry with backoff and display
 * failures retry at once, both through reload, which replaces the SDK ad object using adInfo's
 * current code id. A display also calls AdManager's recordInterstitialTimes, and a close calls
 * AdManager's reloadInterstitialAd.
 */
package com.evsara.ad.interstitial;

import android.app.Activity;
import android.os.Handler;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.evsara.ad.AdError;
import com.evsara.ad.AdInfo;
import com.evsara.ad.AdManager;
import com.evsara.ad.AdReport;
import com.evsara.utils.LogUtils;

import java.util.concurrent.TimeUnit;

public class MaxInterstitialAd implements MaxAdListener {
  private String logTag = "MaxInterstitialAd";
  private com.applovin.mediation.ads.MaxInterstitialAd interstitialAd;
  private AdInfo adInfo;
  private InterstitialListener listener;
  private Activity activity;
  /**
   * Consecutive load failures; it sets the retry delay and is cleared on a successful load.
   */
  private int retryCount;
  /**
   * Set by startLoad and used by onAdLoaded to compute the reported load cost.
   */
  private long loadStartTime;
  private boolean loading = false;

  /**
   * The loading flag blocks a second load while one is in flight. Both load callbacks and reload
   * clear it.
   */
  private void startLoad() {
    if (loading) {
      LogUtils.d(logTag, "doLoad: 已经在加载中..跳过加载");
      return;
    }
    loading = true;
    LogUtils.d(logTag, String.format("doLoad: sceneId: %s - unitId: %s", adInfo.getAdSceneId(), adInfo.getAdCodeId()));
    loadStartTime = System.currentTimeMillis();

    interstitialAd.loadAd();
    AdReport.reportAdRequest(interstitialAd.getAdUnitId(), null, adInfo);
  }

  /**
   * Does nothing when the ad is not ready or has been destroyed.
   */
  private void showAdIfReady() {
    if (isReady()) {
      LogUtils.d(logTag, "showAd: " + adInfo.getAdSceneId());
      interstitialAd.showAd();
    }
  }

  /**
   * Returns null when activity or adInfo is null. The SDK ad is created for the code id adInfo
   * holds at this point.
   */
  public static MaxInterstitialAd createInterstitialAd(Activity activity, AdInfo adInfo, InterstitialListener listener) {
    if (activity == null || adInfo == null) {
      return null;
    }
    final String adCodeId = adInfo.getAdCodeId();
    MaxInterstitialAd maxInterstitialAd = new MaxInterstitialAd();
    maxInterstitialAd.activity = activity;
    maxInterstitialAd.adInfo = adInfo;
    maxInterstitialAd.listener = listener;
    maxInterstitialAd.interstitialAd = new com.applovin.mediation.ads.MaxInterstitialAd(adCodeId, activity);
    maxInterstitialAd.interstitialAd.setListener(maxInterstitialAd);
    return maxInterstitialAd;
  }

  public AdInfo adInfo() {
    return adInfo;
  }

  /**
   * After this, isReady returns false and loadAd returns at once, because both check for the null
   * ad.
   */
  public void destroy() {
    LogUtils.d(logTag, "destroy");
    interstitialAd.destroy();
    interstitialAd  = null;
  }


  public Boolean isReady() {
    if (interstitialAd == null) {
      return false;
    }
    return interstitialAd.isReady();
  }

  /**
   * A ready ad is shown only when adInfo is not set to load for cache; otherwise the call does
   * nothing. An ad that is not ready goes to startLoad, which skips if a load is already in
   * flight.
   */
  public void loadAd() {
    if (interstitialAd == null) {
      return;
    }
    if (this.isReady()) {
        if (!adInfo.isLoadForCache()) {
            showAdIfReady();
        }
    } else  {
      startLoad();
    }
  }

  @Override
  public void onAdClicked(MaxAd maxAd) {
    LogUtils.d(logTag, String.format("onAdClicked - %s", maxAd.toString()));
    LogUtils.d(logTag, "onAdLoaded - listener： " + (listener != null));
    AdReport.reportAdClick(maxAd.getAdUnitId(), maxAd, adInfo);
    if (listener != null) listener.onAdClicked(adInfo);
  }

  @Override
  public void onAdDisplayFailed(MaxAd maxAd, MaxError error) {
    LogUtils.d(logTag, String.format("onAdDisplayFailed - %s", error.toString()));
    LogUtils.d(logTag, "onAdLoaded - listener： " + (listener != null));
    if (listener != null) listener.onAdShownFailed(new AdError(error), adInfo);
    // Retries at once with the same cache setting, and passes true so adInfo moves to its next ad
    // request.
    reload(adInfo.isLoadForCache(), true);
  }

  @Override
  public void onAdDisplayed(MaxAd maxAd) {
    LogUtils.d(logTag, String.format("onAdDisplayed - %s", maxAd.toString()));
      AdReport.reportAdShow(maxAd.getAdUnitId(), maxAd, adInfo);
    // Each successful display is counted through AdManager, after the show is reported.
    AdManager.getInstance().recordInterstitialTimes();
    if (listener != null) listener.onAdShown(adInfo);
  }

  @Override
  public void onAdHidden(MaxAd maxAd) {
    LogUtils.d(logTag, String.format("onAdHidden - %s", maxAd.toString()));
      AdReport.reportAdClose(maxAd.getAdUnitId(), maxAd, adInfo);
    LogUtils.d(logTag, "onAdLoaded - listener： " + (listener != null));
    if (listener != null) listener.onAdHidden(adInfo);
      // After the close is reported and the listener is told, the next load is left to AdManager.
      AdManager.getInstance().reloadInterstitialAd();
  }

  @Override
  public void onAdLoadFailed(String adUnitId, MaxError error) {
    LogUtils.d(logTag, String.format("onAdLoadFailed - %s", error.toString()));
    // Cleared here as well as in reload, so startLoad is not skipped when the retry runs.
    loading = false;
    AdReport.reportAdLoadFailed(adUnitId, error, adInfo);
    LogUtils.d(logTag, "onAdLoaded - listener： " + (listener != null));
    if (listener != null) listener.onAdLoadFailed(new AdError(error), adInfo);

    // Count this failure
    retryCount++;
    // Using an exponential backoff algorithm
    final long retryDelay = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryCount)));

    // Example: the second failure waits 4 s, and from the sixth failure on the delay stays at 64
    // s. Handler() uses the looper of the thread that gets this callback. The retry advances to
    // the next ad request and keeps the cache setting.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        reload(adInfo.isLoadForCache(), true);
      }
    }, retryDelay);
  }

  @Override
  public void onAdLoaded(MaxAd maxAd) {
    // loadStartTime is reset by each startLoad, so the cost covers only the latest attempt.
    long cost = System.currentTimeMillis() - loadStartTime;
      AdReport.reportAdLoadSucceed(maxAd.getAdUnitId(), maxAd, adInfo, cost);

    LogUtils.d(logTag, String.format("onAdLoaded - ad: %s", maxAd));
    loading = false;
    // Resetting the counter means the next failure waits 2 s again.
    retryCount = 0;
    LogUtils.d(logTag, "onAdLoaded - listener： " + (listener != null));
    if (listener != null) listener.onAdLoaded(adInfo);
    // An ad loaded for cache waits for a later loadAd with caching off before it is shown.
    if (!adInfo.isLoadForCache()) {
      showAdIfReady();
    }
  }

  /**
   * Rebuilds the SDK ad and loads it. loadForCache decides whether the ad is shown on load, and
   * nextRequest decides whether adInfo moves to its next request before the code id is read.
   */
  public void reload(boolean loadForCache, boolean nextRequest) {
    LogUtils.d(logTag, "reload: " + loadForCache + " - " + nextRequest);

    adInfo.setLoadForCache(loadForCache);

    if (nextRequest) {
      adInfo.checkNextAdRequest();
    }

      // Each reload gets a new trace id, so its reports are kept apart from the previous
      // attempt's.
      adInfo.refreshAdTraceId();

    interstitialAd.destroy();
    // The destroyed ad's load, if one was in flight, never ends, so it no longer blocks this one.
    loading = false;
    // The new SDK ad uses the code id read after checkNextAdRequest, and its listener is set
    // before startLoad so no callback is missed.
    interstitialAd = new com.applovin.mediation.ads.MaxInterstitialAd(adInfo.getAdCodeId(), activity);
    interstitialAd.setListener(this);
    startLoad();
  }
  /**
   * null is allowed, because every callback checks for it.
   */
  public void setListener(InterstitialListener listener) { this.listener = listener; }
}
