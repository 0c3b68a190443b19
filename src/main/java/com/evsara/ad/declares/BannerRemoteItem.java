/*
 * Remote config item holding a banner scene id and refresh interval.
 */
package com.evsara.ad.declares;

public class BannerRemoteItem {
  public String sceneId;
  public int refreshInterval;
}
