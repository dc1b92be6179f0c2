/*
 * Runs the on-device enrollment and lifetime of a per-user token record that is kept as a JSON
 * file named by the device id followed by the user id. A signed license blob is checked against a
 * supplied RSA public key by initialize, confirm and their Inner methods before any key work.
 * initialize creates a key pair, builds the enrollment payload and stores a record in state -9.
 * confirm consumes the server's answer and moves the record to state 1, Update refreshes its
 * secrets under a PIN check, CheckStatus reports the state and selfDestroy deletes the record. All
 * of them share the static bDebug flag, which decides whether progress is appended to mbLogs.txt.
 */
package com.solvetia.mobiletrust.face.action;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.solvetia.axiom.mobiletrust.core.AxiomLocation;
import com.solvetia.axiom.mobiletrust.core.DeviceProfile;
import com.solvetia.axiom.mobiletrust.core.TLSSocketFactory;
import com.solvetia.axiom.mobiletrust.core.UtilityImpl;
import com.solvetia.axiom.mobiletrust.crypto.AxiomRSAKeyPair;
import com.solvetia.axiom.mobiletrust.crypto.CryptoManager;
import com.solvetia.axiom.mobiletrust.crypto.LicenseDetails;
import com.soldatra.axiom.mobiletrust.app.helper.Base64;
import com.solvetia.axiom.mobiletrust.face.AxiomException;
import com.solvetia.axiom.mobiletrust.face.MobilityTrustKickStart;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.spec.X509EncodedKeySpec;
import java.util.Date;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;

/**
 * Keeps no instance state, so any number of instances behave alike; the only shared state is the
 * static debug flag and the record files reached through UtilityImpl.
 */
public class MobilityTrustKickStartImpl implements MobilityTrustKickStart {

    /**
     * Shared by every instance and every thread; when true, each operation appends its inputs,
     * payloads and results to mbLogs.txt and some also print to standard output.
     */
    public static boolean bDebug = false;

    public MobilityTrustKickStartImpl() {

    }

    /**
     * Delegates straight to initializeInner, so every check and every failure message comes from
     * there; the returned string is the payload produced for the server side of enrollment.
     */
    public String initialize(Context context, String licenseKey, String Userid, String secret, String pin, String Base64Publickey) throws AxiomException {

        return initializeInner(context, licenseKey, Userid, secret, pin, Base64Publickey);
    }

    /**
     * Posts the form body _deviceType=1 and returns the "data" field of the JSON reply. A non-200
     * status returns text such as "HTTPCODE: 404" and any thrown exception returns its message, so
     * a returned string is not always a license and can be null.
     */
    public String getLicense(String Url, boolean isSSL, Certificate certificate) {
        try {
            // The two branches send the same request; only the HTTPS branch restricts which server
            // certificates are accepted.
            if (isSSL) {

                String keyStoreType = KeyStore.getDefaultType();
                KeyStore keyStore = KeyStore.getInstance(keyStoreType);
                // Loading with null creates an empty key store in memory, so the single
                // certificate added below becomes the only trust anchor for this connection.
                keyStore.load(null, null);
                // The alias "ca" only has to be unique within this fresh store; a null certificate
                // makes this call throw, which is reported through the catch as a returned
                // message.
                keyStore.setCertificateEntry("ca", certificate);

                String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
                // The trust managers built here accept only servers whose chains lead to the given
                // certificate, and they replace the platform's default trust for this one request.
                tmf.init(keyStore);

                // The protocol is pinned to TLSv1.2, so a server that cannot negotiate it fails
                // the handshake and the method returns that exception's message.
                SSLContext context = SSLContext.getInstance("TLSv1.2");
                context.init(null, tmf.getTrustManagers(), null);

                URL sendhttp1;
                String aString = Url;
                sendhttp1 = new URL(aString);
                HttpsURLConnection urlCon = (HttpsURLConnection) sendhttp1.openConnection();
                // Android 4.4 and older get a wrapping factory for TLSv1.2
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                    urlCon.setSSLSocketFactory(new TLSSocketFactory(context));
                } else {
                    urlCon.setSSLSocketFactory(context.getSocketFactory());
                }
                // Output must be enabled before getOutputStream is called, otherwise the POST body
                // cannot be written.
                urlCon.setUseCaches(false);
                urlCon.setDoOutput(true);
                urlCon.setDoInput(true);
                // Only the connect phase is bounded at 15000 ms; no read timeout is set, so a
                // server that accepts but never replies can block this thread.
                urlCon.setConnectTimeout(15000);
                // The operation name travels as a custom header, while the body carries only the
                // device type.
                urlCon.setRequestProperty("_type", "GetLiscenseKey");
                urlCon.setRequestMethod("POST");

                DataOutputStream output = new DataOutputStream(urlCon.getOutputStream());

                // Both the name and the value are URL-encoded; the result is the body
                // "_deviceType=1".
                output.writeBytes(URLEncoder.encode("_deviceType", "UTF-8") + "=" + URLEncoder.encode(Integer.toString(1), "UTF-8"));

                output.flush();
                output.close();

                // The output stream has already opened the connection, so this call has no further
                // effect; getResponseCode is what waits for the reply.
                urlCon.connect();
                int respCode = urlCon.getResponseCode();

                // Only exactly 200 counts as success; other 2xx codes are returned as HTTPCODE
                // text.
                if (respCode == 200) {
                    InputStream in = urlCon.getInputStream();
                    String strData = readStream(in);
                    Log.d("tag:Server_Response", strData);
                    JSONObject jSONObject = new JSONObject(strData);
                    // getString throws when "data" is absent, and that exception's message becomes
                    // the return value.
                    String strLicenseKey = jSONObject.getString("data");
                    return strLicenseKey;
                } else {
                    // The status-code text is returned in place of a license, so callers must tell
                    // the two apart by content.
                    return "HTTPCODE: " + respCode;
                }

            } else {
                // Plain HTTP path: the same POST, header and body as above but with default trust
                // and no socket factory.
                HttpURLConnection urlCon;
                URL myurl = new URL(Url);
                urlCon = (HttpURLConnection) myurl.openConnection();
                urlCon.setUseCaches(false);
                urlCon.setDoOutput(true);
                urlCon.setDoInput(true);
                urlCon.setConnectTimeout(15000);
                urlCon.setRequestProperty("_type", "GetLiscenseKey");
                urlCon.setRequestMethod("POST");
                DataOutputStream output = new DataOutputStream(urlCon.getOutputStream());
                output.writeBytes(URLEncoder.encode("_deviceType", "UTF-8") + "=" + URLEncoder.encode(Integer.toString(1), "UTF-8"));
                output.flush();
                output.close();
                urlCon.connect();
                int respCode = urlCon.getResponseCode();
                if (respCode == 200) {
                    InputStream in = urlCon.getInputStream();
                    String strData = readStream(in);
                    Log.d("tag:Server_Response", strData);
                    JSONObject jSONObject = new JSONObject(strData);
                    String strLicenseKey = jSONObject.getString("data");

                    return strLicenseKey;
                } else {
                    return "HTTPCODE: " + respCode;
                }
            }

        } catch (Exception ex) {

            // Every failure, including JSON parse errors and bad URLs, turns into its message;
            // getMessage may be null, so null is a possible result.
            return ex.getMessage();

        }
    }

    /**
     * Runs enrollment in a fixed order: validate inputs, verify the license, read the device
     * profile and location, generate a key pair, build the server payload, then write the local
     * record. Any failure before the final write leaves no record behind.
     */
    private String initializeInner(Context context, String licenseKey, String Userid, String secret, String pin, String Base64Publickey)
            throws AxiomException {

        try {

            // A null secret becomes the literal registration code "suppress", which is then used
            // both in the payload and in the token-secret seed.
            String pmRegCode = secret;
            if (pmRegCode == null) {
                pmRegCode = "suppress";
            }

            // Userid and secret are not required; a null Userid still reaches string
            // concatenation, so the record name becomes the device id followed by "null".
            if (context == null || licenseKey == null || pin == null || Base64Publickey == null) {
                throw new AxiomException("Invalid Parameter(s)!!!");
            }

            // Each call builds its own UtilityImpl bound to the given context; file names such as
            // the record and mbLogs.txt are resolved through it.
            UtilityImpl utility = new UtilityImpl();
            utility.SetContext(context);

            // The debug entry records the license key, user id and registration code in plain text
            // in the log file.
            if (bDebug) {
                JSONObject confirmationdebug = new JSONObject();
                confirmationdebug.put("License Key ", licenseKey);
                confirmationdebug.put("Userid", Userid);
                confirmationdebug.put("Registration Code", pmRegCode);

                utility.WriteFile("mbLogs.txt", "initalize :: ::" + confirmationdebug.toString(), true);
            }

            // The license key is Base64 of a JSON object holding "_data" (Base64 license JSON) and
            // "_signature" (Base64 signature over the decoded "_data" bytes).
            byte[] preliminaryLicenseDetails = Base64.decode(licenseKey);

            JSONObject jSONObjectLicenseClient = new JSONObject(new String(preliminaryLicenseDetails));
            String encodedJSON = jSONObjectLicenseClient.getString("_data");
            String encodedSign = jSONObjectLicenseClient.getString("_signature");

            // The signature is checked over the decoded bytes, not over the Base64 text, so both
            // are decoded before verification.
            byte[] decodedJSONBytes = Base64.decode(encodedJSON);
            byte[] decodedSignBytes = Base64.decode(encodedSign);
            // Base64Publickey must be an X.509 SubjectPublicKeyInfo encoding; KeyFactory rejects
            // other formats and the error becomes an AxiomException.
            byte[] decodedPublickeyBytes = Base64.decode(Base64Publickey);

            X509EncodedKeySpec x509keysp = new X509EncodedKeySpec(decodedPublickeyBytes);
            KeyFactory kf = KeyFactory.getInstance("RSA");
            PublicKey pk = kf.generatePublic(x509keysp);

            LicenseDetails licenseDetails = null;
            CryptoManager cryptoManager = new CryptoManager();
            // License fields are read only after the signature verifies; a failed verification
            // goes straight to the "License is tampered" exception.
            boolean f = cryptoManager.verifyDataRSA(decodedJSONBytes, decodedSignBytes, pk);
            if (f == true) {
                JSONObject jSONObjectLicenseDetails = new JSONObject(new String(decodedJSONBytes));
                if (bDebug) {
                    utility.WriteFile("mbLogs.txt", "initalize :: :: License Details :: " + jSONObjectLicenseDetails.toString(), true);
                }
                licenseDetails = new LicenseDetails();
                // Every getString, getInt and getLong here throws when its key is missing, so a
                // signed license lacking any field fails enrollment.
                licenseDetails.ipUrl = jSONObjectLicenseDetails.getString("ipUrl");
                licenseDetails.keyLength = jSONObjectLicenseDetails.getInt("keyLength");
                // lExpiry and lIssue are read as epoch milliseconds, since Date(long) takes
                // milliseconds.
                licenseDetails.licenseExpiresOn = jSONObjectLicenseDetails.getLong("lExpiry");
                licenseDetails.licenseIssuedOn = jSONObjectLicenseDetails.getLong("lIssue");
                licenseDetails.licensetype = jSONObjectLicenseDetails.getInt("lType");
                licenseDetails.productverison = jSONObjectLicenseDetails.getString("pVersion");
                licenseDetails.serverPublicKey = jSONObjectLicenseDetails.getString("sVisibleKey");

                // The license is expired when its expiry instant is strictly before now; for
                // example lExpiry 0 means 1 January 1970 UTC and always fails.
                boolean isTokenExpired = new Date(licenseDetails.licenseExpiresOn).before(new Date());
                if (isTokenExpired) {
                    throw new AxiomException("License is expired!!!");
                }
            } else {
                // Thrown when the RSA check returns false; parse errors in the outer blob are
                // wrapped by the final catch instead.
                throw new AxiomException("License is tampered!!!");
            }

            utility.SetContext(context);

            DeviceProfile deviceProfile = null;

            try {
                // A profile missing its device id or IMEI is rejected, since the device id names
                // the record and is mixed into every derived key.
                deviceProfile = utility.getDeviceProfile();
                // A null profile and missing fields are reported with the same message.
                if (deviceProfile == null || deviceProfile.did == null || deviceProfile.imei == null) {
                    throw new AxiomException("Device Profile could not be extracted!!!");
                }
            } catch (Exception e) {
                throw e;
            }

            if (bDebug) {
                utility.WriteFile("mbLogs.txt", "initalize :: :: Device Details :: " + deviceProfile.toString(), true);
            }

            AxiomLocation axiomLocation = null;
            try {
                // A location already held in the static UtilityImpl.axiomLocation takes
                // precedence, so a fresh GPS reading is requested only when none is cached.
                if (UtilityImpl.axiomLocation != null) {
                    axiomLocation = UtilityImpl.axiomLocation;
                } else {
                    axiomLocation = utility.getGPSLocationDetails();
                }
                // A null location, from cache or GPS, stops enrollment with the GPS message; no
                // default position is used.
                if (axiomLocation == null) {
                    if (bDebug) {
                        utility.WriteFile("mbLogs.txt", "initalize :: :: Exception ::  GPS is Disabled. Please Turn On GPS and Try Again!!!", true);
                    }
                    throw new AxiomException("GPS is Disabled. Please Turn On GPS and Try Again!!!");
                }
            } catch (Exception e) {

                throw e;
            }

            if (bDebug) {
                utility.WriteFile("mbLogs.txt", "initalize :: :: Location Details :: " + axiomLocation.toString(), true);
            }

            // The key pair size comes from the license's keyLength, so the license decides how
            // strong the client key is.
            AxiomRSAKeyPair axiomRSAKeyPair = cryptoManager.generateAxiomRSAKeyPair(licenseDetails.keyLength);
            if (axiomRSAKeyPair == null || axiomRSAKeyPair.privatekey == null
                    || axiomRSAKeyPair.visiblekey == null) {
                throw new AxiomException("Keypair Generated Failed!!!");
            }

            // This second UtilityImpl, bound to the same context, serves only EncryptData for the
            // stored private key; the first one still builds JSON and writes files.
            UtilityImpl utility1 = new UtilityImpl();
            utility1.SetContext(context);

            // The profile's own IP is overwritten here, so the payload always reports the loopback
            // address.
            deviceProfile.ip = "127.0.0.1";

            // Each value is built with "" + field, so a null profile field is sent as the text
            // "null" instead of being left out.
            Properties properties = new Properties();
            properties.setProperty("ip", "" + deviceProfile.ip);
            properties.setProperty("macaddress", "" + deviceProfile.macaddress);
            properties.setProperty("did", "" + deviceProfile.did);
            properties.setProperty("pin", "" + pin);
            properties.setProperty("os", "" + deviceProfile.osfingerprint);
            // Both halves of the new key pair enter the payload Base64-encoded from their standard
            // encodings.
            byte[] encodedPublicKeyBytes = Base64.encode(axiomRSAKeyPair.visiblekey.getEncoded());
            String encodedPublicString = new String(encodedPublicKeyBytes);
            properties.setProperty("vKey", encodedPublicString);
            byte[] encodedPrivateKeyBytes = Base64.encode(axiomRSAKeyPair.privatekey.getEncoded());
            String encodedPrivateString = new String(encodedPrivateKeyBytes);
            properties.setProperty("pKey", encodedPrivateString);
            // The registration code here is the secret or "suppress", matching the value used in
            // the token-secret seed below.
            properties.setProperty("regcode", pmRegCode);
            properties.setProperty("longi", "" + axiomLocation.longitude);
            properties.setProperty("latti", "" + axiomLocation.lattitude);



            // The payload is turned into JSON before it is passed on; its key order follows
            // whatever GenerateJSON does with the Properties.
            JSONObject jSONObjectOffline = utility.GenerateJSON(properties);
            if (bDebug) {
                utility.WriteFile("mbLogs.txt", "initalize :: :: Client Payload to Server :: " + jSONObjectOffline.toString(), true);
            }


            Date d = new Date();
            // The seed joins registration code, PIN, device id and the current time in
            // milliseconds, so two enrollments a moment apart produce different token secrets.
            String s = cryptoManager.generateTokenSecret(pmRegCode + pin + deviceProfile.did + d.getTime(), deviceProfile, axiomLocation);
            // Its result is what this method returns; it combines the payload with the token
            // secret, the license's server public key and the new key pair.
            String toAdd = cryptoManager.EnforceMobileTrust(jSONObjectOffline, s, licenseDetails.serverPublicKey, encodedPrivateString, encodedPublicString);


            Properties tokenProperties = new Properties();
            // The private key is encrypted with the device id followed by the user id as the key
            // string, the same string that names the record and that confirm uses to decrypt it.
            tokenProperties.put("privatekey", new String(Base64.encode(utility1.EncryptData(1, deviceProfile.did + Userid, axiomRSAKeyPair.privatekey.getEncoded()))));
            tokenProperties.put("publickey", new String(Base64.encode(axiomRSAKeyPair.visiblekey.getEncoded())));
            // State "-9" marks a record that is enrolled but not confirmed; confirmInner refuses
            // any other state.
            tokenProperties.put("state", "-9");
            // Only a hash of the PIN is stored; selfDestroy later compares Bas64SHA1 of the
            // offered PIN against this value.
            tokenProperties.put("hashedpassword", CryptoManager.Bas64SHA1(pin));
            JSONObject jSONSignObject = utility.GenerateJSON(tokenProperties);

            if (bDebug) {
                utility.WriteFile("mbLogs.txt", "initalize :: :: Internal File Payload  :: " + jSONSignObject.toString(), true);
            }

            if (jSONSignObject != null) {
                // The record file name is the device id followed by the user id, for example "A1"
                // and "bob" give "A1bob".
                int value = utility.WriteJsonIntoFile(deviceProfile.did + Userid, jSONSignObject.toString());

                // Any non-zero write result counts as failure here and ends with the "-2" message.
                if (value != 0) {
                    if (bDebug) {
                        utility.WriteFile("mbLogs.txt", "initalize :: :: Exception ::  Operation failed (-2)!!!", true);
                    }
                    throw new AxiomException("Operation failed (-2)!!!");
                }
            } else {
                if (bDebug) {
                    utility.WriteFile("mbLogs.txt", "initalize :: :: Exception :: Setting could not be saved!!!", true);
                }
                throw new AxiomException("Setting could not be saved!!!");
            }
            if (bDebug) {
                utility.WriteFile("mbLogs.txt", "initalize :: :: Result Payload to Server :: " + toAdd, true);
            }
            // The server payload is returned only after the record is saved, so a successful
            // return always means a state -9 record exists.
            return (toAdd);

        } catch (AxiomException a) {
            // AxiomException is rethrown as is, so its message reaches the caller unchanged and is
            // not wrapped a second time.
            throw a;
        } catch (Exception e) {
            // Other failures, such as JSON key errors or crypto errors, are wrapped with only
            // their message; the original exception type is dropped.
            throw new AxiomException(e.getMessage());
        }
    }

    /**
     * Delegates to confirmInner; the activation password fills the password parameter there, which
     * is checked for null but not otherwise used.
     */
    public int confirm(Context context, String licenseKey, String Userid, String activationPassword, String confirmCode, String Base64Publickey) throws AxiomException {
        return confirmInner(context, licenseKey, Userid, activationPassword, confirmCode, Base64Publickey);
    }

    /**
     * Completes enrollment: verifies the license again, loads the state -9 record, decrypts the
     * stored private key, consumes the confirmation code, and rewrites the record with
     * server-issued secrets in state 1.
     */
    private int confirmInner(Context context, String licenseKey, String Userid, String password, String confirmCode, String Base64Publickey)
            throws AxiomException {

        try {

            // Base64Publickey is not in this check; it is decoded later and any failure there is
            // wrapped by the final catch.
            if (context == null || licenseKey == null || password == null || confirmCode == null) {
                throw new AxiomException("Invalid Parameter(s)!!!");
            }

            UtilityImpl utility = new UtilityImpl();
            utility.SetContext(context);

            if (bDebug) {
                JSONObject confirmationdebug = new JSONObject();
                confirmationdebug.put("License Key ", licenseKey);
                confirmationdebug.put("Userid", Userid);

                utility.WriteFile("mbLogs.txt", "confirm :: :: " + confirmationdebug.toString(), true);
            }

            // The license is verified exactly as in initializeInner, so the same license key and
            // public key must be supplied to both calls.
            byte[] preliminaryLicenseDetails = Base64.decode(licenseKey);

            JSONObject jSONObjectLicenseClient = new JSONObject(new String(preliminaryLicenseDetails));
            String encodedJSON = jSONObjectLicenseClient.getString("_data");
            String encodedSign = jSONObjectLicenseClient.getString("_signature");

            byte[] decodedJSONBytes = Base64.decode(encodedJSON);
            byte[] decodedSignBytes = Base64.decode(encodedSign);
            byte[] decodedPublickeyBytes = Base64.decode(Base64Publickey);

            X509EncodedKeySpec x509keysp = new X509EncodedKeySpec(decodedPublickeyBytes);
            KeyFactory kf = KeyFactory.getInstance("RSA");
            PublicKey pk = kf.generatePublic(x509keysp);

            CryptoManager cryptoManager = new CryptoManager();
            LicenseDetails licenseDetails = new LicenseDetails();

            boolean f = cryptoManager.verifyDataRSA(decodedJSONBytes, decodedSignBytes, pk);

            if (f == true) {
                JSONObject jSONObjectLicenseDetails = new JSONObject(new String(decodedJSONBytes));

                if (bDebug) {
                    utility.WriteFile("mbLogs.txt", "confirm :: :: License Details :: " + jSONObjectLicenseDetails.toString(), true);
                }

                licenseDetails.ipUrl = jSONObjectLicenseDetails.getString("ipUrl");
                licenseDetails.keyLength = jSONObjectLicenseDetails.getInt("keyLength");
                licenseDetails.licenseExpiresOn = jSONObjectLicenseDetails.getLong("lExpiry");
                licenseDetails.licenseIssuedOn = jSONObjectLicenseDetails.getLong("lIssue");
                licenseDetails.licensetype = jSONObjectLicenseDetails.getInt("lType");
                licenseDetails.productverison = jSONObjectLicenseDetails.getString("pVersion");
                licenseDetails.serverPublicKey = jSONObjectLicenseDetails.getString("sVisibleKey");

                // The expiry is checked again here, so a license that lapses between initialize
                // and confirm blocks confirmation.
                boolean isTokenExpired = new Date(licenseDetails.licenseExpiresOn).before(new Date());
                if (isTokenExpired) {
                    if (bDebug) {
                        utility.WriteFile("mbLogs.txt", "confirm :: :: Exception ::  License is expired!!!", true);
                    }

                    throw new AxiomException("License is expired!!!");
                }
                if (bDebug) {
                    System.out.println(licenseDetails.toString());
                }
            } else {
                if (bDebug) {
                    utility.WriteFile("mbLogs.txt", "confirm :: :: Exception ::  License is tampered!!!", true);
                }

                throw new AxiomException("License is tampered!!!");
            }

            DeviceProfile deviceProfile = null;

            try {

                deviceProfile = utility.getDeviceProfile();
                if (deviceProfile == null || deviceProfile.did == null || deviceProfile.imei == null) {
                    if (bDebug) {
                        utility.WriteFile("mbLogs.txt", "confirm :: :: Exception ::  Device Profile could not be extracted!!!", true);
                    }
                    throw new AxiomException("Device Profile could not be extracted!!!");
                }
                if (bDebug) {
                    System.out.println(" Deviceid    :  " + deviceProfile.did);
                    utility.WriteFile("mbLogs.txt", "confirm :: :: Device Details :: " + deviceProfile.toString(), true);
                }

            } catch (Exception e) {
                throw e;
            }

            // Loads the record written by initialize under the device id plus user id; a missing
            // file throws and ends up wrapped as an AxiomException.
            String value = utility.LoadJSONFromFile(deviceProfile.did + Userid);
            if (bDebug) {
                utility.WriteFile("mbLogs.txt", "confirm :: :: Internal Data :: " + value, true);
            }
            JSONObject jSONObjectSign = new JSONObject(value);

            // The state is read with getString and parsed; Android's org.json turns a stored
            // number into text, so both "-9" and 1 parse.
            int iStatus = Integer.parseInt(jSONObjectSign.getString("state"));
            // Only an unconfirmed record is accepted; a record already at state 1 cannot be
            // confirmed twice.
            if (iStatus != -9) {
                throw new AxiomException("Token State is invalid !!!");
            }

            String strPrivateKey1 = jSONObjectSign.getString("privatekey");
            byte[] encPrivateKey1 = Base64.decode(strPrivateKey1);

            // Decryption uses the same device id plus user id string that initialize used for
            // encryption.
            encPrivateKey1 = utility.DecryptData(1, deviceProfile.did + Userid, encPrivateKey1);
            // The decrypted key bytes are re-encoded to Base64 because ConsumeMobileTrust takes
            // the private key as Base64 text.
            String encodedPrivateString = new String(Base64.encode(encPrivateKey1));
            // A null result means the confirmation could not be consumed and leads to the
            // "Tampered" exception below.
            String toConfirm = cryptoManager.ConsumeMobileTrust(confirmCode, encodedPrivateString, licenseDetails.serverPublicKey);

            if (bDebug) {
                utility.WriteFile("mbLogs.txt", "confirm :: :: toConfirm Data after Consume :: " + value, true);
            }

            if (toConfirm != null) {
                JSONObject info = new JSONObject(toConfirm);
                String sDAUrl = info.getString("sDAUrl");
                String secret = info.getString("secret");
                String cert = info.getString("cert");
                // The value is discarded, but getString still throws when "userid" is missing, so
                // the call requires the field to be present.
                info.getString("userid");
                String channelid = info.getString("channelid");
                String did = info.getString("did");
                String otpLength = "" + info.getInt("otpLength");
                String sotpLength = "" + info.getInt("sotpLength");
                String otpDuration = "" + info.getInt("otpDuration");
                String sdAttemp = "" + info.getInt("sdAttemp");
                String sDAlert = "" + info.getBoolean("sDAlert");
                // Same presence check for "visibleKey"; its value is not used.
                info.getString("visibleKey");
                String hiddenkey = info.getString("hiddenkey");
                String pfxPassword = info.getString("pfxPassword");
                String pukLength = "" + info.getInt("pukLength");
                String pukDuration = "" + info.getInt("pukDuration");
                String srno = info.getString("srno");

                AxiomRSAKeyPair vkeyPair = null;
                // The PFX is opened before the device-id check, so a bad PFX or password fails
                // first with its own wrapped message.
                vkeyPair = cryptoManager.getKeypairfromPfx(hiddenkey, pfxPassword);

                // The device id in the confirmation must equal this device's id exactly; a payload
                // issued for another device is rejected.
                if (did.compareTo(deviceProfile.did) != 0) {
                    if (bDebug) {
                        utility.WriteFile("mbLogs.txt", "confirm :: :: Exception ::  Invalid Confirmaton(-1)!!!", true);
                    }
                    throw new AxiomException("Invalid Confirmaton(-1)!!!");
                }

                // The token secret is stored encrypted with the device id plus user id key string
                // and then Base64-encoded.
                jSONObjectSign.put("tokenSecret", new String(Base64.encode(utility.EncryptData(1, deviceProfile.did + Userid, secret.getBytes()))));
                jSONObjectSign.put("selfDestructAlertURL", sDAUrl);
                jSONObjectSign.put("certificate", cert);
                jSONObjectSign.put("userid", Userid);
                jSONObjectSign.put("channelid", channelid);
                jSONObjectSign.put("otpLength", otpLength);
                jSONObjectSign.put("sotpLength", sotpLength);
                jSONObjectSign.put("otpduration", otpDuration);
                jSONObjectSign.put("pinAttempt", sdAttemp);
                jSONObjectSign.put("pinDestructAlert", sDAlert);
                // State and attempts are stored as numbers while the other counters are strings;
                // readers parse them through getString either way.
                jSONObjectSign.put("state", 1);
                jSONObjectSign.put("attempts", 0);

                // The PFX password is encrypted with the user id followed by the device id, the
                // reverse order of the other fields, and Update must decrypt it in this same
                // order.
                String base64epPfxPassword = new String(Base64.encode(utility.EncryptData(1, Userid + deviceProfile.did, pfxPassword.getBytes())));
                String base64pfxFileContent = new String(Base64.encode(utility.EncryptData(1, deviceProfile.did + Userid, hiddenkey.getBytes())));
                // This private key is Base64-encoded before encryption, unlike the raw bytes
                // stored by initialize, so after decryption it still needs one Base64 decode.
                byte[] pfxPrivateKeyBase64 = Base64.encode(vkeyPair.privatekey.getEncoded());
                // The key taken from the PFX replaces the key pair generated at initialize in both
                // the privatekey and publickey fields.
                String strEncPrivateKey = new String(Base64.encode(utility.EncryptData(1, deviceProfile.did + Userid, pfxPrivateKeyBase64)));

                jSONObjectSign.put("privatekey", strEncPrivateKey);
                jSONObjectSign.put("pfxFile", base64pfxFileContent);
                jSONObjectSign.put("publickey", new String(Base64.encode(vkeyPair.visiblekey.getEncoded())));
                jSONObjectSign.put("encPfxPassword", base64epPfxPassword);
                jSONObjectSign.put("pukLength", pukLength);
                jSONObjectSign.put("pukDuration", pukDuration);
                jSONObjectSign.put("srno", srno);

                if (bDebug) {
                    utility.WriteFile("mbLogs.txt", "confirm  :: :: Final Data To Save :: " + jSONObjectSign.toString(), true);
                }
                // The whole record is written back, so fields from initialize such as
                // hashedpassword stay in place.
                int value1 = utility.WriteJsonIntoFile(deviceProfile.did + Userid, jSONObjectSign.toString());
                // Only -1 is treated as a failed save here; any other value continues to success.
                if (value1 == -1) {
                    if (bDebug) {
                        utility.WriteFile("mbLogs.txt", "confirm :: :: Exception ::  Setting could not be saved!!!", true);
                    }
                    throw new AxiomException("Setting could not be saved!!!");
                }
                if (bDebug) {
                    utility.WriteFile("mbLogs.txt", "confirm :: :: Result ::   MobileTrust Registered Successfully...!", true);
                    System.out.println("MobileTrust Registered Successfully...!");
                }
                // Zero is the only value returned; every other outcome throws.
                return 0;
            } else {
                if (bDebug) {
                    utility.WriteFile("mbLogs.txt", "confirm :: :: Exception ::  Confirmation Message is Tampered!!!", true);
                }
                // Reached when ConsumeMobileTrust returns null.
                throw new AxiomException("Confirmation Message is Tampered!!!");
            }
        } catch (AxiomException a) {
            throw a;
        } catch (Exception e) {

            throw new AxiomException(e.getMessage());
        }
    }

    /**
     * Changes the static flag, so it switches logging for all instances at once; the return value
     * is always the value just set.
     */
    public boolean enableORDisableDebug(boolean Edebug) {

        bDebug = Edebug;

        return bDebug;

    }

    /**
     * Delegates to CheckStatusInner, which returns the stored state or -2 when no record content
     * is found.
     */
    public int CheckStatus(Context context, String Userid) throws AxiomException {

        return CheckStatusInner(context, Userid);
    }

    /**
     * Reads the record without checking the license or PIN, so it can be called at any time after
     * a device profile can be read.
     */
    private int CheckStatusInner(Context context, String Userid)
            throws AxiomException {
        UtilityImpl utility = new UtilityImpl();
        utility.SetContext(context);
        try {

            if (bDebug) {

                JSONObject confirmationdebug = new JSONObject();

                confirmationdebug.put("Userid", Userid);

                utility.WriteFile("mbLogs.txt", "CheckStatus :: :: " + confirmationdebug.toString(), true);
            }

            DeviceProfile deviceProfile = null;

            try {

                deviceProfile = utility.getDeviceProfile();
                if (deviceProfile == null || deviceProfile.did == null || deviceProfile.imei == null) {
                    if (bDebug) {
                        utility.WriteFile("mbLogs.txt", "CheckStatus :: :: Exception ::  Device Profile could not be extracted!!!", true);
                    }
                    throw new AxiomException("Device Profile could not be extracted!!!");
                }
                if (bDebug) {
                    System.out.println(" Deviceid    :  " + deviceProfile.did);
                    utility.WriteFile("mbLogs.txt", "CheckStatus :: :: Device Details :: " + deviceProfile.toString(), true);
                }

            } catch (Exception e) {
                throw e;
            }

            // A missing file throws instead of returning -2, so that case reaches the caller as an
            // AxiomException.
            String value = utility.LoadJSONFromFile(deviceProfile.did + Userid);
            if (bDebug) {
                utility.WriteFile("mbLogs.txt", "CheckStatus :: :: Internal Data :: " + value, true);
            }
            // -2 is returned only for a null or empty record string.
            if (value != null && !value.isEmpty()) {
                JSONObject jSONObjectSign = new JSONObject(value);
                if (bDebug) {
                    Log.d("jsonEncData", jSONObjectSign.toString());
                }
                // Returns -9 after initialize and 1 after confirm; Update keeps whatever state was
                // stored.
                int iStatus = Integer.parseInt(jSONObjectSign.getString("state"));

                return iStatus;
            } else {
                return -2;
            }

        } catch (AxiomException a) {
            throw a;
        } catch (Exception e) {
            if (bDebug) {
                utility.WriteFile("mbLogs.txt", "CheckStatus :: :: Exception ::  " + e.getMessage(), true);
            }
            // Non-Axiom failures are logged when debug is on and then wrapped with their message.
            throw new AxiomException(e.getMessage());
        }
    }

    /**
     * Delegates to UpdateInner; returns 0 on success, -22 when the secret-key part is missing and
     * -24 when the PIN does not match.
     */
    public int Update(Context context, String Userid, String payload, String pin)
            throws AxiomException {

        return UpdateInner(context, Userid, payload, pin);
    }

    /**
     * Refreshes a confirmed record from a server payload. The PIN is checked against the password
     * inside the payload, the stored PFX key opens the payload, and the same fields as confirm are
     * rewritten while the stored state is kept.
     */
    private int UpdateInner(Context context, String Userid, String payload, String pin) throws AxiomException {

        UtilityImpl utility = new UtilityImpl();
        utility.SetContext(context);
        try {

            // Unlike CheckStatusInner, this method rejects a null context, user id, PIN or payload
            // before any parsing.
            if (context == null || Userid == null || pin == null || payload == null) {
                throw new AxiomException("Invalid Parameter(s)!!!");
            }

            if (bDebug) {
                JSONObject updatedebug = new JSONObject();
                updatedebug.put("Userid", Userid);
                updatedebug.put("strPayload", payload);

                utility.WriteFile("mbLogs.txt", "update :: :: " + updatedebug.toString(), true);
            }

            // The payload must be JSON with _data, _key, _signature, _visibleKey and _secretKey; a
            // missing one throws and is wrapped as an AxiomException.
            JSONObject jSONObjectClient = new JSONObject(payload);

            String encodedJSON = jSONObjectClient.getString("_data");
            String encodedKEY = jSONObjectClient.getString("_key");
            String encodedSign = jSONObjectClient.getString("_signature");
            String encodedVisibleKey = jSONObjectClient.getString("_visibleKey");
            String encodedSecret = jSONObjectClient.getString("_secretKey");
            CryptoManager cryptoManager = new CryptoManager();

            // The decoded values of these three fields are not used.
            Base64.decode(encodedJSON);
            Base64.decode(encodedKEY);
            Base64.decode(encodedSign);
            byte[] decodedSKeyBytes = Base64.decode(encodedSecret);

            // the server data for the client is carried in the "_secretKey" field
            JSONObject jsonServerPayload = null;

            // A null decode result stops the update with -22 before the PIN is compared.
            if (decodedSKeyBytes != null) {
                JSONObject jSONObjectSecretKeys = new JSONObject(new String(decodedSKeyBytes));
                jsonServerPayload = jSONObjectSecretKeys;
            } else {
                if (bDebug) {
                    utility.WriteFile("mbLogs.txt", "update :: :: Result update end here :: -22", true);
                }
                return -22;
            }
            if (bDebug) {
                utility.WriteFile("mbLogs.txt", "update :: :: Server Payload for client :: " + jsonServerPayload.toString(), true);
            }
            String tmpPassword = null;
            // getString throws when the key is missing, so a payload without "password" or
            // "pfxPassword" fails here instead of reaching the null branches.
            if (jsonServerPayload.getString("password") != null) {
                tmpPassword = jsonServerPayload.getString("password");
            }
            if (jsonServerPayload.getString("pfxPassword") != null) {
                jsonServerPayload.getString("pfxPassword");
            }
            // The PIN is compared as plain text with the password from the payload; a mismatch
            // returns -24 and leaves the record untouched.
            if (tmpPassword.equals(pin)) {
                CryptoManager CM = new CryptoManager();
                DeviceProfile deviceProfile = null;

                try {

                    deviceProfile = utility.getDeviceProfile();
                    if (deviceProfile == null || deviceProfile.did == null || deviceProfile.imei == null) {
                        if (bDebug) {
                            utility.WriteFile("mbLogs.txt", "update :: :: Exception ::  Device Profile could not be extracted!!!", true);
                        }
                        throw new AxiomException("Device Profile could not be extracted!!!");
                    }
                    if (bDebug) {
                        System.out.println(" Deviceid    :  " + deviceProfile.did);
                        utility.WriteFile("mbLogs.txt", "update :: :: Device Details :: " + deviceProfile.toString(), true);
                    }

                } catch (Exception e) {
                    throw e;
                }

                // The record must exist; a missing file throws and is wrapped as an
                // AxiomException.
                String value = utility.LoadJSONFromFile(deviceProfile.did + Userid);
                if (bDebug) {
                    utility.WriteFile("mbLogs.txt", "update :: :: Internal Data :: " + value, true);
                }
                JSONObject jSONObjectSign = new JSONObject(value);

                // The current state is kept and written back unchanged at the end, so Update never
                // moves a record between states.
                int iStatus = Integer.parseInt(jSONObjectSign.getString("state"));

                // The stored PFX is decrypted with the device id plus user id, matching how
                // confirm and earlier updates stored it.
                byte[] strPFXFile = Base64.decode(jSONObjectSign.getString("pfxFile"));
                strPFXFile = utility.DecryptData(1, deviceProfile.did + Userid, strPFXFile);
                String base64pfxFileContent = new String(strPFXFile);

                byte[] strePfxPassword = Base64.decode(jSONObjectSign.getString("encPfxPassword"));
                // The PFX password uses the reversed user id plus device id key string, matching
                // how it was stored.
                strePfxPassword = utility.DecryptData(1, Userid + deviceProfile.did, strePfxPassword);
                String epfxPassword = new String(strePfxPassword);

                // The stored PFX key pair, not the key pair from initialize, is used to open the
                // update payload.
                AxiomRSAKeyPair rSAKeyPair = CM.getKeypairfromPfx(base64pfxFileContent, epfxPassword);
                String encodedPrivateString = new String(Base64.encode(rSAKeyPair.privatekey.getEncoded()));
                // The whole payload text is passed in with its own _visibleKey as the sender key,
                // unlike confirm, which uses the license's server key.
                String toConfirm = CM.ConsumeMobileTrust(payload, encodedPrivateString, encodedVisibleKey);
                if (bDebug) {
                    utility.WriteFile("mbLogs.txt", "update :: ::  Payload from Server :: " + toConfirm.toString(), true);
                }
                if (toConfirm != null) {
                    JSONObject info = new JSONObject(toConfirm);

                    String sDAUrl = info.getString("sDAUrl");
                    String secret = info.getString("secret");
                    String cert = info.getString("cert");
                    info.getString("userid");
                    String channelid = info.getString("channelid");
                    String did = info.getString("did");
                    String otpLength = "" + info.getInt("otpLength");
                    String sotpLength = "" + info.getInt("sotpLength");
                    String otpDuration = "" + info.getInt("otpDuration");
                    String sdAttemp = "" + info.getInt("sdAttemp");
                    String sDAlert = "" + info.getBoolean("sDAlert");
                    info.getString("visibleKey");
                    String hiddenkey = info.getString("hiddenkey");
                    String pfxPassword = info.getString("pfxPassword");

                    String pukLength = "" + info.getInt("pukLength");
                    String pukDuration = "" + info.getInt("pukDuration");
                    String srno = info.getString("srno");

                    AxiomRSAKeyPair vkeyPair = null;
                    // The new PFX arrives in the payload and replaces the stored one along with
                    // its key pair and password.
                    vkeyPair = cryptoManager.getKeypairfromPfx(hiddenkey, pfxPassword);

                    // The payload's device id must match this device exactly, as in confirm.
                    if (did.compareTo(deviceProfile.did) != 0) {
                        if (bDebug) {
                            utility.WriteFile("mbLogs.txt", "update :: :: Exception ::  Invalid Confirmaton(-1)!!!", true);
                        }
                        throw new AxiomException("Invalid Confirmaton(-1)!!!");
                    }

                    jSONObjectSign.put("tokenSecret", new String(Base64.encode(utility.EncryptData(1, deviceProfile.did + Userid, secret.getBytes()))));
                    jSONObjectSign.put("selfDestructAlertURL", sDAUrl);
                    jSONObjectSign.put("certificate", cert);
                    jSONObjectSign.put("userid", Userid);
                    jSONObjectSign.put("channelid", channelid);
                    jSONObjectSign.put("otpLength", otpLength);
                    jSONObjectSign.put("sotpLength", sotpLength);
                    jSONObjectSign.put("otpduration", otpDuration);
                    jSONObjectSign.put("pinAttempt", sdAttemp);
                    jSONObjectSign.put("pinDestructAlert", sDAlert);
                    // The state read before the update is written back unchanged, and attempts is
                    // reset to 0.
                    jSONObjectSign.put("state", iStatus);
                    jSONObjectSign.put("attempts", 0);

                    // The same two key string orders as confirm are used, so later updates can
                    // decrypt what this one stores.
                    String base64epPfxPassword = new String(Base64.encode(utility.EncryptData(1, Userid + deviceProfile.did, pfxPassword.getBytes())));
                    base64pfxFileContent = new String(Base64.encode(utility.EncryptData(1, deviceProfile.did + Userid, hiddenkey.getBytes())));
                    byte[] pfxPrivateKeyBase64 = Base64.encode(vkeyPair.privatekey.getEncoded());
                    String strEncPrivateKey = new String(Base64.encode(utility.EncryptData(1, deviceProfile.did + Userid, pfxPrivateKeyBase64)));

                    jSONObjectSign.put("privatekey", strEncPrivateKey);
                    jSONObjectSign.put("pfxFile", base64pfxFileContent);
                    jSONObjectSign.put("publickey", new String(Base64.encode(vkeyPair.visiblekey.getEncoded())));
                    jSONObjectSign.put("encPfxPassword", base64epPfxPassword);

                    jSONObjectSign.put("pukLength", pukLength);
                    jSONObjectSign.put("pukDuration", pukDuration);
                    jSONObjectSign.put("srno", srno);
                    // The rewritten record replaces the file under the same device id plus user id
                    // name.
                    int value1 = utility.WriteJsonIntoFile(deviceProfile.did + Userid, jSONObjectSign.toString());
                    if (bDebug) {
                        utility.WriteFile("mbLogs.txt", "update :: :: Final Internal Data :: " + value, true);
                    }

                    // As in confirm, only -1 counts as a failed save.
                    if (value1 == -1) {
                        if (bDebug) {
                            utility.WriteFile("mbLogs.txt", "update :: :: Exception ::  Setting could not be saved!!!", true);
                        }
                        throw new AxiomException("Setting could not be saved!!!");
                    }
                    if (bDebug) {
                        utility.WriteFile("mbLogs.txt", "update :: :: Exception ::  MobileTrust updatation  Successfully...!", true);
                        System.out.println("MobileTrust updatation  Successfully...!");
                    }
                    return 0;

                } else {
                    if (bDebug) {
                        utility.WriteFile("mbLogs.txt", "update :: :: Exception ::  Update Payload Message is Tampered!!!", true);
                    }
                    throw new AxiomException("Update Payload Message is Tampered!!!");
                }
            } else {
                // A PIN mismatch is reported by return value, not by exception.
                return -24;
            }
        } catch (AxiomException a) {
            throw a;
        } catch (Exception e) {

            if (bDebug) {
                utility.WriteFile("mbLogs.txt", "update :: :: Exception :: " + e.getMessage(), true);
            }
            throw new AxiomException(e.getMessage());
        }
    }

    /**
     * Reads back the whole debug log; returns null when the log file does not exist.
     */
    public String getLogs(Context context) {

        try {
            UtilityImpl utility = new UtilityImpl();
            utility.SetContext(context);
            // The log is read with the same loader used for record files.
            String value = utility.LoadJSONFromFile("mbLogs.txt");
            return value;
        } catch (FileNotFoundException ex) {
            Logger.getLogger(MobilityTrustKickStartImpl.class.getName()).log(Level.SEVERE, null, ex);
            // Only a missing file is handled here; the error is logged through java.util.logging
            // before null is returned.
            return null;
        }
    }

    /**
     * Delegates to selfDestroyInner, which never returns normally, so the declared int is never
     * produced.
     */
    public int selfDestroy(Context context, String Userid, String pin)
            throws AxiomException {
        return selfDestroyInner(context, Userid, pin);
    }

    /**
     * Checks that the record is confirmed and its PIN attempts are not used up, then deletes it if
     * the PIN hash matches. Every path ends in an AxiomException, including the deletion case.
     */
    private int selfDestroyInner(Context context, String Userid, String pin)
            throws AxiomException {

        UtilityImpl utility = new UtilityImpl();
        utility.SetContext(context);
        try {

            // All three inputs are required; a null one is logged when debug is on and rejected
            // before the device profile is read.
            if (context == null || Userid == null || pin == null) {
                if (bDebug) {
                    utility.WriteFile("mbLogs.txt", "selfDestroy :: :: Exception ::  Invalid Parameter(s)!!!", true);
                }
                throw new AxiomException("Invalid Parameter(s)!!!");
            }

            if (bDebug) {

                JSONObject confirmationdebug = new JSONObject();
                confirmationdebug.put("Userid", Userid);

                utility.WriteFile("mbLogs.txt", "selfDestroy ::  :: " + confirmationdebug.toString(), true);
            }

            DeviceProfile deviceProfile = null;

            try {

                deviceProfile = utility.getDeviceProfile();
                if (deviceProfile == null || deviceProfile.did == null || deviceProfile.imei == null) {
                    if (bDebug) {
                        utility.WriteFile("mbLogs.txt", "selfDestroy :: :: Exception ::  Device Profile could not be extracted!!!", true);
                    }
                    throw new AxiomException("Device Profile could not be extracted!!!");
                }
                if (bDebug) {
                    System.out.println(" Deviceid    :  " + deviceProfile.did);
                    utility.WriteFile("mbLogs.txt", "selfDestroy :: :: Device Details :: " + deviceProfile.toString(), true);
                }

            } catch (Exception e) {
                throw e;
            }
            String value = null;

            try {
                // Any failure to load the record, including a missing file, is reported as "Token
                // has abused/not found".
                value = utility.LoadJSONFromFile(deviceProfile.did + Userid);
                if (bDebug) {
                    utility.WriteFile("mbLogs.txt", "selfDestroy :: :: Internal Data :: " + value, true);
                }
            } catch (Exception e) {
                if (bDebug) {
                    utility.WriteFile("mbLogs.txt", "selfDestroy :: :: Exception ::  Token has abused/not found!!!", true);
                }
                throw new AxiomException("Token has abused/not found!!!");
            }

            JSONObject jSONObjectSign = new JSONObject(value);

            // Only state 1, a confirmed record, is accepted; a state -9 record from initialize is
            // refused with its state in the message.
            int iStatus = Integer.parseInt(jSONObjectSign.getString("state"));
            if (iStatus != 1) {
                if (bDebug) {
                    utility.WriteFile("mbLogs.txt", "selfDestroy :: :: Exception ::  Token is not initialized properly (" + iStatus + ")!!!", true);
                }
                throw new AxiomException("Token is not initialized properly (" + iStatus + ")!!!");
            }

            // pinAttempt comes from the confirmation payload; attempts is reset to 0 by confirm
            // and Update.
            int limit = Integer.parseInt(jSONObjectSign.getString("pinAttempt"));
            int attempts = Integer.parseInt(jSONObjectSign.getString("attempts"));
            // The record counts as locked once attempts reaches the limit, for example a limit of
            // 3 with 3 attempts already made.
            if (attempts >= limit) {
                if (bDebug) {
                    utility.WriteFile("mbLogs.txt", "selfDestroy :: :: Exception ::  Password is locked (" + attempts + ")!!!", true);
                }
                throw new AxiomException("Password is locked (" + attempts + ")!!!");
            }

            // This is the PIN hash written by initialize; confirm and Update leave it in place.
            String hashedPassword = jSONObjectSign.getString("hashedpassword");

            // The offered PIN is hashed the same way as at initialize and compared as text; a
            // match deletes the record.
            if (CryptoManager.Bas64SHA1(pin).compareTo(hashedPassword) == 0) {
                try {
                    // The record file is deleted first, so the exception that follows is thrown
                    // only after the token is gone.
                    utility.DestroyFile(deviceProfile.did + Userid);
                    if (bDebug) {
                        utility.WriteFile("mbLogs.txt", "selfDestroy :: :: Exception ::  Exceeded Invalid Attempts! Token cannot be used anymore!!!", true);
                    }
                    // This exception is thrown after a successful deletion, so its message does
                    // not mean the deletion failed.
                    throw new AxiomException("Exceeded Invalid Attempts! Token cannot be used anymore!!!");
                } catch (Exception e) {
                    throw e;
                }
            }

        } catch (AxiomException a) {

            throw a;
        } catch (Exception e) {

            throw new AxiomException(e.getMessage());
        }

        // Reached when the PIN hash does not match; the record stays in place and no attempt is
        // counted.
        if (bDebug) {
            utility.WriteFile("mbLogs.txt", "selfDestroy :: :: Exception ::  Internal Error!!!", true);
        }

        throw new AxiomException("Internal Error!!!");
    }

    /**
     * Starts the debug log by writing a header line with the last argument false, where every
     * other log write passes true.
     */
    public void loadDelgate(Context context) {
        UtilityImpl utility1 = new UtilityImpl();
        utility1.SetContext(context);
        utility1.WriteFile("mbLogs.txt", "Mobile Trust logs starts here!!", false);
    }

    /**
     * Reads the whole stream as text using the platform default charset and returns it with line
     * breaks removed, so only single-line bodies keep their exact form.
     */
    private static String readStream(InputStream is) {

        // StringBuffer is synchronized, but this buffer is local and never shared.
        StringBuffer resulBuff = new StringBuffer();

        BufferedReader rd = null;

        try {
            rd = new BufferedReader(new InputStreamReader(is));
            String line;
            // readLine strips the line terminator and nothing is appended in its place; for
            // example "a\nb" becomes "ab".
            while ((line = rd.readLine()) != null) {
                resulBuff.append(line);
            }
        } catch (IOException ex) {

            // A read error is only printed, so the text read before the error is still returned.
            ex.printStackTrace();

        } finally {

            if (rd != null) {
                try {

                    // Closing the raw stream ends the read; the reader is closed only through it.
                    is.close();
                } catch (IOException ex) {

                    ex.printStackTrace();
                }
            }
        }
        // Returns the empty string when the stream held no data or failed on the first read.
        return resulBuff.toString();
    }

    /**
     * Accepts the full set of enrollment inputs plus infoDetails but does not use any of them.
     */
    @Override
    public int SilentIntialize(Context context, String licenseKey, String Userid, String secret, String pin, String Base64Publickey, String[] infoDetails) throws AxiomException {
        // Always returns 0 with no license check, key generation or record write.
        return 0;
    }

}
