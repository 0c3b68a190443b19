/*
 * Wraps one AppLovin MAX rewarded ad for a single AdInfo. It reports each lifecycle event through
 * AdReport and forwards it to a RewardVideoListener. createRewardedAd registers the wrapper as the
 * MAX listener, and loadAd either shows a ready ad or starts a request through doLoad. The info's
 * loadForCache flag decides whether a finished load is only kept or shown at once. Failed loads
 * retry after growing delays, and reload swaps in a fresh MAX instance.
 */
package com.evsara.ad.rewardvideo;

import android.app.Activity;
import android.os.Handler;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.evsara.ad.AdError;
import com.evsara.ad.AdInfo;
import com.evsara.ad.AdManager;
import com.evsara.ad.AdReport;
import com.evsara.utils.LogUtils;

import java.util.concurrent.TimeUnit;

public class MaxRewardedVideoAd implements MaxRewardedAdListener {

    private static String TAG = "MaxRewardedVideoAd";

    private MaxRewardedAd rewardedAd;
    private AdInfo info;
    private int retryCount;
    private Activity activity;
    private RewardVideoListener listener;
    /**
     * True while a request is pending; it is cleared on load success, on load failure and at the
     * start of reload.
     */
    private boolean loading = false;

    private long loadStartTime;

    private void doLoad()
    {
        // Keeps a second loadAd call off the same MAX instance while one is still outstanding.
        if (loading)
        {
            LogUtils.d(TAG, "doLoad: 已经在加载中..跳过加载");
            return;
        }

        LogUtils.d(TAG, "doLoad");
        loadStartTime = System.currentTimeMillis();
        rewardedAd.loadAd();
        AdReport.reportAdRequest(rewardedAd.getAdUnitId(), null, info);
        loading = true;
    }

    /**
     * Returns null when activity or info is null. The wrapper becomes the MAX listener, so every
     * callback below reports against this info.
     */
    public static MaxRewardedVideoAd createRewardedAd(Activity activity, AdInfo info, RewardVideoListener listener) {
        if (activity == null)
            return null;

        if (info == null)
            return null;

        String adUnitId = info.getAdCodeId();
        final MaxRewardedVideoAd ad = new MaxRewardedVideoAd();
        ad.activity = activity;
        ad.info = info;
        ad.listener = listener;
        ad.rewardedAd = MaxRewardedAd.getInstance(adUnitId, activity);
        ad.rewardedAd.setListener(ad);
        return ad;
    }

    public AdInfo adInfo() {
        return info;
    }

    public void destroy() {
        LogUtils.d(TAG, "destroy");
        rewardedAd.destroy();
        rewardedAd = null;
    }

    public boolean isReady()
    {
        if( rewardedAd == null)
            return false;
        return rewardedAd.isReady();
    }
    public void loadAd()
    {
        LogUtils.d(TAG, "loadAd");
        if (rewardedAd == null)
            return;
        // A ready ad is shown only for a non-cache request; a cache-only call on a ready ad does
        // nothing more.
        if(isReady())
        {
            LogUtils.d(TAG, "已准备好-直接展示");
            if(!info.isLoadForCache())
                showAd();
        }
        else{
            LogUtils.d(TAG, "未准备好。加载...");
            doLoad();
        }
    }

    @Override
    public void onAdClicked(MaxAd ad) {
        LogUtils.d(TAG, String.format("onAdClicked - %s", ad.toString()) );
        AdReport.reportAdClick(ad.getAdUnitId(), ad, info);
        if (listener != null)
            listener.onAdClicked(info);
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error)
    {
        LogUtils.d(TAG, String.format("onAdDisplayFailed - %s", error.toString()) );
        if (listener != null)
            listener.onAdShownFailed(new AdError(error), info);
        // Drops the current ad and requests a new one with checkNextOffer set, so
        // info.checkNextAdRequest runs first.
        reload(info.isLoadForCache(), true);
    }

    @Override
    public void onAdDisplayed(MaxAd ad)
    {
        LogUtils.d(TAG, String.format("onAdDisplayed - %s", ad.toString()) );
        AdReport.reportAdShow(ad.getAdUnitId(), ad, info);
        AdManager.getInstance().recordRewardVideoTimes();
        if (listener != null)
            listener.onAdShown(info);
    }

    @Override
    public void onAdHidden(MaxAd ad)
    {
        LogUtils.d(TAG, String.format("onAdHidden - %s", ad.toString()) );

        AdReport.reportAdClose(ad.getAdUnitId(), ad, info);
        if (listener != null)
            listener.onAdHidden(info);
        AdManager.getInstance().reloadRewardVideoAd();
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error)
    {
        LogUtils.d(TAG, String.format("onAdLoadFailed - %s", error.toString()) );
        AdReport.reportAdLoadFailed(adUnitId, error, info);
        if (listener != null)
            listener.onAdLoadFailed(new AdError(error), info);
        // Cleared before the retry is scheduled so the later doLoad is not skipped.
        loading = false;

        // Exponential backoff, capped at 2^6 seconds
        retryCount++;
        // Waits 2^min(6, retryCount) seconds: the first failure waits 2000 ms, the third 8000 ms,
        // and the sixth and later 64000 ms.
        long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryCount)));
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                    reload(info.isLoadForCache(), true);
            }
        }, delayMillis);
    }
    @Override
    public void onAdLoaded(MaxAd ad)
    {
        long loadTime = System.currentTimeMillis() - loadStartTime;
        AdReport.reportAdLoadSucceed(ad.getAdUnitId(), ad, info, loadTime);

        LogUtils.d(TAG, String.format("onAdLoaded - %s", ad.toString()) );
        // Only a success resets the backoff, so the next failure waits 2 seconds again.
        retryCount = 0;
        loading = false;
        if (listener != null)
            listener.onAdLoaded(info);
        // A non-cache load comes from a show request, so the ad is shown as soon as it arrives.
        if (!info.isLoadForCache())
            showAd();
    }

    @Override
    public void onRewardedVideoCompleted(MaxAd ad)
    {
        LogUtils.d(TAG, String.format("onRewardedVideoCompleted - %s", ad.toString()) );
        if (listener != null)
            listener.onRewardedVideoCompleted(info);
    }

    @Override
    public void onRewardedVideoStarted(MaxAd ad)
    {
        LogUtils.d(TAG, String.format("onRewardedVideoStarted - %s", ad.toString()) );
        if (listener != null)
            listener.onRewardedVideoStarted(info);
    }

    @Override
    public void onUserRewarded(MaxAd ad, MaxReward reward)
    {

        LogUtils.d(TAG, String.format("onUserRewarded - %s", ad.toString()) );
        if (listener != null)
            listener.onReward(info);
    }

    /**
     * Writes forCache back into the info, then destroys the MAX instance and requests a new one.
     * The ad code id is read again after checkNextAdRequest, so the new instance uses whatever id
     * the info now holds.
     */
    public void reload(boolean forCache, boolean checkNextOffer) {
        LogUtils.d(TAG, "reload");
        // Cleared so doLoad issues the new request even if the old one never finished.
        loading = false;
        info.setLoadForCache(forCache);
        if (checkNextOffer) {
            info.checkNextAdRequest();
        }

        info.refreshAdTraceId();

        // 销毁广告,立即开始加载
        rewardedAd.destroy();
        rewardedAd = MaxRewardedAd.getInstance( info.getAdCodeId(), activity );
        rewardedAd.setListener(this);

        doLoad();
    }
    public void setListener(RewardVideoListener listener) {
        this.listener = listener;
    }

    public void showAd() {
        if(isReady())
            rewardedAd.showAd();
    }
}
