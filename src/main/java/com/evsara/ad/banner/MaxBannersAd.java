/*
 * Wraps one AppLovin MAX banner view pinned to the bottom of the activity's content view: it loads
 * the banner, shows or hides it, and reports each step through AdReport and an optional
 * BannerListener. createBannerAd builds the instance and a hidden view, and loadAd then either
 * shows a banner that has already loaded or starts a load. The SDK callbacks drive the rest. A
 * successful load marks the banner ready and shows it unless adInfo is set to load for cache. A
 * load failure schedules a backoff retry, and a display failure or a hide rebuilds the view
 * through refreshBanner. The ready, loading and loadedAd fields are shared between the public
 * calls and these callbacks.
 */
package com.evsara.ad.banner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;
import com.evsara.ad.AdError;
import com.evsara.ad.AdInfo;
import com.evsara.ad.AdReport;
import com.evsara.utils.LogUtils;

import java.util.concurrent.TimeUnit;

public class MaxBannersAd implements MaxAdViewAdListener {

  private String logTag = "MaxBannerAd";
  private Activity activity;
  private AdInfo adInfo = null;
  private BannerListener listener = null;
  /**
   * Set true only in onAdLoaded and cleared by refreshBanner and onAdLoadFailed; loadAd reads it
   * to choose between showing and loading.
   */
  private boolean ready = false;
  /**
   * Set by loadBanner and cleared in onAdLoaded, so onAdLoaded can tell a load it requested from
   * one that loadBanner never started.
   */
  private boolean loading = false;
  private MaxAdView adView = null;
  private int refreshSeconds = 60;
  /**
   * Holds the ad from a requested load until showBanner reports its show, then goes back to null
   * so that show is reported only once.
   */
  private MaxAd loadedAd = null;
  private int failureCount = 0;      // Consecutive load failures counter.
  /**
   * Start time of the latest loadBanner call, used to compute the load cost reported in
   * onAdLoaded.
   */
  private long requestTime;
  private final Handler retryHandler = new Handler(Looper.getMainLooper());

  /**
   * Builds a new view for the code id, adds it to the activity's content view and hides it, so
   * nothing appears before showBanner runs.
   */
  private static MaxAdView createAdView(Activity activity, String adCodeId, int refreshSeconds) {

    final MaxAdView adView = new MaxAdView(adCodeId, activity);
    // Banner height on phones and tablets is 50 and 90, respectively.
    final boolean isTablet = AppLovinSdkUtils.isTablet(activity);
    // The height is chosen in dp (90 on a tablet, 50 otherwise) and converted to pixels for the
    // layout params.
    final int heightPx = AppLovinSdkUtils.dpToPx(activity, isTablet ? 90 : 50);

    adView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, heightPx, Gravity.BOTTOM));

    // The refresh interval reaches the SDK as a string extra parameter, so 60 becomes "60".
    adView.setExtraParameter("ad_refresh_seconds", Integer.toString(refreshSeconds));

    final ViewGroup content = activity.findViewById(android.R.id.content);
    content.addView(adView);

    // The view is posted as hidden with auto refresh stopped, so it stays invisible until
    // showBanner makes it visible and restarts refreshing.
    activity.runOnUiThread(() -> hideAdView(adView));

    return adView;
  }

  private static void hideAdView(MaxAdView adView) {
      adView.setVisibility(View.GONE);
      adView.stopAutoRefresh();
  }

  /**
   * Replaces the view with a fresh one and loads it. The old view is destroyed and removed from
   * the content view first, because createAdView adds the new view to that same parent.
   * checkNextAdRequest runs before getAdCodeId is read, so the new view uses the code id adInfo
   * holds after that step.
   */
  private void refreshBanner(boolean loadForCache) {
    // Cleared first so that a loadAd arriving during the rebuild starts a load instead of showing
    // the old banner.
    ready = false;
    adInfo.setLoadForCache(loadForCache);
    adInfo.checkNextAdRequest();
    adView.destroy();
    ((ViewGroup) activity.findViewById(android.R.id.content)).removeView(adView);
    adView = createAdView(activity, adInfo.getAdCodeId(), refreshSeconds);
    adView.setListener(this);
    loadBanner();
  }

  private void hideBanner() {
    if (adView == null) {
      return;
    }
    adView.setVisibility(View.GONE);
    adView.stopAutoRefresh();
  }

  /**
   * Must run on the UI thread; showBannerOnUiThread posts it there.
   */
  private void showBanner() {
    if (adView == null) {
      return;
    }
      this.adView.requestLayout();
      this.adView.setVisibility(View.VISIBLE);
      this.adView.startAutoRefresh();

      // Only a load that went through loadBanner leaves loadedAd set, so only such a load is
      // reported here.
      if (loadedAd != null) {
          AdReport.reportAdShow(loadedAd.getAdUnitId(), loadedAd, adInfo);
          loadedAd = null;
      }
  }

  private void showBannerOnUiThread() {
    if (adView == null || activity == null) {
      return;
    }
    activity.runOnUiThread(() -> showBanner());
  }

  /**
   * requestTime is set before loadAd so the reported cost covers the whole request. The request is
   * reported with a null ad because nothing has loaded yet.
   */
  private void loadBanner() {
    requestTime = System.currentTimeMillis();
      loading = true;
      adView.loadAd();
      AdReport.reportAdRequest(adView.getAdUnitId(), null, adInfo);
  }

  /**
   * Used by the retry in onAdLoadFailed; it rebuilds the view and keeps adInfo's current
   * load-for-cache setting.
   */
  private void reloadBanner() {
    refreshBanner(adInfo.isLoadForCache());
  }

  /**
   * Returns null when activity or adInfo is null. listener may be null because every callback
   * checks for it. The view starts hidden, and nothing loads until loadAd is called.
   */
  public static MaxBannersAd createBannerAd(Activity activity, AdInfo adInfo, int refreshSeconds, BannerListener listener) {
      if (activity == null || adInfo == null) {
          return null;
      }
    final String adCodeId = adInfo.getAdCodeId();
    final MaxBannersAd bannerAd = new MaxBannersAd();
    bannerAd.adInfo = adInfo;
    bannerAd.listener = listener;
    bannerAd.activity = activity;
    bannerAd.refreshSeconds = refreshSeconds;
    bannerAd.adView = createAdView(activity, adCodeId, refreshSeconds);
    bannerAd.adView.setListener(bannerAd);
    return bannerAd;
  }

  // ---------- API

  public AdInfo adInfo() {
    return adInfo;
  }

  /**
   * Cancels a pending retry, then destroys the view and takes it out of the activity on the UI
   * thread. The fields keep their references.
   */
  public void destroyAd() {
      if (adView != null && activity != null) {
          retryHandler.removeCallbacksAndMessages(null);
          activity.runOnUiThread(new Runnable() {
              @Override
              public void run() {
                  adView.destroy();
                  ((ViewGroup) activity.findViewById(android.R.id.content)).removeView(adView);
              }
          });
      }
  }

  /**
   * Runs on the UI thread of the activity passed in, not the stored one.
   */
  public void hideAd(Activity activity) {
    if (adView == null || activity == null) return;
    activity.runOnUiThread(this::hideBanner);
  }

  public boolean isReady() { return ready; }

  /**
   * A ready banner is shown only when adInfo is not set to load for cache; otherwise the call does
   * nothing. A banner that is not ready starts a load.
   */
  public void loadAd() {
    if (adView == null){
      return;
    }
    if (isReady()) {
        if (!adInfo.isLoadForCache()) {
            showBannerOnUiThread();
        }
    } else {
      loadBanner();
    }
  }

  /**
   * Reports the click first, then notifies the listener.
   */
  @Override
  public void onAdClicked(MaxAd maxAd) {
    LogUtils.d(logTag, String.format("onAdClicked - %s", maxAd.toString()));
    AdReport.reportAdClick(maxAd.getAdUnitId(), maxAd, adInfo);
    if (listener != null) listener.onAdClicked(adInfo);
  }

  @Override
  public void onAdCollapsed(MaxAd maxAd) {
    LogUtils.d(logTag, String.format("onAdCollapsed - %s", maxAd.toString()));
  }

  @Override
  public void onAdDisplayFailed(MaxAd maxAd, MaxError error) {
    LogUtils.d(logTag, String.format("onAdDisplayFailed - %s", error.toString()));
    if (listener != null) listener.onAdShownFailed(new AdError(error), adInfo);
    // The view is rebuilt with the same load-for-cache setting, so whether the next banner appears
    // on load stays unchanged.
    refreshBanner(adInfo.isLoadForCache());
  }

  @Override
  public void onAdDisplayed(MaxAd maxAd) {
    LogUtils.d(logTag, String.format("onAdDisplayed - %s", maxAd.toString()));
    if (listener != null) listener.onAdShown(adInfo);
  }

  @Override
  public void onAdExpanded(MaxAd maxAd) {
    LogUtils.d(logTag, String.format("onAdExpanded - %s", maxAd.toString()));
  }

  @Override
  public void onAdHidden(MaxAd maxAd) {
    LogUtils.d(logTag, String.format("onAdHidden - %s", maxAd.toString()));
      AdReport.reportAdClose(maxAd.getAdUnitId(), maxAd, adInfo);
      if (listener != null) listener.onAdHidden(adInfo);
      // The rebuild passes true, so the next banner loads into cache and appears only through a
      // later loadAd with caching off.
      refreshBanner(true);
  }

  @Override
  public void onAdLoadFailed(String unitId, MaxError error) {
    LogUtils.d(logTag, String.format("onAdLoadFailed - %s", error.toString()));
      AdReport.reportAdLoadFailed(unitId, error, adInfo);
      if (listener != null) listener.onAdLoadFailed(new AdError(error), adInfo);
      // Clearing ready means a loadAd made before the retry fires starts a new load instead of
      // showing the failed banner.
      ready = false;
    // Count this failure
    failureCount++;
    // Using an exponential backoff algorithm
    final long retryDelay = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, failureCount)));

    // With failureCount 1 the retry waits 2 s, with 3 it waits 8 s, and from the sixth failure on
    // it stays at 64 s. The retry runs on the main looper, and destroyAd cancels it.
    retryHandler.postDelayed(this::reloadBanner, retryDelay);
  }

  @Override
  public void onAdLoaded(MaxAd maxAd) {
    LogUtils.d(logTag, String.format("onAdLoaded - %s", maxAd.toString()));

    // Auto refresh is stopped after each load, and showBanner restarts it only when the banner is
    // shown.
    adView.stopAutoRefresh();

    // This branch is taken when the load answers a loadBanner request. The cost is measured from
    // requestTime: a request at 1000 ms that loads at 1800 ms reports 800.
    if (loading) {
        long cost = System.currentTimeMillis() - requestTime;
        AdReport.reportAdLoadSucceed(maxAd.getAdUnitId(), maxAd, adInfo, cost);
        this.loading = false;
        this.loadedAd = maxAd;
    } else {
        // This branch handles a load that loadBanner did not request, such as one from the auto
        // refresh that showBanner starts. It gets a new trace id, and its request, load (with cost
        // 0) and show are all reported together.
        adInfo.refreshAdTraceId();
        AdReport.reportAdRequest(maxAd.getAdUnitId(), null, adInfo);
        AdReport.reportAdLoadSucceed(maxAd.getAdUnitId(), maxAd, adInfo, 0);
        AdReport.reportAdShow(maxAd.getAdUnitId(), maxAd, adInfo);
    }

      this.ready = true;
      // Resetting the counter means the next failure waits 2 s again instead of continuing the
      // longer backoff.
      this.failureCount = 0;

      if (listener != null) listener.onAdLoaded(adInfo);
      if (!adInfo().isLoadForCache()) {
          showBannerOnUiThread();
      }
  }

  /**
   * Replaces the listener; null is allowed and simply mutes the callbacks.
   */
  public void setListener(BannerListener listener) {
    this.listener = listener;
  }
}
