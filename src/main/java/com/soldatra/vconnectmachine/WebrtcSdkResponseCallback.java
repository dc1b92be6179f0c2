/*
 * Receives a result as a numeric code, a message and a JSON payload.
 */
package com.soldatra.vconnectmachine;

import org.json.JSONObject;

public interface WebrtcSdkResponseCallback {
    void response(int code, String message, JSONObject data);
}
