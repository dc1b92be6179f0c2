/*
 * Package-visible holder for server address parts, a socket URL and three feature flags,
 * defaulting to null and false.
 */
package com.cyreren;

public class LicenseDetails {

    boolean secured = false;
    String serverIP = null;
    String serverPort = null;
    String serverChannelName = null;
    boolean isGeoLocationEnabled = false;
    boolean isDeviceTrackingEnabled = false;
    boolean isUserInputAnalysisEnabled = false;
    String socketUrl = null;

}
