/*
 * Stand-in for AppLovin MAX's per-network response (an ad service, not rebuilt here): the
 * network that filled the ad and its credentials, with the placement id.
 */
package com.applovin.mediation;

import android.os.Bundle;

public class MaxNetworkResponseInfo {
    public enum AdLoadState {
        AD_LOAD_NOT_ATTEMPTED,
        AD_LOADED,
        FAILED_TO_LOAD
    }

    public static class MaxMediatedNetworkInfo {
        private final String name;

        MaxMediatedNetworkInfo(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    private final MaxMediatedNetworkInfo mediatedNetwork;
    private final Bundle credentials = new Bundle();

    public MaxNetworkResponseInfo(String networkName, String placementId) {
        mediatedNetwork = new MaxMediatedNetworkInfo(networkName);
        credentials.putString("placement_id", placementId);
    }

    public AdLoadState getAdLoadState() {
        return AdLoadState.AD_LOADED;
    }

    public MaxMediatedNetworkInfo getMediatedNetwork() {
        return mediatedNetwork;
    }

    public Bundle getCredentials() {
        return credentials;
    }
}
