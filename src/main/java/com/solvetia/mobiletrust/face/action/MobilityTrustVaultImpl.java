/*
 * Implements a device-bound token vault. load verifies a signed license, reads the token file
 * named by the device id plus the user id, checks the PIN against a stored SHA-1 hash and keeps
 * the token, license and device profile in instance fields. The OTP, signature and
 * secure-messaging methods then read those fields and decrypt the token secret or the PFX key
 * material with UtilityImpl; the OTP and signing methods also add a location, taken from the
 * shared UtilityImpl.axiomLocation or a fresh GPS fix, and have CryptoManager wrap the result for
 * the server. License type 2 also needs a server ticket, which is decrypted and checked for expiry
 * before use; type 1 builds its form from a Properties map instead. PIN reset, PIN change and PUK
 * unlock each return an encrypted request and remember the new PIN, which ConfirmResetOrChangePin
 * needs later to decrypt the server reply and rewrite the token file.
 */
package com.solvetia.mobiletrust.face.action;

import android.R;
import android.content.Context;

import com.soldatra.axiom.mobiletrust.app.helper.AxiomLocationImpl;
import com.solvetia.axiom.mobiletrust.core.AxiomLocation;
import com.solvetia.axiom.mobiletrust.core.DeviceProfile;
import com.solvetia.axiom.mobiletrust.core.UtilityImpl;
import com.solvetia.axiom.mobiletrust.crypto.AxiomRSAKeyPair;
import com.solvetia.axiom.mobiletrust.crypto.CryptoManager;
import com.solvetia.axiom.mobiletrust.crypto.LicenseDetails;
import com.soldatra.axiom.mobiletrust.app.helper.Base64;
import com.solvetia.axiom.mobiletrust.face.AxiomException;
import com.solvetia.axiom.mobiletrust.face.AxiomOTPResponse;
import com.solvetia.axiom.mobiletrust.face.AxiomPKIResponse;
import com.solvetia.axiom.mobiletrust.face.MobilityTrustVault;

import java.io.FileNotFoundException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Date;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one loaded token per instance. m_context, m_licenseDetailsObj and m_pin together act as
 * the loaded flag that the OTP, display, signing and PIN-change methods test before doing any
 * work. The static fields are shared by all instances.
 */
public class MobilityTrustVaultImpl implements MobilityTrustVault {

    /**
     * Device profile captured by load, ResetPin or unlockToken. Its did starts every token and
     * attribute file name, and it is part of the key material string passed to DecryptData and
     * EncryptData.
     */
    private DeviceProfile m_dp;
    /**
     * Parsed token JSON read from the did + userid file. It holds the encrypted tokenSecret,
     * pfxFile and encPfxPassword, the publickey, the OTP and PUK lengths and the attempt counters.
     * ConfirmResetOrChangePin edits this same object before writing it back.
     */
    private JSONObject m_data;
    private Context m_context;
    /**
     * User id appended to the device id, both for the token file name and for the decryption key
     * material. load, ResetPin and unlockToken set it; unLoad leaves it in place.
     */
    private String m_userid;
    /**
     * The PIN exactly as entered at a successful load, kept in plain form. ChangePin compares
     * oldPin against it with equals, and a non-null value is one of the three loaded checks.
     */
    private String m_pin;
    /**
     * licensetype, which is 1 or 2, selects the branch that the OTP, signing and PIN methods take.
     * serverPublicKey is passed to each CryptoManager wrap and unwrap call.
     */
    private LicenseDetails m_licenseDetailsObj;
    private final int LOGIN = 2;
    private final int TRANSACTION = 3;
    /**
     * txType values written into the server forms as strings. AUTHENTICATE ("2") is used for plain
     * OTPs, TRANSACTION ("3") for signature OTPs and signatures, and UPDATE ("4") for PIN reset,
     * change and unlock.
     */
    private final int AUTHENTICATE = 2;
    private final int AUTHORIZE = 3;
    private final int UPDATE = 4;
    /**
     * Base64 of the new PIN, set by ResetPin, ChangePin or unlockToken. ConfirmResetOrChangePin
     * decodes it twice: once to derive the AES key for the server reply and once to hash the PIN
     * it stores. One of those three calls must therefore come first on the same instance.
     */
    private String changeablePin;
    private static Boolean puk_verified = false;
    /**
     * Static, so turning debug on through one instance enables the mbLogs.txt and console output
     * of every instance.
     */
    public static boolean bDebug = false;
    /**
     * Values sent in the type field of the alert posted to selfDestructAlertURL. WRONG_ATTEMPT is
     * sent while the attempt count is below the limit, and FORCE_DESTROY just before the token
     * file is deleted.
     */
    private static final int WRONG_ATTEMPT = 1;
    private static final int INTENTIONALLY_DESTROY = 2;
    private static final int FORCE_DESTROY = 3;
    /**
     * Captured once, when the class is initialised, not on each call.
     */
    public static long systemTimeforOtp = (new Date()).getTime();

    @Override
    public int load(Context context, String licenseKey, String userid, String pin, String publicKey) throws AxiomException {
        return loadInner(context, licenseKey, userid, pin, publicKey);
    }

    /**
     * Returns 0 only on a correct PIN; every other path throws. Each wrong PIN ends either in a
     * destroy message or in the generic Internal Error at the end. The license is verified and its
     * expiry checked before any token file is read or written, so an invalid license never changes
     * the attempt counter.
     */
    private int loadInner(Context context, String licenseKey, String userid, String pin, String publicKey) throws AxiomException {
        // The utility needs the context for its file and device access, so it is set before any
        // read, write or log call.
        UtilityImpl utlObj = new UtilityImpl();
        utlObj.SetContext(context);

        try {
            // userid is not checked here. A null userid joins the device id as the text "null", so
            // it looks up a file named that way.
            if (context == null || licenseKey == null || pin == null) {
                if (bDebug) {
                    utlObj.WriteFile("mbLogs.txt", "load :: :: Exception ::  Invalid Parameter(s)!!!", true);
                }

                throw new AxiomException("Invalid Parameter(s)!!!");
            } else {
                if (bDebug) {
                    JSONObject json = new JSONObject();
                    json.put("License Key ", licenseKey);
                    json.put("Userid", userid);

                    utlObj.WriteFile("mbLogs.txt", "load :: :: Loding Started ........ :: :: " + json.toString(), true);
                }
            }
            // The license key is Base64 of a JSON object with two fields. _data is Base64 of the
            // license JSON, and _signature is Base64 of an RSA signature over those decoded bytes.
            byte[] license = Base64.decode(licenseKey);
            JSONObject licnseinfo = new JSONObject(new String(license));

            String optimizedData = licnseinfo.getString("_data");
            String o_signature = licnseinfo.getString("_signature");

            byte[] _odata = Base64.decode(optimizedData);
            byte[] _osignature = Base64.decode(o_signature);

            byte[] decPublickey = Base64.decode(publicKey);

            // The caller's publicKey must be a Base64 X.509 RSA public key. A malformed key raises
            // InvalidKeySpecException, which the outer catch rethrows as an AxiomException
            // carrying its message.
            X509EncodedKeySpec spec = new X509EncodedKeySpec(decPublickey);
            KeyFactory factory = KeyFactory.getInstance("RSA");
            PublicKey aimvisibleKey = factory.generatePublic(spec);

            CryptoManager cryptoManager = new CryptoManager();

            // The signature is checked over the decoded _data bytes, which are the same bytes
            // parsed into JSON just below. Only the signed content can therefore fill
            // LicenseDetails.
            boolean bSucc = cryptoManager.verifyDataRSA(_odata, _osignature, aimvisibleKey);

            if (!bSucc) {

                if (bDebug) {
                    utlObj.WriteFile("mbLogs.txt", "load :: :: Exception ::  License is tampered!!!", true);
                }
                throw new AxiomException("License is tampered!!!");
            }

            // getString, getInt and getLong throw JSONException for a missing or mistyped field,
            // so a license lacking any of these seven fields fails load.
            JSONObject obj = new JSONObject(new String(_odata));
            LicenseDetails ldObj = new LicenseDetails();
            ldObj.ipUrl = obj.getString("ipUrl");
            ldObj.keyLength = obj.getInt("keyLength");
            ldObj.licenseExpiresOn = obj.getLong("lExpiry");
            ldObj.licenseIssuedOn = obj.getLong("lIssue");
            ldObj.licensetype = obj.getInt("lType");
            ldObj.productverison = obj.getString("pVersion");
            ldObj.serverPublicKey = obj.getString("sVisibleKey");
            // The ipUrl just read from the license is replaced by a fixed endpoint, so the
            // license's own value has no effect after this line.
            ldObj.ipUrl = "http://203.0.113.56:9090/MobileTrustAxiom/ipfinder";

            // lExpiry is in milliseconds since the epoch. An expiry one second in the past makes
            // before(today) true and load fails. An expiry equal to the current millisecond
            // passes, because before is strict.
            Date dt = new Date(ldObj.licenseExpiresOn);
            Date today = new Date();
            if (dt.before(today) == true) {
                if (bDebug) {
                    utlObj.WriteFile("mbLogs.txt", "load :: :: Exception ::  License is expired!!!", true);
                }
                throw new AxiomException("License is expired!!!");
            }

            DeviceProfile dp = null;
            try {
                dp = utlObj.getDeviceProfile();
                // Both did and imei must be present. did names the token file and is part of every
                // decryption key string used later.
                if (dp == null || dp.did == null || dp.imei == null) {
                    throw new AxiomException("Device Profile could not be extracted!!!");
                }
            } catch (Exception ex) {
                throw ex;
            }

            m_dp = dp;
            if (bDebug) {
                System.out.println(dp.toString());
            }

            String data = null;
            try {
                // The file name is the device id followed directly by the user id; for example,
                // did abc and user u1 give abcu1. Only a missing file maps to the not-found
                // message; other read errors reach the outer catch with their own message.
                data = utlObj.LoadJSONFromFile(m_dp.did + userid);
            } catch (FileNotFoundException ex) {
                if (bDebug) {
                    utlObj.WriteFile("mbLogs.txt", "load :: :: Exception ::  Token has abused/not found!!!", true);
                }
                throw new AxiomException("Token has abused/not found!!!");
            }
            JSONObject d_token = new JSONObject(data);

            // The default 2 is overwritten at once. A state that is missing or not an integer
            // makes parseInt or getString throw rather than fall back to it.
            int initializationState = 2;
            initializationState = Integer.parseInt(d_token.getString("state"));

            // Only state 1 can be loaded. A token locked below with -5 is refused here on the next
            // load, with the -5 shown in the message.
            if (initializationState != 1) {
                if (bDebug) {
                    utlObj.WriteFile("mbLogs.txt", "load :: :: Exception ::  Token is not initialized properly (" + initializationState + ")!!!", true);
                }
                throw new AxiomException("Token is not initialized properly (" + initializationState + ")!!!");
            }

            // pinAttempt is the number of wrong PINs allowed and attempts the number made so far.
            // Both are read as text and parsed.
            int m_maxwrongAttempts = Integer.parseInt(d_token.getString("pinAttempt"));
            int m_wrongAttempts = Integer.parseInt(d_token.getString("attempts"));

            System.out.println(" Getting old attempts :  " + m_wrongAttempts);

            // For example, with pinAttempt 5 and 5 stored wrong attempts, the state becomes -5, is
            // written back and the call throws before the PIN is compared, so even the correct PIN
            // is refused. Any later load then fails at the state check above.
            if (m_wrongAttempts >= m_maxwrongAttempts) {
                d_token.put("state", -5);
                utlObj.WriteJsonIntoFile(m_dp.did + userid, d_token.toString());
                throw new AxiomException("Password is locked (" + m_wrongAttempts + ")!!!");
            }

            //Data of this token is not destroyed as user is entering a wrong password.

            String bsa64SHA1 = d_token.getString("hashedpassword");
            // Only the Base64 SHA-1 of the PIN is stored, so the entered PIN is hashed the same
            // way and compared as text.
            String _pin = CryptoManager.Bas64SHA1(pin);

            // On a match, the instance fields are filled and the counter reset to 0 before the
            // file is written. If that write returns -1 the method throws, although the fields are
            // already set by then.
            if (_pin.compareTo(bsa64SHA1) == 0) {
                m_data = d_token;
                this.m_context = context;
                m_licenseDetailsObj = ldObj;
                this.m_userid = userid;
                this.m_pin = pin;
                d_token.put("attempts", 0);
                int status = utlObj.WriteJsonIntoFile(m_dp.did + userid, d_token.toString());
                if (status == -1) {
                    throw new AxiomException("Setting update failed!!!");
                }

                if (bDebug) {
                    System.out.println("Loaded Successfully....!");
                }
                return 0;
            }

            // Wrong PIN. The raised counter is written back in both branches below before anything
            // else runs, so an exception later in alerting still leaves the attempt counted.
            ++m_wrongAttempts;
            System.out.println(" Saving attempts :  " + m_wrongAttempts);
            d_token.put("attempts", m_wrongAttempts);
            // Read before the branch, so a token without selfDestructAlertURL fails here even when
            // pinDestructAlert is false.
            String selfDestructURL = d_token.getString("selfDestructAlertURL");
            if (d_token.getBoolean("pinDestructAlert") == false) {
                utlObj.WriteJsonIntoFile(dp.did + userid, d_token.toString());
                // The lock check above throws once attempts reach pinAttempt, so a count of 20 is
                // reached here only when pinAttempt is at least 20. For example, pinAttempt 20
                // with 19 stored attempts gives 20 here, and the token file is deleted.
                if (m_wrongAttempts >= 20) {
                    utlObj.DestroyFile(dp.did + userid);
                    throw new AxiomException("Exceeded Invalid Attempts! Token cannot be used anymore!!!");
                }
            } else {
                // This branch needs a location. With GPS off the call throws the GPS message, but
                // the attempt has already been written.
                utlObj.WriteJsonIntoFile(dp.did + userid, d_token.toString());
                AxiomLocation location = null;
                if (UtilityImpl.axiomLocation != null) {
                    location = UtilityImpl.axiomLocation;
                } else {
                    location = utlObj.getGPSLocationDetails();
                }

                if (location == null) {
                    throw new AxiomException("GPS is Disabled. Please Turn On GPS and Try Again!!!");
                } else {
                    if (bDebug) {
                        System.out.println(location.toString());
                    }
                }

                try {
                    JSONObject formObj = new JSONObject();
                    formObj.put("longi", "" + location.longitude);
                    formObj.put("latti", "" + location.lattitude);
                    // The device profile's ip is replaced with a fixed loopback value before it is
                    // sent. Because m_dp was assigned above, later forms built from m_dp.ip in
                    // this instance carry the same value.
                    m_dp.ip = "127.0.0.1";
                    formObj.put("ip", m_dp.ip);
                    String _userid = d_token.getString("userid");
                    String channlid = d_token.getString("channelid");
                    formObj.put("userid", _userid);
                    formObj.put("channelid", channlid);
                    formObj.put("did", m_dp.did);
                    // The lock check rules out any higher count, so after the increment attempts
                    // is at most pinAttempt. Below the limit a WRONG_ATTEMPT alert is sent. At the
                    // limit, when the count is also 20 or more, the token is destroyed. Otherwise
                    // neither happens and the method reaches the generic throw.
                    if (m_wrongAttempts < m_maxwrongAttempts) {
                        // the wrong attempt alert is best effort, failures are ignored
                        try {
                            formObj.put("type", WRONG_ATTEMPT + "");
                            // The alert form is encrypted for the server using a value taken from
                            // the SHA-1 of the current time. It is posted as _data, with _type
                            // alert and _userid taken from the token.
                            String sa1 = CryptoManager.Bas64SHA1("" + (new Date()).getTime());
                            String encForm = cryptoManager.EncryptMobileTrust(formObj, sa1, ldObj.serverPublicKey);
                            String[][] data1 = new String[1][2];
                            data1[0][0] = "_data";
                            data1[0][1] = encForm;

                            String[][] params = new String[2][2];
                            params[0][0] = "_type";
                            params[0][1] = "alert";
                            params[1][0] = "_userid";
                            params[1][1] = _userid;

                            // The reply does not change the outcome; the method goes on to the
                            // Internal Error throw whether or not the server answers.
                            String[] responseMessage = utlObj.SendData(selfDestructURL, params, data1, false);

                            if (responseMessage != null) {
                                String resultCode = responseMessage[0];
                                String resultMessage = responseMessage[1];
                            }
                        } catch (Exception et) {

                        }
                    } else if (m_wrongAttempts >= 20) {
                        // Sent before DestroyFile. Unlike the wrong-attempt alert, an encryption
                        // or send failure here propagates, so the file is then not destroyed.
                        formObj.put("type", FORCE_DESTROY);
                        String sa1 = CryptoManager.Bas64SHA1("" + (new Date()).getTime());
                        String encForm = cryptoManager.EncryptMobileTrust(formObj, sa1, ldObj.serverPublicKey);

                        String[][] data1 = new String[1][2];
                        data1[0][0] = "_data";
                        data1[0][1] = encForm;

                        String[][] params = new String[2][2];
                        params[0][0] = "_type";
                        params[0][1] = "alert";
                        params[1][0] = "_userid";
                        params[1][1] = _userid;

                        String[] responseMessage = utlObj.SendData(selfDestructURL, params, data1, false);
                        if (responseMessage != null) {
                            String resultCode = responseMessage[0];
                            String resultMessage = responseMessage[1];
                        }

                        // Deletes the token file, so any later load reports the token as not
                        // found.
                        utlObj.DestroyFile(dp.did + userid);
                        throw new AxiomException("Exceeded Invalid Attempts! Token cannot be used anymore!!!");
                    }

                } catch (AxiomException et) {
                    // AxiomException keeps its own message. Any other exception is rewrapped with
                    // its message, which may be null.
                    throw et;
                } catch (Exception e) {
                    throw new AxiomException(e.getMessage());
                }
            }

            // Each wrong PIN that does not destroy the token ends here, so callers see Internal
            // Error rather than a wrong-PIN message. The stored counter has already been raised.
            throw new AxiomException("Internal Error!!!");
        } catch (AxiomException et) {
            throw et;
        } catch (Exception e) {
            throw new AxiomException(e.getMessage());
        }
    }

    @Override
    public int unLoad(String puk) throws AxiomException {
        return unLoadInner(puk);
    }

    /**
     * The puk argument is not used. Clearing the context, license and PIN makes the loaded checks
     * fail afterwards. m_userid and changeablePin keep their values.
     */
    private int unLoadInner(String puK) throws AxiomException {
        try {
            m_dp = null;

            m_data = null;

            m_context = null;

            m_licenseDetailsObj = null;

            m_pin = null;
        } catch (Exception e) {
            throw new AxiomException(e.getMessage());
        }
        return 0;

    }

    @Override
    public AxiomOTPResponse GetOTPPlus(String _odata) throws AxiomException {
        return GetOTPPlusInner(_odata);
    }

    /**
     * Requires a prior successful load. Type 2 needs the server ticket in _odata and copies its
     * fields into the form; type 1 needs no ticket. For any other license type, the new response
     * is returned with none of its fields set.
     */
    private AxiomOTPResponse GetOTPPlusInner(String _odata) throws AxiomException {
        try {
            AxiomOTPResponse response = new AxiomOTPResponse();

            if (m_context == null
                    || m_licenseDetailsObj == null
                    || m_pin == null) {
                throw new AxiomException("Please call Load() first!!!");
            }

            if (m_licenseDetailsObj.licensetype == 2) {
                if (_odata == null || _odata.isEmpty()) {
                    throw new AxiomException("Timestamp provided is null/empty!!!");
                }

                try {
                    UtilityImpl utlObj = new UtilityImpl();
                    utlObj.SetContext(m_context);
                    CryptoManager cryptoManager = new CryptoManager();

                    // tokenSecret is Base64 of data encrypted under the key string did + userid.
                    // That concatenation order must match the one used when the value was written.
                    String tokenSecretHex = m_data.getString("tokenSecret");
                    byte[] tokenSecretDecryptedByte = Base64.decode(tokenSecretHex);
                    byte[] tokenSecretplainBytes = utlObj.DecryptData(1, m_dp.did + m_userid, tokenSecretDecryptedByte);
                    String tokenSecret = new String(tokenSecretplainBytes);

                    String c_otpLength = m_data.getString("otpLength");
                    String c_duration = m_data.getString("otpduration");

                    //encrypted pfx
                    String v_encPfxPassword = m_data.getString("encPfxPassword");
                    byte[] encPfxPasswordDecryptedByte = Base64.decode(v_encPfxPassword);

                    // The PFX password uses the reversed order, userid + did, as key material.
                    // ConfirmResetOrChangePin encrypts it in the same order, so the two must stay
                    // paired.
                    byte[] pfxPasswordplainBytes = utlObj.DecryptData(1, m_userid + m_dp.did, encPfxPasswordDecryptedByte);
                    String pfxPassword = new String(pfxPasswordplainBytes);

                    String v_pfxFile = m_data.getString("pfxFile");
                    byte[] pfxFileDecryptedByte = Base64.decode(v_pfxFile);

                    byte[] pfxFileplainBytes = utlObj.DecryptData(1, m_dp.did + m_userid, pfxFileDecryptedByte);
                    String pfxFile = new String(pfxFileplainBytes);

                    // The RSA private key comes out of the decrypted PFX. It is passed on as
                    // Base64 text to both ConsumeMobileTrust and EnforceMobileTrust.
                    AxiomRSAKeyPair keyPair = cryptoManager.getKeypairfromPfx(pfxFile, pfxPassword);

                    String v_privateKey = new String(Base64.encode(keyPair.privatekey.getEncoded()));

                    String v_publicKey = m_data.getString("publickey");
                    // Decoding and re-encoding runs the stored key through this Base64 helper, so
                    // the string passed on is in that encoder's output form.
                    byte[] publicKeyDeBase64 = Base64.decode(v_publicKey);
                    byte[] publicKeyBase64 = Base64.encode(publicKeyDeBase64);
                    String publicKeyeformated = new String(publicKeyBase64);
                    int otpLength = 0;
                    int duration = 0;

                    otpLength = Integer.parseInt(c_otpLength);
                    duration = Integer.parseInt(c_duration);

                    // The OTP is computed before the ticket is checked, so a bad or expired ticket
                    // still costs the decryption and key work but returns no OTP.
                    String otp = cryptoManager.generateOTP(tokenSecret, otpLength, duration);

                    // The ticket is decrypted with the device private key and the server public
                    // key. It must contain issue, expiry, serverSig and tid, or getLong or
                    // getString throws.
                    String _jsNblt = cryptoManager.ConsumeMobileTrust(_odata, v_privateKey, m_licenseDetailsObj.serverPublicKey);
                    JSONObject _jsObj = new JSONObject(new String(_jsNblt));
                    long issue = _jsObj.getLong("issue");
                    long expirty = _jsObj.getLong("expiry");
                    String serverSig = _jsObj.getString("serverSig");
                    String tid = _jsObj.getString("tid");
                    Date tme = new Date();
                    Date dt = new Date(expirty);
                    // expiry is in milliseconds. A ticket whose expiry is 1 ms before now is
                    // refused. issue is not compared with the clock.
                    if (dt.before(tme) == true) {
                        throw new AxiomException("Timestamp has expired!!!");
                    }
                    String did = m_dp.did;
                    String macaddress = null;
                    if (m_dp.macaddress != null) {
                        macaddress = m_dp.macaddress;
                    }

                    AxiomLocation location = null;
                    // A location stored through SetGPSCoordinates takes precedence over a live GPS
                    // fix. It is static, so it applies to all instances until it is replaced.
                    if (UtilityImpl.axiomLocation != null) {
                        location = UtilityImpl.axiomLocation;
                    } else {
                        location = utlObj.getGPSLocationDetails();
                    }

                    if (location == null) {
                        throw new AxiomException("GPS is Disabled. Please Turn On GPS and Try Again!!!");
                    }
                    try {
                        JSONObject formObj = new JSONObject();
                        formObj.put("did", did);
                        formObj.put("mac", macaddress);
                        formObj.put("otp", otp);
                        formObj.put("longi", "" + location.longitude);
                        formObj.put("latti", "" + location.lattitude);
                        // txType 2 marks a plain authentication OTP. The ticket's issue, expiry,
                        // tid and serverSig are copied into the form unchanged.
                        formObj.put("txType", AUTHENTICATE + "");
                        formObj.put("issue", issue);
                        formObj.put("expiry", expirty);
                        formObj.put("tid", tid);
                        formObj.put("ip", m_dp.ip);
                        formObj.put("ServerSig", serverSig);

                        // The device id is passed as the second argument here. The PIN methods
                        // pass a fresh generateTokenSecret value in that position instead.
                        String encForm = cryptoManager.EnforceMobileTrust(formObj, did, m_licenseDetailsObj.serverPublicKey, v_privateKey, publicKeyeformated);

                        response.otp = otp;
                        response.resultCode = 0;
                        response.resultMessage = "success";
                        response.otpplus = encForm;

                    } catch (Exception et) {
                        throw new AxiomException(et.getMessage());
                    }
                } catch (Exception et) {
                    throw new AxiomException(et.getMessage());
                }
            } else if (m_licenseDetailsObj.licensetype == 1) {

                // Type 1 needs no ticket. The form is built as Properties and converted by
                // GenerateJSON, and it also carries _deviceType ANDROID, which the type 2 form
                // lacks.
                UtilityImpl utlObj = new UtilityImpl();
                utlObj.SetContext(m_context);
                CryptoManager cryptoManager = new CryptoManager();

                String tokenSecretHex = m_data.getString("tokenSecret");
                byte[] tokenSecretDecryptedByte = Base64.decode(tokenSecretHex);
                byte[] tokenSecretplainBytes = utlObj.DecryptData(1, m_dp.did + m_userid, tokenSecretDecryptedByte);
                String tokenSecret = new String(tokenSecretplainBytes);

                String c_otpLength = m_data.getString("otpLength");
                String c_duration = m_data.getString("otpduration");

                int otpLength = 0;
                int duration = 0;

                otpLength = Integer.parseInt(c_otpLength);
                duration = Integer.parseInt(c_duration);

                String otp = cryptoManager.generateOTP(tokenSecret, otpLength, duration);

                String did = m_dp.did;
                String macaddress = null;
                if (m_dp.macaddress != null) {
                    macaddress = m_dp.macaddress;
                }
                AxiomLocation location = null;
                if (UtilityImpl.axiomLocation != null) {
                    location = UtilityImpl.axiomLocation;
                } else {
                    location = utlObj.getGPSLocationDetails();
                }

                if (location == null) {
                    throw new AxiomException("GPS is Disabled Please Turn On your GPS and try again!!!");
                }
                Properties pro = new Properties();
                pro.put("did", did);
                // Properties rejects null values, so this branch needs a device profile with a MAC
                // address. A null one ends in the AxiomException from the outer catch.
                pro.put("mac", macaddress);
                pro.put("otp", otp);
                pro.put("_deviceType", "ANDROID");
                pro.put("longi", "" + location.longitude);
                pro.put("latti", "" + location.lattitude);
                pro.put("txType", AUTHENTICATE + "");
                pro.put("ip", m_dp.ip);

                String v_encPfxPassword = m_data.getString("encPfxPassword");
                byte[] encPfxPasswordDecryptedByte = Base64.decode(v_encPfxPassword);

                byte[] pfxPasswordplainBytes = utlObj.DecryptData(1, m_userid + m_dp.did, encPfxPasswordDecryptedByte);
                String pfxPassword = new String(pfxPasswordplainBytes);

                String v_pfxFile = m_data.getString("pfxFile");
                byte[] pfxFileDecryptedByte = Base64.decode(v_pfxFile);

                byte[] pfxFileplainBytes = utlObj.DecryptData(1, m_dp.did + m_userid, pfxFileDecryptedByte);
                String pfxFile = new String(pfxFileplainBytes);

                AxiomRSAKeyPair keyPair = cryptoManager.getKeypairfromPfx(pfxFile, pfxPassword);

                String v_privateKey = new String(Base64.encode(keyPair.privatekey.getEncoded()));

                String v_publicKey = m_data.getString("publickey");
                byte[] publicKeyDeBase64 = Base64.decode(v_publicKey);
                byte[] publicKeyBase64 = Base64.encode(publicKeyDeBase64);
                String publicKeyeformated = new String(publicKeyBase64);

                utlObj.SetContext(m_context);
                JSONObject formObj = utlObj.GenerateJSON(pro);
                String encForm = cryptoManager.EnforceMobileTrust(formObj, did, m_licenseDetailsObj.serverPublicKey, v_privateKey, publicKeyeformated);
                response.otp = otp;
                response.resultCode = 0;
                response.resultMessage = "success";
                response.otpplus = encForm;
            }
            return response;

        } catch (Exception e) {
            throw new AxiomException(e.getMessage());
        }
    }

    @Override
    public AxiomOTPResponse GetSOTPPlus(String _odata, String[] challenge) throws AxiomException {
        return GetSOTPPlusInner(_odata, challenge);
    }

    /**
     * Follows the same flow as GetOTPPlusInner with three differences: the code is a signature OTP
     * over the challenge strings, its length comes from sotpLength, and the form is sent with
     * txType 3.
     */
    private AxiomOTPResponse GetSOTPPlusInner(String _odata, String[] challenge) throws AxiomException {
        try {
            AxiomOTPResponse response = new AxiomOTPResponse();

            if (m_context == null
                    || m_licenseDetailsObj == null
                    || m_pin == null) {
                throw new AxiomException("Please call Load() first!!!");
            }

            if (m_licenseDetailsObj.licensetype == 2) {
                if (_odata == null || _odata.isEmpty()) {
                    throw new AxiomException("Timestamp provided is null/empty!!!");
                }

                try {
                    UtilityImpl utlObj = new UtilityImpl();
                    utlObj.SetContext(m_context);
                    CryptoManager cryptoManager = new CryptoManager();

                    String tokenSecretHex = m_data.getString("tokenSecret");
                    byte[] tokenSecretDecryptedByte = Base64.decode(tokenSecretHex);
                    byte[] tokenSecretplainBytes = utlObj.DecryptData(1, m_dp.did + m_userid, tokenSecretDecryptedByte);
                    String tokenSecret = new String(tokenSecretplainBytes);

                    String c_otpLength = m_data.getString("sotpLength");
                    String c_duration = m_data.getString("otpduration");

                    //encrypted pfx
                    String v_encPfxPassword = m_data.getString("encPfxPassword");
                    byte[] encPfxPasswordDecryptedByte = Base64.decode(v_encPfxPassword);

                    byte[] pfxPasswordplainBytes = utlObj.DecryptData(1, m_userid + m_dp.did, encPfxPasswordDecryptedByte);
                    String pfxPassword = new String(pfxPasswordplainBytes);

                    String v_pfxFile = m_data.getString("pfxFile");
                    byte[] pfxFileDecryptedByte = Base64.decode(v_pfxFile);

                    byte[] pfxFileplainBytes = utlObj.DecryptData(1, m_dp.did + m_userid, pfxFileDecryptedByte);
                    String pfxFile = new String(pfxFileplainBytes);

                    AxiomRSAKeyPair keyPair = cryptoManager.getKeypairfromPfx(pfxFile, pfxPassword);

                    String v_privateKey = new String(Base64.encode(keyPair.privatekey.getEncoded()));

                    String v_publicKey = m_data.getString("publickey");
                    byte[] publicKeyDeBase64 = Base64.decode(v_publicKey);
                    byte[] publicKeyBase64 = Base64.encode(publicKeyDeBase64);
                    String publicKeyeformated = new String(publicKeyBase64);
                    int otpLength = 0;
                    int duration = 0;

                    otpLength = Integer.parseInt(c_otpLength);
                    duration = Integer.parseInt(c_duration);

                    // Argument order differs from generateOTP: the duration comes before the
                    // length here.
                    String otp = cryptoManager.generateSignatureOTP(tokenSecret, challenge, duration, otpLength);

                    String _jsNblt = cryptoManager.ConsumeMobileTrust(_odata, v_privateKey, m_licenseDetailsObj.serverPublicKey);
                    JSONObject _jsObj = new JSONObject(new String(_jsNblt));
                    long issue = _jsObj.getLong("issue");
                    long expirty = _jsObj.getLong("expiry");
                    String serverSig = _jsObj.getString("serverSig");
                    String tid = _jsObj.getString("tid");
                    Date tme = new Date();
                    Date dt = new Date(expirty);

                    if (dt.before(tme) == true) {
                        throw new AxiomException("Timestampe has expired!!!");
                    }
                    String did = m_dp.did;
                    // The MAC is taken directly. When it is null, JSONObject.put drops the mac key
                    // from the type 2 form, while the type 1 Properties map below needs a non-null
                    // value.
                    String macaddress = m_dp.macaddress;

                    AxiomLocation location = null;
                    if (UtilityImpl.axiomLocation != null) {
                        location = UtilityImpl.axiomLocation;
                    } else {
                        location = utlObj.getGPSLocationDetails();
                    }

                    if (location == null) {
                        throw new AxiomException("GPS is Disabled. Please Turn On GPS and Try Again!!!");
                    }
                    try {
                        JSONObject formObj = new JSONObject();
                        formObj.put("did", did);
                        formObj.put("mac", macaddress);
                        formObj.put("otp", otp);
                        formObj.put("longi", "" + location.longitude);
                        formObj.put("latti", "" + location.lattitude);
                        formObj.put("txType", TRANSACTION + "");
                        formObj.put("issue", issue);
                        formObj.put("expiry", expirty);
                        formObj.put("tid", tid);
                        formObj.put("ip", m_dp.ip);
                        formObj.put("ServerSig", serverSig);

                        String encForm = cryptoManager.EnforceMobileTrust(formObj, did, m_licenseDetailsObj.serverPublicKey, v_privateKey, publicKeyeformated);

                        response.otp = otp;
                        response.resultCode = 0;
                        response.resultMessage = "success";
                        response.otpplus = encForm;
                    } catch (Exception et) {
                        throw new AxiomException(et.getMessage());
                    }
                } catch (Exception et) {
                    throw new AxiomException(et.getMessage());
                }
            } else if (m_licenseDetailsObj.licensetype == 1) {

                UtilityImpl utlObj = new UtilityImpl();
                utlObj.SetContext(m_context);
                CryptoManager cryptoManager = new CryptoManager();
                String tokenSecretHex = m_data.getString("tokenSecret");
                byte[] tokenSecretDecryptedByte = Base64.decode(tokenSecretHex);
                byte[] tokenSecretplainBytes = utlObj.DecryptData(1, m_dp.did + m_userid, tokenSecretDecryptedByte);
                String tokenSecret = new String(tokenSecretplainBytes);
                String c_otpLength = m_data.getString("sotpLength");
                String c_duration = m_data.getString("otpduration");
                int otpLength = 0;
                int duration = 0;

                otpLength = Integer.parseInt(c_otpLength);
                duration = Integer.parseInt(c_duration);
                // Same argument order as the type 2 branch: the duration comes before the length.
                String otp = cryptoManager.generateSignatureOTP(tokenSecret, challenge, duration, otpLength);

                String did = m_dp.did;
                String macaddress = m_dp.macaddress;
                AxiomLocation location = null;
                if (UtilityImpl.axiomLocation != null) {
                    location = UtilityImpl.axiomLocation;
                } else {
                    location = utlObj.getGPSLocationDetails();
                }

                if (location == null) {
                    throw new AxiomException("GPS is Disabled Please Turn On your GPS and try again!!!");
                }
                Properties pro = new Properties();
                pro.put("did", did);
                pro.put("mac", macaddress);
                pro.put("otp", otp);
                pro.put("_deviceType", "ANDROID");
                pro.put("longi", "" + location.longitude);
                pro.put("latti", "" + location.lattitude);
                pro.put("txType", TRANSACTION + "");
                pro.put("ip", m_dp.ip);

                String v_encPfxPassword = m_data.getString("encPfxPassword");
                byte[] encPfxPasswordDecryptedByte = Base64.decode(v_encPfxPassword);

                byte[] pfxPasswordplainBytes = utlObj.DecryptData(1, m_userid + m_dp.did, encPfxPasswordDecryptedByte);
                String pfxPassword = new String(pfxPasswordplainBytes);

                String v_pfxFile = m_data.getString("pfxFile");
                byte[] pfxFileDecryptedByte = Base64.decode(v_pfxFile);

                byte[] pfxFileplainBytes = utlObj.DecryptData(1, m_dp.did + m_userid, pfxFileDecryptedByte);
                String pfxFile = new String(pfxFileplainBytes);

                AxiomRSAKeyPair keyPair = cryptoManager.getKeypairfromPfx(pfxFile, pfxPassword);

                String v_privateKey = new String(Base64.encode(keyPair.privatekey.getEncoded()));

                String v_publicKey = m_data.getString("publickey");
                byte[] publicKeyDeBase64 = Base64.decode(v_publicKey);
                byte[] publicKeyBase64 = Base64.encode(publicKeyDeBase64);
                String publicKeyeformated = new String(publicKeyBase64);

                utlObj.SetContext(m_context);
                JSONObject formObj = utlObj.GenerateJSON(pro);
                String encForm = cryptoManager.EnforceMobileTrust(formObj, did, m_licenseDetailsObj.serverPublicKey, v_privateKey, publicKeyeformated);

                response.otp = otp;
                response.resultCode = 0;
                response.resultMessage = "success";
                response.otpplus = encForm;
            }
            return response;

        } catch (Exception e) {
            throw new AxiomException(e.getMessage());
        }
    }

    @Override
    public AxiomOTPResponse ShowOTP() throws AxiomException {

        return ShowOTPInner();
    }

    /**
     * Builds a location-prefixed OTP in the same way as ShowOTPInner. The duration comes from the
     * caller and the secret is decrypted with key material built from the device id and puk. Any
     * failure, including a missing load, returns null instead of throwing.
     */
    public AxiomOTPResponse verifyPuk(R.string puk, int otpDuration) {
        try {
            AxiomOTPResponse response = new AxiomOTPResponse();

            if (m_context == null
                    || m_licenseDetailsObj == null
                    || m_pin == null) {
                throw new AxiomException("Please call Load() first!!!");
            }

            // Only type 2 licenses are accepted; type 1 is refused with this message.
            if (m_licenseDetailsObj.licensetype != 2) {
                throw new AxiomException("License type is invalid!!!");
            }

            UtilityImpl utlObj = new UtilityImpl();
            CryptoManager cryptoManager = new CryptoManager();
            String tokenSecretHex = m_data.getString("tokenSecret");
            byte[] tokenSecretDecryptedByte = Base64.decode(tokenSecretHex);
            byte[] tokenSecretplainBytes = utlObj.DecryptData(1, m_dp.did + puk, tokenSecretDecryptedByte);
            String tokenSecret = new String(tokenSecretplainBytes);

            String c_otpLength = m_data.getString("otpLength");
            String c_duration = "" + otpDuration;
            int otpLength = 0;
            int duration = 0;

            otpLength = Integer.parseInt(c_otpLength);
            duration = Integer.parseInt(c_duration);

            String otp = cryptoManager.generateOTP(tokenSecret, otpLength, duration);
            response.otp = otp;

            response.resultCode = 0;
            response.resultMessage = "success";

            UtilityImpl utlObj1 = new UtilityImpl();

            AxiomLocation loc = null;
            try {
                utlObj1.SetContext(m_context);
                if (UtilityImpl.axiomLocation != null) {
                    loc = UtilityImpl.axiomLocation;
                } else {
                    loc = utlObj1.getGPSLocationDetails();
                }

                if (loc == null) {
                    throw new AxiomException("GPS is Disabled. Please Turn On GPS and Try Again!!!");
                }
            } catch (Exception ex) {
                throw new AxiomException(ex.getMessage());
            }
            String geoCode = "" + UtilityImpl.ConvertGeotoBase32(loc.lattitude, loc.longitude);
            String finalOTP = geoCode + ":" + otp;
            response.otp = finalOTP;
            JSONObject jsonobj = new JSONObject();
            jsonobj.put("_deviceType", "ANDROID");
            response.otpplus = jsonobj.toString();

            return response;

        } catch (Exception e) {
            // Nothing is logged or rethrown, so the caller sees only the null result.
            e.fillInStackTrace();
            return null;
        }
    }

    /**
     * Offline display path. It needs a prior load and a type 2 license, builds no server form, and
     * returns the OTP prefixed by an encoded location.
     */
    private AxiomOTPResponse ShowOTPInner() throws AxiomException {
        try {
            AxiomOTPResponse response = new AxiomOTPResponse();

            if (m_context == null
                    || m_licenseDetailsObj == null
                    || m_pin == null) {
                throw new AxiomException("Please call Load() first!!!");
            }

            if (m_licenseDetailsObj.licensetype != 2) {
                throw new AxiomException("License type is invalid!!!");
            }

            UtilityImpl utlObj = new UtilityImpl();
            CryptoManager cryptoManager = new CryptoManager();
            String tokenSecretHex = m_data.getString("tokenSecret");
            byte[] tokenSecretDecryptedByte = Base64.decode(tokenSecretHex);
            byte[] tokenSecretplainBytes = utlObj.DecryptData(1, m_dp.did + m_userid, tokenSecretDecryptedByte);
            String tokenSecret = new String(tokenSecretplainBytes);

            String c_otpLength = m_data.getString("otpLength");
            String c_duration = m_data.getString("otpduration");
            int otpLength = 0;
            int duration = 0;

            otpLength = Integer.parseInt(c_otpLength);
            duration = Integer.parseInt(c_duration);

            String otp = cryptoManager.generateOTP(tokenSecret, otpLength, duration);
            response.otp = otp;

            response.resultCode = 0;
            response.resultMessage = "success";

            UtilityImpl utlObj1 = new UtilityImpl();

            AxiomLocation loc = null;
            try {
                utlObj1.SetContext(m_context);
                if (UtilityImpl.axiomLocation != null) {
                    loc = UtilityImpl.axiomLocation;
                } else {
                    loc = utlObj1.getGPSLocationDetails();
                }

                if (loc == null) {
                    throw new AxiomException("GPS is Disabled. Please Turn On GPS and Try Again!!!");
                }
            } catch (Exception ex) {
                throw new AxiomException(ex.getMessage());
            }
            // The location becomes a Base32 geo code joined to the OTP with a colon; with geo code
            // g and OTP 123456 the caller receives g:123456. To recover the digits, split at the
            // colon.
            String geoCode = "" + UtilityImpl.ConvertGeotoBase32(loc.lattitude, loc.longitude);
            String finalOTP = geoCode + ":" + otp;
            response.otp = finalOTP;
            JSONObject jsonobj = new JSONObject();
            jsonobj.put("_deviceType", "ANDROID");
            // otpplus carries only the device type, not an encrypted form as in GetOTPPlus.
            response.otpplus = jsonobj.toString();

            return response;

        } catch (Exception e) {
            throw new AxiomException(e.getMessage());
        }
    }

    @Override
    public AxiomOTPResponse ShowSOTP(String[] challenge) throws AxiomException {
        return ShowSOTPInner(challenge);
    }

    /**
     * Same as ShowOTPInner, except that the code is a signature OTP over the challenge with
     * sotpLength digits. The location lookup here has no inner try, so its exceptions go straight
     * to the outer catch.
     */
    private AxiomOTPResponse ShowSOTPInner(String[] challenge) throws AxiomException {
        try {
            AxiomOTPResponse response = new AxiomOTPResponse();

            if (m_context == null
                    || m_licenseDetailsObj == null
                    || m_pin == null) {
                throw new AxiomException("Please call Load() first!!!");
            }

            if (m_licenseDetailsObj.licensetype != 2) {
                throw new AxiomException("License type is invalid!!!");
            }

            UtilityImpl utlObj = new UtilityImpl();
            CryptoManager cryptoManager = new CryptoManager();
            String tokenSecretHex = m_data.getString("tokenSecret");
            byte[] tokenSecretDecryptedByte = Base64.decode(tokenSecretHex);
            byte[] tokenSecretplainBytes = utlObj.DecryptData(1, m_dp.did + m_userid, tokenSecretDecryptedByte);
            String tokenSecret = new String(tokenSecretplainBytes);

            String c_otpLength = m_data.getString("sotpLength");
            String c_duration = m_data.getString("otpduration");

            int otpLength = 0;
            int duration = 0;

            otpLength = Integer.parseInt(c_otpLength);
            duration = Integer.parseInt(c_duration);

            String otp = cryptoManager.generateSignatureOTP(tokenSecret, challenge, duration, otpLength);
            response.otp = otp;

            response.resultCode = 0;
            response.resultMessage = "success";

            UtilityImpl utlObj1 = new UtilityImpl();

            AxiomLocation loc = null;
            utlObj1.SetContext(m_context);
            if (UtilityImpl.axiomLocation != null) {
                loc = UtilityImpl.axiomLocation;
            } else {
                loc = utlObj1.getGPSLocationDetails();
            }

            if (loc == null) {
                throw new AxiomException("GPS is Disabled. Please Turn On GPS and Try Again!!!");
            }
            String geoCode = "" + UtilityImpl.ConvertGeotoBase32(loc.lattitude, loc.longitude);
            String finalOTP = geoCode + ":" + otp;
            response.otp = finalOTP;
            JSONObject jsonobj = new JSONObject();
            jsonobj.put("_deviceType", "ANDROID");
            response.otpplus = jsonobj.toString();

            return response;

        } catch (Exception e) {
            throw new AxiomException(e.getMessage());
        }
    }

    @Override
    public AxiomPKIResponse GetSignPlus(String data, String _odata) throws AxiomException {
        return GetSignPlusInner(data, _odata);
    }

    /**
     * Signs the caller's data with the PFX private key and returns the Base64 signature, together
     * with a wrapped form that also carries it. Type 2 also needs a server ticket in _odata. Any
     * other license type returns an empty response.
     */
    private AxiomPKIResponse GetSignPlusInner(String data, String _odata) throws AxiomException {
        try {
            AxiomPKIResponse response = new AxiomPKIResponse();

            if (m_context == null
                    || m_licenseDetailsObj == null
                    || m_pin == null) {
                throw new AxiomException("Please call Load() first!!!");
            }

            if (m_licenseDetailsObj.licensetype == 2) {
                if (_odata == null || _odata.isEmpty()) {
                    throw new AxiomException("Timestamp provided is null/empty!!!");
                }

                try {
                    UtilityImpl utlObj = new UtilityImpl();
                    utlObj.SetContext(m_context);

                    //encrypted pfx
                    String v_encPfxPassword = m_data.getString("encPfxPassword");
                    byte[] encPfxPasswordDecryptedByte = Base64.decode(v_encPfxPassword);

                    byte[] pfxPasswordplainBytes = utlObj.DecryptData(1, m_userid + m_dp.did, encPfxPasswordDecryptedByte);
                    String pfxPassword = new String(pfxPasswordplainBytes);

                    String v_pfxFile = m_data.getString("pfxFile");
                    byte[] pfxFileDecryptedByte = Base64.decode(v_pfxFile);

                    byte[] pfxFileplainBytes = utlObj.DecryptData(1, m_dp.did + m_userid, pfxFileDecryptedByte);
                    String pfxFile = new String(pfxFileplainBytes);

                    CryptoManager cryptoManager = new CryptoManager();
                    AxiomRSAKeyPair keyPair = cryptoManager.getKeypairfromPfx(pfxFile, pfxPassword);

                    String v_privateKey = new String(Base64.encode(keyPair.privatekey.getEncoded()));

                    PrivateKey key = keyPair.privatekey;
                    // getBytes uses the platform default charset, so for non-ASCII text the signed
                    // bytes depend on that charset.
                    byte[] _osignature = cryptoManager.signDataRSA(data.getBytes(), key);
                    String signature = new String(Base64.encode(_osignature));

                    String _jsNblt = cryptoManager.ConsumeMobileTrust(_odata, v_privateKey, m_licenseDetailsObj.serverPublicKey);
                    JSONObject _jsObj = new JSONObject(new String(_jsNblt));
                    long issue = _jsObj.getLong("issue");
                    long expirty = _jsObj.getLong("expiry");
                    String serverSig = _jsObj.getString("serverSig");
                    String tid = _jsObj.getString("tid");
                    Date tme = new Date();
                    Date dt = new Date(expirty);

                    // The signature is already computed at this point, so an expired ticket
                    // discards a finished signature.
                    if (dt.before(tme) == true) {
                        throw new AxiomException("ticket is expired!!!");
                    }
                    String did = m_dp.did;

                    String macaddress = m_dp.macaddress;
                    AxiomLocation location = null;
                    if (UtilityImpl.axiomLocation != null) {
                        location = UtilityImpl.axiomLocation;
                    } else {
                        location = utlObj.getGPSLocationDetails();
                    }

                    if (location == null) {
                        throw new AxiomException("GPS is Disabled. Please Turn On GPS and Try Again!!!");
                    }
                    try {
                        JSONObject formObj = new JSONObject();
                        formObj.put("did", did);
                        formObj.put("mac", macaddress);
                        formObj.put("signature", signature);
                        formObj.put("longi", "" + location.longitude);
                        formObj.put("latti", "" + location.lattitude);
                        formObj.put("txType", TRANSACTION + "");
                        formObj.put("issue", issue);
                        formObj.put("expiry", expirty);
                        formObj.put("tid", tid);
                        formObj.put("ip", m_dp.ip);
                        formObj.put("ServerSig", serverSig);

                        // The stored publickey string is passed as it is, without the decode and
                        // encode round trip the OTP methods apply.
                        String publickey = m_data.getString("publickey");

                        String encForm = cryptoManager.EnforceMobileTrust(formObj, did, m_licenseDetailsObj.serverPublicKey, v_privateKey, publickey);

                        response.signature = signature;
                        response.resultCode = 0;
                        response.resultMessage = "success";
                        response.singatureplus = encForm;

                    } catch (Exception et) {
                        throw new AxiomException(et.getMessage());
                    }
                } catch (Exception et) {
                    throw new AxiomException(et.getMessage());
                }
            } else if (m_licenseDetailsObj.licensetype == 1) {

                CryptoManager cryptoManager = new CryptoManager();
                UtilityImpl utlObj = new UtilityImpl();
                utlObj.SetContext(m_context);

                String v_encPfxPassword = m_data.getString("encPfxPassword");
                byte[] encPfxPasswordDecryptedByte = Base64.decode(v_encPfxPassword);

                byte[] pfxPasswordplainBytes = utlObj.DecryptData(1, m_userid + m_dp.did, encPfxPasswordDecryptedByte);
                String pfxPassword = new String(pfxPasswordplainBytes);

                String v_pfxFile = m_data.getString("pfxFile");
                byte[] pfxFileDecryptedByte = Base64.decode(v_pfxFile);

                byte[] pfxFileplainBytes = utlObj.DecryptData(1, m_dp.did + m_userid, pfxFileDecryptedByte);
                String pfxFile = new String(pfxFileplainBytes);

                AxiomRSAKeyPair keyPair = cryptoManager.getKeypairfromPfx(pfxFile, pfxPassword);

                String v_privateKey = new String(Base64.encode(keyPair.privatekey.getEncoded()));

                PrivateKey privkey = keyPair.privatekey;
                byte[] _osignature = cryptoManager.signDataRSA(data.getBytes(), privkey);
                String signature = new String(Base64.encode(_osignature));

                String did = m_dp.did;
                String macaddress = m_dp.macaddress;

                AxiomLocation location = null;
                if (UtilityImpl.axiomLocation != null) {
                    location = UtilityImpl.axiomLocation;
                } else {
                    location = utlObj.getGPSLocationDetails();
                }

                if (location == null) {
                    throw new AxiomException("GPS is Disabled Please Turn On your GPS and try again!!!");
                }
                Properties pro = new Properties();
                pro.put("did", did);
                pro.put("mac", macaddress);
                pro.put("_deviceType", "ANDROID");
                pro.put("signature", signature);
                pro.put("longi", "" + location.longitude);
                pro.put("latti", "" + location.lattitude);
                pro.put("txType", TRANSACTION + "");
                pro.put("ip", m_dp.ip);
                JSONObject formObj = utlObj.GenerateJSON(pro);
                String publickey = m_data.getString("publickey");
                String encForm = cryptoManager.EnforceMobileTrust(formObj, did, m_licenseDetailsObj.serverPublicKey, v_privateKey, publickey);

                response.signature = signature;
                response.resultCode = 0;
                response.resultMessage = "success";
                response.singatureplus = encForm;
            }
            return response;

        } catch (Exception e) {
            throw new AxiomException(e.getMessage());
        }

    }

    /**
     * Same as GetSignPlusInner, but it signs the bytes LoadFromFile returns for filePath. There is
     * no loaded check: before a load, m_licenseDetailsObj is null, and the resulting
     * NullPointerException reaches the caller as an AxiomException with its message.
     */
    @Override
    public AxiomPKIResponse GetSignFilePlus(String filePath, String _odata) throws AxiomException {

        try {
            AxiomPKIResponse response = new AxiomPKIResponse();
            if (m_licenseDetailsObj.licensetype == 2) {
                if (_odata == null || _odata.isEmpty()) {
                    throw new AxiomException("Timestamp provided is null/empty!!!");
                }

                try {
                    UtilityImpl utlObj = new UtilityImpl();
                    utlObj.SetContext(m_context);
                    CryptoManager cryptoManager = new CryptoManager();
                    String privateKeyHex = m_data.getString("privatekey");
                    byte[] privateKeyDecryptedByte = Base64.decode(privateKeyHex);

                    utlObj.DecryptData(1, m_dp.did + m_userid, privateKeyDecryptedByte);

                    //encrypted pfx
                    String v_encPfxPassword = m_data.getString("encPfxPassword");
                    byte[] encPfxPasswordDecryptedByte = Base64.decode(v_encPfxPassword);

                    byte[] pfxPasswordplainBytes = utlObj.DecryptData(1, m_userid + m_dp.did, encPfxPasswordDecryptedByte);
                    String pfxPassword = new String(pfxPasswordplainBytes);

                    String v_pfxFile = m_data.getString("pfxFile");
                    byte[] pfxFileDecryptedByte = Base64.decode(v_pfxFile);

                    byte[] pfxFileplainBytes = utlObj.DecryptData(1, m_dp.did + m_userid, pfxFileDecryptedByte);
                    String pfxFile = new String(pfxFileplainBytes);

                    AxiomRSAKeyPair keyPair = cryptoManager.getKeypairfromPfx(pfxFile, pfxPassword);

                    String v_privateKey = new String(Base64.encode(keyPair.privatekey.getEncoded()));

                    PrivateKey key = keyPair.privatekey;
                    // The whole file is read into one byte array before signing.
                    byte[] bytedata = utlObj.LoadFromFile(filePath);
                    byte[] _osignature = cryptoManager.signDataRSA(bytedata, key);

                    String signature = new String(Base64.encode(_osignature));
                    String _jsNblt = cryptoManager.ConsumeMobileTrust(_odata, v_privateKey, m_licenseDetailsObj.serverPublicKey);
                    JSONObject _jsObj = new JSONObject(new String(_jsNblt));
                    long issue = _jsObj.getLong("issue");
                    long expirty = _jsObj.getLong("expiry");
                    String serverSig = _jsObj.getString("serverSig");
                    String tid = _jsObj.getString("tid");
                    Date tme = new Date();
                    Date dt = new Date(expirty);
                    if (dt.before(tme) == true) {
                        throw new AxiomException("ticket is expired!!!");
                    }
                    String did = m_dp.did;
                    String macaddress = m_dp.macaddress;
                    AxiomLocation location = null;
                    if (UtilityImpl.axiomLocation != null) {
                        location = UtilityImpl.axiomLocation;
                    } else {
                        location = utlObj.getGPSLocationDetails();
                    }

                    if (location == null) {
                        throw new AxiomException("GPS is Disabled Please Turn On your GPS and try again!!!");
                    }

                    try {
                        JSONObject formObj = new JSONObject();
                        formObj.put("did", did);
                        formObj.put("mac", macaddress);
                        formObj.put("signature", signature);
                        formObj.put("longi", "" + location.longitude);
                        formObj.put("latti", "" + location.lattitude);
                        formObj.put("txType", TRANSACTION + "");
                        formObj.put("issue", issue);
                        formObj.put("expiry", expirty);
                        formObj.put("tid", tid);
                        formObj.put("ip", m_dp.ip);
                        formObj.put("ServerSig", serverSig);

                        String publickey = m_data.getString("publickey");

                        String encForm = cryptoManager.EnforceMobileTrust(formObj, did, m_licenseDetailsObj.serverPublicKey, v_privateKey, publickey);

                        response.signature = signature;
                        response.resultCode = 0;
                        response.resultMessage = "success";
                        response.singatureplus = encForm;

                    } catch (Exception et) {
                        throw new AxiomException(et.getMessage());
                    }
                } catch (Exception et) {
                    throw new AxiomException(et.getMessage());
                }
            } else if (m_licenseDetailsObj.licensetype == 1) {

                CryptoManager cryptoManager = new CryptoManager();
                UtilityImpl utlObj = new UtilityImpl();
                utlObj.SetContext(m_context);

                String v_encPfxPassword = m_data.getString("encPfxPassword");
                byte[] encPfxPasswordDecryptedByte = Base64.decode(v_encPfxPassword);

                byte[] pfxPasswordplainBytes = utlObj.DecryptData(1, m_userid + m_dp.did, encPfxPasswordDecryptedByte);
                String pfxPassword = new String(pfxPasswordplainBytes);

                String v_pfxFile = m_data.getString("pfxFile");
                byte[] pfxFileDecryptedByte = Base64.decode(v_pfxFile);

                byte[] pfxFileplainBytes = utlObj.DecryptData(1, m_dp.did + m_userid, pfxFileDecryptedByte);
                String pfxFile = new String(pfxFileplainBytes);

                AxiomRSAKeyPair keyPair = cryptoManager.getKeypairfromPfx(pfxFile, pfxPassword);

                String v_privateKey = new String(Base64.encode(keyPair.privatekey.getEncoded()));

                PrivateKey key = keyPair.privatekey;
                byte[] bytedata = utlObj.LoadFromFile(filePath);

                byte[] _osignature = cryptoManager.signDataRSA(bytedata, key);
                String signature = new String(Base64.encode(_osignature));

                String did = m_dp.did;
                String macaddress = m_dp.macaddress;
                AxiomLocation location = null;
                if (UtilityImpl.axiomLocation != null) {
                    location = UtilityImpl.axiomLocation;
                } else {
                    location = utlObj.getGPSLocationDetails();
                }

                if (location == null) {
                    throw new AxiomException("GPS is Disabled Please Turn On your GPS and try again!!!");
                }
                Properties pro = new Properties();
                pro.put("did", did);
                pro.put("mac", macaddress);
                pro.put("signature", signature);
                pro.put("_deviceType", "ANDROID");
                pro.put("longi", "" + location.longitude);
                pro.put("latti", "" + location.lattitude);
                pro.put("txType", TRANSACTION + "");
                pro.put("ip", m_dp.ip);
                JSONObject formObj = utlObj.GenerateJSON(pro);
                String publickey = m_data.getString("publickey");
                String encForm = cryptoManager.EnforceMobileTrust(formObj, did, m_licenseDetailsObj.serverPublicKey, v_privateKey, publickey);

                response.signature = signature;
                response.resultCode = 0;
                response.resultMessage = "success";
                response.singatureplus = encForm;
            }
            return response;

        } catch (Exception e) {
            throw new AxiomException(e.getMessage());
        }

    }

    @Override
    public boolean enableORDisableDebug(boolean debug) {
        // Sets the static flag for every instance and returns the argument unchanged.
        bDebug = debug;
        return debug;
    }

    @Override
    public String EnforceSecurity(String _data) throws AxiomException {
        return EnforceSecurityInner(_data);
    }

    /**
     * Wraps arbitrary caller data with the device key pair and the server public key. There is no
     * loaded check; it relies on m_data, m_dp and m_licenseDetailsObj set by an earlier load,
     * ResetPin or unlockToken.
     */
    private String EnforceSecurityInner(String _data) throws AxiomException {
        try {
            UtilityImpl utlObj = new UtilityImpl();

            CryptoManager cryptoManager = new CryptoManager();

            String v_encPfxPassword = m_data.getString("encPfxPassword");
            byte[] encPfxPasswordDecryptedByte = Base64.decode(v_encPfxPassword);

            byte[] pfxPasswordplainBytes = utlObj.DecryptData(1, m_userid + m_dp.did, encPfxPasswordDecryptedByte);
            String pfxPassword = new String(pfxPasswordplainBytes);

            String v_pfxFile = m_data.getString("pfxFile");
            byte[] pfxFileDecryptedByte = Base64.decode(v_pfxFile);

            byte[] pfxFileplainBytes = utlObj.DecryptData(1, m_dp.did + m_userid, pfxFileDecryptedByte);
            String pfxFile = new String(pfxFileplainBytes);

            AxiomRSAKeyPair keyPair = cryptoManager.getKeypairfromPfx(pfxFile, pfxPassword);

            String v_privateKey = new String(Base64.encode(keyPair.privatekey.getEncoded()));

            String v_publicKey = m_data.getString("publickey");
            byte[] publicKeyDeBase64 = Base64.decode(v_publicKey);
            byte[] publicKeyBase64 = Base64.encode(publicKeyDeBase64);
            String publicKeyeformated = new String(publicKeyBase64);

            String encForm = cryptoManager.EnforceSecurity(_data, m_dp.did, m_licenseDetailsObj.serverPublicKey, v_privateKey, publicKeyeformated);
            return encForm;
        } catch (Exception e) {
            throw new AxiomException(e.getMessage());

        }
    }

    @Override
    public String ConsumeSecurity(String _data) throws AxiomException {
        return ConsumeSecurityInner(_data);
    }

    /**
     * Reverse of EnforceSecurityInner: it unwraps server data using the device private key and the
     * license's server public key, and returns the plain text.
     */
    private String ConsumeSecurityInner(String _data) throws AxiomException {
        try {
            UtilityImpl utlObj = new UtilityImpl();

            String v_encPfxPassword = m_data.getString("encPfxPassword");
            byte[] encPfxPasswordDecryptedByte = Base64.decode(v_encPfxPassword);

            byte[] pfxPasswordplainBytes = utlObj.DecryptData(1, m_userid + m_dp.did, encPfxPasswordDecryptedByte);
            String pfxPassword = new String(pfxPasswordplainBytes);

            String v_pfxFile = m_data.getString("pfxFile");
            byte[] pfxFileDecryptedByte = Base64.decode(v_pfxFile);

            byte[] pfxFileplainBytes = utlObj.DecryptData(1, m_dp.did + m_userid, pfxFileDecryptedByte);
            String pfxFile = new String(pfxFileplainBytes);

            CryptoManager cryptoManager = new CryptoManager();
            AxiomRSAKeyPair keyPair = cryptoManager.getKeypairfromPfx(pfxFile, pfxPassword);

            String v_privateKey = new String(Base64.encode(keyPair.privatekey.getEncoded()));

            String v_publicKey = m_data.getString("publickey");
            byte[] publicKeyDeBase64 = Base64.decode(v_publicKey);
            byte[] publicKeyBase64 = Base64.encode(publicKeyDeBase64);
            String publicKeyeformated = new String(publicKeyBase64);

            String did = m_dp.did;

            String plainData = cryptoManager.ConsumeSecurity(_data, v_privateKey, m_licenseDetailsObj.serverPublicKey);
            return plainData;
        } catch (Exception e) {
            throw new AxiomException(e.getMessage());

        }
    }

    @Override
    public void SetGPSCoordinates(String longitude, String latitude) {
        // The shared location is replaced before parsing. If latitude is not a number, parseDouble
        // throws after the new, unset object is already in place, and later lookups use that
        // object instead of GPS. Note that longitude is the first parameter.
        UtilityImpl.axiomLocation = new AxiomLocation();
        UtilityImpl.axiomLocation.lattitude = Double.parseDouble(latitude);
        UtilityImpl.axiomLocation.longitude = Double.parseDouble(longitude);

    }

    /**
     * Returns JSON text with _latitude and _longitude as strings. It needs no loaded token, but it
     * uses whatever context the last load, ResetPin or unlockToken stored.
     */
    @Override
    public String getGeoLocation() throws AxiomException {
        UtilityImpl utlObj = new UtilityImpl();
        utlObj.SetContext(m_context);

        AxiomLocation location = null;
        if (UtilityImpl.axiomLocation != null) {
            location = UtilityImpl.axiomLocation;
        } else {
            location = utlObj.getGPSLocationDetails();
        }

        if (location == null) {
            throw new AxiomException("GPS is Disabled Please Turn On your GPS and try again!!!");
        }
        JSONObject formObj = new JSONObject();

        try {
            formObj.put("_latitude", "" + location.lattitude);
            formObj.put("_longitude", "" + location.longitude);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return formObj.toString();

    }

    /**
     * Reads a fresh device profile rather than m_dp, so the result is not affected by the value
     * load writes into m_dp.ip.
     */
    @Override
    public String getIPAddress() throws AxiomException {
        DeviceProfile dp = null;
        UtilityImpl utlObj = new UtilityImpl();
        utlObj.SetContext(m_context);
        try {
            dp = utlObj.getDeviceProfile();
            if (dp == null || dp.did == null || dp.imei == null) {
                throw new AxiomException("Device Profile could not be extracted!!!");
            }
        } catch (Exception ex) {
            throw new AxiomException(ex.getMessage());
        }
        return dp.ip;
    }

    @Override
    public int setSecureAttribute(String key, byte[] value) throws AxiomException {
        return setSecureAttributeInner(key, value);
    }

    /**
     * Attributes are stored in their own file, named did + userid + secureAttributes. Each value
     * is encrypted under did + secureAttributes and stored as Base64 under its key, so setting an
     * existing key replaces its value.
     */
    private int setSecureAttributeInner(String key, byte[] value) throws AxiomException {
        UtilityImpl utlObj = new UtilityImpl();
        utlObj.SetContext(m_context);
        String data = null;
        try {
            data = utlObj.LoadJSONFromFile(m_dp.did + m_userid + "secureAttributes");
        } catch (FileNotFoundException ex) {
            data = "{}"; // the first attribute starts the store
        }
        JSONObject d_token = null;
        try {
            d_token = new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {

            byte[] valueEncrypted = utlObj.EncryptData(1, m_dp.did + "secureAttributes", value);
            String valueEncryptedBase64 = new String(Base64.encode(valueEncrypted));
            d_token.put(key, valueEncryptedBase64);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (d_token == null) {
            throw new AxiomException("Attributes could not be saved!!!");
        }

        // Any status other than 0 counts as failure here, a stricter test than load's check for
        // -1.
        int status = utlObj.WriteJsonIntoFile(m_dp.did + m_userid + "secureAttributes", d_token.toString());
        if (status != 0) {
            throw new AxiomException("Operation failed (-2)!!!");
        }

        return status;
    }

    @Override
    public byte[] getSecureAttribute(String key) throws AxiomException {
        return getSecureAttributeInner(key);
    }

    /**
     * Returns the decrypted bytes. It returns null when the key is absent or decryption fails,
     * because those exceptions are only printed. A missing file throws instead.
     */
    private byte[] getSecureAttributeInner(String key) throws AxiomException {
        UtilityImpl utlObj = new UtilityImpl();
        utlObj.SetContext(m_context);
        String data = null;
        try {
            data = utlObj.LoadJSONFromFile(m_dp.did + m_userid + "secureAttributes");
        } catch (FileNotFoundException ex) {
            throw new AxiomException("Secure Wallet has abused/not found!!!");
        }

        byte[] valueDecBase64 = null;
        try {

            JSONObject d_token = new JSONObject(data);
            String v_valueEncrypted = d_token.getString(key);
            byte[] valueEncryptedBase64 = Base64.decode(v_valueEncrypted);
            valueDecBase64 = utlObj.DecryptData(1, m_dp.did + "secureAttributes", valueEncryptedBase64);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return valueDecBase64;
    }

    @Override
    public int removeSecureAttribute(String key) throws AxiomException {
        return removeSecureAttributeInner(key);
    }

    /**
     * Removing a key that is not present leaves the JSON unchanged, and the file is still
     * rewritten.
     */
    private int removeSecureAttributeInner(String key) throws AxiomException {

        UtilityImpl utlObj = new UtilityImpl();
        utlObj.SetContext(m_context);
        String data = null;
        try {
            data = utlObj.LoadJSONFromFile(m_dp.did + m_userid + "secureAttributes");
        } catch (FileNotFoundException ex) {
            throw new AxiomException("Secure Wallet has abused/not found!!!");
        }
        JSONObject d_token = null;
        try {
            d_token = new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            d_token.remove(key);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (d_token == null) {
            throw new AxiomException("Attributes could not be saved!!!");
        }

        int status = utlObj.WriteJsonIntoFile(m_dp.did + m_userid + "secureAttributes", d_token.toString());
        if (status != 0) {
            throw new AxiomException("Operation failed (-2)!!!");
        }
        return status;

    }

    @Override
    public int removeAllSecureAttribute() throws AxiomException {
        return removeAllSecureAttributeInner();
    }

    /**
     * Deletes the whole attribute file and returns DestroyFile's status, or -1 if an exception
     * occurred.
     */
    private int removeAllSecureAttributeInner() throws AxiomException {
        UtilityImpl utlObj = new UtilityImpl();
        try {
            utlObj.SetContext(m_context);
            return utlObj.DestroyFile(m_dp.did + m_userid + "secureAttributes");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public String[] getAllKeys() throws AxiomException {
        return getAllKeysInner();
    }

    /**
     * Returns the keys in the order the JSON iterator yields them. An empty store gives an empty
     * array, and a missing file throws.
     */
    private String[] getAllKeysInner() throws AxiomException {
        UtilityImpl utlObj = new UtilityImpl();
        utlObj.SetContext(m_context);
        String data = null;
        try {
            data = utlObj.LoadJSONFromFile(m_dp.did + m_userid + "secureAttributes");
        } catch (FileNotFoundException ex) {
            throw new AxiomException("Secure Wallet has abused/not found!!!");
        }
        JSONObject d_token = null;
        try {
            d_token = new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String[] keys = new String[d_token.length()];
        Iterator<?> keyIterator = d_token.keys();
        for (int i = 0; i < d_token.length(); i++) {
            keys[i] = (String) keyIterator.next();
        }
        return keys;
    }

    @Override
    public String getLocationByCoordinate(String latitude, String longitude) {
        // Delegates to AxiomLocationImpl and uses no token state.
        AxiomLocationImpl locationImpl = new AxiomLocationImpl();
        return locationImpl.getLocation(latitude, longitude);
    }

    @Override
    public String getLocationByIPAddress(String ip) {
        AxiomLocationImpl locationImpl = new AxiomLocationImpl();
        return locationImpl.getLocationByIp(ip);
    }

    @Override
    public AxiomLocation GetGPSCoordinates() {
        // Returns the shared static location, which may be null. No GPS query is made.
        return UtilityImpl.axiomLocation;
    }

    @Override
    public String ResetPin(Context context, String licenseKey, String userid, String docType, String uniqueId, String newPin, String timestamp) throws AxiomException {
        return ResetPinInner(context, licenseKey, userid, docType, uniqueId, newPin, timestamp);
    }

    /**
     * Stand-alone reset. It verifies the license against a key embedded here rather than one
     * supplied by the caller. It then loads the token file and sets m_dp, m_userid, m_context,
     * m_data and m_licenseDetailsObj, but not m_pin, and returns an encrypted update request.
     * Every exception, including the AxiomExceptions it throws itself, is caught at the end and
     * returned as null.
     */
    private String ResetPinInner(Context context, String licenseKey, String userid, String docType, String uniqueId, String newPin, String timestamp) throws AxiomException {
        try {

            // timestamp is not checked here; only the type 2 branch requires it.
            if (context == null
                    || licenseKey == null
                    || userid == null
                    || docType == null
                    || uniqueId == null
                    || newPin == null) {
                throw new AxiomException("Invalid Parameter(s)!!!");
            }

            if (bDebug) {
                System.out.println("Loding Started ........");
            }
            byte[] license = Base64.decode(licenseKey);
            JSONObject licnseinfo = new JSONObject(new String(license));

            String optimizedData = licnseinfo.getString("_data");
            String o_signature = licnseinfo.getString("_signature");

            byte[] _odata = Base64.decode(optimizedData);
            byte[] _osignature = Base64.decode(o_signature);

            // Embedded Base64 X.509 RSA key used to verify the license here and in unlockToken,
            // whereas load verifies with the caller's key.
            String databaseEncryptedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAgPPEZZFb/FI4Ea8qg80Gg6czCOzFZgtCIo6KDo94jcTrydyrweiyuDJxy6nlCqI3+7aR5B2QJkSHH+UfeyU5tI6LRHMyfjRTZBL1Bx1YtDYYiXm0JPKJtf+JrOMQZDBUq5w+q1k3Ok58kOVhIaaxcqMpJLleFpiehKJgJ9c4DhaLrFon2xKbM7r6dD6N3cj06wjV9iLhPjXIRC0ntFABGW6eh4VHvYIfnaLNiyysq5HKmd1pgv0mhOErcMOBszP3nKkJDxaEoDJAnCpqBueu7Kk/qXg5T/Uklr0A+mnGfDybDY6hcqPoYqBrRdCwIbZHHxCqBzPPwAeCCA7yh/23gwIDAQAB";
            byte[] decPublickey = Base64.decode(databaseEncryptedPublicKey);

            X509EncodedKeySpec spec = new X509EncodedKeySpec(decPublickey);
            KeyFactory factory = KeyFactory.getInstance("RSA");
            PublicKey aimvisibleKey = factory.generatePublic(spec);

            CryptoManager cryptoManager = new CryptoManager();

            boolean bSucc = cryptoManager.verifyDataRSA(_odata, _osignature, aimvisibleKey);

            if (!bSucc) {
                throw new AxiomException("License is tampered!!!");
            }

            JSONObject obj = new JSONObject(new String(_odata));

            LicenseDetails ldObj = new LicenseDetails();
            ldObj.ipUrl = obj.getString("ipUrl");
            ldObj.keyLength = obj.getInt("keyLength");
            ldObj.licenseExpiresOn = obj.getLong("lExpiry");
            ldObj.licenseIssuedOn = obj.getLong("lIssue");
            ldObj.licensetype = obj.getInt("lType");
            ldObj.productverison = obj.getString("pVersion");
            ldObj.serverPublicKey = obj.getString("sVisibleKey");

            Date dt = new Date(ldObj.licenseExpiresOn);
            Date today = new Date();
            if (dt.before(today) == true) {
                throw new AxiomException("License is expired!!!");
            }

            if (bDebug) {
                System.out.println(ldObj.toString());
            }

            DeviceProfile dp = null;
            UtilityImpl utlObj = new UtilityImpl();
            utlObj.SetContext(context);
            try {
                dp = utlObj.getDeviceProfile();
                if (dp == null || dp.did == null || dp.imei == null) {
                    throw new AxiomException("Device Profile could not be extracted!!!");
                }
            } catch (Exception ex) {
                throw ex;
            }

            m_dp = dp;
            m_userid = userid;
            m_context = context;
            if (bDebug) {
                System.out.println(dp.toString());
            }

            String data = null;
            try {
                data = utlObj.LoadJSONFromFile(m_dp.did + userid);
            } catch (FileNotFoundException ex) {
                throw new AxiomException("Token has abused/not found!!!");
            }
            JSONObject d_token = new JSONObject(data);

            int initializationState = 2;
            initializationState = Integer.parseInt(d_token.getString("state"));

            // This condition is true only for state -9. Any other state, including the -5 lock
            // written by load, passes and the reset proceeds.
            if (initializationState != 1
                    && initializationState == -9) {
                throw new AxiomException("Token is not initialized properly (" + initializationState + ")!!!");
            }

            // The token and license are stored in the instance from here on, so a later failure
            // still leaves these fields replaced.
            m_data = d_token;

            this.m_context = context;
            m_licenseDetailsObj = ldObj;

            String v_encPfxPassword = d_token.getString("encPfxPassword");
            byte[] encPfxPasswordDecryptedByte = Base64.decode(v_encPfxPassword);

            byte[] pfxPasswordplainBytes = utlObj.DecryptData(1, m_userid + m_dp.did, encPfxPasswordDecryptedByte);
            String pfxPassword = new String(pfxPasswordplainBytes);

            String v_pfxFile = m_data.getString("pfxFile");
            byte[] pfxFileDecryptedByte = Base64.decode(v_pfxFile);

            byte[] pfxFileplainBytes = utlObj.DecryptData(1, m_dp.did + m_userid, pfxFileDecryptedByte);
            String pfxFile = new String(pfxFileplainBytes);

            AxiomRSAKeyPair keyPair = cryptoManager.getKeypairfromPfx(pfxFile, pfxPassword);

            String v_privateKey = new String(Base64.encode(keyPair.privatekey.getEncoded()));

            String v_publicKey = m_data.getString("publickey");
            byte[] publicKeyDeBase64 = Base64.decode(v_publicKey);
            byte[] publicKeyBase64 = Base64.encode(publicKeyDeBase64);
            String publicKeyeformated = new String(publicKeyBase64);

            utlObj.SetContext(this.m_context);
            String form = null;

            if (ldObj.licensetype == 1) {
                String did = m_dp.did;
                String macaddress = m_dp.macaddress;

                AxiomLocation location = null;
                if (UtilityImpl.axiomLocation != null) {
                    location = UtilityImpl.axiomLocation;
                } else {
                    location = utlObj.getGPSLocationDetails();
                }

                if (location == null) {
                    throw new AxiomException("GPS is Disabled. Please Turn On GPS and Try Again!!!");
                }

                JSONObject formObj = new JSONObject();
                formObj.put("did", did);
                formObj.put("mac", macaddress);
                formObj.put("doctype", docType);
                formObj.put("longi", "" + location.longitude);
                formObj.put("latti", "" + location.lattitude);
                formObj.put("txType", UPDATE + "");
                formObj.put("uniqueId", uniqueId);
                formObj.put("ip", m_dp.ip);
                formObj.put("newpin", newPin);

                // The value in the second argument comes from generateTokenSecret over the device
                // id plus the current time, the device profile and the location, rather than the
                // bare device id the OTP methods use.
                String sa1 = cryptoManager.generateTokenSecret(dp.did + (new Date()).getTime(), dp, location);
                form = cryptoManager.EnforceMobileTrust(formObj, sa1, m_licenseDetailsObj.serverPublicKey, v_privateKey, publicKeyeformated);

                // the new pin is kept until the server confirms the reset
                changeablePin = new String(Base64.encode(newPin.getBytes()));
            } else if (ldObj.licensetype == 2) {
                if (timestamp == null || timestamp.isEmpty()) {
                    throw new AxiomException("Timestamp provided is null/empty!!!");
                }

                try {
                    UtilityImpl utlObj1 = new UtilityImpl();
                    utlObj1.SetContext(this.m_context);
                    // The type 2 ticket is unwrapped and its expiry checked as in the OTP methods,
                    // and here its fields are also copied into the form.
                    String _jsNblt = cryptoManager.ConsumeMobileTrust(timestamp, v_privateKey, m_licenseDetailsObj.serverPublicKey);
                    JSONObject _jsObj = new JSONObject(new String(_jsNblt));
                    long issue = _jsObj.getLong("issue");
                    long expirty = _jsObj.getLong("expiry");
                    String serverSig = _jsObj.getString("serverSig");
                    String tid = _jsObj.getString("tid");
                    Date tme = new Date();
                    Date dt2 = new Date(expirty);

                    if (dt2.before(tme) == true) {
                        throw new AxiomException("ticket is expired!!!");
                    }
                    String did = m_dp.did;
                    String macaddress = m_dp.macaddress;

                    AxiomLocation location = null;
                    if (UtilityImpl.axiomLocation != null) {
                        location = UtilityImpl.axiomLocation;
                    } else {
                        location = utlObj1.getGPSLocationDetails();
                    }

                    if (location == null) {
                        throw new AxiomException("GPS is Disabled Please Turn On your GPS and try again!!!");
                    }

                    JSONObject formObj = new JSONObject();
                    formObj.put("did", did);
                    formObj.put("mac", macaddress);
                    formObj.put("uniqueId", uniqueId);
                    formObj.put("newpin", newPin);
                    formObj.put("doctype", docType);
                    formObj.put("longi", "" + location.longitude);
                    formObj.put("latti", "" + location.lattitude);
                    formObj.put("txType", UPDATE + "");
                    formObj.put("ip", m_dp.ip);
                    formObj.put("issue", issue);
                    formObj.put("expiry", expirty);
                    formObj.put("tid", tid);
                    formObj.put("ServerSig", serverSig);
                    String publickey = m_data.getString("publickey");

                    String sa11 = cryptoManager.generateTokenSecret(dp.did + (new Date()).getTime(), dp, location);
                    form = cryptoManager.EnforceMobileTrust(formObj, sa11, m_licenseDetailsObj.serverPublicKey, v_privateKey, publickey);

                    changeablePin = new String(Base64.encode(newPin.getBytes()));
                } catch (Exception et) {
                    throw new AxiomException(et.getMessage());
                }
            } else {
                // Any other license type returns null without building a request, although the
                // instance fields were already replaced above.
                return null;
            }
            return form;

        } catch (JSONException e) {
            // Each failure ends as null, so the log entry or printed trace is the only record of
            // its cause.
            Logger.getLogger(MobilityTrustVaultImpl.class.getName()).log(Level.SEVERE, null, e);
            return null;
        } catch (NoSuchAlgorithmException e) {
            Logger.getLogger(MobilityTrustVaultImpl.class.getName()).log(Level.SEVERE, null, e);
            return null;
        } catch (InvalidKeySpecException e) {
            Logger.getLogger(MobilityTrustVaultImpl.class.getName()).log(Level.SEVERE, null, e);
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    @Override
    public String ChangePin(String oldPin, String newPin, String timestamp) throws AxiomException {
        return ChangePinInner(oldPin, newPin, timestamp);
    }

    /**
     * Requires a prior load and an oldPin equal to the PIN held since that load. On success it
     * returns an encrypted update request carrying both PINs and records the new PIN for
     * ConfirmResetOrChangePin. A mismatched old PIN, an unknown license type and every exception
     * all end in the Internal Error throw at the bottom.
     */
    private String ChangePinInner(String oldPin, String newPin, String timestamp) throws AxiomException {

        try {
            if (m_context == null
                    || m_licenseDetailsObj == null
                    || m_pin == null) {
                throw new AxiomException("Please call Load() first!!!");
            }

            // Fails only when both PINs are null. If only oldPin is null, the equals call below
            // throws, and like every error here it reaches the caller as Internal Error.
            if (oldPin == null
                    && newPin == null) {
                throw new AxiomException("please fill all details");

            }

            if (m_pin == null) {
                throw new AxiomException("Failed to load!!!");
            }
            try {
                UtilityImpl utlObj = new UtilityImpl();
                CryptoManager cryptoManager = new CryptoManager();

                // The old PIN is compared with the plain PIN kept since load, not with the stored
                // hash.
                if (oldPin.equals(m_pin)) {

                    String v_encPfxPassword = m_data.getString("encPfxPassword");
                    byte[] encPfxPasswordDecryptedByte = Base64.decode(v_encPfxPassword);

                    byte[] pfxPasswordplainBytes = utlObj.DecryptData(1, m_userid + m_dp.did, encPfxPasswordDecryptedByte);
                    String pfxPassword = new String(pfxPasswordplainBytes);

                    String v_pfxFile = m_data.getString("pfxFile");
                    byte[] pfxFileDecryptedByte = Base64.decode(v_pfxFile);

                    byte[] pfxFileplainBytes = utlObj.DecryptData(1, m_dp.did + m_userid, pfxFileDecryptedByte);
                    String pfxFile = new String(pfxFileplainBytes);

                    AxiomRSAKeyPair keyPair = cryptoManager.getKeypairfromPfx(pfxFile, pfxPassword);

                    String v_privateKey = new String(Base64.encode(keyPair.privatekey.getEncoded()));

                    String v_publicKey = m_data.getString("publickey");
                    byte[] publicKeyDeBase64 = Base64.decode(v_publicKey);
                    byte[] publicKeyBase64 = Base64.encode(publicKeyDeBase64);
                    String publicKeyeformated = new String(publicKeyBase64);

                    utlObj.SetContext(m_context);

                    if (m_licenseDetailsObj.licensetype == 1) {
                        String did = m_dp.did;
                        String macaddress = m_dp.macaddress;

                        AxiomLocation location = null;
                        if (UtilityImpl.axiomLocation != null) {
                            location = UtilityImpl.axiomLocation;
                        } else {
                            location = utlObj.getGPSLocationDetails();
                        }

                        if (location == null) {
                            throw new AxiomException("GPS is Disabled. Please Turn On GPS and Try Again!!!");
                        }

                        JSONObject formObj = new JSONObject();
                        formObj.put("did", did);
                        formObj.put("mac", macaddress);
                        formObj.put("longi", "" + location.longitude);
                        formObj.put("latti", "" + location.lattitude);
                        formObj.put("txType", UPDATE + "");//for password change
                        formObj.put("pin", oldPin);
                        formObj.put("newpin", newPin);
                        formObj.put("ip", m_dp.ip);
                        String sa1 = cryptoManager.generateTokenSecret(m_dp.did + (new Date()).getTime(), m_dp, location);
                        String encForm = cryptoManager.EnforceMobileTrust(formObj, sa1, m_licenseDetailsObj.serverPublicKey, v_privateKey, publicKeyeformated);
                        changeablePin = new String(Base64.encode(newPin.getBytes()));
                        return encForm;
                    } else if (m_licenseDetailsObj.licensetype == 2) {
                        if (timestamp == null || timestamp.isEmpty()) {
                            throw new AxiomException("Timestamp provided is null/empty!!!");
                        }

                        try {
                            UtilityImpl utlObj1 = new UtilityImpl();
                            utlObj1.SetContext(m_context);
                            String _jsNblt = cryptoManager.ConsumeMobileTrust(timestamp, v_privateKey, m_licenseDetailsObj.serverPublicKey);
                            JSONObject _jsObj = new JSONObject(new String(_jsNblt));
                            // issue, serverSig and tid are read only to require that the ticket
                            // contains them; unlike in ResetPin they are not added to the form.
                            _jsObj.getLong("issue");
                            long expirty = _jsObj.getLong("expiry");
                            _jsObj.getString("serverSig");
                            _jsObj.getString("tid");
                            Date tme = new Date();
                            Date dt = new Date(expirty);

                            if (dt.before(tme) == true) {
                                throw new AxiomException("ticket is expired!!!");
                            }
                            String did = m_dp.did;
                            String macaddress = m_dp.macaddress;

                            AxiomLocation location = null;
                            if (UtilityImpl.axiomLocation != null) {
                                location = UtilityImpl.axiomLocation;
                            } else {
                                location = utlObj1.getGPSLocationDetails();
                            }

                            if (location == null) {
                                throw new AxiomException("GPS is Disabled Please Turn On your GPS and try again!!!");
                            }

                            JSONObject formObj = new JSONObject();
                            formObj.put("did", did);
                            formObj.put("mac", macaddress);
                            formObj.put("pin", oldPin);
                            formObj.put("newpin", newPin);
                            formObj.put("longi", "" + location.longitude);
                            formObj.put("latti", "" + location.lattitude);
                            formObj.put("txType", UPDATE + "");//for password change
                            formObj.put("ip", m_dp.ip);

                            String publickey = m_data.getString("publickey");
                            String sa1 = cryptoManager.generateTokenSecret(m_dp.did + (new Date()).getTime(), m_dp, location);
                            String encForm = cryptoManager.EnforceMobileTrust(formObj, sa1, m_licenseDetailsObj.serverPublicKey, v_privateKey, publickey);

                            changeablePin = new String(Base64.encode(newPin.getBytes()));
                            return encForm;
                        } catch (Exception et) {
                            throw new AxiomException(et.getMessage());
                        }
                    }

                }
            } catch (Exception e) {
                throw new AxiomException(e.getMessage());
            }
        } catch (Exception e) {
            // Logs the cause, then continues to the generic throw below.
            Logger.getLogger(MobilityTrustVaultImpl.class.getName()).log(Level.SEVERE, null, e);
        }
        throw new AxiomException("Internal Error!!!");
    }

    @Override
    public boolean ConfirmResetOrChangePin(String _data) throws AxiomException {
        return ConfirmResetOrChangePinInner(_data);
    }

    /**
     * Completes a reset, change or unlock. The server reply is Base64 of AES-encrypted JSON, keyed
     * from the new PIN in changeablePin. A result of Success with a pfxPassword leads to rewriting
     * the token file with the new PIN hash, the new PFX password and the key pair opened from the
     * PFX under it, and then true is returned. Other replies return false.
     */
    private boolean ConfirmResetOrChangePinInner(String _data) throws AxiomException {
        String result = null;
        String pfxPassword = null;
        UtilityImpl utlObj = new UtilityImpl();
        utlObj.SetContext(m_context);
        CryptoManager cryptoManager = new CryptoManager();
        byte[] _byteData = Base64.decode(_data);
        byte[] pin = Base64.decode(changeablePin);
        String plainPIN = new String(pin);
        // the server response is encrypted with a key derived from the new pin
        byte[] jsonBytes = cryptoManager.decryptAES(cryptoManager.generateKeyAES(plainPIN.toCharArray(), 128), _byteData);

        JSONObject jsonObj = null;
        // When decryptAES returns null, the token is left untouched and false is returned.
        if (jsonBytes == null) {
            return false;
        }
        try {
            String strJson = new String(jsonBytes);

            jsonObj = new JSONObject(strJson);

        } catch (JSONException ex) {
            Logger.getLogger(MobilityTrustVaultImpl.class.getName()).log(Level.SEVERE, null, ex);
        }

        // A reply that is not valid JSON leaves jsonObj null, so false is returned without any
        // change.
        if (jsonObj != null) {
            try {

                if (jsonObj.getString("result") != null) {
                    result = jsonObj.getString("result");
                }
                if (jsonObj.getString("result") != null) {
                    pfxPassword = jsonObj.getString("pfxPassword");
                }
            } catch (JSONException ex) {
                Logger.getLogger(MobilityTrustVaultImpl.class.getName()).log(Level.SEVERE, null, ex);
                pfxPassword = null;
            }
            // Only a result equal to Success, ignoring case, leads to the rewrite; any other
            // value, or none, returns false.
            if (result != null) {
                if (result.equalsIgnoreCase("Success")) {
                    try {

                        // The new PIN is hashed the same way load hashes the entered PIN, so the
                        // next load accepts the new PIN.
                        String hashedPin = CryptoManager.Bas64SHA1(new String(Base64.decode(changeablePin)));

                        // d_Obj is the same object as m_data, so the puts below also change the
                        // in-memory token. Only hashedpassword, userid (set to m_userid), state,
                        // attempts, privatekey, publickey and encPfxPassword change value; the
                        // numeric settings are rewritten as text.
                        JSONObject d_Obj = m_data;

                        String selfDestructAlertURL = d_Obj.getString("selfDestructAlertURL");
                        String tokenSecret = d_Obj.getString("tokenSecret");
                        String certificate = d_Obj.getString("certificate");
                        String userid = d_Obj.getString("userid");
                        String channelid = d_Obj.getString("channelid");
                        // If any of these numeric or boolean fields is missing, a JSONException is
                        // thrown; it is logged, and false is returned at the bottom with nothing
                        // written.
                        String otpLength = d_Obj.getInt("otpLength") + "";
                        String sotpLength = d_Obj.getInt("sotpLength") + "";
                        String otpduration = d_Obj.getInt("otpduration") + "";
                        String pinAttempt = d_Obj.getInt("pinAttempt") + "";
                        String pinDestructAlert = d_Obj.getBoolean("pinDestructAlert") + "";
                        String publickey = d_Obj.getString("publickey");
                        String privatekey = d_Obj.getString("privatekey");
                        String pukLength = d_Obj.getInt("pukLength") + "";
                        String pukDuration = d_Obj.getInt("pukDuration") + "";
                        String srno = d_Obj.getString("srno");

                        String v_pfxFile = m_data.getString("pfxFile");
                        byte[] pfxFileDecryptedByte = Base64.decode(v_pfxFile);

                        byte[] pfxFileplainBytes = utlObj.DecryptData(1, m_dp.did + m_userid, pfxFileDecryptedByte);
                        String pfxFile = new String(pfxFileplainBytes);

                        // The server-supplied PFX password is encrypted under userid + did, the
                        // order the other methods use when decrypting encPfxPassword.
                        byte[] encPfxPassword = utlObj.EncryptData(1, m_userid + m_dp.did, pfxPassword.getBytes());
                        String encPfxPasswordBase64 = new String(Base64.encode(encPfxPassword));
                        // The PFX bytes stay as stored; opening the PFX with the new password
                        // yields the key pair whose keys are saved below.
                        AxiomRSAKeyPair keypair = cryptoManager.getKeypairfromPfx(pfxFile, pfxPassword);

                        d_Obj.put("tokenSecret", tokenSecret);
                        d_Obj.put("hashedpassword", hashedPin);
                        d_Obj.put("selfDestructAlertURL", selfDestructAlertURL);
                        d_Obj.put("certificate", certificate);
                        d_Obj.put("userid", m_userid);
                        d_Obj.put("channelid", channelid);
                        d_Obj.put("otpLength", otpLength);
                        d_Obj.put("sotpLength", sotpLength);
                        d_Obj.put("otpduration", otpduration);
                        d_Obj.put("pinAttempt", pinAttempt);
                        d_Obj.put("pinDestructAlert", pinDestructAlert);
                        // State 1 and zero attempts make the token loadable again, which also
                        // clears a -5 lock left by load.
                        d_Obj.put("state", 1);
                        d_Obj.put("attempts", 0);

                        byte[] encodePrivateKey = keypair.privatekey.getEncoded();
                        encodePrivateKey = Base64.encode(encodePrivateKey);

                        // The private key is stored as Base64 of the encrypted Base64 text, under
                        // key material did + userid.
                        byte[] encodePrivateKeyByte = utlObj.EncryptData(1, m_dp.did + m_userid, encodePrivateKey);
                        String encodePrivateKeyBase64 = new String(Base64.encode(encodePrivateKeyByte));
                        d_Obj.put("privatekey", encodePrivateKeyBase64);
                        d_Obj.put("pfxFile", m_data.getString("pfxFile"));
                        d_Obj.put("publickey", new String(Base64.encode(keypair.visiblekey.getEncoded())));
                        d_Obj.put("encPfxPassword", encPfxPasswordBase64);
                        d_Obj.put("pukLength", pukLength);
                        d_Obj.put("pukDuration", pukDuration);
                        d_Obj.put("srno", srno);
                        int status = utlObj.WriteJsonIntoFile(m_dp.did + m_userid, d_Obj.toString());
                        // Only -1 counts as a failed write. The AxiomException thrown here is not
                        // caught by the JSONException handler, so it reaches the caller.
                        if (status == -1) {
                            throw new AxiomException("Setting could not be saved!!!");
                        }

                        if (bDebug) {
                            System.out.println("ConfirmResetOrChangePin End Here..!");
                        }
                        return true;
                    } catch (JSONException ex) {
                        Logger.getLogger(MobilityTrustVaultImpl.class.getName()).log(Level.SEVERE, null, ex);
                    }
                } else {
                    System.out.println("ConfirmResetOrChangePin End Here..!");
                    return false;
                }
            } else {
                System.out.println("ConfirmResetOrChangePin End Here..!");
                return false;

            }

        } else {
            return false;
        }

        return false;
    }

    @Override
    public String getDeviceDetails(Context context) throws AxiomException {
        return getDeviceDetailsInner(context);
    }

    /**
     * Returns the device id from a fresh profile read with the given context. It returns null when
     * did or imei is missing or any other error occurs.
     */
    private String getDeviceDetailsInner(Context context) throws AxiomException {
        DeviceProfile dp = new DeviceProfile();
        try {
            UtilityImpl utlObj = new UtilityImpl();
            utlObj.SetContext(context);
            try {
                dp = utlObj.getDeviceProfile();
                if (dp == null || dp.did == null || dp.imei == null) {
                    throw new AxiomException("Device Profile could not be extracted!!!");
                }
            } catch (Exception ex) {
                throw ex;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return dp.did;

    }

    @Override
    public String checkVersion() {
        // Fixed version string.
        return "MT Version 2.2";
    }

    @Override
    public String unlockToken(Context context, String licenseKey, String userid, String puk, String newPin) throws AxiomException {
        return unlockTokenInner(context, licenseKey, userid, puk, newPin);
    }

    /**
     * PUK unlock. It verifies the license with the embedded key, loads the token as ResetPin does,
     * derives the expected PUK from the token and compares it with the caller's. It then returns
     * an encrypted update request carrying the new PIN and records that PIN for
     * ConfirmResetOrChangePin. Wrong PUKs are not counted anywhere.
     */
    private String unlockTokenInner(Context context, String licenseKey, String userid, String puk, String newPin) throws AxiomException {

        try {
            // context is not part of this check; a null context is passed to SetContext below as
            // it is.
            if (licenseKey == null
                    || newPin == null
                    || userid == null
                    || puk == null) {
                throw new AxiomException("Invalid Parameter(s)!!!");
            }
            if (bDebug) {
                System.out.println("Loding Started ........");
            }
            byte[] license = Base64.decode(licenseKey);
            JSONObject licnseinfo = new JSONObject(new String(license));

            String optimizedData = licnseinfo.getString("_data");
            String o_signature = licnseinfo.getString("_signature");

            byte[] _odata = Base64.decode(optimizedData);
            byte[] _osignature = Base64.decode(o_signature);

            // Same embedded key as in ResetPin.
            String databaseEncryptedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAgPPEZZFb/FI4Ea8qg80Gg6czCOzFZgtCIo6KDo94jcTrydyrweiyuDJxy6nlCqI3+7aR5B2QJkSHH+UfeyU5tI6LRHMyfjRTZBL1Bx1YtDYYiXm0JPKJtf+JrOMQZDBUq5w+q1k3Ok58kOVhIaaxcqMpJLleFpiehKJgJ9c4DhaLrFon2xKbM7r6dD6N3cj06wjV9iLhPjXIRC0ntFABGW6eh4VHvYIfnaLNiyysq5HKmd1pgv0mhOErcMOBszP3nKkJDxaEoDJAnCpqBueu7Kk/qXg5T/Uklr0A+mnGfDybDY6hcqPoYqBrRdCwIbZHHxCqBzPPwAeCCA7yh/23gwIDAQAB";
            byte[] decPublickey = Base64.decode(databaseEncryptedPublicKey);

            X509EncodedKeySpec spec = new X509EncodedKeySpec(decPublickey);
            KeyFactory factory = KeyFactory.getInstance("RSA");
            PublicKey aimvisibleKey = factory.generatePublic(spec);

            CryptoManager cryptoManager = new CryptoManager();

            boolean bSucc = cryptoManager.verifyDataRSA(_odata, _osignature, aimvisibleKey);

            if (!bSucc) {
                throw new AxiomException("License is tampered!!!");
            }

            JSONObject obj = new JSONObject(new String(_odata));

            LicenseDetails ldObj = new LicenseDetails();
            ldObj.ipUrl = obj.getString("ipUrl");
            ldObj.keyLength = obj.getInt("keyLength");
            ldObj.licenseExpiresOn = obj.getLong("lExpiry");
            ldObj.licenseIssuedOn = obj.getLong("lIssue");
            ldObj.licensetype = obj.getInt("lType");
            ldObj.productverison = obj.getString("pVersion");
            ldObj.serverPublicKey = obj.getString("sVisibleKey");

            Date dt = new Date(ldObj.licenseExpiresOn);
            Date today = new Date();
            if (dt.before(today) == true) {
                throw new AxiomException("License is expired!!!");
            }

            if (bDebug) {
                System.out.println(ldObj.toString());
            }

            DeviceProfile dp = null;
            UtilityImpl utlObj = new UtilityImpl();
            utlObj.SetContext(context);
            try {
                dp = utlObj.getDeviceProfile();
                if (dp == null || dp.did == null || dp.imei == null) {
                    throw new AxiomException("Device Profile could not be extracted!!!");
                }
            } catch (Exception ex) {
                throw ex;
            }

            m_dp = dp;
            m_userid = userid;
            m_context = context;
            if (bDebug) {
                System.out.println(dp.toString());
            }
            String data = null;
            try {
                data = utlObj.LoadJSONFromFile(m_dp.did + userid);
            } catch (FileNotFoundException ex) {
                throw new AxiomException("Token has abused/not found!!!");
            }
            JSONObject d_token = new JSONObject(data);

            int initializationState = 2;
            initializationState = Integer.parseInt(d_token.getString("state"));

            // As in ResetPin, only state -9 is refused, so a token locked with -5 can still be
            // unlocked.
            if (initializationState != 1
                    && initializationState == -9) {
                throw new AxiomException("Token is not initialized properly (" + initializationState + ")!!!");
            }

            m_data = d_token;
            this.m_context = context;
            m_licenseDetailsObj = ldObj;
            String tokenSecretHex = d_token.getString("tokenSecret");
            byte[] tokenSecretDecryptedByte = Base64.decode(tokenSecretHex);
            // Decrypted using the userid argument, which equals the m_userid set just above.
            byte[] tokenSecretplainBytes = utlObj.DecryptData(1, m_dp.did + userid, tokenSecretDecryptedByte);
            String tokenSecret = new String(tokenSecretplainBytes);
            String otpLength = m_data.getString("pukLength");
            String c_duration = m_data.getString("pukDuration");
            // the PUK is derived from the serial number, the user id and the token secret
            String PUK = cryptoManager.generateOTP(
                    cryptoManager.bytesToHex(CryptoManager.Bas64SHA1(m_data.getString("srno") + userid + tokenSecret).getBytes()),
                    Integer.parseInt(otpLength),
                    Integer.parseInt(c_duration));

            // The location is fetched before the PUK comparison, so with GPS off the call fails
            // with the GPS message even when the PUK is correct.
            AxiomLocation location = null;
            if (UtilityImpl.axiomLocation != null) {
                location = UtilityImpl.axiomLocation;
            } else {
                location = utlObj.getGPSLocationDetails();
            }

            if (location == null) {
                throw new AxiomException("GPS is Disabled Please Turn On your GPS and try again!!!");
            }

            // An exact, case-sensitive match is required. A mismatch throws without touching the
            // token file, but the instance fields were already replaced above.
            if (!PUK.equals(puk)) {
                throw new AxiomException("PUK Code does not Matched!!!!!!");
            }

            JSONObject formObj = new JSONObject();
            formObj.put("did", dp.did);
            formObj.put("mac", dp.macaddress);
            formObj.put("longi", "" + location.longitude);
            formObj.put("latti", "" + location.lattitude);
            formObj.put("txType", UPDATE + "");
            // The new PIN is sent under pin here, whereas ResetPin and ChangePin send it under
            // newpin.
            formObj.put("pin", newPin);
            formObj.put("ip", m_dp.ip);

            String v_encPfxPassword = m_data.getString("encPfxPassword");
            byte[] encPfxPasswordDecryptedByte = Base64.decode(v_encPfxPassword);

            byte[] pfxPasswordplainBytes = utlObj.DecryptData(1, m_userid + m_dp.did, encPfxPasswordDecryptedByte);
            String pfxPassword = new String(pfxPasswordplainBytes);

            String v_pfxFile = m_data.getString("pfxFile");
            byte[] pfxFileDecryptedByte = Base64.decode(v_pfxFile);

            byte[] pfxFileplainBytes = utlObj.DecryptData(1, m_dp.did + m_userid, pfxFileDecryptedByte);
            String pfxFile = new String(pfxFileplainBytes);

            AxiomRSAKeyPair keyPair = cryptoManager.getKeypairfromPfx(pfxFile, pfxPassword);
            String v_privateKey = new String(Base64.encode(keyPair.privatekey.getEncoded()));

            String v_publicKey = m_data.getString("publickey");
            byte[] publicKeyDeBase64 = Base64.decode(v_publicKey);
            byte[] publicKeyBase64 = Base64.encode(publicKeyDeBase64);
            String publicKeyeformated = new String(publicKeyBase64);

            String sa1 = cryptoManager.generateTokenSecret(m_dp.did + (new Date()).getTime(), m_dp, location);
            String encForm = cryptoManager.EnforceMobileTrust(formObj, sa1, m_licenseDetailsObj.serverPublicKey, v_privateKey, publicKeyeformated);
            changeablePin = new String(Base64.encode(newPin.getBytes()));
            return encForm;
        } catch (Exception e) {
            e.printStackTrace();
            // Every failure, including an AxiomException, is rethrown as a new AxiomException
            // carrying the same message.
            throw new AxiomException(e.getMessage());
        }
    }
}
