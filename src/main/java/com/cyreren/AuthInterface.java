package com.cyreren;

import android.content.Context;

import com.cyreren.auth.PassiveAuthResponse;
import com.cyreren.exceptions.GPSDisableException;
import com.cyreren.exceptions.PassiveException;
import com.cyreren.exceptions.RequestPermissionException;

import org.json.JSONException;

/**
 * This is interface where all passive authentication library related service are defined for external invocation.
 */
interface AuthInterface {

    /**
     * Method to load SDK using license key as string.This has to be first api call to load sdk with API key.
     *
     * @param context
     * @param apikey
     * @return object of PassiveAuthResponse
     */
    PassiveAuthResponse loadSDK(Context context, String apikey) throws PassiveException, JSONException;

    /**
     * Method to unload SDK and invoking this method which free up the resources
     *
     * @return object of PassiveAuthResponse
     */
    PassiveAuthResponse unload();

    /**
     * This method returns the collected data in JSONObject format.
     * @param context
     * @param organisation
     * @param userId
     * @return object of PassiveAuthResponse
     * @throws PassiveException
     * @throws RequestPermissionException
     * @throws GPSDisableException
     * @throws JSONException
     */
    PassiveAuthResponse getJsonData(Context context, String organisation, String userId) throws RequestPermissionException, GPSDisableException, PassiveException,JSONException;

    /**
     * This method verifies user behaviour using organisation and userId.
     *
     * @param context
     * @param organisation
     * @param userId
     */
    PassiveAuthResponse verifyAgainstBehaviour(Context context, String organisation, String userId) throws RequestPermissionException, GPSDisableException, PassiveException,JSONException;

    /**
     * Once user is enrolled then registering user against organistion.After passive authentication, if user is not found then error is triggered.
     * @param context
     * @param organisation
     * @param userId
     * @param deviceName
     * @param deviceModel
     * @return
     */
    PassiveAuthResponse registerUser(Context context, String organisation, String userId, String deviceName, String deviceModel) throws RequestPermissionException, GPSDisableException, PassiveException,JSONException;

    /**
     * Once user is enrolled then deleting user.If user is not found then error is triggered.
     * @param context
     * @param organisation
     * @param userId
     * @return
     */
    PassiveAuthResponse deleteUser(Context context, String organisation, String userId) throws RequestPermissionException, GPSDisableException, PassiveException,JSONException;

    /**
     * Method is used to enable and disable logging.
     * @param logging
     */
    void enableLogging(boolean logging);

    /**
     * send logs to the server.
     */
    PassiveAuthResponse sendLogs(Context context, String token) throws PassiveException, JSONException;
    
    /**
     * The license key is generated from server and is stored inside SDK which return the complete response like address, package, validity and max user.
     * @param context
     * @param token
     * @return
     */
    PassiveAuthResponse getLicense(Context context, String token) throws PassiveException, JSONException;

    /**
     * Get Logs
     * @param context
     * @return
     */
    PassiveAuthResponse getLogs(Context context) throws PassiveException;

    /**
     * Unlike registerUser and deleteUser, this declares only PassiveException and JSONException,
     * not RequestPermissionException or GPSDisableException. It takes a device model but no device
     * name.
     */
    PassiveAuthResponse createUser(Context context, String organisation, String userid, String devicemodel) throws PassiveException, JSONException;

}
