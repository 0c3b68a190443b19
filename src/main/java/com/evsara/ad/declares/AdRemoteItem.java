/*
 * Remote config item holding scene ids, a mode and an interval.
 */
package com.evsara.ad.declares;

public class AdRemoteItem {
    public String[] sceneId;
    public int adMode;
    public int interval;
}
