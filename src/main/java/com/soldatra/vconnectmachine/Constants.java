/*
 * Shared keys: the preferences file name, its entry keys, and TURN server login strings.
 */
package com.soldatra.vconnectmachine;

public interface Constants {
    String PREFERENCE_NAME = "WebRtc";
    String PREP_SERVICE_URL = "serviceUrl";
    String PREP_API_KEY = "apiKey";
    String PREP_LOGO_URL = "logoUrl";
    String USERNAME = "turnserver";
    String PASSWORD = "<TURN_PASSWORD>";
}
