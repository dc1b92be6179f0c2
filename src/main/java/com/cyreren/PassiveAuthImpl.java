/*
 * Implements AuthInterface by forwarding every call unchanged to one PassiveAuthImplInner built
 * from the constructor's context. Connector keeps one instance and calls loadSDK on it before each
 * user operation. The context argument of each call is passed on separately from the
 * constructor's.
 */
package com.cyreren;

import android.content.Context;

import com.cyreren.auth.PassiveAuthResponse;
import com.cyreren.exceptions.GPSDisableException;
import com.cyreren.exceptions.PassiveException;
import com.cyreren.exceptions.RequestPermissionException;

import org.json.JSONException;

class PassiveAuthImpl implements AuthInterface {

    /**
     * Package-visible; assigned once in the constructor and used by every method.
     */
    PassiveAuthImplInner passiveAuthImplInner = null;

    public PassiveAuthImpl(Context context){
        // The field initializer has already run and set null, so this test always passes and the
        // inner object is always created.
        if (passiveAuthImplInner == null) {
            passiveAuthImplInner = new PassiveAuthImplInner(context);
        }
    }

    @Override
    public PassiveAuthResponse loadSDK(Context context, String license) throws PassiveException, JSONException {
        return passiveAuthImplInner.loadSDK(context, license);
    }

    @Override
    public PassiveAuthResponse createUser(Context context, String appName, String userId, String email) throws PassiveException, JSONException {
        return passiveAuthImplInner.createUser(context, appName, userId, email);
    }

    @Override
    public PassiveAuthResponse registerUser(Context context, String appName, String userId, String token, String email) throws RequestPermissionException, GPSDisableException, PassiveException, JSONException {
        return passiveAuthImplInner.registerUser(context, appName, userId, token, email);
    }

    @Override
    public PassiveAuthResponse verifyAgainstBehaviour(Context context, String appName, String userId) throws RequestPermissionException, GPSDisableException, PassiveException, JSONException {
        return passiveAuthImplInner.verifyAgainstBehaviour(context, appName, userId);
    }

    @Override
    public PassiveAuthResponse getJsonData(Context context, String appName , String userId) throws RequestPermissionException, GPSDisableException, PassiveException, JSONException {
        return passiveAuthImplInner.getJsonData(context, appName, userId);
    }

    @Override
    public PassiveAuthResponse deleteUser(Context context, String appName, String userId) throws RequestPermissionException, GPSDisableException, PassiveException, JSONException {
        return passiveAuthImplInner.deleteUser(context, appName, userId);
    }

    @Override
    public void enableLogging(boolean logging) {
        passiveAuthImplInner.enableLogging(logging);
    }

    @Override
    public PassiveAuthResponse getLogs(Context context) throws PassiveException {
        return passiveAuthImplInner.getLogs(context);
    }

    @Override
    public PassiveAuthResponse sendLogs(Context context, String logs) throws PassiveException, JSONException {
        return passiveAuthImplInner.sendLogs(context, logs);
    }

    @Override
    public PassiveAuthResponse getLicense(Context context, String licenseKey) throws PassiveException, JSONException {
        return passiveAuthImplInner.getLicense(context, licenseKey);
    }

    @Override
    public PassiveAuthResponse unload() {
        return passiveAuthImplInner.unload();
    }

}
