/*
 * Declares the contract Connector implements: loading and unloading with licenses, user creation,
 * activation, login, JSON data, logging, license lookup and version. Every method except
 * enableLogging answers with a PassiveAuthResponse carrying a result code and text.
 */
package com.cyreren;

import android.content.Context;

import com.solvetia.axiom.mobiletrust.face.AxiomException;
import com.cyreren.auth.PassiveAuthResponse;
import com.cyreren.exceptions.GPSDisableException;
import com.cyreren.exceptions.PassiveException;
import com.cyreren.exceptions.RequestPermissionException;

import org.json.JSONException;

public interface ConnectorInterface {

    /**
     * In Connector, the context given here is the one that later context-free calls such as
     * activateUser and login use.
     */
    PassiveAuthResponse loadSDK(Context context, String mtLicense, String ubaLicense, String publicKey) throws PassiveException;

    PassiveAuthResponse createUser(Context context, String userId, String password, String email) throws PassiveException, JSONException;

    /**
     * Connector's activateUser covers mobile-trust initialize, registration and confirm.
     */
    PassiveAuthResponse activateUser(String userId, String password, String email) throws AxiomException, RequestPermissionException, GPSDisableException, PassiveException, JSONException;

    PassiveAuthResponse login(String userId, String password) throws RequestPermissionException, GPSDisableException, PassiveException, JSONException;

    PassiveAuthResponse getJsonData(String userId, String password) throws RequestPermissionException, GPSDisableException, PassiveException, JSONException;

    PassiveAuthResponse unLoadSDK();

    void enableLogging(boolean logging);

    PassiveAuthResponse getLogs() throws PassiveException;

    PassiveAuthResponse sendLogs(String logs) throws PassiveException, JSONException;

    PassiveAuthResponse getLicense(Context context,String licenseKey) throws PassiveException, JSONException;

    PassiveAuthResponse getSDKVersion();

}
