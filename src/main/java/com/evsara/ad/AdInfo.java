/*
 * Describes one ad request: its type, view size, scene and position ids, a random trace id, and a
 * queue of AdConfig entries with a cursor that picks the current one. AdInfoBuilder fills the
 * descriptive fields and sets the cursor to -1, and the caller attaches the queue with
 * setAdRequestQueue. Each checkNextAdRequest then moves to the next entry and makes it current.
 * The getters for code id, platform type and params read that current entry and return "" while
 * none is selected.
 */
package com.evsara.ad;

import app.ads.config.AdConfig;

import android.text.TextUtils;

import com.evsara.utils.RandomUtils;

import java.util.List;

public class AdInfo {
    private String adType;
    private int viewWidth;
    private int viewHeight;
    private boolean loadForCache;
    private String adUseScene;
    private String adTraceId;
    private String adSceneId;
    /**
     * The current queue entry; it stays null until setCurAdPlatformInfo or checkNextAdRequest sets
     * it.
     */
    private AdConfig adPlatformInfo;
    /**
     * Public as well as settable through setAdRequestQueue, which stores the caller's list
     * reference rather than a copy.
     */
    public List<AdConfig> adRequestQueue;
    /**
     * Cursor into adRequestQueue; it is 0 after the plain constructor and -1 after
     * AdInfoBuilder.build.
     */
    private int queueIndex;
    private String adPosId;
    private String adEntrance;

    public AdInfo() {
        refreshAdTraceId();
    }

    /**
     * Moves the cursor one step and wraps it past the end, e.g. with 3 entries -1 becomes 0 and 2
     * becomes 3 and then 0. A null or empty queue leaves both the cursor and the current entry
     * unchanged.
     */
    public void checkNextAdRequest() {
        if (null != adRequestQueue && adRequestQueue.size() > 0) {
            queueIndex++;
            if (queueIndex >= adRequestQueue.size()) {
                queueIndex = 0;
            }
            setCurAdPlatformInfo(adRequestQueue.get(queueIndex));
        }
    }

    /**
     * Prefers the old-user id and falls back to the new-user id only when the old one is empty.
     * With both set it returns old, with old empty it returns new, and with new empty it returns
     * old even if that is empty too.
     */
    public String getAdCodeId() {
        if (adPlatformInfo != null) {
            if (TextUtils.isEmpty(adPlatformInfo.getNewUserAdsId())) {
                return adPlatformInfo.getOldUserAdsId();
            } else if (TextUtils.isEmpty(adPlatformInfo.getOldUserAdsId())) {
                return adPlatformInfo.getNewUserAdsId();
            } else {
                return adPlatformInfo.getOldUserAdsId();
            }
        }
        return "";
    }

    public String getAdEntrance() {
        return adEntrance;
    }

    public AdConfig getAdPlatformInfo() {
        return adPlatformInfo;
    }

    public String getAdPlatformType() {
        return adPlatformInfo != null ? adPlatformInfo.getAdsPlatform() : "";
    }

    public String getAdPosId() {
        return adPosId;
    }

    public List<AdConfig> getAdRequestQueue() {
        return adRequestQueue;
    }

    public String getAdSceneId() {
        return adSceneId;
    }

    public String getAdTraceId() {
        return adTraceId;
    }

    public String getAdType() {
        return adType;
    }

    public String getAdUseScene() {
        return adUseScene;
    }

    /**
     * Returns param1 of the current entry, or "" when none is selected; getB2 and getExtra follow
     * the same rule for param2 and extra.
     */
    public String getB1() {
        return adPlatformInfo == null ? "" : adPlatformInfo.getParam1();
    }

    public String getB2() {
        return adPlatformInfo == null ? "" : adPlatformInfo.getParam2();
    }

    public String getExtra() {
        return adPlatformInfo == null ? "" : adPlatformInfo.getExtra();
    }

    public int getViewHeight() {
        return viewHeight;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    public boolean isLoadForCache() {
        return loadForCache;
    }

    /**
     * Each call replaces the trace id with a new 16-character random string; the constructor calls
     * it, so every AdInfo starts with one.
     */
    public void refreshAdTraceId() {
        adTraceId = RandomUtils.randomString(16);
    }

    public void setAdEntrance(String adEntrance) {
        this.adEntrance = adEntrance;
    }

    public void setAdPosId(String adPosId) {
        this.adPosId = adPosId;
    }

    public void setAdRequestQueue(List<AdConfig> adRequestQueue) {
        this.adRequestQueue = adRequestQueue;
    }

    public void setAdSceneId(String adSceneId) {
        this.adSceneId = adSceneId;
    }

    public void setAdTraceId(String adTraceId) {
        this.adTraceId = adTraceId;
    }

    public void setAdUseScene(String adUseScene) {
        this.adUseScene = adUseScene;
    }


    /**
     * Leaves queueIndex alone, so a later checkNextAdRequest steps from the old cursor and not
     * from where this entry sits in the queue.
     */
    public void setCurAdPlatformInfo(AdConfig platformInfo) {
        adPlatformInfo = platformInfo;
    }

    public void setLoadForCache(boolean loadForCache) {
        this.loadForCache = loadForCache;
    }

    /**
     * adType is fixed by the constructor, and the other fields default to null, 0 or false unless
     * their with-method is called.
     */
    public static class AdInfoBuilder {
        private String adType;
        private int viewWidth;
        private int viewHeight;
        private boolean loadForCache;
        private String adUseScene;
        private String adTraceId;
        private String adSceneId;
        private String adPosId;
        private String adEntrance;

        public AdInfoBuilder(String adType) {
            this.adType = adType;
        }

        public AdInfoBuilder withViewHeight(int viewHeight) {
            this.viewHeight = viewHeight;
            return this;
        }

        public AdInfoBuilder withAdPosId(String adPosId) {
            this.adPosId = adPosId;
            return this;
        }

        public AdInfoBuilder withLoadForCache(boolean loadForCache) {
            this.loadForCache = loadForCache;
            return this;
        }

        /**
         * Starting from new AdInfo() gives the result a fresh random trace id, which is
         * overwritten only when withAdTraceId supplied a non-null value. The builder does not set
         * the queue, so checkNextAdRequest does nothing until setAdRequestQueue is called.
         */
        public AdInfo build() {
            AdInfo adInfo = new AdInfo();
            adInfo.adType = adType;
            adInfo.viewWidth = viewWidth;
            adInfo.viewHeight = viewHeight;
            adInfo.loadForCache = loadForCache;
            adInfo.adUseScene = adUseScene;
            adInfo.adSceneId = adSceneId;
            if (adTraceId != null) {
                adInfo.adTraceId = adTraceId;
            }
            adInfo.adPosId = adPosId;
            adInfo.adEntrance = adEntrance;
            // With -1, the first checkNextAdRequest lands on index 0 and so selects the first
            // queue entry.
            adInfo.queueIndex = -1;
            return adInfo;
        }

        public AdInfoBuilder withViewWidth(int viewWidth) {
            this.viewWidth = viewWidth;
            return this;
        }

        public AdInfoBuilder withAdSceneId(String adSceneId) {
            this.adSceneId = adSceneId;
            return this;
        }

        public AdInfoBuilder withAdTraceId(String adTraceId) {
            this.adTraceId = adTraceId;
            return this;
        }

        public AdInfoBuilder withAdUseScene(String adUseScene) {
            this.adUseScene = adUseScene;
            return this;
        }

        public AdInfoBuilder withAdEntrance(String adEntrance) {
            this.adEntrance = adEntrance;
            return this;
        }
    }
}
