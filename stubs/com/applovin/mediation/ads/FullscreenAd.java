/*
 * Part of the stand-in for AppLovin MAX (an ad service, not rebuilt here): what its interstitial
 * and rewarded ads share. Every callback is posted to the main looper. A load of a non-empty ad
 * unit id fills the ad and makes it ready; an empty one fails. Showing a ready ad displays it,
 * lets the subclass add its own callbacks, and hides it again.
 */
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

abstract class FullscreenAd {
    private static final int NO_FILL = 204;

    private final String adUnitId;
    private MaxAd loadedAd;
    private boolean destroyed;
    MaxAdListener listener;

    FullscreenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Runs the task on the main looper unless the ad has been destroyed by then. */
    void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!destroyed && listener != null) {
                task.run();
            }
        });
    }

    void onShown(MaxAd ad) {
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return !destroyed && loadedAd != null;
    }

    /** A filled ad for a non-empty ad unit id; for an empty one the listener hears the failure. */
    static MaxAd fill(String adUnitId, MaxAdListener listener) {
        if (TextUtils.isEmpty(adUnitId)) {
            listener.onAdLoadFailed(adUnitId, new MaxError(NO_FILL, "No fill for an empty ad unit id"));
            return null;
        }
        return new MaxAd(adUnitId);
    }

    public void loadAd() {
        post(() -> {
            loadedAd = fill(adUnitId, listener);
            if (loadedAd != null) {
                listener.onAdLoaded(loadedAd);
            }
        });
    }

    public void showAd() {
        if (!isReady()) {
            return;
        }
        final MaxAd ad = loadedAd;
        loadedAd = null;
        post(() -> {
            listener.onAdDisplayed(ad);
            onShown(ad);
            listener.onAdHidden(ad);
        });
    }

    public void destroy() {
        destroyed = true;
        loadedAd = null;
    }
}
