/*
 * Stand-in for Sensors Data's start options (an analytics service whose SDK is seven AAR modules,
 * not rebuilt here): the server URL events go to and the log switch. The stand-in tracks nothing
 * automatically.
 */
package com.sensorsdata.analytics.android.sdk;

public class SAConfigOptions {
    final String serverUrl;
    boolean logEnabled;

    public SAConfigOptions(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public SAConfigOptions setAutoTrackEventType(int eventType) {
        return this;
    }

    public SAConfigOptions enableLog(boolean enable) {
        logEnabled = enable;
        return this;
    }
}
