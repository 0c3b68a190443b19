/*
 * Holds the event name strings used when reporting an ad request, two response stages, exposure
 * and click.
 */
package app.ad.event;

public class AdEventKeys {
	public static final String AD_REQUEST = "adRequest";
	public static final String AD_RESPONSE1 = "adResponse1";
	public static final String AD_RESPONSE2 = "adResponse2";
	public static final String AD_EXPOSURE = "adExposure";   //广告曝光上报
	public static final String AD_CLICK = "adClick";       //广告点击上报
}
