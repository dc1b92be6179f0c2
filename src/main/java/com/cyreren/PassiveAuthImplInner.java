/*
 * Collects device, network, location, battery and motion-sensor readings into a JSON payload and
 * exchanges it with a server through form-encoded POST requests, after a signed license has
 * configured the endpoint. The constructor registers a battery broadcast receiver and six sensor
 * listeners, whose callbacks keep the latest readings in fields that the payload builders read
 * later. loadSDK must succeed first: it verifies the license signature, fills licenseDetails and
 * builds ServerURL. Until then, createUser, registerUser, verifyAgainstBehaviour, getJsonData,
 * deleteUser and sendLogs return result code -1 with "Load SDK first". When logging is enabled,
 * diagnostic text goes to a private file that getLogs reads back, and unload stops the sensors and
 * the receiver.
 */
package com.cyreren;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.StrictMode;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.URLUtil;

import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import com.example.amt.R;
import com.cyreren.auth.PassiveAuthResponse;
import com.cyreren.exceptions.GPSDisableException;
import com.cyreren.exceptions.PassiveException;
import com.cyreren.exceptions.RequestPermissionException;
import com.soldatra.axiom.mobiletrust.app.helper.Base64;
import com.solvetia.axiom.mobiletrust.crypto.CryptoManager;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves each AuthInterface call through a private counterpart and, as a SensorEventListener,
 * receives the events of the sensors that init registers. One instance holds all mutable state:
 * the license, the endpoint, the latest sensor samples, the battery values and the debug flag.
 * Sensor callbacks, the battery receiver and the API methods all read and write that state. A
 * caller keeps a single instance from construction to unload, because only the constructor
 * registers the listeners.
 */
class PassiveAuthImplInner implements AuthInterface, SensorEventListener {

    /**
     * Log tag for the Logcat messages written by getIp's error path and by the payload builders.
     */
    private static final String TAG = "PassiveAuthImplInner";
    public static final int AES_KEY_SIZE_128 = 128;

    /**
     * Last endpoint string built from the license. loadSDKInner stores the channel endpoint here,
     * and deleteUserInner later overwrites it with its own endpoint. Only the local URL inside
     * deleteUserInner is opened from that second value; the ServerURL field keeps the channel
     * endpoint.
     */
    private String Serverpath;
    /**
     * Battery percentage as text, written by BatteryStatusAndLevelReceiver. It stays null until
     * the first ACTION_BATTERY_CHANGED broadcast, and getBatteryLevel reports "0" in that case.
     */
    private String batteryLevel;
    /**
     * Holds one of the five BatteryManager status codes handled in the receiver. It remains 0
     * until a broadcast with one of those codes arrives, and any other code leaves the previous
     * value in place.
     */
    private int batteryStatus = 0;
    /**
     * Latest TYPE_ACCELEROMETER axes, copied in onSensorChangedInner. They are null until the
     * first event arrives, and getInclination reports zeros while any of them is null.
     */
    private Float xInclination;
    private Float yInclination;
    private Float zInclination;
    /**
     * Latest TYPE_LINEAR_ACCELERATION axes; despite the names they are the acceleration values
     * from the event and not an integrated speed. They stay null until the first event.
     */
    private Float xVelocity;
    private Float yVelocity;
    private Float zVelocity;
    /**
     * Latest TYPE_GYROSCOPE axes, the rates of rotation around x, y and z. They stay null on
     * devices whose sensor never delivers an event.
     */
    private Float xGyroValues;
    private Float yGyroValues;
    private Float zGyroValues;
    /**
     * Latest TYPE_MAGNETIC_FIELD axes as delivered by the platform. getMagneticValue reports zeros
     * while any of them is still null.
     */
    private Float xMagneticValue;
    private Float yMagneticValue;
    private Float zMagneticValue;
    /**
     * First three components of the latest TYPE_ROTATION_VECTOR event; any further component in
     * the event is not kept.
     */
    private Float xRotationValue;
    private Float yRotationValue;
    private Float zRotationValue;
    /**
     * Latest TYPE_GRAVITY axes. They stay null until the first event, and getGravityValue then
     * reports zeros.
     */
    private Float xGravityValues;
    private Float yGravityValues;
    private Float zGravityValues;
    /**
     * Gates every writeFile diagnostic and the whole of getLogs. It is off by default, switched by
     * enableLogging and reset to false by unloadInner.
     */
    private boolean debugEnable = false;
    /**
     * Null until loadSDKInner has verified a license. While it is null, the server calls return
     * "Load SDK first" instead of throwing, and unloadInner sets it back to null.
     */
    private LicenseDetails licenseDetails = null;
    /**
     * Channel endpoint built by loadSDKInner and opened by createUser, registerUser,
     * verifyAgainstBehaviour and sendLogs. deleteUserInner declares a local variable of the same
     * name, so its requests never go through this field.
     */
    private URL ServerURL = null;
    /**
     * RSA key that loadSDKInner parses from serverKey and assigns through this.publicKey.
     */
    private PublicKey publicKey = null;
    /**
     * Private preferences file named PassiveAuthSDK. Successful create and verify calls store the
     * userId and socketUrl keys here through apply().
     */
    private SharedPreferences sharedPreferences = null;
    /**
     * Kept so unloadInner can unregister this listener from all six sensors with a single call.
     */
    private SensorManager sensorManager = null;
    /**
     * Context on which the battery receiver was registered. Unregistering must use that same
     * context, so it is kept until unloadInner clears it.
     */
    private Context receiverContext = null;
    /**
     * Receiver that feeds batteryLevel and batteryStatus. unloadInner nulls it after
     * unregistering, which makes a second unload skip the unregister step.
     */
    private BatteryStatusAndLevelReceiver batteryStatusAndLevelReceiver = null;

    /**
     * Base64 text that loadSDKInner decodes and parses as an X.509-encoded RSA public key. If the
     * decoded bytes are not a valid key spec, loadSDKInner throws a PassiveException carrying the
     * InvalidKeySpecException message.
     */
    private String serverKey="MIIBIjA NBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAm7/yiKcgEfzKG/6BoCype9tvNENSGscOwwsZorFhWtLR6fLiX3X7hIZQhho7Vq0tVOx4ME9BQ7cPXjmmIw0nD9rpBdEK0UphoyYW4hgLg5XfvVX9DMYrvIBV0EgwqkvT5xaqmPjl+HpPGWQsNCvx7RSRi3pVXQe2gV1LcIYrrVCDl+GoZjaz5BKlbtzYneapCdOQ9faOsPaCNoKe9iXa3JTifkyZgGwHsCghMs9yacdU1OdmhzXKuJCU8tDM8gLHGs48htL0NtQCNW9o5Fp21xtPer4uM7mOyavAceqlDRDk04jadfCyJeKgdP1wI/vnyd9bK0jGqGcHb03tF8Y9AwIDAQAB";

    /**
     * Name shared by the preferences file and the private log file that writeFile writes to and
     * loadLogsFromFile reads.
     */
    private static final String PassiveAuthSDK = "PassiveAuthSDK";

    /**
     * Registration happens here, at construction, so readings begin to arrive before loadSDK is
     * called and keep arriving until unload.
     */
    public PassiveAuthImplInner(Context context) {
        init(context);

    }

    /**
     * The battery receiver is registered before the sensor service is looked up. If requireNonNull
     * then fails, the receiver is already registered on the passed context, but no sensor is.
     */
    private void init(Context context) {
        sharedPreferences = context.getSharedPreferences(PassiveAuthSDK, Context.MODE_PRIVATE);
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver normally gets the current
        // battery state right after registration rather than waiting for the next change.
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        /** Instantiates the broadcastreceiver class for getting
         battery status and battery level. */
        batteryStatusAndLevelReceiver = new BatteryStatusAndLevelReceiver();
        // Registers a receiver to receive ACTION_BATTERY_CHANGED; unload unregisters it.
        receiverContext = context;
        context.registerReceiver(batteryStatusAndLevelReceiver, ifilter);
        // Create the services for getting sensor values (accelerometer, gyro, gravity, rotation, MagneticField)
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Without a sensor service, construction stops here with a NullPointerException that
        // carries this message.
        Objects.requireNonNull(sensorManager, "SensorManager of sensor service is null");
        // getDefaultSensor returns null on a device without that sensor type; the field triple for
        // that type then never receives an event and keeps its null values. SENSOR_DELAY_NORMAL is
        // enough because only the latest sample is ever kept.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION), SensorManager.SENSOR_DELAY_NORMAL);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), SensorManager.SENSOR_DELAY_NORMAL);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_NORMAL);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY), SensorManager.SENSOR_DELAY_NORMAL);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR), SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * Walks every network interface and returns the last non-loopback IPv4 address it sees, or
     * "not_found" when none exists; IPv6 addresses are skipped. It needs ACCESS_WIFI_STATE and
     * throws RequestPermissionException without it. Any error while listing interfaces is wrapped
     * in PassiveException, which the payload callers turn into "not_found".
     */
    private String getIp(Context context) throws PassiveException, RequestPermissionException {

        if(context==null){
            if(debugEnable)
            {
                writeFile(context, PassiveAuthSDK, "getIp::Context can not be null", true);
            }
            throw new PassiveException("Context can not be null");
        }
        // PermissionChecker also takes app-op restrictions into account, not only the runtime
        // grant.
        int status =  PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_WIFI_STATE);
        if (status==  PermissionChecker.PERMISSION_GRANTED) {
            try {
                String ipv4Address = "not_found";
                // Any exception here, including one raised while listing the interfaces, is caught
                // below and rethrown as a PassiveException whose message starts with "getIp".
                List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
                for (NetworkInterface intf : interfaces) {
                    List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                    for (InetAddress addr : addrs) {
                        // Each qualifying address overwrites the previous one. With both a Wi-Fi
                        // and a mobile interface holding IPv4 addresses, the one enumerated last
                        // is returned.
                        if (!addr.isLoopbackAddress()) {
                            String addressString = addr.getHostAddress();
                            // Addresses without a colon are IPv4 addresses.
                            boolean isIPv4 = addressString.indexOf(':') < 0;
                            if (isIPv4) {
                                ipv4Address = addressString;
                            }
                        }
                    }
                }
                // If only loopback or IPv6 addresses exist, the initial "not_found" is returned.
                return ipv4Address;
            } catch (Exception ex) {
                Log.e(TAG, "getIp-", ex);
                if(debugEnable)
                {
                    writeFile(context, PassiveAuthSDK, "getIp"+"::"+ ex.toString(), true);
                }
                throw new PassiveException("getIp"+"-"+ ex.toString());
            }
        } else {
            if(debugEnable)
            {
                writeFile(context, PassiveAuthSDK, "getIp::android.permission.ACCESS_WIFI_STATE required", true);
            }
            throw new RequestPermissionException("android.permission.ACCESS_WIFI_STATE required");
        }
    }

    /**
     * Formats the current local time as day, month, year and a 12-hour clock without an AM/PM
     * marker. For example, 14:05:09 is written as 02:05:09, the same text as the same time in the
     * morning.
     */
    private String getTimeStamp(Context context) throws PassiveException {
        if(context==null){
            if(debugEnable)
            {
                writeFile(context, PassiveAuthSDK, "getTimeStamp::Context can not be null", true);
            }

            throw new PassiveException("Context can not be null");
        }
        long currentTime = System.currentTimeMillis();
        // Locale.ENGLISH only sets the calendar's week rules; the time zone is still the device
        // default, so the stamp is local time.
        Calendar cc = Calendar.getInstance(Locale.ENGLISH);
        cc.setTimeInMillis(currentTime);
        // In android.text.format.DateFormat, "hh" is the 12-hour field and "mm" is minutes, so
        // this pattern has no day-half indicator.
        String timeStamp = DateFormat.format("dd-MM-yyyy hh:mm:ss", cc).toString();

        return timeStamp;
    }


    /**
     * Formats the last accelerometer sample to four decimals per axis. If any axis is still null,
     * it returns "0.0" three times, and the caller cannot tell that from a real zero except
     * through the debug log. The context is needed only for logging.
     */
    private String[] getInclination(Context context) throws PassiveException {
        if(context==null){
            if(debugEnable)
            {
                writeFile(context, PassiveAuthSDK, "gettInclination::Context can not be null", true);
            }
            throw new PassiveException("Context can not be null");
        }
        // Always a three-element array, so callers never receive null from this method.
        String[] inclinations = new String[3];
        // All three axes are set together in onSensorChangedInner, so they are null together until
        // the first accelerometer event.
        if (xInclination != null && yInclination != null && zInclination != null) {
            inclinations[0] = String.format("%.4f", xInclination);
            inclinations[1] = String.format("%.4f", yInclination);
            inclinations[2] = String.format("%.4f", zInclination);
        } else {
            if(debugEnable)
            {
                writeFile(context, PassiveAuthSDK, "gettInclination::TYPE_ACCELEROMETER not supported", true);
            }
            inclinations[0] = String.valueOf(0.0);
            inclinations[1] = String.valueOf(0.0);
            inclinations[2] = String.valueOf(0.0);
        }

        return inclinations;

    }

    /**
     * Returns the linear-acceleration axes to four decimals, for example -0.01234 as "-0.0123". If
     * no event has arrived yet, it returns "0.0" three times.
     */
    private String[] getDeviceVelocity(Context context) throws PassiveException {
        if(context==null){
            if(debugEnable)
            {
                writeFile(context, PassiveAuthSDK, "getDeviceVelocity::Context can not be null", true);
            }
            throw new PassiveException("Context can not be null");
        }
        String[] deviceVelocity = new String[3];
        // The format uses the default locale, so the decimal separator follows the device's
        // language settings.
        if (xVelocity != null && yVelocity != null && zVelocity != null) {
            deviceVelocity[0] = String.format("%.4f", xVelocity);
            deviceVelocity[1] = String.format("%.4f", yVelocity);
            deviceVelocity[2] = String.format("%.4f", zVelocity);
        } else {
            if(debugEnable)
            {
                writeFile(context, PassiveAuthSDK, "getDeviceVelocity::TYPE_LINEAR_ACCELERATION not supported", true);
            }
            deviceVelocity[0] = String.valueOf(0.0);
            deviceVelocity[1] = String.valueOf(0.0);
            deviceVelocity[2] = String.valueOf(0.0);
        }
        return deviceVelocity;

    }


    /**
     * Returns the gyroscope rates to four decimals, for example 0.00019 as "0.0002" after
     * rounding. Before any gyroscope event it returns "0.0" for each axis.
     */
    private String[] getGyroValue(Context context) throws PassiveException {
        if(context==null){
            if(debugEnable)
            {
                writeFile(context, PassiveAuthSDK, "getGyroValueInner::Context can not be null", true);
            }
            throw new PassiveException("Context can not be null");
        }
        String[] gyroValues = new String[3];
        if (xGyroValues != null && yGyroValues != null && zGyroValues != null) {
            gyroValues[0] = String.format("%.4f", xGyroValues);
            gyroValues[1] = String.format("%.4f", yGyroValues);
            gyroValues[2] = String.format("%.4f", zGyroValues);
        } else {
            if(debugEnable)
            {
                writeFile(context, PassiveAuthSDK, "getGyroValueInner::TYPE_GYROSCOPE not supported", true);
            }
            gyroValues[0] = String.valueOf(0.0);
            gyroValues[1] = String.valueOf(0.0);
            gyroValues[2] = String.valueOf(0.0);

        }
        return gyroValues;

    }

    /**
     * Returns the magnetic-field axes to four decimals, or "0.0" three times until a
     * TYPE_MAGNETIC_FIELD event has filled all three fields.
     */
    private String[] getMagneticValue(Context context) throws PassiveException {
        if(context==null){
            if(debugEnable)
            {
                writeFile(context, PassiveAuthSDK, "getMagneticValueInner::Context can not be null", true);
            }
            throw new PassiveException("Context can not be null");
        }
        String[] MagneticValue = new String[3];
        if (xMagneticValue != null && yMagneticValue != null && zMagneticValue != null) {
            MagneticValue[0] = String.format("%.4f", xMagneticValue);
            MagneticValue[1] = String.format("%.4f", yMagneticValue);
            MagneticValue[2] = String.format("%.4f", zMagneticValue);
        } else {
            if(debugEnable)
            {
                writeFile(context, PassiveAuthSDK, "getMagneticValueInner::TYPE_MAGNETIC_FIELD not supported", true);
            }
            MagneticValue[0] = String.valueOf(0.0);
            MagneticValue[1] = String.valueOf(0.0);
            MagneticValue[2] = String.valueOf(0.0);
        }
        return MagneticValue;

    }

    /**
     * Returns the first three rotation-vector components to four decimals, or "0.0" three times
     * before the first TYPE_ROTATION_VECTOR event.
     */
    private String[] getRotationVectorValue(Context context) throws PassiveException {
        if(context==null){
            if(debugEnable)
            {
                writeFile(context, PassiveAuthSDK, "getRotationVectorValueInner::Context can not be null", true);
            }
            throw new PassiveException("Context can not be null");
        }
        String[] RotationValue = new String[3];
        if (xRotationValue != null && yRotationValue != null && zRotationValue != null) {
            RotationValue[0] = String.format("%.4f", xRotationValue);
            RotationValue[1] = String.format("%.4f", yRotationValue);
            RotationValue[2] = String.format("%.4f", zRotationValue);
        } else {
            if(debugEnable)
            {
                writeFile(context, PassiveAuthSDK, "getRotationVectorValueInner::TYPE_ROTATION_VECTOR not supported", true);
            }
            RotationValue[0] = String.valueOf(0.0);
            RotationValue[1] = String.valueOf(0.0);
            RotationValue[2] = String.valueOf(0.0);
        }
        return RotationValue;

    }

    /**
     * Returns the gravity axes to four decimals; a device lying flat gives a z value near "9.8".
     * Before any gravity event it returns "0.0" three times.
     */
    private String[] getGravityValue(Context context) throws PassiveException {
        if(context==null){
            if(debugEnable)
            {
                writeFile(context, PassiveAuthSDK, "getGravityValueInner::Context can not be null", true);
            }
            throw new PassiveException("Context can not be null");
        }

        String[] GravityValue = new String[3];
        if (xGravityValues != null && yGravityValues != null && zGravityValues != null) {
            GravityValue[0] = String.format("%.4f", xGravityValues);
            GravityValue[1] = String.format("%.4f", yGravityValues);
            GravityValue[2] = String.format("%.4f", zGravityValues);
        } else {
            if(debugEnable)
            {
                writeFile(context, PassiveAuthSDK, "getGravityValueInner::TYPE_GRAVITY not supported", true);
            }
            GravityValue[0] = String.valueOf(0.0);
            GravityValue[1] = String.valueOf(0.0);
            GravityValue[2] = String.valueOf(0.0);
        }
        return GravityValue;

    }

    /**
     * Returns the last stored BatteryManager status code, or 0 if no handled status has been
     * received yet.
     */
    private int getBatteryStatus() {
        return batteryStatus;
    }

    /**
     * Returns the stored percentage, or "0" when the receiver has not run yet or stored an empty
     * string.
     */
    private String getBatteryLevel() {
        String batteryLevelInfo = "0";
        if (null != batteryLevel && batteryLevel.length() > 0) {
            batteryLevelInfo = batteryLevel;
        }
        return batteryLevelInfo;
    }

    /**
     * Builds the device-tracking JSON that registerUser, verifyAgainstBehaviour and getJsonData
     * extend with behaviour fields. Build constants are read directly, and the other values come
     * from the helper methods. The identifier and MAC helpers can throw RequestPermissionException
     * or PassiveException, which aborts the whole payload before any key is written.
     */
    private JSONObject getDevicePayload(Context context) throws PassiveException, RequestPermissionException, JSONException {

        if(context==null){
            if(debugEnable)
            {
                writeFile(context, PassiveAuthSDK, "getDevicePayload::Context can not be null", true);
            }
            throw new PassiveException("Context can not be null");
        }
        int buildVersion = Build.VERSION.SDK_INT;
        long buildTime = Build.TIME;
        String buildManufacturer = Build.MANUFACTURER;
        String buildProduct = Build.PRODUCT;
        String buildModel = Build.MODEL;
        String buildBrand = Build.BRAND;
        String buildDevice = Build.DEVICE;
        String buildFingerPrint = Build.FINGERPRINT;
        String buildHardware = Build.HARDWARE;
        String buildType = Build.TYPE;
        String buildDisplay = Build.DISPLAY;
        String buildHost = Build.HOST;
        String buildID = Build.ID;
        String osName = "Android";
        // On API 29 and later this is the Settings.Secure ANDROID_ID and not a hardware
        // identifier; see getDeviceIMEI.
        String deviceId = getDeviceIMEI(context);
        // Evaluated before the JSON object exists, so a permission failure here leaves nothing
        // half-built.
        String macAddress = getDeviceMacAddress(context);
        String carrierName = getCarrierName(context);
        String screenResolution = getScreenResolution(context);
        String timeZone = getTimeZoneName();
        String wifiSsid = getCurrentWifiSsid(context);
        String defaultLanguage = getDefaultLanguage();

        // A new object is built on each call, so the callers own it and may add their own keys to
        // it.
        JSONObject devicePayload = new JSONObject();

        // int and long values are stored as JSON numbers and the others as strings. org.json drops
        // a key whose value is null instead of storing null.
        devicePayload.put("buildVersion", buildVersion);
        devicePayload.put("buildTime", buildTime);
        devicePayload.put("buildManufacturer", buildManufacturer);
        devicePayload.put("buildProduct", buildProduct);
        devicePayload.put("buildModel", buildModel);
        devicePayload.put("buildBrand", buildBrand);
        devicePayload.put("buildDevice", buildDevice);
        devicePayload.put("buildFingerPrint", buildFingerPrint);
        devicePayload.put("buildHardware", buildHardware);
        devicePayload.put("buildType", buildType);
        devicePayload.put("buildDisplay", buildDisplay);
        devicePayload.put("buildHost", buildHost);
        devicePayload.put("buildID", buildID);
        devicePayload.put("osName", osName);
        devicePayload.put("deviceId", deviceId);
        devicePayload.put("macAddress", macAddress);
        devicePayload.put("carrierName", carrierName);
        devicePayload.put("screenResolution", screenResolution);
        devicePayload.put("timeZone", timeZone);
        devicePayload.put("wifiSsid", wifiSsid);
        devicePayload.put("defaultLanguage", defaultLanguage);

        return devicePayload;
    }

    /**
     * Below API 29 it needs READ_PHONE_STATE, and it reads getDeviceId below API 26 or getImei
     * otherwise. From API 29 on it reads ANDROID_ID, which needs no permission. On older devices a
     * missing permission throws RequestPermissionException, and a missing TelephonyManager throws
     * PassiveException.
     */
    private String getDeviceIMEI(Context context) throws PassiveException, RequestPermissionException {
        String imei = "";
        if(debugEnable)
        {
            writeFile(context, PassiveAuthSDK, "getDeviceIMEI"+"::"+"Build.VERSION.SDK_INT-"+Build.VERSION.SDK_INT, true);
        }
        // From API 29 ordinary apps cannot read hardware identifiers, which is why this branch
        // switches to ANDROID_ID there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (null != telephonyManager) {
                    // getImei exists only from API 26, so older devices use the deprecated
                    // getDeviceId.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        imei = telephonyManager.getDeviceId();
                    } else {
                        imei = telephonyManager.getImei();
                    }
                } else {
                    if(debugEnable)
                    {
                        writeFile(context, PassiveAuthSDK, "getDeviceIMEI::TelephonyManager is null", true);
                    }
                    throw new PassiveException("TelephonyManager is null");
                }
            } else {
                if(debugEnable)
                {
                    writeFile(context, PassiveAuthSDK, "getDeviceIMEI::READ_PHONE_STATE  permission not granted", true);
                }
                throw new RequestPermissionException("READ_PHONE_STATE  permission not granted");
            }
        } else {
                // ANDROID_ID is scoped per app signing key and user on newer Android versions, so
                // two apps on the same device can see different values.
                imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return imei;

    }

    /**
     * Looks only for the interface named wlan0, ignoring case, and formats its hardware address as
     * lowercase hex pairs joined by colons. It returns "not_found" when that interface is absent
     * or has no hardware address. It requires the INTERNET permission and throws
     * RequestPermissionException without it.
     */
    private String getDeviceMacAddress(Context context) throws PassiveException, RequestPermissionException {
        String macAddress = "not_found";
        if(debugEnable)
        {
            writeFile(context, PassiveAuthSDK, "getDeviceMacAddress"+"::"+"Build.VERSION.SDK_INT-"+Build.VERSION.SDK_INT, true);
        }
        int permission = ContextCompat.checkSelfPermission(context, Manifest.permission.INTERNET);
        if (permission == PackageManager.PERMISSION_GRANTED) {
            try {
                // A failure while listing interfaces is caught below and rethrown as
                // PassiveException.
                List<NetworkInterface> networkInterfaceList = Collections.list(NetworkInterface.getNetworkInterfaces());
                for (NetworkInterface networkInterface : networkInterfaceList) {
                    // The first interface named wlan0 ends the loop through the break below; no
                    // other interface is examined.
                    if (networkInterface.getName().equalsIgnoreCase("wlan0")) {
                        byte[] macAddressBytes = networkInterface.getHardwareAddress();
                        // A null hardware address returns at once with the same "not_found" value
                        // used when no wlan0 exists.
                        if (macAddressBytes == null) {
                            return "not_found";
                        }
                        StringBuilder macAddressBuilder = new StringBuilder();
                        for (byte b : macAddressBytes) {
                            // Masking with 0xFF turns a negative byte such as -1 into 255, so it
                            // prints as "ff" instead of a sign-extended "ffffffff".
                            String hexString = Integer.toHexString(b & 0xFF);
                            // Pads single digits so every byte takes two characters; for example
                            // 0x05 gives "5", which becomes "05".
                            if (hexString.length() == 1) {
                                hexString = "0".concat(hexString);
                            }
                            macAddressBuilder.append(hexString.concat(":"));
                        }

                        // Removes the trailing colon added after the last byte, so bytes 0x0A,
                        // 0xFF, 0x05 end as "0a:ff:05" instead of "0a:ff:05:". An empty address
                        // array skips this and gives an empty string.
                        if (macAddressBuilder.length() > 0) {
                            macAddressBuilder.deleteCharAt(macAddressBuilder.length() - 1);
                        }
                        macAddress = macAddressBuilder.toString();
                        break;
                    }
                }
            } catch (Exception ex) {
                // Any exception from the loop is reported with the method name and the exception
                // text, without debug logging.
                throw new PassiveException("getDeviceMacAddress"+"::"+ ex.toString());
            }
        } else {
            if(debugEnable)
            {
                writeFile(context, PassiveAuthSDK, "getDeviceMacAddress::INTERNET  permission not granted", true);
            }
            throw new RequestPermissionException("INTERNET  permission not granted");
        }
        return macAddress;
    }

    /**
     * Returns the network operator name. It returns "not_found" when the telephony service is
     * missing or the name is null or empty, and it never throws on those cases.
     */
    private String getCarrierName(Context context) {
        if(debugEnable)
        {
            writeFile(context, PassiveAuthSDK, "getCarrierName"+"::"+"Build.VERSION.SDK_INT-"+Build.VERSION.SDK_INT, true);
        }
        String carrierName = null;
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (null != telephonyManager) {
            carrierName = telephonyManager.getNetworkOperatorName();
        }
        // Treats an empty name the same as a missing one, so the payload always holds a non-empty
        // carrier value.
        if (null == carrierName || carrierName.length() == 0) {
            carrierName = "not_found";
        }
        return carrierName;
    }

    /**
     * Returns the default display's size in pixels as "{width,height}"; a 1080 by 2340 screen
     * gives "{1080,2340}". The pair follows the current orientation, so rotating the device swaps
     * the two numbers.
     */
    private String getScreenResolution(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // getMetrics fills the passed object in place, and the width and height fields are read
        // from it afterwards.
        display.getMetrics(displayMetrics);

        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append(displayMetrics.widthPixels);
        sb.append(",");
        sb.append(displayMetrics.heightPixels);
        sb.append("}");
        return sb.toString();
    }

    /**
     * Returns the short standard-time name of the default time zone in the default locale, or
     * "not_found" when that name is null or empty.
     */
    private String getTimeZoneName() {
        String timeZoneName = "not_found";
        if (null != TimeZone.getDefault()) {
            // Passing false for daylight returns the standard-time name even while daylight saving
            // is in effect.
            timeZoneName = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
            if (null == timeZoneName || timeZoneName.length() == 0) {
                timeZoneName = "not_found";
            }
        }
        return timeZoneName;
    }

    /**
     * Returns the SSID only while the Wi-Fi NetworkInfo reports connected, and "not_found"
     * otherwise. The platform returns a valid UTF-8 SSID wrapped in double quotes, so a network
     * named Home is stored as "\"Home\"".
     */
    @SuppressLint("MissingPermission")
    private String getCurrentWifiSsid(Context context) {
        String currentWifiSsid = "not_found";
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getNetworkInfo for TYPE_WIFI returns null when there is no Wi-Fi network, which keeps
        // the "not_found" value.
        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        WifiInfo wifiInfo = null;
        if (networkInfo != null && networkInfo.isConnected()) {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            wifiInfo = wifiManager.getConnectionInfo();
            // WifiManager is fetched only when Wi-Fi is connected, so the WIFI_SERVICE lookup is
            // skipped on mobile data.
            if (wifiInfo != null && wifiInfo.getSSID() != null) {
                currentWifiSsid = wifiInfo.getSSID();
            }
        }
        return currentWifiSsid;
    }

    /**
     * Returns the default locale's language name written in that same language, for example
     * "English" for an English locale or "Deutsch" for a German one. It returns "not_found" if the
     * name is empty.
     */
    private String getDefaultLanguage() {
        String defaultLanguage = "not_found";
        Locale locale = Locale.getDefault();
        // getDisplayLanguage with no argument uses the default display locale, which is why the
        // name appears in the device's own language.
        String displayLanguage = locale.getDisplayLanguage();
        if (null != displayLanguage && displayLanguage.length() > 0) {
            defaultLanguage = displayLanguage;
        }
        return defaultLanguage;
    }

    /**
     * Returns longitude first and latitude second, as decimal strings from LocationFinder. It
     * throws GPSDisableException when canGetLocation is false. The array is never null on return,
     * so the callers' null checks always pass.
     */
    private String[] getLocation(Context context) throws RequestPermissionException, GPSDisableException, PassiveException {
        if(context==null){
            if(debugEnable)
            {
                writeFile(context, PassiveAuthSDK, "getLocation::Context can not be null", true);
            }
            throw new PassiveException("Context can not be null");
        }
        String[] location = null;
        // A new LocationFinder is built on each call; no location state is kept in this class
        // between calls.
        LocationFinder locationFinder = new LocationFinder(context);
        if (locationFinder.canGetLocation()) {
            double latitude = locationFinder.getLatitude();
            double longitude = locationFinder.getLongitude();
            // Index 0 holds longitude and index 1 holds latitude, the order in which the callers
            // unpack them.
            location = new String[2];
            location[0] = String.valueOf(longitude);
            location[1] = String.valueOf(latitude);

        } else {
            if(debugEnable)
            {
                writeFile(context, PassiveAuthSDK, "getLocation::GPS is disabled", true);
            }
            throw new GPSDisableException("GPS is disabled");
        }

        return location;

    }

    /**
     * Forwards to loadSDKInner, as most public methods here forward to a private counterpart.
     */
    @Override
    public PassiveAuthResponse loadSDK(Context context, String license) throws  PassiveException, JSONException {
          return loadSDKInner(context,license);
    }

    /**
     * Decodes the Base64 license into a JSON envelope with _data and _signature fields. It
     * verifies the RSA signature over the decoded _data bytes with an embedded key, and only then
     * parses _data into licenseDetails. Missing server fields return result code -1 instead of
     * throwing. Otherwise it builds the channel URL and relaxes StrictMode so the blocking
     * requests that follow can run on the calling thread.
     */
    private PassiveAuthResponse loadSDKInner(Context context, String license) throws PassiveException, JSONException {
        PublicKey publicKey_license = null;

        if(debugEnable)
        {
            // A false append flag truncates the log file, so each load with logging on starts a
            // fresh log.
            writeFile(context, PassiveAuthSDK, "Passive auth SDK logs start here....", false);
        }
        if (context == null) {
            throw new PassiveException("Context can not be null");
        }

        if (license == null || license.length() == 0) {
            if(debugEnable)
            {
                writeFile(context, PassiveAuthSDK, "loadSDKInner::-License is null", true);
            }
            throw new PassiveException("License can not be null");
        }

        //Decode license
        byte[] data = Base64.decode(license);
        JSONObject jsonObject = null;
        // A license that is not JSON, or that lacks _data or _signature, throws JSONException to
        // the caller rather than PassiveException.
        jsonObject = new JSONObject(new String(data));
        String licenseData = jsonObject.getString("_data");
        String signature = jsonObject.getString("_signature");
        //Decode Data nd Signature
        byte[] baliteslicenseData = Base64.decode(licenseData);
        // The signature is decoded to raw bytes and checked against the decoded data bytes, not
        // against their Base64 text.
        byte[] balitessignature = Base64.decode(signature);

        //Public key used to verify the license signature
        String publickey_local="MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAgPPEZZFb/FI4Ea8qg80Gg6czCOzFZgtCIo6KDo94jcTrydyrweiyuDJxy6nlCqI3+7aR5B2QJkSHH+UfeyU5tI6LRHMyfjRTZBL1Bx1YtDYYiXm0JPKJtf+JrOMQZDBUq5w+q1k3Ok58kOVhIaaxcqMpJLleFpiehKJgJ9c4DhaLrFon2xKbM7r6dD6N3cj06wjV9iLhPjXIRC0ntFABGW6eh4VHvYIfnaLNiyysq5HKmd1pgv0mhOErcMOBszP3nKkJDxaEoDJAnCpqBueu7Kk/qXg5T/Uklr0A+mnGfDybDY6hcqPoYqBrRdCwIbZHHxCqBzPPwAeCCA7yh/23gwIDAQAB";
        // This embedded key verifies the license; serverKey is parsed separately below.
        byte[] baliteskey_local = Base64.decode(publickey_local);
        // The local spec named publicKey hides the field of the same name, which is why the field
        // is assigned through this.publicKey below.
        X509EncodedKeySpec publicKey = new X509EncodedKeySpec(baliteskey_local);
        // Create SDK public key
        X509EncodedKeySpec serverPublicKey = new X509EncodedKeySpec(Base64.decode(serverKey));
        try {
            //Generate public key from encoded SDK public key
            KeyFactory kf = KeyFactory.getInstance("RSA");
            // Both keys come from one KeyFactory, so a failure in either one aborts the load
            // before the license is trusted.
            publicKey_license = kf.generatePublic(publicKey);
            this.publicKey = kf.generatePublic(serverPublicKey);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            if(debugEnable)
            {
                writeFile(context, PassiveAuthSDK, "loadSDKInner::-NoSuchAlgorithmException", true);
            }
            throw new PassiveException("NoSuchAlgorithmException:"+e.getMessage());
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
            if(debugEnable)
            {
                writeFile(context, PassiveAuthSDK, "loadSDKInner::-InvalidKeySpecException", true);
            }
            throw new PassiveException("InvalidKeySpecException:"+e.getMessage());
        }
        // Verify the license data against its signature for integrity
        CryptoManager cryptoManager = new CryptoManager();
        // A false result throws PassiveException before any license field is read, so
        // licenseDetails keeps its previous value.
        boolean verify = cryptoManager.verifyDataRSA(baliteslicenseData,balitessignature,publicKey_license);
        if(verify==false)
        {
            if(debugEnable)
            {
                writeFile(context, PassiveAuthSDK, "loadSDKInner::-verify Data RSA-License is tampered!!!", true);
            }
            throw new PassiveException("License is tampered!!!");
        }
        //Create object of license data if data matches the signature
        data = baliteslicenseData;
        jsonObject = new JSONObject(new String(data));
        licenseDetails = new LicenseDetails();
        // Each key is optional and an absent key keeps the LicenseDetails default. getString and
        // getBoolean throw JSONException if a present value has the wrong type.
        if (jsonObject.has("serverIP")) {
            licenseDetails.serverIP = jsonObject.getString("serverIP");
        }
        if (jsonObject.has("serverPort")) {
            licenseDetails.serverPort = jsonObject.getString("serverPort");
        }
        if (jsonObject.has("serverChannelName")) {
            licenseDetails.serverChannelName = jsonObject.getString("serverChannelName");
        }
        if (jsonObject.has("secured")) {
            licenseDetails.secured = jsonObject.getBoolean("secured");
        }
        if (jsonObject.has("isDeviceTrackingEnabled")) {
            licenseDetails.isDeviceTrackingEnabled = jsonObject.getBoolean("isDeviceTrackingEnabled");
        }
        if (jsonObject.has("isGeoLocationEnabled")) {
            licenseDetails.isGeoLocationEnabled = jsonObject.getBoolean("isGeoLocationEnabled");
        }
        if (jsonObject.has("isUserInputAnalysisEnabled")) {
            licenseDetails.isUserInputAnalysisEnabled = jsonObject.getBoolean("isUserInputAnalysisEnabled");
        }
        if (jsonObject.has("socketUrl")) {
            licenseDetails.socketUrl = jsonObject.getString("socketUrl");
        }
        // All four connection strings must be non-empty, including socketUrl, which is later
        // stored in preferences. licenseDetails is already assigned on this path, so later calls
        // do not see "Load SDK first"; registerUser and verifyAgainstBehaviour stop at their
        // ServerURL check instead.
        if ((null == licenseDetails.serverIP || licenseDetails.serverIP.isEmpty())
                || (null == licenseDetails.serverPort || licenseDetails.serverPort.isEmpty())
                || (null == licenseDetails.serverChannelName || licenseDetails.serverChannelName.isEmpty())
                || (null == licenseDetails.socketUrl || licenseDetails.socketUrl.isEmpty())) {
            // return data
            if(debugEnable)
            {
                writeFile(context, PassiveAuthSDK, "loadSDKInner::-Server credentials missing, Please check license provided", true);
            }
            PassiveAuthResponse passiveAuthResponse = new PassiveAuthResponse();
            passiveAuthResponse.setResultCode(-1);
            passiveAuthResponse.setResult("Server credentials missing, Please check license provided");
            return passiveAuthResponse;
        }
        // The scheme follows the secured flag. The URL is built from the scheme, serverIP, a
        // colon, serverPort, a slash, serverChannelName and a fixed final path segment. A port
        // value that is not a number makes the URL constructor fail.
        if (licenseDetails.secured) {
            Serverpath= "https://" + licenseDetails.serverIP + ":" + licenseDetails.serverPort + "/" + licenseDetails.serverChannelName + "/Mobiletrust";
        } else {
            Serverpath= "http://" + licenseDetails.serverIP + ":" + licenseDetails.serverPort + "/" + licenseDetails.serverChannelName + "/Mobiletrust";
        }
        try {
            // Only the syntax is checked here; no connection is made until a request method runs.
            ServerURL = new URL(Serverpath);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            if(debugEnable)
            {
                writeFile(context, PassiveAuthSDK, "loadSDKInner::Unable to form URL with given IP PORT & ChannelName", true);
            }
            throw new PassiveException("Unable to form URL with given IP PORT & ChannelName");
        }

        // permitAll lifts StrictMode's network-on-main-thread check for the current thread only.
        // The request methods do synchronous HTTP on whatever thread calls them, so a call from
        // another thread keeps that thread's own policy.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        if(debugEnable)
        {
            writeFile(context, PassiveAuthSDK, "loadSDKInner::-SDK loaded successfully", true);
        }
        PassiveAuthResponse passiveAuthResponse = new PassiveAuthResponse();
        passiveAuthResponse.setResultCode(0);
        passiveAuthResponse.setResult("SDK loaded successfully");
        return passiveAuthResponse;

    }

    /**
     * Forwards to createUserInner.
     */
    @Override
    public PassiveAuthResponse createUser(Context context, String userId, String username, String password) throws  PassiveException, JSONException {
          return createUserInner(context,userId,username,password);
    }

    /**
     * Posts a create form with the user id as name, the username as phone and the password to
     * ServerURL. On server resultCode 0 it stores the returned data as userId, together with the
     * license socketUrl, in preferences. Non-200 statuses, empty bodies and non-zero codes come
     * back as responses; I/O failures throw PassiveException, and a malformed reply throws
     * JSONException.
     */
    private PassiveAuthResponse createUserInner(Context context, String userId, String username, String password) throws  PassiveException, JSONException {
        PassiveAuthResponse passiveAuthResponse = new PassiveAuthResponse();

        // Check weather load SDK call is done or not
        if(licenseDetails==null)
        {
            passiveAuthResponse.setResultCode(-1);
            passiveAuthResponse.setResult("Load SDK first");
            return passiveAuthResponse;
        }

        if(context==null){
            throw new  PassiveException("IllegalArgumentException: Context can not be null");
        }
        // All three must be non-null and non-empty; a string holding only a space still passes.
        if(null==userId || userId.isEmpty() || null==username || username.isEmpty() || null==password || password.isEmpty()){

            if(debugEnable)
            {
                writeFile(context, PassiveAuthSDK, "createUserInner::IllegalArgumentException: Please check input provided", true);
            }
            throw new PassiveException("IllegalArgumentException: Please check input provided");
        }


        // isNetworkAvailable only checks that some network reports CONNECTED; it does not check
        // that the server can be reached.
        if (!isNetworkAvailable(context)) {
            throw new PassiveException(context.getResources().getString(R.string.network_unreachable));
        }
        // The license's secured flag chooses between the HTTPS and HTTP handling. loadSDKInner
        // chose the URL scheme from the same flag, so the connection cast below matches the URL.
        if (licenseDetails.secured) {

            // The platform's default trust managers and host name verifier check the server

            SSLContext sslContext = null;
            try {
                // Passing null key and trust managers to init makes the context use the platform's
                // default managers and host checks.
                sslContext = SSLContext.getInstance("SSL");
                sslContext.init(null, null, new SecureRandom());
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                if(debugEnable)
                {
                    writeFile(context, PassiveAuthSDK, "NoSuchAlgorithmException:"+e, true);
                }
                throw new PassiveException("NoSuchAlgorithmException");
            } catch (KeyManagementException e) {
                e.printStackTrace();
                if(debugEnable)
                {
                    writeFile(context, PassiveAuthSDK, "KeyManagementException:"+e, true);
                }
                throw new PassiveException("KeyManagementException");
            }
            // setDefaultSSLSocketFactory is process-wide: it applies to every HttpsURLConnection
            // created afterwards anywhere in the app until another call replaces it.
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
            HttpsURLConnection urlConnection = null;
            DataOutputStream printout = null;
            try {
                urlConnection = (HttpsURLConnection) ServerURL.openConnection();
                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);
                // Only the connect timeout is set, to 180000 ms, which is three minutes. The read
                // timeout keeps its default of zero, which waits for the reply indefinitely.
                urlConnection.setConnectTimeout(180000);
                urlConnection.setRequestMethod("POST");
                // Getting the output stream opens the connection, so the later connect() call has
                // nothing left to do.
                printout = new DataOutputStream(urlConnection.getOutputStream());

                // Each name and value is URL-encoded as UTF-8 and joined as form text; for
                // example, a password "a b&c" is sent as "a+b%26c". The result is pure ASCII, so
                // writeBytes, which keeps only the low byte of each char, loses nothing.
                String content = URLEncoder.encode("_type", "UTF-8") + "=" + URLEncoder.encode("create", "UTF-8");
                content += "&" + URLEncoder.encode("name", "UTF-8") + "=" + URLEncoder.encode(userId, "UTF-8");
                content += "&" + URLEncoder.encode("phone", "UTF-8") + "=" + URLEncoder.encode(username, "UTF-8");
                content += "&" + URLEncoder.encode("password", "UTF-8") + "=" + URLEncoder.encode(password, "UTF-8");
                // The body must be written and closed before getResponseCode sends the request and
                // waits for the reply.
                printout.writeBytes(content);
                printout.flush();
                printout.close();

                //Connect
                urlConnection.connect();

                // Any status other than 200, including redirects and other 2xx codes, goes to the
                // server_unreachable branch below.
                int responseCode = urlConnection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    // readStream joins the body's lines without line breaks, which does not affect
                    // parsing the JSON.
                    String finalResponse = readStream(urlConnection.getInputStream());
                    if (!finalResponse.isEmpty()) {
                        // return data to upper class
                        JSONObject jsonObject = new JSONObject(finalResponse);
                        // getInt throws JSONException if resultCode is missing, and that exception
                        // leaves this method uncaught.
                        int resultCode = jsonObject.getInt("resultCode");
                        if (resultCode == 0) {
                            if (null != sharedPreferences) {
                                // Save the created user id and socket url
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                // The server's data value is stored as userId, not the userId
                                // argument. verifyAgainstBehaviour later stores its own argument
                                // under the same key.
                                editor.putString("userId", jsonObject.getString("data"));
                                editor.putString("socketUrl", licenseDetails.socketUrl);
                                editor.apply();
                            }
                            // return data
                            passiveAuthResponse.setResultCode(0);
                            // message and data must both be present in a successful reply, or
                            // getString throws JSONException after the preferences have already
                            // been updated.
                            passiveAuthResponse.setResult(jsonObject.getString("message"));
                            passiveAuthResponse.setData(jsonObject.getString("data"));
                            return passiveAuthResponse;


                        } else {
                            // The server's non-zero code is passed through unchanged, with its
                            // message and no data.
                            passiveAuthResponse.setResultCode(jsonObject.getInt("resultCode"));
                            passiveAuthResponse.setResult(jsonObject.getString("message"));
                            return passiveAuthResponse;
                        }

                    } else {
                        // On this path the result code is the HTTP status, 200. The plain-HTTP
                        // branch below uses -1 for the same case, so the message string is what
                        // identifies an empty reply.
                        passiveAuthResponse.setResultCode(responseCode);
                        passiveAuthResponse.setResult(context.getResources().getString(R.string.null_response_server));
                        return passiveAuthResponse;
                    }

                } else {
                    // A status such as 404 or 500 becomes the result code, paired with the
                    // server_unreachable text.
                    passiveAuthResponse.setResultCode(responseCode);
                    passiveAuthResponse.setResult(context.getResources().getString(R.string.server_unreachable));
                    return passiveAuthResponse;
                }
            } catch (IOException e) {
                e.printStackTrace();
                if(debugEnable)
                {
                    writeFile(context, PassiveAuthSDK, "IOException:"+e, true);
                }
                // The exception message may be null, in which case the PassiveException has no
                // message.
                throw new PassiveException(e.getMessage());
            }
        } else {
            // Same request and reply handling over HttpURLConnection, including the preference
            // update on success.
            HttpURLConnection urlConnection = null;
            DataOutputStream printout = null;
            try {
                urlConnection = (HttpURLConnection) ServerURL.openConnection();
                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);
                urlConnection.setConnectTimeout(180000);
                urlConnection.setRequestMethod("POST");
                printout = new DataOutputStream(urlConnection.getOutputStream());

                String content = URLEncoder.encode("_type", "UTF-8") + "=" + URLEncoder.encode("create", "UTF-8");
                content += "&" + URLEncoder.encode("name", "UTF-8") + "=" + URLEncoder.encode(userId, "UTF-8");
                content += "&" + URLEncoder.encode("phone", "UTF-8") + "=" + URLEncoder.encode(username, "UTF-8");
                content += "&" + URLEncoder.encode("password", "UTF-8") + "=" + URLEncoder.encode(password, "UTF-8");
                printout.writeBytes(content);
                printout.flush();
                printout.close();
                //Connect
                urlConnection.connect();

                int responseCode = urlConnection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    String finalResponse = readStream(urlConnection.getInputStream());
                    if (!finalResponse.isEmpty()) {
                        // return data to upper class
                        JSONObject jsonObject = new JSONObject(finalResponse);
                        int resultCode = jsonObject.getInt("resultCode");
                        if (resultCode == 0) {
                            if (null != sharedPreferences) {
                                // Save the created user id and socket url
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putString("userId", jsonObject.getString("data"));
                                editor.putString("socketUrl", licenseDetails.socketUrl);
                                editor.apply();
                            }
                            // return data
                            passiveAuthResponse.setResultCode(0);
                            passiveAuthResponse.setResult(jsonObject.getString("message"));
                            passiveAuthResponse.setData(jsonObject.getString("data"));
                            return passiveAuthResponse;


                        } else {
                            passiveAuthResponse.setResultCode(jsonObject.getInt("resultCode"));
                            passiveAuthResponse.setResult(jsonObject.getString("message"));
                            return passiveAuthResponse;
                        }

                    } else {
                        // An empty 200 body on the plain-HTTP path is reported as -1.
                        passiveAuthResponse.setResultCode(-1);
                        passiveAuthResponse.setResult(context.getResources().getString(R.string.null_response_server));
                        return passiveAuthResponse;
                    }

                } else {
                    passiveAuthResponse.setResultCode(responseCode);
                    passiveAuthResponse.setResult(context.getResources().getString(R.string.server_unreachable));
                    return passiveAuthResponse;
                }
            } catch (IOException e) {
                e.printStackTrace();
                if(debugEnable)
                {
                    writeFile(context, PassiveAuthSDK, "IOException:"+e, true);
                }
                throw new  PassiveException(e.getMessage());
            }
        }
    }



    /**
     * Forwards to registerUserInner.
     */
    @Override
    public PassiveAuthResponse registerUser(Context context, String username, String secret, String token, String typingSpeed) throws  RequestPermissionException, GPSDisableException, PassiveException, JSONException {
         return registerUserInner(context,username,secret,token,typingSpeed);
    }

    /**
     * Builds the behaviour payload and posts it with type initialize, the username as _userid and
     * the token as _data. The payload starts as the device JSON when device tracking is licensed,
     * or as an empty object otherwise. It then gains identity, IP, location, time, typing speed,
     * six sensor triples and battery fields. Result handling matches createUserInner, but nothing
     * is saved to preferences.
     */
    private PassiveAuthResponse registerUserInner(Context context, String username, String secret, String token, String typingSpeed) throws  RequestPermissionException, GPSDisableException, PassiveException, JSONException {
        PassiveAuthResponse passiveAuthResponse = new PassiveAuthResponse();

        // Check weather load SDK call is done or not
        if(licenseDetails==null)
        {
            passiveAuthResponse.setResultCode(-1);
            passiveAuthResponse.setResult("Load SDK first");
            return passiveAuthResponse;
        }

        if(context==null){
            throw new PassiveException("IllegalArgumentException: Context can not be null");
        }
        // All four strings must be non-empty; typingSpeed is passed through unchanged as text.
        if(null==username || username.isEmpty() || null==secret || secret.isEmpty() || null==token || token.isEmpty()
                || null==typingSpeed || typingSpeed.isEmpty()){

            if(debugEnable)
            {
                writeFile(context, PassiveAuthSDK, "registerUserInner::IllegalArgumentException: Please pass all arguments", true);
            }
            throw new PassiveException("IllegalArgumentException: Argument not found");
        }
        // ServerURL is null when loadSDK returned the missing-credentials result, so this throws
        // instead of opening a connection.
        if (ServerURL == null) {


            if(debugEnable)
            {
                writeFile(context, PassiveAuthSDK, "registerUserInner::ServerURL is empty", true);
            }

            throw new PassiveException("Server URL not found, SDK not initialized properly");
        }
        JSONObject responseDevicePayload=null ;
        String ip="not_found";
        // Device tracking adds the Build and hardware fields. A failed IP lookup is tolerated as
        // "not_found", but a missing permission aborts the whole call.
        if (licenseDetails.isDeviceTrackingEnabled) {
            try {
                responseDevicePayload = getDevicePayload(context);
                Log.d(TAG, "responseDevicePayload:" +responseDevicePayload.toString());
                // The inner handlers keep getIp's PassiveException local and rethrow the
                // permission error, which the outer handler catches and rethrows once more. A
                // PassiveException from getDevicePayload itself skips the inner try and aborts the
                // call.
                try {
                    ip = getIp(context);
                }
                catch (PassiveException exception)
                {
                    exception.printStackTrace();
                    ip="not_found";
                }
                catch (RequestPermissionException permissionException)
                {
                    permissionException.printStackTrace();
                    throw new RequestPermissionException(permissionException.getMessage());
                }

            }
            catch (RequestPermissionException permissionException)
            {
                permissionException.printStackTrace();
                throw new RequestPermissionException(permissionException.getMessage());
            }
            catch (PassiveException exception){
                exception.printStackTrace();
                throw new PassiveException(exception.getMessage());
            }
            catch (JSONException jsonException)
            {
                jsonException.printStackTrace();
                throw new JSONException(jsonException.getMessage());
            }

        }
        else
        {

            if(debugEnable)
            {
                writeFile(context, PassiveAuthSDK, "registerUserInner::isDeviceTrackingEnabled-false", true);
            }
            // An empty object lets the put calls below run the same way whether or not device
            // tracking is licensed.
            responseDevicePayload=new JSONObject();
        }

        String longitudeLatitude[] = null;
        String longitude = "0";
        String latitude = "0";
        // When geolocation is licensed, disabled GPS aborts the call with GPSDisableException
        // rather than sending the "0" defaults. A PassiveException from getLocation passes through
        // uncaught here because the method declares it.
        if (licenseDetails.isGeoLocationEnabled) {
            try {
                longitudeLatitude = getLocation(context);
                if (longitudeLatitude != null) {
                    longitude = longitudeLatitude[0];
                    latitude = longitudeLatitude[1];
                }


            }
            catch (RequestPermissionException exception)
            {
                exception.printStackTrace();
                throw new RequestPermissionException(exception.getMessage());
            }
            catch (GPSDisableException gpsDisableException)
            {
                gpsDisableException.printStackTrace();
                throw new GPSDisableException(gpsDisableException.getMessage());
            }
        }
        else
        {

            if(debugEnable)
            {
                writeFile(context, PassiveAuthSDK, "registerUserInner::isGeoLocationEnabled-false", true);
            }
        }


        // getTimeStamp throws only for a null context, which was rejected above, so this always
        // yields a stamp.
        String timeStamp = getTimeStamp(context);

        String[] inclination,deviceVelocity,gravityValue,magneticValue,rotationVectorValue,gyroValue ;
        String inclinationText="not_found",deviceVelocityText="not_found",gravityText="not_found",
                magneticFieldText="not_found",rotationVectorText="not_found",gyroscopeText="not_found";
        // Each triple is joined as x, y and z with commas; gravity 0.0981, 9.8000 and 0.1234
        // becomes "0.0981,9.8000,0.1234". The getters never return null, so the "not_found"
        // defaults remain only when analysis is not licensed.
        if (licenseDetails.isUserInputAnalysisEnabled) {
            // Inclination
            inclination  =  getInclination(context);
            if(inclination!=null)
             inclinationText= inclination[0]+","+ inclination[1]+","+ inclination[2];
            // Device Velocity
            deviceVelocity =  getDeviceVelocity(context);
            if(deviceVelocity!=null){
                deviceVelocityText = deviceVelocity[0]+","+ deviceVelocity[1]+","+deviceVelocity[2];
            }
            //getGravityValue
            gravityValue = getGravityValue(context);
            if(gravityValue!=null){
                gravityText = gravityValue[0]+","+gravityValue[1]+","+gravityValue[2];
            }
            //MagneticValue
            magneticValue = getMagneticValue(context);
            if(magneticValue!=null){
                magneticFieldText = magneticValue[0]+","+magneticValue[1]+","+magneticValue[2];
            }
            //Gyro
            gyroValue = getGyroValue(context);
            if(gyroValue!=null){
                gyroscopeText = gyroValue[0]+","+gyroValue[1]+","+gyroValue[2];
            }
            //RotationVectorValue
            rotationVectorValue = getRotationVectorValue(context);
            if(rotationVectorValue!=null){
                rotationVectorText = rotationVectorValue[0]+","+rotationVectorValue[1]+","+rotationVectorValue[2];
            }

        }
        else
        {

            if(debugEnable)
            {
                writeFile(context, PassiveAuthSDK, "registerUserInner::isUserBehaviorEnabled-false", true);
            }
            inclinationText="not_found";
            deviceVelocityText="not_found";
            gravityText="not_found";
            magneticFieldText="not_found";
            rotationVectorText="not_found";
            gyroscopeText="not_found";
        }
        // These keys are added after the device fields. None of them matches a key written by
        // getDevicePayload, so nothing is overwritten.
        responseDevicePayload.put("userId",username);
        // The secret travels inside the encoded payload under the key password, not as a separate
        // form field.
        responseDevicePayload.put("password",secret);
        responseDevicePayload.put("ipAddress",ip);
        responseDevicePayload.put("longitude",longitude);
        responseDevicePayload.put("latitude",latitude);
        responseDevicePayload.put("timeStamp",timeStamp);
        responseDevicePayload.put("typingSpeed",typingSpeed);
        responseDevicePayload.put("inclination",inclinationText);
        responseDevicePayload.put("deviceVelocity",deviceVelocityText);
        responseDevicePayload.put("gravity",gravityText);
        responseDevicePayload.put("magneticField",magneticFieldText);
        responseDevicePayload.put("rotationVector",rotationVectorText);
        responseDevicePayload.put("gyroscope",gyroscopeText);
        // batteryLevel is a string percentage and batteryStatus an int code, for example
        // BatteryManager.BATTERY_STATUS_CHARGING, which is 2.
        responseDevicePayload.put("batteryLevel",getBatteryLevel());
        responseDevicePayload.put("batteryStatus",getBatteryStatus());

        // Connectivity is checked only after the payload is built, so permission and GPS errors
        // are reported before a missing network.
        if (!isNetworkAvailable(context)) {
            throw new PassiveException(context.getResources().getString(R.string.network_unreachable));
        }


        // Same connection setup as createUserInner; only the form fields and the success handling
        // differ.
        if (licenseDetails.secured) {

            // The platform's default trust managers and host name verifier check the server

            SSLContext sslContext = null;
            try {
                sslContext = SSLContext.getInstance("SSL");
                sslContext.init(null, null, new SecureRandom());
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                if(debugEnable)
                {
                    writeFile(context, PassiveAuthSDK, "registerUserInner::NoSuchAlgorithmException:"+e, true);
                }
                throw new PassiveException("NoSuchAlgorithmException");
            } catch (KeyManagementException e) {
                e.printStackTrace();
                if(debugEnable)
                {
                    writeFile(context, PassiveAuthSDK, "registerUserInner::KeyManagementException:"+e, true);
                }
                throw new PassiveException("KeyManagementException");
            }
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
            HttpsURLConnection urlConnection = null;
            DataOutputStream printout = null;
            try {
                urlConnection = (HttpsURLConnection) ServerURL.openConnection();
                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);
                urlConnection.setConnectTimeout(180000);
                urlConnection.setRequestMethod("POST");
                printout = new DataOutputStream(urlConnection.getOutputStream());

                // The value initialize selects the server operation, and the token travels as the
                // _data field.
                String content = URLEncoder.encode("_type", "UTF-8") + "=" + URLEncoder.encode("initialize", "UTF-8");
                content += "&" + URLEncoder.encode("_userid", "UTF-8") + "=" + URLEncoder.encode(username, "UTF-8");
                content += "&" + URLEncoder.encode("_data", "UTF-8") + "=" + URLEncoder.encode(token, "UTF-8");
                // The whole JSON text is URL-encoded into one field, so braces become %7B and
                // quotes %22 on the wire.
                content += "&" + URLEncoder.encode("ubaPayload", "UTF-8") + "=" + URLEncoder.encode( responseDevicePayload.toString(), "UTF-8");
                printout.writeBytes(content);
                printout.flush();
                printout.close();

                //Connect
                urlConnection.connect();

                int responseCode = urlConnection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    String finalResponse = readStream(urlConnection.getInputStream());
                    if (!finalResponse.isEmpty()) {
                        // return data to upper class
                        JSONObject jsonObject = new JSONObject(finalResponse);
                        int resultCode = jsonObject.getInt("resultCode");
                        // Unlike createUser, success here stores nothing; it only returns the
                        // server's message and data.
                        if (resultCode == 0) {

                            // return data
                            passiveAuthResponse.setResultCode(0);
                            passiveAuthResponse.setResult(jsonObject.getString("message"));
                            passiveAuthResponse.setData(jsonObject.getString("data"));
                            return passiveAuthResponse;


                        } else {
                            passiveAuthResponse.setResultCode(jsonObject.getInt("resultCode"));
                            passiveAuthResponse.setResult(jsonObject.getString("message"));
                            return passiveAuthResponse;
                        }

                    } else {
                        // Over HTTPS an empty reply keeps the HTTP status, 200, as its result
                        // code.
                        passiveAuthResponse.setResultCode(responseCode);
                        passiveAuthResponse.setResult(context.getResources().getString(R.string.null_response_server));
                        return passiveAuthResponse;
                    }

                } else {
                    passiveAuthResponse.setResultCode(responseCode);
                    passiveAuthResponse.setResult(context.getResources().getString(R.string.server_unreachable));
                    return passiveAuthResponse;
                }
            } catch (IOException e) {
                e.printStackTrace();
                // Unlike createUserInner, this I/O failure is not written to the debug log.
                throw new PassiveException(e.getMessage());
            }
        } else {

            // Plain-HTTP version of the same initialize request, built from the same payload.
            HttpURLConnection urlConnection = null;
            DataOutputStream printout = null;
            try {
                urlConnection = (HttpURLConnection) ServerURL.openConnection();
                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);
                urlConnection.setConnectTimeout(180000);
                urlConnection.setRequestMethod("POST");
                printout = new DataOutputStream(urlConnection.getOutputStream());

                String content = URLEncoder.encode("_type", "UTF-8") + "=" + URLEncoder.encode("initialize", "UTF-8");
                content += "&" + URLEncoder.encode("_userid", "UTF-8") + "=" + URLEncoder.encode(username, "UTF-8");
                content += "&" + URLEncoder.encode("_data", "UTF-8") + "=" + URLEncoder.encode(token, "UTF-8");
                content += "&" + URLEncoder.encode("ubaPayload", "UTF-8") + "=" + URLEncoder.encode( responseDevicePayload.toString(), "UTF-8");
                printout.writeBytes(content);
                printout.flush();
                printout.close();
                //Connect
                urlConnection.connect();

                int responseCode = urlConnection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    String finalResponse = readStream(urlConnection.getInputStream());
                    if (!finalResponse.isEmpty()) {
                        // return data to upper class
                        JSONObject jsonObject = new JSONObject(finalResponse);
                        int resultCode = jsonObject.getInt("resultCode");
                        if (resultCode == 0) {

                            // return data
                            passiveAuthResponse.setResultCode(0);
                            passiveAuthResponse.setResult(jsonObject.getString("message"));
                            passiveAuthResponse.setData(jsonObject.getString("data"));
                            return passiveAuthResponse;


                        } else {
                            passiveAuthResponse.setResultCode(jsonObject.getInt("resultCode"));
                            passiveAuthResponse.setResult(jsonObject.getString("message"));
                            return passiveAuthResponse;
                        }

                    } else {
                        // An empty 200 body is reported as -1 on this path.
                        passiveAuthResponse.setResultCode(-1);
                        passiveAuthResponse.setResult(context.getResources().getString(R.string.null_response_server));
                        return passiveAuthResponse;
                    }

                } else {
                    passiveAuthResponse.setResultCode(responseCode);
                    passiveAuthResponse.setResult(context.getResources().getString(R.string.server_unreachable));
                    return passiveAuthResponse;
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw new PassiveException(e.getMessage());
            }
        }

    }




    /**
     * Forwards to verifyAgainstBehaviourInner.
     */
    @Override
    public PassiveAuthResponse verifyAgainstBehaviour(Context context, String userId, String typingSpeed) throws  RequestPermissionException, GPSDisableException, PassiveException, JSONException {
           return verifyAgainstBehaviourInner(context,userId,typingSpeed);
    }

    /**
     * Collects the same behaviour payload as registerUserInner, without the password, and posts it
     * with type verifyUserBehaviour and the user id. On result code 0 it records the userId
     * argument and the license socketUrl in preferences, replacing whatever createUser stored
     * under those keys.
     */
    private PassiveAuthResponse verifyAgainstBehaviourInner(Context context, String userId, String typingSpeed) throws  RequestPermissionException, GPSDisableException, PassiveException, JSONException {
        PassiveAuthResponse passiveAuthResponse = new PassiveAuthResponse();

        // Check weather load SDK call is done or not
        if(licenseDetails==null)
        {
            passiveAuthResponse.setResultCode(-1);
            passiveAuthResponse.setResult("Load SDK first");
            return passiveAuthResponse;
        }


        if(context==null){
            throw new PassiveException("IllegalArgumentException: Context can not be null");
        }
        // Both userId and typingSpeed must be non-null and non-empty.
        if(null==userId || userId.isEmpty() || null==typingSpeed || typingSpeed.isEmpty() ){

            if(debugEnable)
            {
                writeFile(context, PassiveAuthSDK, "verifyAgainstBehaviourInner::IllegalArgumentException: Username or Typing speed json can not be null", true);
            }
            throw new PassiveException("IllegalArgumentException: UserId can not be null");
        }
        // A missing endpoint throws before any device data is gathered.
        if (ServerURL == null) {

            if(debugEnable)
            {
                writeFile(context, PassiveAuthSDK, "verifyAgainstBehaviourInner::ServerURL is empty", true);
            }

            throw new PassiveException("Server URL not found, SDK not initialized properly");
        }
        JSONObject responseDevicePayload;
        String ip="not_found";
        // Device tracking, location and sensor collection follow the same rules as in
        // registerUserInner, including aborting on a missing permission or disabled GPS.
        if (licenseDetails.isDeviceTrackingEnabled) {
            try {
                responseDevicePayload = getDevicePayload(context);
                Log.d(TAG, "verifyAgainstBehaviourInner:" +responseDevicePayload.toString());
                try {
                    ip = getIp(context);
                }
                catch (PassiveException exception)
                {
                    exception.printStackTrace();

                    ip="not_found";
                }
                catch (RequestPermissionException permissionException)
                {
                    permissionException.printStackTrace();
                    throw new RequestPermissionException(permissionException.getMessage());
                }

            }
            catch (RequestPermissionException permissionException)
            {
                permissionException.printStackTrace();
                throw new RequestPermissionException(permissionException.getMessage());
            }
            catch (PassiveException exception){
                exception.printStackTrace();
                throw new PassiveException(exception.getMessage());
            }
            catch (JSONException jsonException)
            {
                jsonException.printStackTrace();
                throw new JSONException(jsonException.getMessage());
            }

        }
        else
        {

            if(debugEnable)
            {
                writeFile(context, PassiveAuthSDK, "verifyAgainstBehaviourInner::isDeviceTrackingEnabled-false", true);
            }
            responseDevicePayload=new JSONObject();
        }

        String longitudeLatitude[] = null;
        String longitude = "0", latitude = "0";
        // Without licensed geolocation, longitude and latitude stay "0".
        if (licenseDetails.isGeoLocationEnabled) {
            try {
                longitudeLatitude=getLocation(context);

                if (longitudeLatitude != null) {
                    longitude = longitudeLatitude[0];
                    latitude = longitudeLatitude[1];
                }
            }
            catch (RequestPermissionException exception)
            {
                exception.printStackTrace();
                throw new RequestPermissionException(exception.getMessage());
            }
            catch (GPSDisableException gpsDisableException)
            {
                gpsDisableException.printStackTrace();
                throw new GPSDisableException(gpsDisableException.getMessage());
            }
        }
        else
        {

            if(debugEnable)
            {
                writeFile(context, PassiveAuthSDK, "verifyAgainstBehaviourInner::isGeoLocationEnabled-false", true);
            }
        }


        // Stamped after the device and location data are collected, so it marks the end of
        // collection rather than the start.
        String timeStamp =getTimeStamp(context);
        Log.d(TAG, "responseTimeStamp" +timeStamp);
        String[] inclination,deviceVelocity,gravityValue,magneticValue,rotationVectorValue,gyroValue ;
        String inclinationText="not_found",deviceVelocityText="not_found",gravityText="not_found",
                magneticFieldText="not_found",rotationVectorText="not_found",gyroscopeText="not_found";
        if (licenseDetails.isUserInputAnalysisEnabled) {
            // Inclination
            inclination  =  getInclination(context);
            if(inclination!=null)
                inclinationText= inclination[0]+","+ inclination[1]+","+ inclination[2];
            // Device Velocity
            deviceVelocity =  getDeviceVelocity(context);
            if(deviceVelocity!=null){
                deviceVelocityText = deviceVelocity[0]+","+ deviceVelocity[1]+","+deviceVelocity[2];
            }
            //getGravityValue
            gravityValue = getGravityValue(context);
            if(gravityValue!=null){
                gravityText = gravityValue[0]+","+gravityValue[1]+","+gravityValue[2];
            }
            //MagneticValue
            magneticValue = getMagneticValue(context);
            if(magneticValue!=null){
                magneticFieldText = magneticValue[0]+","+magneticValue[1]+","+magneticValue[2];
            }
            //Gyro
            gyroValue = getGyroValue(context);
            if(gyroValue!=null){
                gyroscopeText = gyroValue[0]+","+gyroValue[1]+","+gyroValue[2];
            }
            //RotationVectorValue
            rotationVectorValue = getRotationVectorValue(context);
            if(rotationVectorValue!=null){
                rotationVectorText = rotationVectorValue[0]+","+rotationVectorValue[1]+","+rotationVectorValue[2];
            }

        }
        else
        {

            if(debugEnable)
            {
                writeFile(context, PassiveAuthSDK, "verifyAgainstBehaviourInner::isUserBehaviorEnabled-false", true);
            }
            inclinationText="not_found";
            deviceVelocityText="not_found";
            gravityText="not_found";
            magneticFieldText="not_found";
            rotationVectorText="not_found";
            gyroscopeText="not_found";
        }
        // No password key is written here; verification relies on the user id and the behaviour
        // fields.
        responseDevicePayload.put("userId",userId);
        responseDevicePayload.put("ipAddress",ip);
        responseDevicePayload.put("longitude",longitude);
        responseDevicePayload.put("latitude",latitude);
        responseDevicePayload.put("timeStamp",timeStamp);
        responseDevicePayload.put("typingSpeed",typingSpeed);
        responseDevicePayload.put("inclination",inclinationText);
        responseDevicePayload.put("deviceVelocity",deviceVelocityText);
        responseDevicePayload.put("gravity",gravityText);
        responseDevicePayload.put("magneticField",magneticFieldText);
        responseDevicePayload.put("rotationVector",rotationVectorText);
        responseDevicePayload.put("gyroscope",gyroscopeText);
        responseDevicePayload.put("batteryLevel",getBatteryLevel());
        responseDevicePayload.put("batteryStatus",getBatteryStatus());

        if (!isNetworkAvailable(context)) {
            throw new PassiveException(context.getResources().getString(R.string.network_unreachable));
        }

        // Same HTTPS setup as the other requests, including the process-wide socket factory.
        if (licenseDetails.secured) {

            // The platform's default trust managers and host name verifier check the server

            SSLContext sslContext = null;
            try {
                sslContext = SSLContext.getInstance("SSL");
                sslContext.init(null, null, new SecureRandom());
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                if(debugEnable)
                {
                    writeFile(context, PassiveAuthSDK, "verifyAgainstBehaviourInner::NoSuchAlgorithmException:"+e, true);
                }
                throw new PassiveException("NoSuchAlgorithmException");
            } catch (KeyManagementException e) {
                e.printStackTrace();
                if(debugEnable)
                {
                    writeFile(context, PassiveAuthSDK, "verifyAgainstBehaviourInner::KeyManagementException:"+e, true);
                }
                throw new PassiveException("KeyManagementException");
            }
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
            HttpsURLConnection urlConnection = null;
            DataOutputStream printout = null;
            try {
                urlConnection = (HttpsURLConnection) ServerURL.openConnection();
                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);
                urlConnection.setConnectTimeout(180000);
                urlConnection.setRequestMethod("POST");
                printout = new DataOutputStream(urlConnection.getOutputStream());

                // verifyUserBehaviour selects the server operation; the user id is sent both here
                // and inside ubaPayload.
                String content = URLEncoder.encode("_type", "UTF-8") + "=" + URLEncoder.encode("verifyUserBehaviour", "UTF-8");
                content += "&" + URLEncoder.encode("_userid", "UTF-8") + "=" + URLEncoder.encode(userId, "UTF-8");
                content += "&" + URLEncoder.encode("ubaPayload", "UTF-8") + "=" + URLEncoder.encode( responseDevicePayload.toString(), "UTF-8");
                printout.writeBytes(content);
                printout.flush();
                printout.close();

                //Connect
                urlConnection.connect();

                int responseCode = urlConnection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    String finalResponse = readStream(urlConnection.getInputStream());
                    if (!finalResponse.isEmpty()) {
                        // return data to upper class
                        JSONObject jsonObject = new JSONObject(finalResponse);
                        int resultCode = jsonObject.getInt("resultCode");
                        if (resultCode == 0) {
                            // Preferences are written only on result code 0, so a rejected
                            // verification leaves the stored userId unchanged.
                            if (null!= sharedPreferences){
                                // Save the verified user id and socket url
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                // Stores the argument, not a server value, so after verification
                                // the stored userId is whatever the caller passed.
                                editor.putString("userId",userId);
                                editor.putString("socketUrl", licenseDetails.socketUrl);
                                editor.apply();

                            }

                            // return data
                            passiveAuthResponse.setResultCode(0);
                            passiveAuthResponse.setResult(jsonObject.getString("message"));
                            passiveAuthResponse.setData(jsonObject.getString("data"));
                            return passiveAuthResponse;


                        } else {
                            passiveAuthResponse.setResultCode(jsonObject.getInt("resultCode"));
                            passiveAuthResponse.setResult(jsonObject.getString("message"));
                            return passiveAuthResponse;
                        }

                    } else {
                        passiveAuthResponse.setResultCode(responseCode);
                        passiveAuthResponse.setResult(context.getResources().getString(R.string.null_response_server));
                        return passiveAuthResponse;
                    }

                } else {
                    passiveAuthResponse.setResultCode(responseCode);
                    passiveAuthResponse.setResult(context.getResources().getString(R.string.server_unreachable));
                    return passiveAuthResponse;
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw new PassiveException(e.getMessage());
            }
        } else {
            // Plain-HTTP version; an empty 200 body here is reported as -1 rather than 200.
            HttpURLConnection urlConnection = null;
            DataOutputStream printout = null;
            try {
                urlConnection = (HttpURLConnection) ServerURL.openConnection();
                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);
                urlConnection.setConnectTimeout(180000);
                urlConnection.setRequestMethod("POST");
                printout = new DataOutputStream(urlConnection.getOutputStream());

                String content = URLEncoder.encode("_type", "UTF-8") + "=" + URLEncoder.encode("verifyUserBehaviour", "UTF-8");
                content += "&" + URLEncoder.encode("_userid", "UTF-8") + "=" + URLEncoder.encode(userId, "UTF-8");
                content += "&" + URLEncoder.encode("ubaPayload", "UTF-8") + "=" + URLEncoder.encode( responseDevicePayload.toString(), "UTF-8");
                printout.writeBytes(content);
                printout.flush();
                printout.close();

                //Connect
                urlConnection.connect();

                int responseCode = urlConnection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    String finalResponse = readStream(urlConnection.getInputStream());
                    if (!finalResponse.isEmpty()) {
                        // return data to upper class
                        JSONObject jsonObject = new JSONObject(finalResponse);
                        int resultCode = jsonObject.getInt("resultCode");
                        if (resultCode == 0) {
                            if (null!= sharedPreferences){
                                // Save the verified user id and socket url
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putString("userId",userId);
                                editor.putString("socketUrl", licenseDetails.socketUrl);
                                editor.apply();
                            }
                            // return data
                            passiveAuthResponse.setResultCode(0);
                            passiveAuthResponse.setResult(jsonObject.getString("message"));
                            passiveAuthResponse.setData(jsonObject.getString("data"));
                            return passiveAuthResponse;


                        } else {
                            passiveAuthResponse.setResultCode(jsonObject.getInt("resultCode"));
                            passiveAuthResponse.setResult(jsonObject.getString("message"));
                            return passiveAuthResponse;
                        }

                    } else {
                        passiveAuthResponse.setResultCode(-1);
                        passiveAuthResponse.setResult(context.getResources().getString(R.string.null_response_server));
                        return passiveAuthResponse;
                    }

                } else {
                    passiveAuthResponse.setResultCode(responseCode);
                    passiveAuthResponse.setResult(context.getResources().getString(R.string.server_unreachable));
                    return passiveAuthResponse;
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw new PassiveException(e.getMessage());
            }
        }
    }




    /**
     * Forwards to getJsonDataInner.
     */
    @Override
    public PassiveAuthResponse getJsonData(Context context, String userId, String typingSpeed) throws  RequestPermissionException, GPSDisableException, PassiveException, JSONException {
         return getJsonDataInner(context,userId,typingSpeed);
    }

    /**
     * Builds the same payload as verifyAgainstBehaviourInner and returns its JSON text as data,
     * with code 0 and "Success". It sends no request and never reads ServerURL, so it also works
     * after loadSDK returned the missing-credentials result.
     */
    private PassiveAuthResponse getJsonDataInner(Context context, String userId, String typingSpeed) throws RequestPermissionException, GPSDisableException, PassiveException, JSONException {
        PassiveAuthResponse passiveAuthResponse = new PassiveAuthResponse();

        // Check weather load SDK call is done or not
        if(licenseDetails==null)
        {
            passiveAuthResponse.setResultCode(-1);
            passiveAuthResponse.setResult("Load SDK first");
            return passiveAuthResponse;
        }
        if(context==null){
            throw new PassiveException("IllegalArgumentException: Context can not be null");
        }
        // Both userId and typingSpeed must be non-empty, the same rule as in
        // verifyAgainstBehaviourInner.
        if(null==userId || userId.isEmpty()  || null==typingSpeed || typingSpeed.isEmpty() ){

            if(debugEnable)
            {
                writeFile(context, PassiveAuthSDK, "getJsonData::IllegalArgumentException: Username or Typing speed json can not be null", true);
            }

            throw new PassiveException("IllegalArgumentException: UserId can not be null");
        }
        // Assigned on both branches below before its first use, so it is never null at the put
        // calls.
        JSONObject responseDevicePayload;
        String ip="not_found";
        if (licenseDetails.isDeviceTrackingEnabled) {
            try {
                responseDevicePayload = getDevicePayload(context);
                Log.d(TAG, "getJsonData:" +responseDevicePayload.toString());
                try {
                    ip = getIp(context);
                }
                catch (PassiveException exception)
                {
                    exception.printStackTrace();

                    ip="not_found";
                }
                catch (RequestPermissionException permissionException)
                {
                    permissionException.printStackTrace();
                    throw new RequestPermissionException(permissionException.getMessage());
                }

            }
            catch (RequestPermissionException permissionException)
            {
                permissionException.printStackTrace();
                throw new RequestPermissionException(permissionException.getMessage());
            }
            catch (PassiveException exception){
                exception.printStackTrace();
                throw new PassiveException(exception.getMessage());
            }
            catch (JSONException jsonException)
            {
                jsonException.printStackTrace();
                throw new JSONException(jsonException.getMessage());
            }

        }
        else
        {

            if(debugEnable)
            {
                writeFile(context, PassiveAuthSDK, "getJsonData::isDeviceTrackingEnabled-false", true);
            }
            responseDevicePayload=new JSONObject();
        }

        String longitudeLatitude[] = null;
        String longitude = "0", latitude = "0";
        if (licenseDetails.isGeoLocationEnabled) {
            try
            {
                longitudeLatitude = getLocation(context);
                if (longitudeLatitude != null) {
                    longitude = longitudeLatitude[0];
                    latitude = longitudeLatitude[1];
                }
            }
            catch (RequestPermissionException exception)
            {
                exception.printStackTrace();
                throw new RequestPermissionException(exception.getMessage());
            }
            catch (GPSDisableException gpsDisableException)
            {
                gpsDisableException.printStackTrace();
                throw new GPSDisableException(gpsDisableException.getMessage());
            }
        }
        else
        {
            if(debugEnable)
            {
                writeFile(context, PassiveAuthSDK, "getJsonData::isGeoLocationEnabled-false", true);
            }

        }


        String timeStamp = getTimeStamp(context);
        Log.d(TAG, "responseTimeStamp" +timeStamp);
        String[] inclination,deviceVelocity,gravityValue,magneticValue,rotationVectorValue,gyroValue ;
        String inclinationText="not_found",deviceVelocityText="not_found",gravityText="not_found",
                magneticFieldText="not_found",rotationVectorText="not_found",gyroscopeText="not_found";
        if (licenseDetails.isUserInputAnalysisEnabled) {
            // Inclination
            inclination  =  getInclination(context);
            if(inclination!=null)
                inclinationText= inclination[0]+","+ inclination[1]+","+ inclination[2];
            // Device Velocity
            deviceVelocity =  getDeviceVelocity(context);
            if(deviceVelocity!=null){
                deviceVelocityText = deviceVelocity[0]+","+ deviceVelocity[1]+","+deviceVelocity[2];
            }
            //getGravityValue
            gravityValue = getGravityValue(context);
            if(gravityValue!=null){
                gravityText = gravityValue[0]+","+gravityValue[1]+","+gravityValue[2];
            }
            //MagneticValue
            magneticValue = getMagneticValue(context);
            if(magneticValue!=null){
                magneticFieldText = magneticValue[0]+","+magneticValue[1]+","+magneticValue[2];
            }
            //Gyro
            gyroValue = getGyroValue(context);
            if(gyroValue!=null){
                gyroscopeText = gyroValue[0]+","+gyroValue[1]+","+gyroValue[2];
            }
            //RotationVectorValue
            rotationVectorValue = getRotationVectorValue(context);
            if(rotationVectorValue!=null){
                rotationVectorText = rotationVectorValue[0]+","+rotationVectorValue[1]+","+rotationVectorValue[2];
            }

        }
        else
        {

            if(debugEnable)
            {
                writeFile(context, PassiveAuthSDK, "getJsonData::isUserBehaviorEnabled-false", true);
            }
            inclinationText="not_found";
            deviceVelocityText="not_found";
            gravityText="not_found";
            magneticFieldText="not_found";
            rotationVectorText="not_found";
            gyroscopeText="not_found";
        }
        responseDevicePayload.put("userId",userId);
        responseDevicePayload.put("ipAddress",ip);
        responseDevicePayload.put("longitude",longitude);
        responseDevicePayload.put("latitude",latitude);
        responseDevicePayload.put("timeStamp",timeStamp);
        responseDevicePayload.put("typingSpeed",typingSpeed);
        responseDevicePayload.put("inclination",inclinationText);
        responseDevicePayload.put("deviceVelocity",deviceVelocityText);
        responseDevicePayload.put("gravity",gravityText);
        responseDevicePayload.put("magneticField",magneticFieldText);
        responseDevicePayload.put("rotationVector",rotationVectorText);
        responseDevicePayload.put("gyroscope",gyroscopeText);
        responseDevicePayload.put("batteryLevel",getBatteryLevel());
        responseDevicePayload.put("batteryStatus",getBatteryStatus());

        passiveAuthResponse.setResultCode(0);
        passiveAuthResponse.setResult("Success");
        // String.valueOf on a JSONObject gives its compact toString() text, with no spaces or line
        // breaks.
        passiveAuthResponse.setData(String.valueOf(responseDevicePayload));
        return passiveAuthResponse;
    }





    /**
     * Forwards to deleteUserInner.
     */
    @Override
    public PassiveAuthResponse deleteUser(Context context, String userId, String password) throws  RequestPermissionException, GPSDisableException, PassiveException, JSONException {
           return deleteUserInner(context,userId,password);
    }

    /**
     * Posts the user id and password as a raw JSON body, not form-encoded, to a separate endpoint.
     * That endpoint is built from serverIP and serverPort with a fixed path instead of the
     * channel. It returns the server's code and message without data. Network checks and result
     * handling otherwise follow the other requests.
     */
    private PassiveAuthResponse deleteUserInner(Context context, String userId, String password) throws RequestPermissionException, GPSDisableException, PassiveException, JSONException {
        PassiveAuthResponse passiveAuthResponse = new PassiveAuthResponse();

        // Check weather load SDK call is done or not
        if(licenseDetails==null)
        {
            passiveAuthResponse.setResultCode(-1);
            passiveAuthResponse.setResult("Load SDK first");
            return passiveAuthResponse;
        }

        if(context==null){
            throw new PassiveException("IllegalArgumentException: Context can not be null");
        }

        if(userId == null && password == null){

            if(debugEnable)
            {
                writeFile(context, PassiveAuthSDK, "registerUserInner::IllegalArgumentException: Username Or Password can not be null", true);
            }

            throw new PassiveException("IllegalArgumentException: UserId can not be null");
        }

        // The delete endpoint stays local; the other calls keep the channel URL that loadSDK set
        URL ServerURL = null;
        // The endpoint is the scheme, serverIP, a colon, serverPort and a fixed path segment;
        // serverChannelName is not used here.
        if (licenseDetails.secured) {
            Serverpath= "https://" + licenseDetails.serverIP + ":" + licenseDetails.serverPort + "/passwordVerify" ;
        } else {
            Serverpath= "http://" + licenseDetails.serverIP + ":" + licenseDetails.serverPort + "/passwordVerify" ;
        }
        try {
            // Only this local URL is used for the request; the ServerURL field is left unchanged.
            ServerURL = new URL(Serverpath);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            if(debugEnable)
            {
                writeFile(context, PassiveAuthSDK, "loadSDKInner::Unable to form URL with given IP PORT & ChannelName", true);
            }
            throw new PassiveException("Unable to form URL with given IP PORT & ChannelName");
        }

        // The StrictMode relaxation is repeated here, so this call also works on a thread that
        // never ran loadSDK.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

            if (ServerURL != null) {
                if (!isNetworkAvailable(context)) {
                    throw new PassiveException(context.getResources().getString(R.string.network_unreachable));
                }

                // org.json drops a key whose value is null, so a null argument leaves its key out
                // of the body.
                JSONObject responseDevicePayload=new JSONObject();
                responseDevicePayload.put("userId",userId);
                responseDevicePayload.put("password",password);
                // The secured flag picks the branch, matching the scheme chosen for Serverpath
                // above.
                if (licenseDetails.secured) {

                    // The platform's default trust managers and host name verifier check the server

                    SSLContext sslContext = null;
                    try {
                        sslContext = SSLContext.getInstance("SSL");
                        sslContext.init(null, null, new SecureRandom());
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                        if(debugEnable)
                        {
                            writeFile(context, PassiveAuthSDK, "registerUserInner::NoSuchAlgorithmException:"+e, true);
                        }

                        throw new PassiveException("NoSuchAlgorithmException");
                    } catch (KeyManagementException e) {
                        e.printStackTrace();
                        if(debugEnable)
                        {
                            writeFile(context, PassiveAuthSDK, "registerUserInner::KeyManagementException:"+e, true);
                        }

                        throw new PassiveException("KeyManagementException");
                    }
                    HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
                    HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
                    HttpsURLConnection urlConnection = null;
                    DataOutputStream printout = null;
                    try {
                        urlConnection = (HttpsURLConnection) ServerURL.openConnection();
                        urlConnection.setDoOutput(true);
                        urlConnection.setDoInput(true);
                        urlConnection.setConnectTimeout(180000);
                        urlConnection.setRequestMethod("POST");
                        printout = new DataOutputStream(urlConnection.getOutputStream());
                        // The JSON text is written with writeBytes, which keeps only the low 8
                        // bits of each char, so only ASCII values arrive unchanged. No
                        // Content-Type header is set.
                        printout.writeBytes(responseDevicePayload.toString());
                        printout.flush();
                        printout.close();

                        //Connect
                        urlConnection.connect();

                        int responseCode = urlConnection.getResponseCode();
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            String finalResponse = readStream(urlConnection.getInputStream());
                            if (!finalResponse.isEmpty()) {
                                // return data to upper class
                                JSONObject jsonObject = new JSONObject(finalResponse);
                                int resultCode = jsonObject.getInt("resultCode");
                                // Success returns only the message; unlike the other calls, the
                                // server's data is not copied.
                                if (resultCode == 0) {


                                    // return data
                                    passiveAuthResponse.setResultCode(0);
                                    passiveAuthResponse.setResult(jsonObject.getString("message"));
                                    return passiveAuthResponse;


                                } else {
                                    passiveAuthResponse.setResultCode(jsonObject.getInt("resultCode"));
                                    passiveAuthResponse.setResult(jsonObject.getString("message"));
                                    return passiveAuthResponse;
                                }

                            } else {
                                passiveAuthResponse.setResultCode(responseCode);
                                passiveAuthResponse.setResult(context.getResources().getString(R.string.null_response_server));
                                return passiveAuthResponse;
                            }

                        } else {
                            passiveAuthResponse.setResultCode(responseCode);
                            passiveAuthResponse.setResult(context.getResources().getString(R.string.server_unreachable));
                            return passiveAuthResponse;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        throw new PassiveException(e.getMessage());
                    }
                } else {
                    // Plain-HTTP version of the same JSON post; an empty 200 body gives -1.
                    HttpURLConnection urlConnection = null;
                    DataOutputStream printout = null;
                    try {
                        urlConnection = (HttpURLConnection) ServerURL.openConnection();
                        urlConnection.setDoOutput(true);
                        urlConnection.setDoInput(true);
                        urlConnection.setConnectTimeout(180000);
                        urlConnection.setRequestMethod("POST");
                        printout = new DataOutputStream(urlConnection.getOutputStream());
                        printout.writeBytes(responseDevicePayload.toString());
                        printout.flush();
                        printout.close();
                        //Connect
                        urlConnection.connect();

                        int responseCode = urlConnection.getResponseCode();
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            String finalResponse = readStream(urlConnection.getInputStream());
                            if (!finalResponse.isEmpty()) {
                                // return data to upper class
                                JSONObject jsonObject = new JSONObject(finalResponse);
                                int resultCode = jsonObject.getInt("resultCode");
                                if (resultCode == 0) {

                                    // return data
                                    passiveAuthResponse.setResultCode(0);
                                    passiveAuthResponse.setResult(jsonObject.getString("message"));
                                    return passiveAuthResponse;


                                } else {
                                    passiveAuthResponse.setResultCode(jsonObject.getInt("resultCode"));
                                    passiveAuthResponse.setResult(jsonObject.getString("message"));
                                    return passiveAuthResponse;
                                }

                            } else {
                                passiveAuthResponse.setResultCode(-1);
                                passiveAuthResponse.setResult(context.getResources().getString(R.string.null_response_server));
                                return passiveAuthResponse;
                            }

                        } else {
                            passiveAuthResponse.setResultCode(responseCode);
                            passiveAuthResponse.setResult(context.getResources().getString(R.string.server_unreachable));
                            return passiveAuthResponse;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        throw new PassiveException(e.getMessage());
                    }
                }
            } else {
                if(debugEnable)
                {
                    writeFile(context, PassiveAuthSDK, "registerUserInner::ServerURL is empty", true);
                }

                throw new PassiveException("Server URL not found, SDK not initialized properly");

            }
    }



    /**
     * Only switches the flag for later calls. Enable it before loadSDK so that call starts a fresh
     * log file, because the truncating write there happens only when logging is on.
     */
    @Override
    public void enableLogging(boolean enableLogging) {
        if(enableLogging==true)
        {
            debugEnable=true;
        }
        else
        {
            debugEnable=false;
        }
    }

    /**
     * Forwards to getLogsInner.
     */
    @Override
    public PassiveAuthResponse getLogs(Context context) throws  PassiveException {
         return getLogsInner(context);
    }

    /**
     * With logging on, it returns the whole log file as data with code 0, or -1 and "Failed" when
     * the file cannot be read. With logging off, it returns -1 and "Debug mode not enabled"
     * without touching the file. It does not require loadSDK.
     */
    private PassiveAuthResponse getLogsInner(Context context) throws PassiveException {
        PassiveAuthResponse passiveAuthResponse = new PassiveAuthResponse();
        if(context==null){
            throw new PassiveException("IllegalArgumentException: Context can not be null");
        }

        String logs="";
        // Logs are available only while logging is on, even if a log file exists from an earlier
        // session.
        if(debugEnable) {
            try {
                logs = loadLogsFromFile(context, PassiveAuthSDK);
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
                if(debugEnable)
                {
                    writeFile(context, PassiveAuthSDK, "getLogsInner::FileNotFoundException:"+e, true);
                }
                throw new PassiveException("FileNotFoundException:"+e);
            }



            // loadLogsFromFile returns null when the file is missing or unreadable, which leads to
            // the "Failed" branch.
            if(logs!=null) {
                if (debugEnable) {
                    // This line is appended after the read, so it appears only in the next getLogs
                    // result.
                    writeFile(context, PassiveAuthSDK, "getLogsInner::RESULT SUCCESS:", true);
                }
                passiveAuthResponse.setResultCode(0);
                passiveAuthResponse.setResult("Success");
                passiveAuthResponse.setData(logs);
                return passiveAuthResponse;
            }
            else
            {

                if(debugEnable)
                {
                    writeFile(context, PassiveAuthSDK, "getLogsInner::RESULT FAILD:", true);
                }
                passiveAuthResponse.setResultCode(-1);
                passiveAuthResponse.setResult("Failed");
                return passiveAuthResponse;
            }
        }
        else
        {
            // Data is set to null so callers can tell this case from an empty log.
            passiveAuthResponse.setResultCode(-1);
            passiveAuthResponse.setResult("Debug mode not enabled");
            passiveAuthResponse.setData(null);
            return passiveAuthResponse;

        }
    }

    /**
     * Forwards to sendLogsInner.
     */
    @Override
    public PassiveAuthResponse sendLogs(Context context, String userId) throws  PassiveException, JSONException {
        return sendLogsInner(context,userId);
    }

    /**
     * Reads the log through getLogs and, when that succeeds, posts it to ServerURL with type
     * sendLogs and the user id. If logging is off or the read fails, the getLogs response with
     * code -1 is returned unchanged. The server's reply is written into that same response, so on
     * success its data still holds the log text.
     */
    private PassiveAuthResponse sendLogsInner(Context context, String userId) throws PassiveException, JSONException {
        PassiveAuthResponse passiveAuthResponse = new PassiveAuthResponse();
        // Check weather load SDK call is done or not
        if(licenseDetails==null)
        {
            passiveAuthResponse.setResultCode(-1);
            passiveAuthResponse.setResult("Load SDK first");
            return passiveAuthResponse;
        }
        if(context==null){
            throw new PassiveException("IllegalArgumentException: Context can not be null");
        }

        // Only null is rejected; an empty user id is sent as is.
        if(null==userId){

            if(debugEnable)
            {
                writeFile(context, PassiveAuthSDK, "sendLogsInner::IllegalArgumentException: UserId can not be null", true);
            }

            throw new PassiveException("IllegalArgumentException: UserId can not be null");
        }


        // Goes through the public getLogs, so the success line written during the read is not part
        // of the text sent now.
        PassiveAuthResponse passiveAuthResponseLogs=getLogs(context);
        String logs="";
        // Any non-zero code, such as logging being off, ends the call here without a network
        // check.
        if(passiveAuthResponseLogs.getResultCode()==0)
           logs = passiveAuthResponseLogs.getData();
        else
            return passiveAuthResponseLogs;

        // Connectivity is checked only after the log has been read.
        if (!isNetworkAvailable(context)) {
            throw new PassiveException(context.getResources().getString(R.string.network_unreachable));
        }




        // Same HTTPS setup as the other requests against ServerURL.
        if (licenseDetails.secured) {

            // The platform's default trust managers and host name verifier check the server

            SSLContext sslContext = null;
            try {
                sslContext = SSLContext.getInstance("SSL");
                sslContext.init(null, null, new SecureRandom());
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                if(debugEnable)
                {
                    writeFile(context, PassiveAuthSDK, "NoSuchAlgorithmException:"+e, true);
                }

                throw new PassiveException("NoSuchAlgorithmException");
            } catch (KeyManagementException e) {
                e.printStackTrace();
                if(debugEnable)
                {
                    writeFile(context, PassiveAuthSDK, "KeyManagementException:"+e, true);
                }

                throw new PassiveException("KeyManagementException");
            }
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
            HttpsURLConnection urlConnection = null;
            DataOutputStream printout = null;
            try {
                urlConnection = (HttpsURLConnection) ServerURL.openConnection();
                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);
                urlConnection.setConnectTimeout(180000);
                urlConnection.setRequestMethod("POST");
                printout = new DataOutputStream(urlConnection.getOutputStream());

                // sendLogs selects the server operation; the user id goes in _userid.
                String content = URLEncoder.encode("_type", "UTF-8") + "=" + URLEncoder.encode("sendLogs", "UTF-8");
                content += "&" + URLEncoder.encode("_userid", "UTF-8") + "=" + URLEncoder.encode(userId, "UTF-8");
                // The whole log is URL-encoded into one field, so the request body grows with the
                // log file; each ":" in the log becomes %3A.
                content += "&" + URLEncoder.encode("logs", "UTF-8") + "=" + URLEncoder.encode( logs, "UTF-8");
                printout.writeBytes(content);
                printout.flush();
                printout.close();

                //Connect
                urlConnection.connect();

                int responseCode = urlConnection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    String finalResponse = readStream(urlConnection.getInputStream());
                    if (!finalResponse.isEmpty()) {
                        // return data to upper class
                        JSONObject jsonObject = new JSONObject(finalResponse);
                        int resultCode = jsonObject.getInt("resultCode");
                        if (resultCode == 0) {

                            // return data
                            passiveAuthResponseLogs.setResultCode(0);
                            passiveAuthResponseLogs.setResult(jsonObject.getString("message"));
                            return passiveAuthResponseLogs;


                        } else {
                            passiveAuthResponseLogs.setResultCode(jsonObject.getInt("resultCode"));
                            passiveAuthResponseLogs.setResult(jsonObject.getString("message"));
                            return passiveAuthResponseLogs;
                        }

                    } else {
                        // Over HTTPS an empty reply keeps the status, 200, as its code.
                        passiveAuthResponseLogs.setResultCode(responseCode);
                        passiveAuthResponseLogs.setResult(context.getResources().getString(R.string.null_response_server));
                        return passiveAuthResponseLogs;
                    }

                } else {
                    passiveAuthResponseLogs.setResultCode(responseCode);
                    passiveAuthResponseLogs.setResult(context.getResources().getString(R.string.server_unreachable));
                    return passiveAuthResponseLogs;
                }
            } catch (IOException e) {
                e.printStackTrace();
                if(debugEnable)
                {
                    writeFile(context, PassiveAuthSDK, "IOException:"+e, true);
                }
                throw new PassiveException(e.getMessage());
            }
        } else {

            // Plain-HTTP version; an empty 200 body is reported as -1.
            HttpURLConnection urlConnection = null;
            DataOutputStream printout = null;
            try {
                urlConnection = (HttpURLConnection) ServerURL.openConnection();
                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);
                urlConnection.setConnectTimeout(180000);
                urlConnection.setRequestMethod("POST");
                printout = new DataOutputStream(urlConnection.getOutputStream());

                String content = URLEncoder.encode("_type", "UTF-8") + "=" + URLEncoder.encode("sendLogs", "UTF-8");
                content += "&" + URLEncoder.encode("_userid", "UTF-8") + "=" + URLEncoder.encode(userId, "UTF-8");
                content += "&" + URLEncoder.encode("logs", "UTF-8") + "=" + URLEncoder.encode( logs, "UTF-8");

                printout.writeBytes(content);
                printout.flush();
                printout.close();
                //Connect
                urlConnection.connect();

                int responseCode = urlConnection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    String finalResponse = readStream(urlConnection.getInputStream());
                    if (!finalResponse.isEmpty()) {
                        // return data to upper class
                        JSONObject jsonObject = new JSONObject(finalResponse);
                        int resultCode = jsonObject.getInt("resultCode");
                        if (resultCode == 0) {

                            // return data
                            passiveAuthResponseLogs.setResultCode(0);
                            passiveAuthResponseLogs.setResult(jsonObject.getString("message"));
                            return passiveAuthResponseLogs;


                        } else {
                            passiveAuthResponseLogs.setResultCode(jsonObject.getInt("resultCode"));
                            passiveAuthResponseLogs.setResult(jsonObject.getString("message"));
                            return passiveAuthResponseLogs;
                        }

                    } else {
                        passiveAuthResponseLogs.setResultCode(-1);
                        passiveAuthResponseLogs.setResult(context.getResources().getString(R.string.null_response_server));
                        return passiveAuthResponseLogs;
                    }

                } else {
                    passiveAuthResponseLogs.setResultCode(responseCode);
                    passiveAuthResponseLogs.setResult(context.getResources().getString(R.string.server_unreachable));
                    return passiveAuthResponseLogs;
                }
            } catch (IOException e) {
                e.printStackTrace();
                if(debugEnable)
                {
                    writeFile(context, PassiveAuthSDK, "IOException:"+e, true);
                }
                throw new PassiveException(e.getMessage());
            }
        }
    }

    /**
     * Forwards to getLicenseInner.
     */
    @Override
    public PassiveAuthResponse getLicense(Context context, String licenseServerUrl) throws PassiveException, JSONException {
          return getLicenseInner(context,licenseServerUrl);
    }

    /**
     * Fetches a license from a caller-supplied URL with a form post of type GetLiscenseKey and
     * device type 1, and returns the server's data field. It needs neither loadSDK nor a stored
     * license, and the URL's scheme alone chooses HTTPS or plain HTTP.
     */
    private PassiveAuthResponse getLicenseInner(Context context, String licenseServerUrl) throws PassiveException, JSONException {
        boolean isSecured = false;
        PassiveAuthResponse passiveAuthResponse = new PassiveAuthResponse();
        if(context==null){
            throw new PassiveException("IllegalArgumentException: Context can not be null");
        }
        if(licenseServerUrl == null || licenseServerUrl.isEmpty()){
            throw new PassiveException("IllegalArgumentException: Server Url can not be null");
        }
        URL URLServerURL=null;
        // isValidUrl rejects text such as a path containing a space, which new URL accepts but
        // toURI refuses.
        if (!isValidUrl(licenseServerUrl))
        {
            throw new PassiveException("Server Url is not valid");
        }

        // Only an https scheme sets isSecured; any other scheme accepted by URL goes to the plain
        // branch.
        if (URLUtil.isHttpsUrl(licenseServerUrl)){
            isSecured=true;
        }

        try {
            // After isValidUrl this parse succeeds, so the catch is reached only for text that
            // somehow passes there and fails here.
            URLServerURL = new URL(licenseServerUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();

            throw new PassiveException("Unable to form URL with given IP PORT & ChannelName");
        }

            // Connectivity is checked before any connection work begins.
            if (!isNetworkAvailable(context)) {
                throw new PassiveException(context.getResources().getString(R.string.network_unreachable));
            }
            if (isSecured) {

                TrustManager[] trustAllCerts = new TrustManager[]{new X509TrustManager() {
                    public X509Certificate[] getAcceptedIssuers() {
                        return null;
                    }

                    public void checkClientTrusted(X509Certificate[] certs, String authType) {
                    }

                    public void checkServerTrusted(X509Certificate[] certs, String authType) {
                    }
                }};

                // Install the all-trusting trust manager

                SSLContext sslContext = null;
                try {
                    sslContext = SSLContext.getInstance("SSL");
                    sslContext.init(null, trustAllCerts, new SecureRandom());
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                    throw new PassiveException("NoSuchAlgorithmException");
                } catch (KeyManagementException e) {
                    e.printStackTrace();
                    throw new PassiveException("KeyManagementException");
                }
                HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
                // Create all-trusting host name verifier

                HostnameVerifier allHostsValid = new HostnameVerifier() {
                    public boolean verify(String hostname, SSLSession session) {
                        return true;
                    }
                };
                // Install the all-trusting host verifier
                HttpsURLConnection.setDefaultHostnameVerifier(allHostsValid);
                HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
                HttpsURLConnection urlConnection = null;
                DataOutputStream printout = null;
                try {
                    // Opens the caller's URL directly; ServerURL and licenseDetails play no part
                    // here.
                    urlConnection = (HttpsURLConnection) URLServerURL.openConnection();
                    urlConnection.setDoOutput(true);
                    urlConnection.setDoInput(true);
                    urlConnection.setConnectTimeout(180000);
                    urlConnection.setRequestMethod("POST");
                    printout = new DataOutputStream(urlConnection.getOutputStream());

                    // GetLiscenseKey is sent exactly as spelled here, because the server receives
                    // this literal value.
                    String content = URLEncoder.encode("_type", "UTF-8") + "=" + URLEncoder.encode("GetLiscenseKey", "UTF-8");
                    // The device type is sent as the string "1".
                    content += "&" + URLEncoder.encode("_deviceType", "UTF-8") + "=" + URLEncoder.encode(Integer.toString(1), "UTF-8");

                    printout.writeBytes(content);
                    printout.flush();
                    printout.close();

                    //Connect
                    urlConnection.connect();

                    int responseCode = urlConnection.getResponseCode();
                    // 200 here equals HttpURLConnection.HTTP_OK used in the other requests.
                    if (responseCode == 200) {
                        String finalResponse = readStream(urlConnection.getInputStream());
                        if (!finalResponse.isEmpty()) {
                            // return data to upper class
                            JSONObject jsonObject = new JSONObject(finalResponse);
                            int resultCode = jsonObject.getInt("resultCode");
                            if (resultCode == 0) {

                                // return data
                                passiveAuthResponse.setResultCode(0);
                                passiveAuthResponse.setResult(jsonObject.getString("message"));
                                passiveAuthResponse.setData(jsonObject.getString("data"));
                                return passiveAuthResponse;


                            } else {
                                passiveAuthResponse.setResultCode(jsonObject.getInt("resultCode"));
                                passiveAuthResponse.setResult(jsonObject.getString("message"));
                                return passiveAuthResponse;
                            }

                        } else {
                            passiveAuthResponse.setResultCode(responseCode);
                            passiveAuthResponse.setResult(context.getResources().getString(R.string.null_response_server));
                            return passiveAuthResponse;
                        }

                    } else {
                        passiveAuthResponse.setResultCode(responseCode);
                        passiveAuthResponse.setResult(context.getResources().getString(R.string.server_unreachable));
                        return passiveAuthResponse;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    throw new PassiveException(e.getMessage());
                }
            } else {
                // The connection variables are declared inside the try here; handling matches the
                // HTTPS branch except for the empty-body code.
                try {
                HttpURLConnection urlConnection = null;
                DataOutputStream printout = null;

                    urlConnection = (HttpURLConnection) URLServerURL.openConnection();
                    urlConnection.setDoOutput(true);
                    urlConnection.setDoInput(true);
                    urlConnection.setConnectTimeout(180000);
                    urlConnection.setRequestMethod("POST");
                    printout = new DataOutputStream(urlConnection.getOutputStream());

                    String content = URLEncoder.encode("_type", "UTF-8") + "=" + URLEncoder.encode("GetLiscenseKey", "UTF-8");
                    content += "&" + URLEncoder.encode("_deviceType", "UTF-8") + "=" + URLEncoder.encode(Integer.toString(1), "UTF-8");

                    printout.writeBytes(content);
                    printout.flush();
                    printout.close();
                    //Connect
                    urlConnection.connect();

                    int responseCode = urlConnection.getResponseCode();
                    if (responseCode == 200) {
                        String finalResponse = readStream(urlConnection.getInputStream());
                        if (!finalResponse.isEmpty()) {
                            // return data to upper class
                            JSONObject jsonObject = new JSONObject(finalResponse);
                            int resultCode = jsonObject.getInt("resultCode");
                            if (resultCode == 0) {

                                // return data
                                passiveAuthResponse.setResultCode(0);
                                passiveAuthResponse.setResult(jsonObject.getString("message"));
                                passiveAuthResponse.setData(jsonObject.getString("data"));
                                return passiveAuthResponse;


                            } else {
                                passiveAuthResponse.setResultCode(jsonObject.getInt("resultCode"));
                                passiveAuthResponse.setResult(jsonObject.getString("message"));
                                return passiveAuthResponse;
                            }

                        } else {
                            // An empty 200 body gives -1 on the plain-HTTP path.
                            passiveAuthResponse.setResultCode(-1);
                            passiveAuthResponse.setResult(context.getResources().getString(R.string.null_response_server));
                            return passiveAuthResponse;
                        }

                    } else {
                        passiveAuthResponse.setResultCode(responseCode);
                        passiveAuthResponse.setResult(context.getResources().getString(R.string.server_unreachable));
                        return passiveAuthResponse;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    throw new PassiveException(e.getMessage());
                }
            }
    }

    /**
     * Forwards to unloadInner.
     */
    @Override
    public PassiveAuthResponse unload() {
        return unloadInner();
    }

    /**
     * Clears the license and the debug flag, stops sensor updates and unregisters the battery
     * receiver once. A second unload skips the receiver because its field is null. The sensor
     * fields and battery values keep their last readings. A later loadSDK restores the license but
     * not the listeners, since only the constructor registers them.
     */
    private PassiveAuthResponse unloadInner() {
        PassiveAuthResponse passiveAuthResponse = new PassiveAuthResponse();
        debugEnable=false;
        licenseDetails=null;
        // Release what init registered, so the context is not held and the sensors stop
        sensorManager.unregisterListener(this);
        // The receiver field being non-null means it is still registered on receiverContext, which
        // is the context that must unregister it.
        if (batteryStatusAndLevelReceiver != null) {
            receiverContext.unregisterReceiver(batteryStatusAndLevelReceiver);
            batteryStatusAndLevelReceiver = null;
            receiverContext = null;
        }
        passiveAuthResponse.setResultCode(0);
        passiveAuthResponse.setResult("Unload SDK Successfully");
        return passiveAuthResponse;
    }

    /**
     * Forwards to onSensorChangedInner.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
          onSensorChangedInner(event);
    }

    /**
     * Copies the first three values of each event into the field triple for its sensor type,
     * overwriting the previous sample, so only the latest reading is kept. Each event has one
     * type, so at most one branch runs per call.
     */
    private void onSensorChangedInner(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            xInclination = event.values[0];
            yInclination = event.values[1];
            zInclination = event.values[2];
        }
        if (event.sensor.getType() == Sensor.TYPE_LINEAR_ACCELERATION) {
            xVelocity = event.values[0];
            yVelocity = event.values[1];
            zVelocity = event.values[2];
        }
        if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
            xGyroValues = event.values[0];
            yGyroValues = event.values[1];
            zGyroValues = event.values[2];
        }
        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            xMagneticValue = event.values[0];
            yMagneticValue = event.values[1];
            zMagneticValue = event.values[2];
        }

        // Any component after the third in a rotation-vector event is dropped.
        if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
            xRotationValue = event.values[0];
            yRotationValue = event.values[1];
            zRotationValue = event.values[2];
        }
        if (event.sensor.getType() == Sensor.TYPE_GRAVITY) {
            xGravityValues = event.values[0];
            yGravityValues = event.values[1];
            zGravityValues = event.values[2];
        }


    }

    /**
     * Accuracy changes are ignored, so readings are stored whatever their reported accuracy.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Broadcast receiver for ACTION_BATTERY_CHANGED that records battery level and status.
     */
    class BatteryStatusAndLevelReceiver extends BroadcastReceiver {

        /**
         * Converts level and scale into a whole-number percentage and keeps the status only for
         * the five listed BatteryManager codes.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver is registered only for this action, so the check passes for every
            // intent it is delivered.
            if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                // Charging status of the battery
                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                // battery level
                int rawLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                // maximum battery level
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                // Float division before scaling avoids integer truncation to 0: level 45 with
                // scale 100 gives 45, and level 3 with scale 5 gives 60. The cast then truncates,
                // so level 2 with scale 3 gives 66, not 67.
                int currentLevel = (int) ((float) rawLevel / scale * 100.0F);

                batteryLevel = String.valueOf(currentLevel);
                // A status not listed here leaves batteryStatus at its previous value.
                switch (status) {
                    case BatteryManager.BATTERY_STATUS_CHARGING:
                        batteryStatus = BatteryManager.BATTERY_STATUS_CHARGING;
                        break;
                    case BatteryManager.BATTERY_STATUS_DISCHARGING:
                        batteryStatus = BatteryManager.BATTERY_STATUS_DISCHARGING;
                        break;
                    case BatteryManager.BATTERY_STATUS_FULL:
                        batteryStatus = BatteryManager.BATTERY_STATUS_FULL;
                        break;
                    case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                        batteryStatus = BatteryManager.BATTERY_STATUS_NOT_CHARGING;
                        break;

                    case BatteryManager.BATTERY_STATUS_UNKNOWN:
                        batteryStatus = BatteryManager.BATTERY_STATUS_UNKNOWN;
                        break;
                }
            }
        }
    }


    /**
     * Writes the string to an app-private file, appending or truncating, and returns 0 on success
     * or -1 on an I/O error. No newline is added, so consecutive log messages run together in the
     * file.
     */
    public int writeFile(Context context, String filename, final String string,boolean append)  {
          return writeFileInner(context,filename,string,append);
    }

    /**
     * Each call opens and closes the file, so messages reach storage one call at a time without a
     * shared stream.
     */
    private int writeFileInner(Context context, String filename, final String string,boolean append){
        FileOutputStream fileOutputStream = null;
        try {
            // MODE_APPEND together with MODE_PRIVATE keeps the existing content; without it the
            // file is truncated on open.
            if (append)
                fileOutputStream = context.openFileOutput(filename, Context.MODE_PRIVATE | Context.MODE_APPEND);
            else
                fileOutputStream = context.openFileOutput(filename, Context.MODE_PRIVATE);
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            fileOutputStream.write(string.getBytes());

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return -1;
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        } finally {
            // The finally block runs even after the catch blocks return -1, so the stream is
            // closed on both paths; a failing close is only printed.
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.flush();
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        return 0;
    }

    /**
     * Forwards to loadLogsFromFileInner.
     */
    public String loadLogsFromFile(Context context, String filename) throws FileNotFoundException {
      return  loadLogsFromFileInner(context,filename);
    }

    /**
     * Reads the file into a buffer sized by available(), which for a local file is its remaining
     * length, and decodes it with the default charset. It returns null when the file is missing or
     * an I/O error occurs. An empty file gives an empty string.
     */
    private String loadLogsFromFileInner(Context context, String filename) throws FileNotFoundException {
        try {
            FileInputStream fileInputStream = context.openFileInput(filename);
            // Read the whole file
            int i=fileInputStream.available();
            // A zero-length file gives a zero-length buffer and an empty string.
            byte b[]=new byte[i];
            while (fileInputStream.read(b)!=-1);
            // The bytes are decoded with the default charset, matching getBytes in writeFileInner.
            final String string=new String(b);
            if (fileInputStream != null) {
                    fileInputStream.close();
                }
            return string;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            Log.e("Read File", e.getLocalizedMessage());
        }
        return null;
    }

    /**
     * Reads the response body as text with the default charset and joins the lines without their
     * line breaks; a two-line JSON reply arrives as one line. An I/O error partway through returns
     * whatever was read up to that point.
     */
    private static String readStream(InputStream is) {

        BufferedReader rd = null;
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            rd = new BufferedReader(
                    new InputStreamReader(is));
            // readLine strips the line terminators, which is why the lines are joined with nothing
            // between them.
            while ((line = rd.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The underlying stream is closed only when the reader was created, which is true on
            // every normal path.
            if (rd != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    /**
     * Returns true as soon as any network of any type reports CONNECTED, and false when the
     * connectivity service or its network list is missing.
     */
    private boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }

        // The loop stops at the first connected network; the order of the list does not affect the
        // result.
        NetworkInfo info[] = connectivityManager.getAllNetworkInfo();
        if (info != null) {
            for (int i = 0; i < info.length; i++) {
                if (info[i].getState() == NetworkInfo.State.CONNECTED) {

                    return true;
                }
            }

        }
        return false;
    }

    /**
     * Returns true only if the text parses as a URL with a known scheme and also passes toURI's
     * stricter syntax check. Any exception, including one from null input, yields false.
     */
    public boolean isValidUrl(String url) {
        try {
            new URL(url).toURI();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
