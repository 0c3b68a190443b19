/*
 * Stand-in for Google Play services' exception (a service on the device, not rebuilt here).
 */
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
