package com.solvetia.axiom.mobiletrust.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import com.soldatra.axiom.mobiletrust.app.helper.AxiomHelper;
import com.soldatra.vconnectmachine.GPSTracker;
import com.solvetia.axiom.mobiletrust.crypto.CryptoManager;
import com.solvetia.axiom.mobiletrust.crypto.HOTP;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Collections;
import java.util.Properties;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's files, keys, requests and device details. Callers create it anew and call SetContext
 * only sometimes, so the context it keeps is shared by every instance. Files are the app's private
 * files, read and written through AxiomHelper.
 */
public class UtilityImpl implements UtilityInteface {

    /** A location handed in by the app; when set, the SDK uses it instead of asking the device. */
    public static AxiomLocation axiomLocation;

    private static Context sharedContext;

    private static final String BASE32 = "0123456789bcdefghjkmnpqrstuvwxyz";

    public void SetContext(Context ct) {
        if (ct != null) {
            sharedContext = ct.getApplicationContext() != null ? ct.getApplicationContext() : ct;
        }
    }

    private AxiomHelper helper() {
        AxiomHelper helper = new AxiomHelper();
        helper.SetContext(sharedContext);
        return helper;
    }

    public JSONObject GenerateJSON(Properties p) {
        JSONObject json = new JSONObject();
        try {
            for (String name : p.stringPropertyNames()) {
                json.put(name, p.getProperty(name));
            }
        } catch (JSONException e) {
            return null;
        }
        return json;
    }

    public int WriteFile(String strFilename, Properties p) {
        return helper().WriteFile(strFilename, p);
    }

    /** Adds the text as one line to the file, or replaces the file with it when append is false. */
    public int WriteFile(String strFilename, String text, boolean append) {
        try (FileOutputStream out = sharedContext.openFileOutput(strFilename,
                append ? Context.MODE_APPEND : Context.MODE_PRIVATE)) {
            out.write((text + "\n").getBytes());
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    public int WriteJsonIntoFile(String strFilename, String json) {
        return helper().WriteJsonIntoFile(strFilename, json);
    }

    public Properties LoadFile(String strFilename) {
        return helper().LoadFile(strFilename);
    }

    /** The whole file; a missing file throws, which callers report as a missing wallet. */
    public String LoadJSONFromFile(String strFilename) throws FileNotFoundException {
        if (!sharedContext.getFileStreamPath(strFilename).exists()) {
            throw new FileNotFoundException(strFilename);
        }
        return helper().LoadJSONFromFile(strFilename);
    }

    /** The bytes of an absolute path, or else of the app's private file of that name. */
    public byte[] LoadFromFile(String strFilename) throws FileNotFoundException {
        File file = strFilename.startsWith("/") ? new File(strFilename) : sharedContext.getFileStreamPath(strFilename);
        try (FileInputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (FileNotFoundException e) {
            throw e;
        } catch (IOException e) {
            return null;
        }
    }

    public int DestroyFile(String strFilename) {
        return sharedContext.deleteFile(strFilename) ? 0 : -1;
    }

    public byte[] SignData(byte[] keyData, Object rsaPrivateKey) {
        return new CryptoManager().signDataRSA(keyData, (PrivateKey) rsaPrivateKey);
    }

    public int VerifyData(byte[] keyData, byte[] sig, Object rsaPublicKey) {
        return new CryptoManager().verifyDataRSA(keyData, sig, (PublicKey) rsaPublicKey) ? 0 : -1;
    }

    /** AES under a key derived from the given text (algo 1), so the same text always opens it again. */
    public byte[] EncryptData(int algo, Object key, byte[] srckeyDBData) {
        CryptoManager cryptoManager = new CryptoManager();
        return cryptoManager.encryptAES(cryptoManager.generateKeyAES(String.valueOf(key).toCharArray(), 128), srckeyDBData);
    }

    public byte[] DecryptData(int algo, Object key, byte[] srckeyDBData) {
        CryptoManager cryptoManager = new CryptoManager();
        return cryptoManager.decryptAES(cryptoManager.generateKeyAES(String.valueOf(key).toCharArray(), 128), srckeyDBData);
    }

    public String[] SendData(String url, String[][] headers, String[][] data, boolean secureIt) {
        return helper().SendData(url, headers, data, secureIt);
    }

    /** An RFC 4226 HOTP of iSeed digits over the seed text's bytes at the given counter. */
    public String GenerateOTP(int iSeed, String seedKey, int movingFactor) {
        try {
            return HOTP.generateOTP(seedKey.getBytes(), movingFactor, iSeed, false, -1);
        } catch (Exception e) {
            return null;
        }
    }

    /** A signature OTP of iSeed digits over the challenge strings, as the vault makes it. */
    public String GenerateSOTP(int iSeed, String strAuthentiacationKey, String[] imgArr, int iCheckSum) {
        try {
            return new CryptoManager().generateSignatureOTP(strAuthentiacationKey, imgArr, 0, iSeed);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The device's id (ANDROID_ID, or an id made once and kept when the platform gives none), its
     * first IPv4 address and the MAC address that Android hands to apps.
     */
    public DeviceProfile getDeviceProfile() {
        DeviceProfile dp = new DeviceProfile();
        String id = Settings.Secure.getString(sharedContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id == null) {
            SharedPreferences preferences = sharedContext.getSharedPreferences("MobileTrust", Context.MODE_PRIVATE);
            id = preferences.getString("did", null);
            if (id == null) {
                id = UUID.randomUUID().toString().replace("-", "");
                preferences.edit().putString("did", id).apply();
            }
        }
        dp.did = id;
        dp.imei = id;
        dp.ip = "0.0.0.0";
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address.getHostAddress().indexOf(':') < 0) {
                        dp.ip = address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        dp.macaddress = "02:00:00:00:00:00";
        dp.osfingerprint = Build.FINGERPRINT;
        return dp;
    }

    /** The last known position, or null while location is off or has no fix. */
    public AxiomLocation getGPSLocationDetails() {
        GPSTracker tracker = new GPSTracker(sharedContext);
        if (!tracker.canGetLocation() || (tracker.getLatitude() == 0 && tracker.getLongitude() == 0)) {
            return null;
        }
        AxiomLocation location = new AxiomLocation();
        location.lattitude = tracker.getLatitude();
        location.longitude = tracker.getLongitude();
        return location;
    }

    /** The position as a 12-character geohash, e.g. (57.64911, 10.40744) gives "u4pruydqqvj8". */
    public static String ConvertGeotoBase32(double latitude, double longitude) {
        double[] lat = {-90, 90};
        double[] lon = {-180, 180};
        StringBuilder hash = new StringBuilder();
        int bits = 0;
        int ch = 0;
        boolean even = true;
        while (hash.length() < 12) {
            double[] range = even ? lon : lat;
            double value = even ? longitude : latitude;
            double mid = (range[0] + range[1]) / 2;
            ch <<= 1;
            if (value >= mid) {
                ch |= 1;
                range[0] = mid;
            } else {
                range[1] = mid;
            }
            even = !even;
            if (++bits == 5) {
                hash.append(BASE32.charAt(ch));
                bits = 0;
                ch = 0;
            }
        }
        return hash.toString();
    }
}
