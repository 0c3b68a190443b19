/*
 * Stand-in for AppLovin MAX's waterfall of one load (an ad service, not rebuilt here).
 */
package com.applovin.mediation;

import java.util.Arrays;
import java.util.List;

public class MaxAdWaterfallInfo {
    private final List<MaxNetworkResponseInfo> networkResponses;

    public MaxAdWaterfallInfo(MaxNetworkResponseInfo... responses) {
        networkResponses = Arrays.asList(responses);
    }

    public List<MaxNetworkResponseInfo> getNetworkResponses() {
        return networkResponses;
    }
}
