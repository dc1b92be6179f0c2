/*
 * Receives each Service request's outcome: either a JSON answer or a failure message.
 */
package com.soldatra.vconnectmachine;

import org.json.JSONObject;

public interface ServiceCallback {
    void onFetchComplete(JSONObject result);

    void onFetchFailure(String msg);
}
