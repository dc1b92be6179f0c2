/*
 * Provides the device-side cryptographic operations: OTP and signature-OTP generation, RSA key
 * generation, signing, verification and encryption, password-derived AES keys, and a hybrid
 * envelope format. In the envelope, a JSON object or string is signed with one RSA private key,
 * encrypted with an AES key derived from an OTP, and the AES key is wrapped with a second RSA
 * public key. The results go into the Base64 fields "_data", "_key" and "_signature", which the
 * matching Consume methods unpack in reverse order. The class also extracts keys from PKCS#12
 * containers and rewrites a stored wallet JSON file. Most public methods delegate to a private
 * "Inner" twin. Failures are mostly caught and printed, and the method then returns null, false or
 * a negative code.
 */
package com.solvetia.axiom.mobiletrust.crypto;

import android.content.Context;
import android.util.Log;

import com.solvetia.axiom.mobiletrust.core.AxiomLocation;
import com.solvetia.axiom.mobiletrust.core.DeviceProfile;
import com.solvetia.axiom.mobiletrust.core.UtilityImpl;
import com.soldatra.axiom.mobiletrust.app.helper.Base64;
import com.solvetia.axiom.mobiletrust.face.AxiomException;
import com.solvetia.mobiletrust.face.action.MobilityTrustKickStartImpl;
import com.solvetia.mobiletrust.face.action.MobilityTrustVaultImpl;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * Holds no per-instance state; the only shared state is the two static fields. The envelope
 * methods therefore create fresh instances freely and call the public wrappers on them.
 */
public class CryptoManager {

    /**
     * Cipher transformation used by both AES helpers. Encryption and decryption must use the same
     * mode and padding, so both read this single field.
     */
    private static String AES_ALGO = "AES/CBC/PKCS5Padding";
    /**
     * Sixteen bytes, matching the AES block size that CBC requires for its IV. The same array also
     * serves as the PBKDF2 salt, so the encrypt, decrypt and key-derivation paths all depend on it
     * staying unchanged.
     */
    private static byte[] iv = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    public CryptoManager() {
    }

    public String generateTokenSecret(String seed, DeviceProfile dp, AxiomLocation location) {
        return generateTokenSecretInner(seed, dp, location);
    }

    /**
     * Builds a token secret by hashing the device id, the caller's seed and the current time, then
     * returning the digest as hex. A null profile or digest failure is caught and yields null.
     */
    private String generateTokenSecretInner(String seed, DeviceProfile dp, AxiomLocation location) {

        try {
            String username = "";
            String tokenSecret = "";

            username = dp.did;

            // The device id is prepended, so two devices given the same seed still hash different
            // input.
            seed = username + seed;

            // Appending the current epoch milliseconds makes repeated calls with identical
            // arguments produce different secrets. The secret therefore cannot be regenerated
            // later and must be stored by the caller.
            seed = seed + (new Date()).getTime();
            byte[] localTarget = seed.getBytes();

            MessageDigest localMessageDigest = MessageDigest.getInstance("SHA256");
            localMessageDigest.update(localTarget);
            byte[] target = localMessageDigest.digest();
            // A 32-byte SHA-256 digest becomes a 64-character upper-case hex string through
            // bytesToHex.
            tokenSecret = bytesToHex(target);
            return tokenSecret;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public String generateOTP(String tokenSecret, int otpLength, int otpDuration) {
        return generateOTPInner(tokenSecret, otpLength, otpDuration);
    }

    /**
     * Computes a time-based OTP from the shared clock value in MobilityTrustVaultImpl rather than
     * the local clock. The clock value is divided by 1000 before use, so it is treated as
     * milliseconds. The length is passed on as a decimal string.
     */
    private String generateOTPInner(String tokenSecret, int otpLength, int otpDuration) {
        String strOTP = TOTP.GetOTP(tokenSecret, (MobilityTrustVaultImpl.systemTimeforOtp / 1000), otpLength + "", 0, 1, otpDuration);

        return strOTP;
    }

    public String generateSignatureOTP(String tokenSecret, String[] questions, int otpDuration, int otpLength) throws Exception {
        return generateSignatureOTPInner(tokenSecret, questions, otpDuration, otpLength);
    }

    /**
     * Builds an OCRA suite string and challenge from the questions, then asks OCRA for a code
     * bound to the token secret and the current minute. For otpLength 6 and otpDuration 60, the
     * suite becomes "OCRA-1:TOTP-SHA256-6:QA64-T1M".
     */
    private String generateSignatureOTPInner(String tokenSecret, String[] questions, int otpDuration, int otpLength) throws Exception {
        String questionString = "";
        // Questions are joined with no separator, so only the concatenated text reaches the
        // challenge. For example, {"ab","c"} and {"a","bc"} produce the same value.
        for (int i = 0; i < questions.length; i++) {
            questionString = questionString + questions[i];
        }
        String ocraSuite = "OCRA-1:TOTP-SHA256-" + otpLength;

        //challenge
        String ocraSuite1 = ocraSuite + ":QA64";
        // Only 60, 120 and 180 seconds add a time-step suffix. Any other duration leaves the suite
        // ending in ":QA64".
        if (otpDuration == 60) {
            ocraSuite1 = ocraSuite1 + "-T1M";
        } else if (otpDuration == 120) {
            ocraSuite1 = ocraSuite1 + "-T2M";
        } else if (otpDuration == 180) {
            ocraSuite1 = ocraSuite1 + "-T3M";
        }
        // The challenge is the hex of the platform-default byte encoding of the joined questions.
        // For example, "AB" becomes "4142".
        String questionHex = bytesToHex(questionString.getBytes());
        //seed
        String hexSeed = tokenSecret;
        //counter
        String counter = "";
        //Password
        String password = "";
        //Session Information
        String sessionInformation = "";
        //timestamp in minutes, as hex
        BigInteger bignumber = new BigInteger("0" + MobilityTrustVaultImpl.systemTimeforOtp);
        // The leading "0" in the previous line does not change the value. Dividing the millisecond
        // clock by 60000 gives whole minutes, so 1,000,000 ms becomes 16.
        BigInteger divisor = new BigInteger("60000");
        bignumber = bignumber.divide(divisor);

        // The minute count is sent as lower-case hex, so 16 becomes "10".
        String timeStamp = bignumber.toString(16);

        OCRA ocra = new OCRA();

        Log.i("ocraSuite", ocraSuite1);
        Log.i("counter", counter);
        Log.i("questionHex", questionHex);
        Log.i("password", password);
        Log.i("sessionInformation", sessionInformation);
        Log.i("timeStamp", timeStamp);

        // The counter, password and session fields are passed as empty strings, so only the suite,
        // seed, question and timestamp affect the result.
        String otp = ocra.generateOCRA(ocraSuite1, hexSeed, counter, questionHex, password,
                sessionInformation, timeStamp);

        return otp;
    }

    /**
     * Returns a new RSA pair of the requested bit size. The inner method returns null on most
     * failures rather than throwing.
     */
    public AxiomRSAKeyPair generateAxiomRSAKeyPair(int keysize) throws NoSuchAlgorithmException {
        return generateAxiomRSAKeyPairInner(keysize);
    }

    /**
     * Returns true only when the signature matches. Any exception inside verification is reported
     * as false, not thrown.
     */
    public boolean verifyDataRSA(
            byte[] data,
            byte[] signature,
            PublicKey visibleKey) {

        return verifyDataRSAInner(data, signature, visibleKey);
    }

    public byte[] signDataRSA(
            byte[] data,
            PrivateKey privateKey) {

        return signDataRSAInner(data, privateKey);
    }

    public byte[] encryptRSA(
            byte[] data,
            PublicKey visibleKey) {

        return encryptRSAInner(data, visibleKey);
    }

    public byte[] decryptRSA(
            byte[] data,
            PrivateKey privateKey) {
        return decryptRSAInner(data, privateKey);
    }

    /**
     * Derives the key with PBKDF2 through generateKeyAESForAndroidInner. The same password and
     * size always give the same bytes.
     */
    public byte[] generateKeyAES(char[] key, int keysize) {
        return this.generateKeyAESForAndroidInner(key, keysize);
    }

    /**
     * Encrypts with the static CBC IV, so equal keys and plaintexts give equal ciphertexts.
     * Returns null on failure.
     */
    public byte[] encryptAES(byte[] key, byte[] data) {
        String strkey = new String(Base64.encode(key));
        String strData = new String(Base64.encode(data));
        return encryptAESInner(key, data);
    }

    public byte[] decryptAES(byte[] key, byte[] data) {
        String strkey = new String(Base64.encode(key));
        String strData = new String(Base64.encode(data));
        return decryptAESInner(key, data);
    }

    /**
     * Generates the pair, then re-parses the private key's PKCS#8 encoding through a KeyFactory.
     */
    private AxiomRSAKeyPair generateAxiomRSAKeyPairInner(int keysize) throws NoSuchAlgorithmException {

        try {
            KeyPairGenerator keyPairGen = KeyPairGenerator.getInstance("RSA");
            keyPairGen.initialize(keysize);
            KeyPair keyPair = keyPairGen.genKeyPair();
            AxiomRSAKeyPair objAxiomRSAKeyPair = new AxiomRSAKeyPair();
            objAxiomRSAKeyPair.visiblekey = keyPair.getPublic();
            objAxiomRSAKeyPair.privatekey = keyPair.getPrivate();
            KeyFactory fact = KeyFactory.getInstance("RSA");
            PKCS8EncodedKeySpec keySpec
                    = new PKCS8EncodedKeySpec(keyPair.getPrivate().getEncoded());
            // The parsed key is not kept. If the encoding cannot be parsed, the exception drops to
            // the catch and the method returns null instead of the pair.
            fact.generatePrivate(keySpec);
            return objAxiomRSAKeyPair;

        } catch (Exception ex) {
            ex.printStackTrace();

        }
        return null;
    }

    /**
     * Encrypts a single RSA block with PKCS#1 v1.5 padding. The input must be shorter than the
     * modulus by at least 11 bytes, or doFinal throws and null is returned.
     */
    private byte[] encryptRSAInner(
            byte[] data,
            PublicKey visibleKey) {
        byte[] encryptedData = null;
        try {
            // The transformation uses the mode name "NONE". Its decrypting twin must use the same
            // string so that padding is removed the same way.
            Cipher cipher = Cipher.getInstance("RSA/NONE/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, visibleKey);

            encryptedData = cipher.doFinal(data);
            
        } catch (Exception ex) {
            ex.printStackTrace();

        }
        return encryptedData;
    }

    private byte[] decryptRSAInner(
            byte[] data,
            PrivateKey privateKey) {
        byte[] decryptedData = null;
        try {
            Cipher cipher = Cipher.getInstance("RSA/NONE/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, privateKey);

            decryptedData = cipher.doFinal(data);

        } catch (Exception ex) {
            ex.printStackTrace();

        }
        return decryptedData;
    }

    /**
     * The signature covers the SHA-256 digest of the data, not the raw data. SHA256WithRSA then
     * hashes that digest again. verifyDataRSAInner repeats the same pre-hash, and both sides must
     * keep it for signatures to match.
     */
    private byte[] signDataRSAInner(
            byte[] data,
            PrivateKey privateKey) {
        try {
            Signature sig = Signature.getInstance("SHA256WithRSA");

            sig.initSign(privateKey);

            MessageDigest digester = MessageDigest.getInstance("SHA256");
            digester.update(data);
            byte[] digest = digester.digest();
            sig.update(digest);

            byte[] signature = sig.sign();
            return signature;
        } catch (Exception ex) {
            ex.printStackTrace();

        }
        return null;
    }

    /**
     * Mirrors signDataRSAInner by pre-hashing the data with SHA-256 before feeding the Signature
     * engine. A null key or null data throws inside the try and yields false.
     */
    private boolean verifyDataRSAInner(
            byte[] data,
            byte[] signature,
            PublicKey visibleKey) {
        try {
            Signature sig = Signature.getInstance("SHA256WithRSA");

            sig.initVerify(visibleKey);

            MessageDigest digester = MessageDigest.getInstance("SHA256");
            digester.update(data);
            byte[] digest = digester.digest();
            sig.update(digest);
            boolean result = sig.verify(signature);
            return result;
        } catch (Exception ex) {
            ex.printStackTrace();

        }
        return false;
    }

    private byte[] generateKeyAESInner(byte[] inputKeyString, int size) {
        byte[] encoded = null;
        try {
            KeyGenerator kgen = KeyGenerator.getInstance("AES");
            SecureRandom rand = SecureRandom.getInstance("SHA1PRNG");
            rand.setSeed(inputKeyString);
            kgen.init(size, rand);
            SecretKey key = kgen.generateKey();
            encoded = key.getEncoded();

        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        return encoded;
    }

    /**
     * Builds an AES key spec from the raw bytes, whose length must be 16, 24 or 32. A null key or
     * wrong length is caught and gives null.
     */
    private static byte[] encryptAESInner(byte[] key, byte[] data) {
        byte[] encrypted = null;
        try {
            SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");

            Cipher cipher = Cipher.getInstance(AES_ALGO);
            // Uses the shared static IV, so decryptAESInner can reverse the operation without the
            // IV being sent along with the ciphertext.
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(iv));

            encrypted = cipher.doFinal(data);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return encrypted;
    }

    /**
     * Reverses encryptAESInner with the same transformation and IV. Wrong key bytes usually fail
     * the padding check and return null rather than throwing.
     */
    private static byte[] decryptAESInner(byte[] key, byte[] encrypteddata) {
        byte[] original = null;
        try {
            SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");

            Cipher cipher = Cipher.getInstance(AES_ALGO);
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(iv));
            original = cipher.doFinal(encrypteddata);

        } catch (Exception ex) {
            ex.printStackTrace();

        }
        return original;
    }

    public byte[] generateKeyAESForAndroid(char[] password, int size) {
        return generateKeyAESForAndroidInner(password, size);
    }

    /**
     * Runs PBKDF2-HMAC-SHA1 over the password. The size argument is in bits, so 128 yields a
     * 16-byte key.
     */
    private byte[] generateKeyAESForAndroidInner(char[] password, int size) {
        byte[] raw = null;
        try {
            // PBKDF2 with the zero IV bytes as salt and 1000 iterations
            PBEKeySpec spec = new PBEKeySpec(password, iv, 1000, size);
            SecretKeyFactory skf = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            SecretKey s= skf.generateSecret(spec);
            byte[] key1= s.getEncoded();
            // Wrapping the bytes in a SecretKeySpec and reading them back returns the same bytes,
            // now typed for AES use.
            SecretKeySpec skeySpec = new SecretKeySpec(key1, "AES");
            raw = skeySpec.getEncoded();

        } catch (Exception ex) {

            ex.printStackTrace();

        }
        return raw;
    }

    public String ConsumeMobileTrust(String signedText, String strPrivateKey, String strVisibleKey) {
        return ConsumeMobileTrustInner(signedText, strPrivateKey, strVisibleKey);
    }

    /**
     * Unpacks an envelope produced by EnforceMobileTrust. It RSA-decrypts the AES key with the
     * local private key, AES-decrypts the data, then checks the sender's signature over the
     * plaintext. It returns the plaintext only if the check passes, and null otherwise.
     */
    private String ConsumeMobileTrustInner(String signedText, String strPrivateKey, String strVisibleKey) {

        PrivateKey privateKey = null;
        PublicKey visibleKey = null;
        try {

            // A missing "_data", "_key" or "_signature" field throws here, and the method returns
            // null.
            JSONObject object = new JSONObject(signedText);
            String strData = object.getString("_data");
            String strKey = object.getString("_key");
            String strSign = object.getString("_signature");
            CryptoManager objFactoryManager = new CryptoManager();
            byte[] data = Base64.decode(strData);
            byte[] key = Base64.decode(strKey);
            byte[] signature = Base64.decode(strSign);
            // The private key must be Base64 PKCS#8; the public key on the next lines must be
            // Base64 X.509 SubjectPublicKeyInfo.
            KeyFactory fact1 = KeyFactory.getInstance("RSA");
            byte[] bytePrivateKey1 = Base64.decode(strPrivateKey);
            PKCS8EncodedKeySpec keySpec1 = new PKCS8EncodedKeySpec(bytePrivateKey1);
            PrivateKey priv1 = fact1.generatePrivate(keySpec1);
            privateKey = priv1;

            byte[] byteVisibleKey = Base64.decode(strVisibleKey);
            KeyFactory fact = KeyFactory.getInstance("RSA");
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(byteVisibleKey);
            PublicKey pubkey = fact.generatePublic(keySpec);
            visibleKey = pubkey;

            // If unwrapping fails, rsa is null. decryptAES then fails its key spec and returns
            // null, verification of null data returns false, and the method ends with null.
            byte[] rsa = objFactoryManager.decryptRSA(key, privateKey);
            byte[] decrypt = objFactoryManager.decryptAES(rsa, data);

            // Verification runs on the decrypted plaintext. The sender must therefore have signed
            // the same bytes before encrypting, as EnforceMobileTrustInner does.
            boolean verify = objFactoryManager.verifyDataRSA(decrypt, signature, visibleKey);
            if (verify) {
                String str = new String(decrypt);
                return str;
            }

        } catch (Exception ex) {
            ex.printStackTrace();

        }
        return null;
    }

    public int MobileTrustVerifyOnly(String signedText, String strVisibleKey) {
        return MobileTrustVerifyOnlyInner(signedText, strVisibleKey);
    }

    /**
     * Checks only the signature and decrypts nothing. The signature is verified against the
     * Base64-decoded "_data" bytes exactly as stored. Returns 0 for a match, -1 for a mismatch and
     * -2 when parsing or key decoding throws.
     */
    private int MobileTrustVerifyOnlyInner(String signedText, String strVisibleKey) {

        try {

            JSONObject object = new JSONObject(signedText);
            String strData = object.getString("_data");
            String strSign = object.getString("_signature");
            CryptoManager objFactoryManager = new CryptoManager();
            byte[] data = Base64.decode(strData);
            byte[] signature = Base64.decode(strSign);
            byte[] byteVisibleKey = Base64.decode(strVisibleKey);
            KeyFactory fact = KeyFactory.getInstance("RSA");
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(byteVisibleKey);
            PublicKey visibleKey = fact.generatePublic(keySpec);
            // verifyDataRSA turns its own internal errors into false, so those cases return -1,
            // not -2.
            boolean verify = objFactoryManager.verifyDataRSA(data, signature, visibleKey);
            if (verify) {
                return 0;
            } else {
                return -1;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return -2;
        }

    }

    public String EnforceMobileTrust(JSONObject obj, String strOTP, String strMobileTrust, String strPrivateKey, String strVisibleKey) {

        return EnforceMobileTrustInner(obj, strOTP, strMobileTrust, strPrivateKey, strVisibleKey);
    }

    /**
     * Builds a signed, encrypted envelope from a JSON object. The steps are: sign with the
     * caller's private key, encrypt with an OTP-derived AES key, and wrap that key with the
     * recipient's public key from strMobileTrust. The sender's public key and a device type are
     * added in clear.
     */
    private String EnforceMobileTrustInner(JSONObject obj, String strOTP, String strMobileTrust, String strPrivateKey, String strVisibleKey) {

        try {
            PublicKey publickey = null;
            PrivateKey privatekey = null;
            CryptoManager objFactoryManager = new CryptoManager();

            KeyFactory fact = KeyFactory.getInstance("RSA");
            byte[] bytePrivateKey = Base64.decode(strPrivateKey);
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(bytePrivateKey);
            PrivateKey priv = fact.generatePrivate(keySpec);
            privatekey = priv;

            // The object is serialised once for signing and again for encryption. Both calls are
            // on the same unchanged object, so the signed bytes equal the plaintext that
            // ConsumeMobileTrustInner recovers.
            byte[] s = objFactoryManager.signDataRSA(obj.toString().getBytes(), privatekey);
            // The OTP serves only as a PBKDF2 password. The receiver recovers the AES key from
            // "_key" and does not need the OTP.
            byte[] key = objFactoryManager.generateKeyAES(strOTP.toCharArray(), 128);
            byte[] e = objFactoryManager.encryptAES(key, obj.toString().getBytes());

            byte[] byteVisibleKey = Base64.decode(strMobileTrust);
            KeyFactory fact1 = KeyFactory.getInstance("RSA");
            X509EncodedKeySpec keySpec1 = new X509EncodedKeySpec(byteVisibleKey);
            PublicKey pubkey = fact1.generatePublic(keySpec1);
            publickey = pubkey;
            // A 16-byte key fits easily inside one PKCS#1 RSA block for common key sizes, so a
            // single encryptRSA call suffices.
            byte[] ekey = objFactoryManager.encryptRSA(key, publickey);

            String strSign = new String(Base64.encode(s));
            String strData = new String(Base64.encode(e));
            String strKey = new String(Base64.encode(ekey));

            // The field names here must match those read in ConsumeMobileTrustInner and
            // MobileTrustVerifyOnlyInner.
            Properties properties = new Properties();
            properties.setProperty("_signature", strSign);
            properties.setProperty("_data", strData);
            properties.setProperty("_key", strKey);
            properties.setProperty("_visibleKey", strVisibleKey);
            properties.setProperty("_deviceType", "ANDROID");
            UtilityImpl util = new UtilityImpl();
            JSONObject signed = util.GenerateJSON(properties);

            return signed.toString();
        } catch (Exception ex) {

            ex.printStackTrace();
        }
        return null;
    }

    public String EncryptMobileTrust(JSONObject obj, String strOTP, String strMobileTrust) {

        return EncryptMobileTrustInner(obj, strOTP, strMobileTrust);
    }

    /**
     * Same as EnforceMobileTrustInner but with no signing step. The output has only "_data" and
     * "_key", so it cannot be passed to the Consume methods, which require "_signature".
     */
    private String EncryptMobileTrustInner(JSONObject obj, String strOTP, String strMobileTrust) {

        try {
            CryptoManager objFactoryManager = new CryptoManager();
            byte[] key = objFactoryManager.generateKeyAES(strOTP.toCharArray(), 128);
            byte[] e = objFactoryManager.encryptAES(key, obj.toString().getBytes());

            byte[] byteVisibleKey = Base64.decode(strMobileTrust);
            KeyFactory fact1 = KeyFactory.getInstance("RSA");
            X509EncodedKeySpec keySpec1 = new X509EncodedKeySpec(byteVisibleKey);
            PublicKey pubkey = fact1.generatePublic(keySpec1);
            PublicKey publickey = pubkey;
            byte[] ekey = objFactoryManager.encryptRSA(key, publickey);
            String strData = new String(Base64.encode(e));
            String strKey = new String(Base64.encode(ekey));

            Properties properties = new Properties();
            properties.setProperty("_data", strData);
            properties.setProperty("_key", strKey);
            UtilityImpl util = new UtilityImpl();
            JSONObject signed = util.GenerateJSON(properties);

            return signed.toString();
        } catch (Exception ex) {

            ex.printStackTrace();
        }
        return null;
    }

    public static String Bas64SHA1(String b) {
        return Bas64SHA1Inner(b);
    }

    /**
     * Despite the name, hashes with SHA-256 and returns the 32-byte digest as Base64. Any failure,
     * including a null input, is swallowed and returns null.
     */
    private static String Bas64SHA1Inner(String b) {
        try {

            byte[] localTarget = b.getBytes();

            MessageDigest localMessageDigest = MessageDigest.getInstance("SHA256");

            localMessageDigest.update(localTarget);
            byte[] target = localMessageDigest.digest();

            String ret = new String(Base64.encode(target));

            return ret;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Opens a Base64 PKCS#12 container with one password for both the store and the key. It
     * rebuilds each key entry's public key from the private key's modulus and public exponent. The
     * pair object is returned even on failure; then its fields are not set by this method.
     */
    public AxiomRSAKeyPair getKeypairfromPfx(String PfxFileBase64, String password) {
        AxiomRSAKeyPair rsaKeys = new AxiomRSAKeyPair();
        try {
            byte[] decoded = Base64.decode(PfxFileBase64);

            InputStream is = new ByteArrayInputStream(decoded);

            KeyStore keyStore = KeyStore.getInstance("PKCS12");

            keyStore.load(is, password.toCharArray());

            Enumeration<String> aliases = keyStore.aliases();

            // Every key entry is visited in turn. With several key entries, the pair ends up
            // holding the last one the enumeration yields.
            while (aliases.hasMoreElements()) {
                String alias = aliases.nextElement();
                if (keyStore.isKeyEntry(alias)) {
                    PrivateKey key = (PrivateKey) keyStore.getKey(alias, password.toCharArray());
                    // derive the public key from the CRT private key's modulus and public exponent
                    RSAPrivateCrtKey rsakey1 = (RSAPrivateCrtKey) key;  
                    RSAPublicKeySpec publicKeySpec = new java.security.spec.RSAPublicKeySpec(rsakey1.getModulus(), rsakey1.getPublicExponent());
                    KeyFactory keyFactory = KeyFactory.getInstance("RSA");
                    PublicKey publicKey = keyFactory.generatePublic(publicKeySpec);
                    rsaKeys.privatekey = key;
                    
                    rsaKeys.visiblekey = publicKey;
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return rsaKeys;
        
    }

    /**
     * Encrypts with the "ECB" RSA transformation, collecting output from both update and doFinal.
     */
    public byte[] encryptRSATempECB(
            byte[] data,
            PublicKey visibleKey) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, visibleKey);
            byte[] part1 = cipher.update(data);
            byte[] part2 = cipher.doFinal();

            // Concatenating both parts returns the full ciphertext whichever call emitted it.
            // Either part being null would make this throw and return null.
            byte[] result = new byte[part1.length + part2.length];
            System.arraycopy(part1, 0, result, 0, part1.length);
            System.arraycopy(part2, 0, result, part1.length, part2.length);
            return result;
        } catch (Exception ex) {
            ex.printStackTrace();

        }
        return null;
    }

    private byte[] encryptRSATempNONE(
            byte[] data,
            PublicKey visibleKey) {
        byte[] encryptedData = null;
        try {
            Cipher cipher = Cipher.getInstance("RSA/NONE/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, visibleKey);

            encryptedData = cipher.doFinal(data);
        } catch (Exception ex) {
            ex.printStackTrace();

        }
        return encryptedData;
    }

    /**
     * Decrypting counterpart of encryptRSATempECB, joining the update and doFinal output the same
     * way.
     */
    private byte[] decryptRSATempECB(
            byte[] data,
            PrivateKey privateKey) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, privateKey);

            byte[] part1 = cipher.update(data);
            byte[] part2 = cipher.doFinal();

            byte[] result = new byte[part1.length + part2.length];
            System.arraycopy(part1, 0, result, 0, part1.length);
            System.arraycopy(part2, 0, result, part1.length, part2.length);
            return result;
        } catch (Exception ex) {
            ex.printStackTrace();

        }
        return null;
    }

    private byte[] decryptRSATempNONE(
            byte[] data,
            PrivateKey privateKey) {
        byte[] decryptedData = null;
        try {
            Cipher cipher = Cipher.getInstance("RSA/NONE/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, privateKey);

            decryptedData = cipher.doFinal(data);

        } catch (Exception ex) {
            ex.printStackTrace();

        }
        return decryptedData;
    }

    /**
     * Round-trips a fixed string through a fresh 512-bit pair using the ECB encrypt and decrypt
     * helpers. If key generation fails, both keys stay null and the helpers return null.
     */
    public void TestRSA() {
        CryptoManager fm = new CryptoManager();

        AxiomRSAKeyPair keys;
        PrivateKey privateKey = null;
        PublicKey publicKey = null;
        try {
            keys = fm.generateAxiomRSAKeyPair(512);
            publicKey = keys.visiblekey;
            privateKey = keys.privatekey;

        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        }
        byte[] s = "manoj".getBytes();
        byte[] e = fm.encryptRSATempECB(s, publicKey);
        byte[] d = fm.decryptRSATempECB(e, privateKey);
    }
    
     public String EnforceSecurity(String strData, String strOTP, String strMobileTrust, String strPrivateKey, String strVisibleKey) {

        return EnforceSecurityInner(strData, strOTP, strMobileTrust, strPrivateKey, strVisibleKey);
    }

    /**
     * String version of EnforceMobileTrustInner. It signs and encrypts the platform-default bytes
     * of strData and produces the same five envelope fields.
     */
    private String EnforceSecurityInner(String strData, String strOTP, String strMobileTrust, String strPrivateKey, String strVisibleKey) {

        try {
            PublicKey publickey = null;
            PrivateKey privatekey = null;
            CryptoManager objFactoryManager = new CryptoManager();

            KeyFactory fact = KeyFactory.getInstance("RSA");
            byte[] bytePrivateKey = Base64.decode(strPrivateKey);
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(bytePrivateKey);
            PrivateKey priv = fact.generatePrivate(keySpec);
            privatekey = priv;

            byte[] s = objFactoryManager.signDataRSA(strData.getBytes(), privatekey);
            byte[] key = objFactoryManager.generateKeyAES(strOTP.toCharArray(), 128);
            byte[] e = objFactoryManager.encryptAES(key,strData.getBytes());

            byte[] byteVisibleKey = Base64.decode(strMobileTrust);
            KeyFactory fact1 = KeyFactory.getInstance("RSA");
            X509EncodedKeySpec keySpec1 = new X509EncodedKeySpec(byteVisibleKey);
            PublicKey pubkey = fact1.generatePublic(keySpec1);
            publickey = pubkey;
            byte[] ekey = objFactoryManager.encryptRSA(key, publickey);

            String strSign = new String(Base64.encode(s));
            String Data = new String(Base64.encode(e));
            String strKey = new String(Base64.encode(ekey));

            Properties properties = new Properties();
            properties.setProperty("_signature", strSign);
            properties.setProperty("_data", Data);
            properties.setProperty("_key", strKey);
            properties.setProperty("_visibleKey", strVisibleKey);
            properties.setProperty("_deviceType", "ANDROID");
            UtilityImpl util = new UtilityImpl();
            JSONObject signed = util.GenerateJSON(properties);

            return signed.toString();
        } catch (Exception ex) {

            ex.printStackTrace();
        }
        return null;
    }

    public String ConsumeSecurity(String signedText, String strPrivateKey, String strVisibleKey) {
        return ConsumeSecurityInner(signedText, strPrivateKey, strVisibleKey);
    }

    /**
     * Unpacks envelopes from EnforceSecurityInner or EnforceMobileTrustInner with the same
     * decrypt-then-verify order as ConsumeMobileTrustInner. Returns the plaintext string, or null
     * on any failure or signature mismatch.
     */
    private String ConsumeSecurityInner(String signedText, String strPrivateKey, String strVisibleKey) {

        PrivateKey privateKey = null;
        PublicKey visibleKey = null;
        try {

            JSONObject object = new JSONObject(signedText);
            String strData = object.getString("_data");
            String strKey = object.getString("_key");
            String strSign = object.getString("_signature");
            CryptoManager objFactoryManager = new CryptoManager();
            byte[] data = Base64.decode(strData);
            byte[] key = Base64.decode(strKey);
            byte[] signature = Base64.decode(strSign);
            KeyFactory fact1 = KeyFactory.getInstance("RSA");
            byte[] bytePrivateKey1 = Base64.decode(strPrivateKey);
            PKCS8EncodedKeySpec keySpec1 = new PKCS8EncodedKeySpec(bytePrivateKey1);
            PrivateKey priv1 = fact1.generatePrivate(keySpec1);
            privateKey = priv1;

            byte[] byteVisibleKey = Base64.decode(strVisibleKey);
            KeyFactory fact = KeyFactory.getInstance("RSA");
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(byteVisibleKey);
            PublicKey pubkey = fact.generatePublic(keySpec);
            visibleKey = pubkey;

            byte[] rsa = objFactoryManager.decryptRSA(key, privateKey);
            byte[] decrypt = objFactoryManager.decryptAES(rsa, data);

            boolean verify = objFactoryManager.verifyDataRSA(decrypt, signature, visibleKey);
            if (verify) {
                String str = new String(decrypt);
                return str;
            }

        } catch (Exception ex) {
            ex.printStackTrace();

        }
        return null;
    }

    /**
     * Returns the first private key found in a PKCS#12 container, Base64-encoded in PKCS#8 form.
     * Returns null when none is found or on an error.
     */
    public String getPrivateKey(String p12Base64, String password) {
        try {
            // Requests the "BC" provider explicitly. If that provider is not registered,
            // NoSuchProviderException is logged and the method returns null.
            KeyStore keystore = KeyStore.getInstance("PKCS12", "BC");

            InputStream p12stream = new ByteArrayInputStream(Base64.decode(p12Base64));
            // Load failures are logged but not rethrown. The store then stays unloaded, aliases()
            // throws KeyStoreException, and the method ends with null.
            try {
                keystore.load(p12stream, password.toCharArray());
            } catch (IOException ex) {
                Logger.getLogger(CryptoManager.class.getName()).log(Level.SEVERE, null, ex);
            } catch (NoSuchAlgorithmException ex) {
                Logger.getLogger(CryptoManager.class.getName()).log(Level.SEVERE, null, ex);
            } catch (CertificateException ex) {
                Logger.getLogger(CryptoManager.class.getName()).log(Level.SEVERE, null, ex);
            }

            Enumeration<String> aliases = keystore.aliases();
            while (aliases.hasMoreElements()) {
                String alias = aliases.nextElement();

                if (keystore.isKeyEntry(alias)) {
                    Key key = keystore.getKey(alias, password.toCharArray());

                    // Key entries that hold a secret key instead of a private key are skipped, and
                    // the loop moves on to the next alias.
                    if (key instanceof PrivateKey) {
                        PrivateKey myPrivateKey = (PrivateKey) key;
                        return (new String(Base64.encode(myPrivateKey.getEncoded())));
                    }
                }
            }
        } catch (KeyStoreException ex) {
            Logger.getLogger(CryptoManager.class.getName()).log(Level.SEVERE, null, ex);
        } catch (NoSuchProviderException ex) {
            Logger.getLogger(CryptoManager.class.getName()).log(Level.SEVERE, null, ex);
        } catch (NoSuchAlgorithmException ex) {
            Logger.getLogger(CryptoManager.class.getName()).log(Level.SEVERE, null, ex);
        } catch (UnrecoverableKeyException ex) {
            Logger.getLogger(CryptoManager.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;

    }

    /**
     * Rewrites the wallet file named by device id plus oldpin. It loads and parses the stored
     * JSON, decrypts the stored PKCS#12 container, and extracts its RSA pair with pfxPassword. It
     * then rewrites the record with re-encrypted token secret, private key and pfx password, and a
     * hash of pinData. Returns true only after a successful write. It returns false when state is
     * not 1 or any step throws.
     */
    public boolean readWriteToWalletFile(Context context, String oldpin, String pinData, String pfxPassword) {

        try {
            UtilityImpl util = new UtilityImpl();
            util.SetContext(context);
            DeviceProfile dp = null;
            try {
                dp = util.getDeviceProfile();
                // The device id and IMEI must both be present, since the id forms part of every
                // file name and encryption key used below.
                if ((dp == null) || ((dp.did == null) || (dp.imei == null))) {
                    throw new AxiomException("Device Profile could not be extracted!!!");
                }

                if (MobilityTrustKickStartImpl.bDebug) {
                    System.out.println(" Deviceid    :  " + dp.did);
                }
            } catch (Exception ex) {
                throw ex;
            }

            if (MobilityTrustKickStartImpl.bDebug) {
                System.out.println(dp.toString());
            }
            // The file name and the decryption key for the container are both the device id
            // concatenated with oldpin. A wrong oldpin therefore fails here or in DecryptData.
            String jsonData = util.LoadJSONFromFile(dp.did + oldpin);
            JSONObject object = new JSONObject(jsonData);

            // Each required field is read with getString, getInt or getBoolean. A field that is
            // missing or of the wrong type throws, making the method return false before anything
            // is written.
            int state = Integer.valueOf(object.getString("state"));
            String selfDestructAlertURL = object.getString("selfDestructAlertURL");
            String tokenSecret = object.getString("tokenSecret");
            String sendSignatureURL = object.getString("certificate");
            String channelid = object.getString("channelid");
            String otpLength = object.getInt("otpLength") + "";
            String sotpLength = object.getInt("sotpLength") + "";
            String otpduration = object.getInt("otpduration") + "";
            String pinAttempt = object.getInt("pinAttempt") + "";
            String pinDestructAlert = object.getBoolean("pinDestructAlert") + "";
            String visibleKey = object.getString("visibleKey");
            String hiddenkey = object.getString("hiddenkey");
            String pfxPass = object.getString("pfxPassword");
            String pukLength = object.getInt("pukLength") + "";
            String pukDuration = object.getInt("pukDuration") + "";
            String srno = object.getString("srno");
            String strstate = object.getString("state");
            String strAttempts = object.getString("attempts");

            String PfxFile = object.getString("pfxFile");
            byte[] byteArray = Base64.decode(PfxFile);
            // The decrypted bytes are themselves the Base64 text of the container, which
            // getKeypairfromPfx decodes again.
            byte[] decrypted = util.DecryptData(1, dp.did + oldpin, byteArray);
            String PfxFileBase64 = new String(decrypted);

            // Only state 1 leads to a rewrite. Any other state returns false and leaves the file
            // untouched.
            if (state == 1) {

                AxiomRSAKeyPair rsakeypair = this.getKeypairfromPfx(PfxFileBase64, pfxPassword);
                JSONObject jsonData1 = new JSONObject();

                // The token secret is re-encrypted under the device id alone, not device id plus
                // pin, and then Base64-encoded.
                jsonData1.put("tokenSecret", new String(Base64.encode(util.EncryptData(1, dp.did, tokenSecret.getBytes()))));
                jsonData1.put("selfDestructAlertURL", selfDestructAlertURL);
                jsonData1.put("certificate", sendSignatureURL);
                jsonData1.put("userid", oldpin);
                jsonData1.put("channelid", channelid);
                jsonData1.put("otpLength", otpLength);
                jsonData1.put("sotpLength", sotpLength);
                jsonData1.put("otpduration", otpduration);
                jsonData1.put("pinAttempt", pinAttempt);
                jsonData1.put("pinDestructAlert", pinDestructAlert);
                // pinData is stored only as the Base64 SHA-256 digest produced by Bas64SHA1.
                jsonData1.put("hashedpassword", this.Bas64SHA1(pinData));
                jsonData1.put("state", strstate);
                jsonData1.put("attempts", strAttempts);
                // The pfx password is encrypted with pinData as the key, so decrypting it later
                // needs the new pin.
                String strpfxPassword = new String(Base64.encode(util.EncryptData(1, pinData, pfxPassword.getBytes())));

                hiddenkey = new String(Base64.encode(util.EncryptData(1, dp.did + oldpin, hiddenkey.getBytes())));
                // This second assignment replaces the previous value. The stored "privatekey" is
                // the container's private key, PKCS#8-encoded, Base64-encoded, encrypted under
                // device id plus oldpin, then Base64-encoded again.
                hiddenkey = new String(Base64.encode(util.EncryptData(1, dp.did + oldpin, Base64.encode(rsakeypair.privatekey.getEncoded()))));

                jsonData1.put("privatekey", hiddenkey);
                // The container is stored exactly as read, still encrypted under device id plus
                // oldpin.
                jsonData1.put("pfxFile", PfxFile);
                jsonData1.put("publickey", new String(Base64.encode(rsakeypair.visiblekey.getEncoded())));
                jsonData1.put("encPfxPassword", strpfxPassword);
                jsonData1.put("pukLength", pukLength);
                jsonData1.put("pukDuration", pukDuration);
                jsonData1.put("srno", srno);
                // The rewritten record goes to the same name it was read from. A result of -1
                // signals a failed write, which is turned into an exception and a false return.
                long walletVersion = util.WriteJsonIntoFile(dp.did + oldpin, jsonData1.toString());
                if (walletVersion == -1) {
                    throw new AxiomException("Setting could not be saved!!!");
                }
            } else {
                return false;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Returns two upper-case hex digits per byte, in order. An empty array gives "".
     */
    public String bytesToHex(byte[] bytes) {
        final char[] hexArray = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        StringBuffer result = new StringBuffer();
        for (int j = 0; j < bytes.length; j++) {
            // Masking after the shift discards sign extension, so byte -1 (0xFF) gives "F" here
            // and "F" on the next line, producing "FF". Byte 10 gives "0A".
            result.append(hexArray[(bytes[j] >> 4) & 0xf]);
            result.append(hexArray[bytes[j] & 0xf]);
        }
        return result.toString();
    }
}
