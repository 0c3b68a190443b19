/*
 * Holds the remote interstitial, video and banner config items.
 */
package com.evsara.ad.declares;

public class AdRemoteConfig {

  public AdRemoteItem interstitial = null;
  public AdRemoteItem video = null;
  public BannerRemoteItem banner = null;

}
