/*
 * Stand-in for Sensors Data's dynamic super properties (an analytics service, not rebuilt here):
 * asked again for every event.
 */
package com.sensorsdata.analytics.android.sdk;

import org.json.JSONObject;

public interface SensorsDataDynamicSuperProperties {
    JSONObject getDynamicSuperProperties();
}
