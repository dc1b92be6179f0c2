/*
 * Declares the package-private contract for reading device data through a Context: location and
 * sensor readings as string arrays, typing speed, a JSON device payload, a timestamp and an IP
 * address. Every method can throw PassiveException; location, payload and IP can also throw
 * RequestPermissionException, location can throw GPSDisableException and the payload can throw
 * JSONException.
 */
package com.cyreren;

import android.content.Context;

import com.cyreren.exceptions.GPSDisableException;
import com.cyreren.exceptions.PassiveException;
import com.cyreren.exceptions.RequestPermissionException;

import org.json.JSONException;
import org.json.JSONObject;

interface PassiveInterface {

    /*--------------------------------------------------
                    Class Getter Setter
    --------------------------------------------------*/
    String[] getLocation(Context context) throws RequestPermissionException, GPSDisableException, PassiveException;
    String[] getInclination(Context context) throws PassiveException ;
    String[] getDeviceVelocity(Context context) throws PassiveException ;
    String[] getGravityValue(Context context) throws PassiveException ;
    String[] getGyroValue(Context context) throws PassiveException ;
    String[] getMagneticValue(Context context) throws PassiveException ;
    String[] getRotationVectorValue(Context context) throws PassiveException ;
    /**
     * Unlike the sensor getters, this returns a single double rather than a string array.
     */
    double getTypingSpeed(Context context) throws PassiveException ;
    JSONObject getDevicePayload(Context context) throws RequestPermissionException, PassiveException, JSONException;
    String getTimeStamp(Context context) throws PassiveException;
    String getIp(Context context) throws PassiveException, RequestPermissionException;
}
