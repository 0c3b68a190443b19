/*
 * Stand-in for AppLovin MAX's banner view (an ad service, not rebuilt here). Callbacks are posted
 * to the main looper: a load of a non-empty ad unit id fills the banner, an empty one fails.
 * While auto-refresh is on, the banner loads again every "ad_refresh_seconds" (10 by default). A
 * tap on a filled banner is a click. Destroying it stops it; it stays in its parent until taken out.
 */
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;

public class MaxAdView extends FrameLayout {
    private final String adUnitId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable refresh = this::refresh;
    private MaxAdViewAdListener listener;
    private MaxAd loadedAd;
    private int refreshSeconds = 10;
    private boolean destroyed;

    public MaxAdView(String adUnitId, Activity activity) {
        super(activity);
        this.adUnitId = adUnitId;
        setOnClickListener(view -> {
            if (loadedAd != null && listener != null) {
                listener.onAdClicked(loadedAd);
            }
        });
    }

    private void refresh() {
        loadAd();
        handler.postDelayed(refresh, refreshSeconds * 1000L);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setExtraParameter(String key, String value) {
        if ("ad_refresh_seconds".equals(key)) {
            refreshSeconds = Integer.parseInt(value);
        }
    }

    public void loadAd() {
        handler.post(() -> {
            if (destroyed || listener == null) {
                return;
            }
            loadedAd = FullscreenAd.fill(adUnitId, listener);
            if (loadedAd != null) {
                listener.onAdLoaded(loadedAd);
            }
        });
    }

    public void startAutoRefresh() {
        handler.removeCallbacks(refresh);
        handler.postDelayed(refresh, refreshSeconds * 1000L);
    }

    public void stopAutoRefresh() {
        handler.removeCallbacks(refresh);
    }

    public void destroy() {
        destroyed = true;
        stopAutoRefresh();
    }
}
