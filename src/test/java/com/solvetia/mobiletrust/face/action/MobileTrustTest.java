/*
 * Exercises the MobileTrust kick-start and vault operations under Robolectric, using keys built in
 * setUp: a fresh 1024-bit RSA pair plays the server, and the device key pair comes from a base64
 * PKCS#12 test resource. loadedVault writes a token file named by the device id plus the user and
 * fills the vault's private fields by reflection, so each test after it runs as if licence and
 * activation had succeeded. serverOpens and direct CryptoManager calls play the server's side of
 * each envelope. Local HttpServer instances answer lookup and licence requests, refused checks
 * AxiomException messages, and inTenSeconds fails any call that does not return in time.
 */
package com.solvetia.mobiletrust.face.action;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.soldatra.axiom.mobiletrust.app.helper.AxiomHelper;
import com.soldatra.axiom.mobiletrust.app.helper.AxiomLocationImpl;
import com.soldatra.axiom.mobiletrust.app.helper.Base64;
import com.solvetia.axiom.mobiletrust.core.DeviceProfile;
import com.solvetia.axiom.mobiletrust.core.UtilityImpl;
import com.solvetia.axiom.mobiletrust.crypto.AxiomRSAKeyPair;
import com.solvetia.axiom.mobiletrust.crypto.CryptoManager;
import com.solvetia.axiom.mobiletrust.crypto.EncriptionAndDecryption;
import com.solvetia.axiom.mobiletrust.crypto.LicenseDetails;
import com.solvetia.axiom.mobiletrust.crypto.PropsFileUtil;
import com.solvetia.axiom.mobiletrust.face.AxiomException;
import com.solvetia.axiom.mobiletrust.face.AxiomOTPResponse;
import com.solvetia.axiom.mobiletrust.face.AxiomPKIResponse;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Properties;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The MobileTrust SDK's jobs. The licence check refuses what the tests hand it; everything behind
 * it starts from the state a good licence leaves: the token file that activation writes and the
 * vault's fields that load sets, put there by the test.
 */
@RunWith(RobolectricTestRunner.class)
public class MobileTrustTest {

    private static final String USER = "alice";
    private static final String PIN = "1234";
    /**
     * Password of the PKCS#12 resource; it is also sent back in the pin confirmation answer and
     * stored encrypted in the token.
     */
    private static final String PFX_PASSWORD = "pfxpass";
    /** RFC 6238's SHA-256 seed. */
    private static final String SEED = "3132333435363738393031323334353637383930313233343536373839303132";

    private Context context;
    /**
     * Its did prefixes the token file name and must match the did carried in OTP envelopes and
     * device details.
     */
    private DeviceProfile dp;
    /**
     * The server's RSA pair: its public key goes into licences and into the vault's licence, and
     * its private key signs envelopes to the device and opens the device's envelopes.
     */
    private KeyPair server;
    /**
     * The base64 PKCS#12 text as read from the resource, stored again in the token's pfxFile.
     */
    private String pfx;
    /**
     * Device keys taken from pfx; visiblekey is the public half that the server side verifies and
     * seals with.
     */
    private AxiomRSAKeyPair device;
    /**
     * Set by loadedVault and kept so tests can switch the licence type of the vault it returned.
     */
    private LicenseDetails licence;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        UtilityImpl utility = new UtilityImpl();
        utility.SetContext(context);
        // Cleared so no location from an earlier test carries over; a null location is what the
        // GPS-disabled refusal relies on.
        UtilityImpl.axiomLocation = null;
        dp = utility.getDeviceProfile();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        server = generator.generateKeyPair();
        // the device's key as the server hands it over: a PKCS#12 file in base64
        try (InputStream in = getClass().getResourceAsStream("/mobiletrust/device-p12.b64")) {
            // Scanner.next stops at the first whitespace, so the resource must hold its base64 as
            // a single unbroken token.
            pfx = new Scanner(in).next();
        }
        device = new CryptoManager().getKeypairfromPfx(pfx, PFX_PASSWORD);
    }

    @Test
    public void licenceThatDoesNotVerifyIsRefused() throws Exception {
        KeyPair other = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // The licence names the server's key but is signed by another; with expiry one day ahead
        // (86400000 ms), the date cannot be the cause, so both entry points must refuse it with
        // the same message.
        String forged = licence(other, System.currentTimeMillis() + 86400000L);
        refused("License is tampered!!!", () -> new MobilityTrustVaultImpl().load(context, forged, USER, PIN, b64(server.getPublic())));
        refused("License is tampered!!!", () -> new MobilityTrustKickStartImpl().initialize(context, forged, USER, null, PIN, b64(server.getPublic())));
    }

    @Test
    public void activationTokenFileGivesStatusAndSelfDestroyRemovesIt() throws Exception {
        loadedVault();
        MobilityTrustKickStartImpl kickStart = new MobilityTrustKickStartImpl();
        // 1 is the state that loadedVault writes into the token.
        assertEquals(1, kickStart.CheckStatus(context, USER));
        // The hashed PIN must never reach the log output.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(String.valueOf(item.msg).contains("hashedpassword"));
        }
        // A wrong PIN gives Internal Error and leaves the token file in place.
        refused("Internal Error!!!", () -> kickStart.selfDestroy(context, USER, "0000"));
        assertTrue(context.getFileStreamPath(dp.did + USER).exists());
        // With the right PIN the token is destroyed: the call still throws with the attempts
        // message, and the file is gone afterwards.
        refused("Exceeded Invalid Attempts! Token cannot be used anymore!!!", () -> kickStart.selfDestroy(context, USER, PIN));
        assertFalse(context.getFileStreamPath(dp.did + USER).exists());
        // an empty token file is no token, and reading it ends
        assertEquals(0, new UtilityImpl().WriteJsonIntoFile(dp.did + USER, ""));
        // -2 is the status for a token file with no content; the ten-second limit fails the test
        // if the read never returns.
        assertEquals(-2, (int) inTenSeconds(() -> kickStart.CheckStatus(context, USER)));
    }

    @Test
    public void otpIsTheRfc6238ValueAndReachesTheServer() throws Exception {
        MobilityTrustVaultImpl vault = loadedVault();
        // the vault counts whole seconds: second 1 is RFC 6238's step 1 (T = 59)
        MobilityTrustVaultImpl.systemTimeforOtp = 1000L;
        // With no server-signed stamp passed, the vault's systemTimeforOtp of 1000 gives RFC
        // 6238's step-1 SHA-256 code from that RFC's seed.
        AxiomOTPResponse response = vault.GetOTPPlus(null);
        assertEquals("46119246", response.otp);
        // otpplus is an envelope for the server; opened with the server's private key and the
        // device's public key, it must carry the same code and the device id.
        JSONObject sent = serverOpens(response.otpplus);
        assertEquals("46119246", sent.getString("otp"));
        assertEquals(dp.did, sent.getString("did"));
    }

    @Test
    public void signatureOtpDependsOnTheChallengeAndReachesTheServer() throws Exception {
        MobilityTrustVaultImpl vault = loadedVault();
        MobilityTrustVaultImpl.systemTimeforOtp = 1000L;
        // The code is bound to the three transaction fields; changing the amount from 100 to 900
        // must change it.
        AxiomOTPResponse response = vault.GetSOTPPlus(null, new String[]{"100", "EUR", "DE89"});
        assertTrue(response.otp.matches("\\d{8}"));
        assertEquals(response.otp, serverOpens(response.otpplus).getString("otp"));
        assertNotEquals(response.otp, vault.GetSOTPPlus(null, new String[]{"900", "EUR", "DE89"}).otp);
    }

    @Test
    public void plainOtpAndSignatureOtpCarryTheGeohash() throws Exception {
        MobilityTrustVaultImpl vault = loadedVault();
        // The geohash forms need a PLUS licence; a BASE licence is refused below.
        licence.licensetype = LicenseDetails.PLUS;
        MobilityTrustVaultImpl.systemTimeforOtp = 1000L;
        // The shown code is the geohash of the stored GPS position, a colon, then the usual OTP.
        assertEquals("u4pruydqqvj8:46119246", vault.ShowOTP().otp);
        assertTrue(vault.ShowSOTP(new String[]{"100"}).otp.matches("u4pruydqqvj8:\\d{8}"));
        // The type is switched inside the call, so the refusal must come from ShowOTP itself.
        refused("License type is invalid!!!", () -> {
            licence.licensetype = LicenseDetails.BASE;
            vault.ShowOTP();
        });
    }

    @Test
    public void dataAndFileSignaturesVerifyWithTheDeviceKey() throws Exception {
        MobilityTrustVaultImpl vault = loadedVault();
        CryptoManager serverSide = new CryptoManager();
        AxiomPKIResponse signed = vault.GetSignPlus("pay 5 EUR", null);
        // Verified with the device's public key over the same bytes that were signed.
        assertTrue(serverSide.verifyDataRSA("pay 5 EUR".getBytes(), Base64.decode(signed.signature), device.visiblekey));
        // The envelope field is read under the name singatureplus and must carry the same
        // signature as the plain response.
        assertEquals(signed.signature, serverOpens(signed.singatureplus).getString("signature"));
        File document = new File(context.getFilesDir(), "contract.txt");
        Files.write(document.toPath(), "the contract".getBytes());
        AxiomPKIResponse fileSigned = vault.GetSignFilePlus(document.getAbsolutePath(), null);
        // The file signature covers the file's contents, so it verifies against the same text
        // written above.
        assertTrue(serverSide.verifyDataRSA("the contract".getBytes(), Base64.decode(fileSigned.signature), device.visiblekey));
    }

    @Test
    public void deviceDetailsAndLocationAreReported() throws Exception {
        MobilityTrustVaultImpl vault = loadedVault();
        // The device details are the device id alone.
        assertEquals(dp.did, vault.getDeviceDetails(context));
        // The latitude reported is the second value given to SetGPSCoordinates in loadedVault.
        assertEquals("57.64911", new JSONObject(vault.getGeoLocation()).getString("_latitude"));
        UtilityImpl.axiomLocation = null;
        refused("GPS is Disabled Please Turn On your GPS and try again!!!", vault::getGeoLocation);
    }

    @Test
    public void locationLookupsReadTheLookupServersAnswers() throws Exception {
        // Port 0 lets the system pick a free port, read back below for the base URL.
        HttpServer lookups = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Canned answers in the two lookup services' JSON shapes: an IP answer with a "lat,long"
        // loc field and a geocode answer with typed address components.
        lookups.createContext("/ip/", exchange -> answer(exchange, "application/json; charset=utf-8",
                "{\"city\":\"Aalborg\",\"region\":\"North Denmark\",\"country\":\"DK\",\"loc\":\"57.05,9.92\"}"));
        lookups.createContext("/geocode", exchange -> answer(exchange, "application/json; charset=UTF-8",
                "{\"results\":[{\"address_components\":[{\"long_name\":\"Aalborg\",\"types\":[\"locality\"]},"
                        + "{\"long_name\":\"9000\",\"types\":[\"postal_code\"]}]}]}"));
        lookups.start();
        String base = "http://127.0.0.1:" + lookups.getAddress().getPort();
        // The static URLs are saved so that the finally block can restore them for later tests.
        String ipInfoUrl = AxiomLocationImpl.ipInfoUrl;
        String geocodeUrl = AxiomLocationImpl.geocodeUrl;
        AxiomLocationImpl.ipInfoUrl = base + "/ip/";
        AxiomLocationImpl.geocodeUrl = base + "/geocode";
        try {
            MobilityTrustVaultImpl vault = new MobilityTrustVaultImpl();
            JSONObject byIp = new JSONObject(vault.getLocationByIPAddress("127.0.0.1"));
            assertEquals("Aalborg", byIp.getString("_city"));
            // The longitude is the part of loc after the comma.
            assertEquals("9.92", byIp.getString("_longitude"));
            JSONObject byCoordinate = new JSONObject(vault.getLocationByCoordinate("57.05", "9.92"));
            // The zip code comes from the component typed postal_code, and the latitude echoes the
            // one passed in.
            assertEquals("9000", byCoordinate.getString("_zipcode"));
            assertEquals("57.05", byCoordinate.getString("_latitude"));
        } finally {
            lookups.stop(0);
            AxiomLocationImpl.ipInfoUrl = ipInfoUrl;
            AxiomLocationImpl.geocodeUrl = geocodeUrl;
        }
    }

    @Test
    public void licenceFetchReportsTheServersRefusal() throws Exception {
        HttpServer licenceServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String[] type = new String[1];
        licenceServer.createContext("/licence", exchange -> {
            // The _type header names the request kind; the handler answers 403 and sends no body.
            type[0] = exchange.getRequestHeaders().getFirst("_type");
            // A length of -1 tells HttpServer that no response body follows.
            exchange.sendResponseHeaders(403, -1);
            exchange.close();
        });
        licenceServer.start();
        try {
            String url = "http://127.0.0.1:" + licenceServer.getAddress().getPort() + "/licence";
            // getLicense reports a non-200 answer as HTTPCODE plus the status code instead of
            // throwing.
            assertEquals("HTTPCODE: 403", new MobilityTrustKickStartImpl().getLicense(url, false, null));
            assertEquals("GetLiscenseKey", type[0]);
        } finally {
            licenceServer.stop(0);
        }
    }

    @Test
    public void envelopesMakeTheRoundTrip() throws Exception {
        MobilityTrustVaultImpl vault = loadedVault();
        CryptoManager serverSide = new CryptoManager();
        // Server to device: sealed for the device's public key and signed with the server's
        // private key, which the vault opens with its own keys.
        String toDevice = serverSide.EnforceSecurity("{\"amount\":5}", "otp", b64(device.visiblekey), b64(server.getPrivate()), b64(server.getPublic()));
        assertEquals("{\"amount\":5}", vault.ConsumeSecurity(toDevice));
        // Device to server: the server opens it with its private key and checks it with the
        // device's public key.
        assertEquals("hello", serverSide.ConsumeSecurity(vault.EnforceSecurity("hello"), b64(server.getPrivate()), b64(device.visiblekey)));
    }

    @Test
    public void messagesSignedByAnotherKeyAreRefused() throws Exception {
        MobilityTrustVaultImpl vault = loadedVault();
        CryptoManager serverSide = new CryptoManager();
        KeyPair other = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // A message signed by an unknown key makes ConsumeSecurity return null instead of
        // throwing.
        assertNull(vault.ConsumeSecurity(serverSide.EnforceSecurity("{\"amount\":500}", "otp", b64(device.visiblekey), b64(other.getPrivate()), b64(other.getPublic()))));
        licence.licensetype = LicenseDetails.PLUS;
        MobilityTrustVaultImpl.systemTimeforOtp = 1000L;
        // The stamp is valid from 0 to Long.MAX_VALUE, so only its signature can decide whether it
        // is accepted.
        JSONObject stamp = new JSONObject().put("issue", 0L).put("expiry", Long.MAX_VALUE).put("serverSig", "sig").put("tid", "1");
        String signed = serverSide.EnforceMobileTrust(stamp, "otp", b64(device.visiblekey), b64(server.getPrivate()), b64(server.getPublic()));
        // Signed by the server, the stamp is accepted and the code is the same RFC value as
        // before.
        assertEquals("46119246", vault.GetOTPPlus(signed).otp);
        // Same stamp signed by another key; GetOTPPlus must throw AxiomException.
        String forged = serverSide.EnforceMobileTrust(stamp, "otp", b64(device.visiblekey), b64(other.getPrivate()), b64(other.getPublic()));
        try {
            vault.GetOTPPlus(forged);
            fail("a timestamp the server did not sign");
        } catch (AxiomException expected) {
            // refused
        }
    }

    @Test
    public void pinChangeIsSentAndConfirmedOnlyUnderTheNewPin() throws Exception {
        MobilityTrustVaultImpl vault = loadedVault();
        // ChangePin returns an envelope for the server carrying txType 4 and the new PIN.
        JSONObject sent = serverOpens(vault.ChangePin(PIN, "5678", null));
        assertEquals("4", sent.getString("txType"));
        assertEquals("5678", sent.getString("newpin"));
        byte[] answer = ("{\"result\":\"Success\",\"pfxPassword\":\"" + PFX_PASSWORD + "\"}").getBytes();
        // The confirmation answer is AES-encrypted under a key derived from a PIN; only the key
        // from the new PIN is accepted.
        assertFalse(vault.ConfirmResetOrChangePin(encryptedUnder("0000", answer)));
        assertTrue(vault.ConfirmResetOrChangePin(encryptedUnder("5678", answer)));
        JSONObject token = new JSONObject(new UtilityImpl().LoadJSONFromFile(dp.did + USER));
        // Afterwards the token's hashedpassword is what Bas64SHA1 gives for the new PIN.
        assertEquals(CryptoManager.Bas64SHA1("5678"), token.getString("hashedpassword"));
        assertEquals(1, new MobilityTrustKickStartImpl().CheckStatus(context, USER)); // the state that load takes
        // For a user with no token, the wallet call returns false.
        assertFalse(new CryptoManager().readWriteToWalletFile(context, "nobody", "5678", PFX_PASSWORD));
    }

    @Test
    public void secureAttributesAreKeptRemovedAndCleared() throws Exception {
        MobilityTrustVaultImpl vault = loadedVault();
        vault.setSecureAttribute("card", "4111".getBytes());
        vault.setSecureAttribute("iban", "DE89".getBytes());
        assertArrayEquals("4111".getBytes(), vault.getSecureAttribute("card"));
        vault.removeSecureAttribute("card");
        assertArrayEquals(new String[]{"iban"}, vault.getAllKeys());
        // Clearing returns 0 and removes the wallet itself, so getAllKeys then throws.
        assertEquals(0, vault.removeAllSecureAttribute());
        refused("Secure Wallet has abused/not found!!!", vault::getAllKeys);
    }

    @Test
    public void settingsFilesAndStoredValuesReadBackAsWritten() throws Exception {
        AxiomHelper helper = new AxiomHelper();
        helper.SetContext(context);
        Properties settings = new Properties();
        settings.setProperty("pfx", "c2VjcmV0IQ==");
        // WriteFile returns 0 on success, and LoadFile reads back a Properties equal to the one
        // written.
        assertEquals(0, helper.WriteFile("settings", settings));
        assertEquals(settings, helper.LoadFile("settings"));
        PropsFileUtil props = new PropsFileUtil(context);
        // PropsFileUtil's direct write and read must also give back an equal Properties.
        assertTrue(props.AddPropertiesDirectly(settings, "direct"));
        assertEquals(settings, props.LoadFileDirectly("direct"));
        EncriptionAndDecryption cipher = new EncriptionAndDecryption();
        assertEquals("4111", cipher.DecryptData(context, cipher.EncryptData(context, "4111", "salt"), "salt"));
        // Two encryptions of the same text differ, yet each decrypts back to it.
        assertNotEquals(cipher.EncryptData(context, "4111", "salt"), cipher.EncryptData(context, "4111", "salt"));
        // empty files read as empty, and the reading ends
        assertEquals(0, helper.WriteJsonIntoFile("empty", ""));
        // An empty file reads as an empty Properties and as an empty array, each within ten
        // seconds.
        assertEquals(new Properties(), inTenSeconds(() -> helper.LoadFile("empty")));
        assertEquals(0, inTenSeconds(() -> helper.LoadFromFile("empty")).length);
    }

    @Test
    public void updateRewritesTheTokenOnlyForTheRightPin() throws Exception {
        loadedVault();
        // The update payload has the same fields as an activation answer, sealed by
        // EnforceMobileTrust, plus a base64 _secretKey carrying the PIN and the PFX password.
        JSONObject info = new JSONObject().put("sDAUrl", "http://127.0.0.1:1/alert").put("secret", SEED)
                .put("cert", "").put("userid", USER).put("channelid", "ch").put("did", dp.did)
                .put("otpLength", 6).put("sotpLength", 8).put("otpDuration", 30).put("sdAttemp", 5)
                .put("sDAlert", false).put("visibleKey", "").put("hiddenkey", pfx).put("pfxPassword", PFX_PASSWORD)
                .put("pukLength", 8).put("pukDuration", 60).put("srno", "2");
        JSONObject payload = new JSONObject(new CryptoManager().EnforceMobileTrust(info, "otp",
                b64(device.visiblekey), b64(server.getPrivate()), b64(server.getPublic())));
        payload.put("_secretKey", b64(new JSONObject().put("password", PIN).put("pfxPassword", PFX_PASSWORD).toString().getBytes()));
        MobilityTrustKickStartImpl kickStart = new MobilityTrustKickStartImpl();
        // -24 for a PIN that does not match, 0 for the right one.
        assertEquals(-24, kickStart.Update(context, USER, payload.toString(), "0000"));
        assertEquals(0, kickStart.Update(context, USER, payload.toString(), PIN));
        JSONObject token = new JSONObject(new UtilityImpl().LoadJSONFromFile(dp.did + USER));
        // The token now holds the update's otpLength 6, stored as a string, in place of the 8 from
        // loadedVault, and attempts is 0.
        assertEquals("6", token.getString("otpLength"));
        assertEquals(0, token.getInt("attempts"));
    }

    @Test
    public void logsRecordDebugLinesAfterTheHeader() throws Exception {
        MobilityTrustKickStartImpl kickStart = new MobilityTrustKickStartImpl();
        kickStart.loadDelgate(context);
        kickStart.enableORDisableDebug(true);
        try {
            // With no token for this user CheckStatus throws, and with debug on the exception is
            // logged.
            kickStart.CheckStatus(context, "nobody");
            fail("no token for nobody");
        } catch (AxiomException expected) {
            // the message names the missing file; the log line is what counts here
        } finally {
            // Debug is switched off in finally so the setting does not stay on after the test.
            kickStart.enableORDisableDebug(false);
        }
        String logs = kickStart.getLogs(context);
        // The log text begins with its fixed header line, and the CheckStatus exception line
        // follows it.
        assertTrue(logs.startsWith("Mobile Trust logs starts here!!\n"));
        assertTrue(logs.contains("CheckStatus :: :: Exception ::"));
    }

    /** The token file as confirm writes it, and the vault as load leaves it after a good licence. */
    private MobilityTrustVaultImpl loadedVault() throws Exception {
        // Secrets in the token are encrypted with EncryptData mode 1 under did plus user, except
        // the PFX password, which uses user plus did.
        UtilityImpl utility = new UtilityImpl();
        JSONObject token = new JSONObject()
                .put("tokenSecret", b64(utility.EncryptData(1, dp.did + USER, SEED.getBytes())))
                .put("selfDestructAlertURL", "http://127.0.0.1:1/alert").put("certificate", "")
                .put("userid", USER).put("channelid", "ch").put("otpLength", "8").put("sotpLength", "8")
                .put("otpduration", "60").put("pinAttempt", "3").put("pinDestructAlert", "false")
                .put("state", 1).put("attempts", 0).put("hashedpassword", CryptoManager.Bas64SHA1(PIN))
                .put("privatekey", b64(utility.EncryptData(1, dp.did + USER, Base64.encode(device.privatekey.getEncoded()))))
                .put("pfxFile", b64(utility.EncryptData(1, dp.did + USER, pfx.getBytes())))
                .put("publickey", b64(device.visiblekey))
                .put("encPfxPassword", b64(utility.EncryptData(1, USER + dp.did, PFX_PASSWORD.getBytes())))
                .put("pukLength", "8").put("pukDuration", "60").put("srno", "1");
        // Written under the same did plus user name that CheckStatus, selfDestroy and Update read.
        assertEquals(0, utility.WriteJsonIntoFile(dp.did + USER, token.toString()));
        // A BASE licence holding the server's public key; tests that need PLUS change licensetype
        // afterwards.
        licence = new LicenseDetails();
        licence.licensetype = LicenseDetails.BASE;
        licence.serverPublicKey = b64(server.getPublic());
        MobilityTrustVaultImpl vault = new MobilityTrustVaultImpl();
        set(vault, "m_context", context);
        set(vault, "m_licenseDetailsObj", licence);
        set(vault, "m_userid", USER);
        set(vault, "m_pin", PIN);
        set(vault, "m_dp", dp);
        set(vault, "m_data", token);
        // The second argument is the latitude, and the geohash and location tests depend on this
        // position.
        vault.SetGPSCoordinates("10.40744", "57.64911");
        return vault;
    }

    /** A licence in the SDK's form, signed by the given key. */
    private String licence(KeyPair signer, long expiry) throws Exception {
        // The body is signed as raw JSON bytes, then wrapped as the base64 of a JSON object
        // holding base64 _data and _signature.
        byte[] data = new JSONObject().put("ipUrl", "http://127.0.0.1:1/ipfinder").put("keyLength", 1024)
                .put("lExpiry", expiry).put("lIssue", 0L).put("lType", 1).put("pVersion", "1")
                .put("sVisibleKey", b64(server.getPublic())).toString().getBytes();
        byte[] signature = new CryptoManager().signDataRSA(data, signer.getPrivate());
        return b64(new JSONObject().put("_data", b64(data)).put("_signature", b64(signature)).toString().getBytes());
    }

    private JSONObject serverOpens(String envelope) throws Exception {
        // Opens a device envelope as the server: the server's private key decrypts and the
        // device's public key verifies.
        return new JSONObject(new CryptoManager().ConsumeMobileTrust(envelope, b64(server.getPrivate()), b64(device.visiblekey)));
    }

    /** The call's result, or a failure when it has not ended within ten seconds. */
    private static <T> T inTenSeconds(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        Thread thread = new Thread(task);
        // A daemon thread keeps a call that never returns from holding the JVM open after the
        // timeout.
        thread.setDaemon(true);
        thread.start();
        // Throws TimeoutException after ten seconds; any exception the call throws comes back
        // wrapped in ExecutionException.
        return task.get(10, TimeUnit.SECONDS);
    }

    private static void answer(HttpExchange exchange, String type, String body) throws IOException {
        byte[] bytes = body.getBytes();
        exchange.getResponseHeaders().set("Content-Type", type);
        // The content length must be sent before the body is written.
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static String encryptedUnder(String pin, byte[] data) {
        CryptoManager cryptoManager = new CryptoManager();
        // A 128-bit AES key derived from the PIN's characters encrypts the data, and the result is
        // base64-encoded.
        return b64(cryptoManager.encryptAES(cryptoManager.generateKeyAES(pin.toCharArray(), 128), data));
    }

    private static String b64(Key key) {
        return b64(key.getEncoded());
    }

    private static String b64(byte[] data) {
        return new String(Base64.encode(data));
    }

    private static void set(Object target, String name, Object value) throws Exception {
        // Always looks up the field on MobilityTrustVaultImpl, whatever the target is.
        Field field = MobilityTrustVaultImpl.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /**
     * Like Runnable, but allows checked exceptions, so refused can wrap SDK calls directly.
     */
    private interface Call {
        void run() throws Exception;
    }

    /**
     * Passes only if the call throws AxiomException with exactly this message; any other exception
     * goes on to the caller.
     */
    private static void refused(String message, Call call) throws Exception {
        try {
            call.run();
            fail("expected: " + message);
        } catch (AxiomException e) {
            assertEquals(message, e.getMessage());
        }
    }
}
