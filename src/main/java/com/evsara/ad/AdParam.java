/*
 * Value object holding five optional string identifiers for an ad placement. It has no setters, so
 * only Builder.build fills it, and any field the builder was not given stays null. Of these
 * fields, AdManager's deprecated load methods read only adUseScene.
 */
package com.evsara.ad;

public class AdParam {
    private String adSceneId; // 广告场景ID
    private String adUseScene; // 广告使用场景
    private String appSceneId; // 应用场景ID
    private String adPosId;    // 广告位代码
    private String adEntrance; // 广告入口

    public String getAdEntrance() {
        return adEntrance;
    }

    public String getAdPosId() {
        return adPosId;
    }

    public String getAdSceneId() {
        return adSceneId;
    }

    public String getAdUseScene() {
        return adUseScene;
    }

    public String getAppSceneId() {
        return appSceneId;
    }

    public static class Builder {
        private String adSceneId;
        private String adUseScene;
        private String appSceneId;
        private String adPosId;
        private String adEntrance;

        public Builder adEntrance(String adEntrance) {
            this.adEntrance = adEntrance;
            return this;
        }

        public Builder adPosId(String adPosId) {
            this.adPosId = adPosId;
            return this;
        }

        public Builder adSceneId(String adSceneId) {
            this.adSceneId = adSceneId;
            return this;
        }

        public Builder adUseScene(String adUseScene) {
            this.adUseScene = adUseScene;
            return this;
        }

        public Builder appSceneId(String appSceneId) {
            this.appSceneId = appSceneId;
            return this;
        }

        /**
         * Copies the builder's current values into a new AdParam, so one builder can produce
         * several params, and setting builder fields after build leaves earlier params unchanged.
         */
        public AdParam build() {
            AdParam param = new AdParam();
            param.adSceneId = this.adSceneId;
            param.adUseScene = this.adUseScene;
            param.appSceneId = this.appSceneId;
            param.adPosId = this.adPosId;
            param.adEntrance = this.adEntrance;
            return param;
        }
    }
}
