/*
 * Stand-in of the Absolute Token app's server (a sign-in service), not the real one: a plain HTTP
 * server on 127.0.0.1 with in-memory state, answering every endpoint of AbsoluteTokenAPI and
 * AbsoluteTokenQrAPI in the AbsoluteResponse shape from what it is sent. Registration details are
 * RSA-encrypted for the app's hidden_key (this file holds the public half). Its licence endpoint
 * (getLicenseKey) always refuses, and so mobile-token activation, which needs a licence, refuses too.
 * Start: AbsoluteTokenServer [token userId appId] registers that account and prints its URL.
 */
package absolutetoken;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class AbsoluteTokenServer {

    /** Public half of the app's hidden_key string (X.509, Base64). */
    static final String APP_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAyswDGc8WRvDVkrwmPcpwIk7RlicZY9nDp6OVAkXf+ZNS8zg9Rh73J2CUnTS6MUzPqjC8DrYhN0J6P9gQ0uvd2DtS1dbi2S1zgq22hXxppi2A19cwE9svj2w1Y2pmA1/D9W2LYXz3DhG3Ip53/ELtffNx7iRbA/mbFSekfkQf0NPKp2jECxC/0W5I5dzsuQf83Vee+uiMEwD9arozIu0ipL74IIX8wDPtyanrdp6GtkMWw8BiYLBtJ0TjNYm9c6TLSrCraExWjb63g3UQJqO2lJuVbaK6ktLnjUMIUDAQEe/rmigIlom9AOhd1yIPO4FIxed2iEIjWW25+B2pMin+RwIDAQAB";

    /** resultCode (with HTTP 200) of a JWT that has expired or does not verify. */
    private static final int EXPIRED_JWT = -21;

    private final HttpServer server;
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final byte[] jwtSecret = new byte[32];

    private final Map<String, JsonObject> registrations = new HashMap<>();
    private final Map<String, Map<String, JsonObject>> devices = new HashMap<>();
    private final Map<String, Boolean> multiDevice = new HashMap<>();
    private final Map<String, String> registrationCodes = new HashMap<>();
    private final Map<String, String> pushAnswers = new HashMap<>();
    private final Map<String, String> readingTexts = new HashMap<>();
    private final Map<String, JsonArray> videos = new HashMap<>();
    private final List<String> received = new ArrayList<>();
    private final Map<String, byte[]> uploads = new HashMap<>();

    public AbsoluteTokenServer() throws IOException {
        random.nextBytes(jwtSecret);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws Exception {
        AbsoluteTokenServer s = new AbsoluteTokenServer();
        if (args.length >= 3) {
            s.addRegistration(args[0], args[1], "+10000000000", args[1] + "@example.com", args[2], args[2], s.url() + "logo.png", true);
        }
        System.out.println("Absolute Token server stand-in at " + s.url());
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Registration details that getRegistrationDetailsUsingToken answers for this token. */
    public synchronized void addRegistration(String token, String userId, String phone, String email, String appId,
                                             String appName, String appLogo, boolean supressRegcode) {
        JsonObject r = new JsonObject();
        r.addProperty("supressRegcode", supressRegcode);
        r.addProperty("userId", userId);
        r.addProperty("phone", phone);
        r.addProperty("email", email);
        r.addProperty("appId", appId);
        r.addProperty("appName", appName);
        r.addProperty("appLogo", appLogo);
        registrations.put(token, r);
    }

    public synchronized void addVideo(String userId, String appId, String title, String videoUrl) {
        JsonObject v = new JsonObject();
        v.addProperty("title", title);
        v.addProperty("videoUrl", videoUrl);
        videos.computeIfAbsent(userId + "|" + appId, k -> new JsonArray()).add(v);
    }

    /** The last registration code sent to this user (what the user would read in the message). */
    public synchronized String registrationCode(String userId) {
        return registrationCodes.get(userId);
    }

    /** The multipart body last uploaded to updateUserDocs or updateHandSignature for this push id. */
    public synchronized byte[] upload(String path, String pushId) {
        return uploads.get(path + "|" + pushId);
    }

    /** Each request received, as "path?query" plus the multipart part names. */
    public synchronized List<String> received() {
        return new ArrayList<>(received);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        String parts = "";
        Matcher m = Pattern.compile("name=\"([^\"]+)\"").matcher(new String(body, StandardCharsets.ISO_8859_1));
        while (m.find()) parts += " " + m.group(1);
        received.add(path + "?" + ex.getRequestURI().getRawQuery() + parts);
        try {
            if (path.isEmpty() || path.equals("getExternalIP")) {
                send(ex, 200, ex.getRemoteAddress().getAddress().getHostAddress());
                return;
            }
            answer(ex, path, q, parts, body);
        } catch (Refusal r) {
            if (r.status == EXPIRED_JWT) ok(ex, r.status, r.getMessage(), "");
            else send(ex, r.status, envelope(r.status, r.getMessage(), ""));
        } catch (Exception e) {
            send(ex, 500, envelope(500, "Server error: " + e, ""));
        }
    }

    private void answer(HttpExchange ex, String path, Map<String, String> q, String parts, byte[] body) throws Exception {
        String auth = ex.getRequestHeaders().getFirst("authToken");
        switch (path) {
            case "getRegistrationDetailsUsingToken": {
                JsonObject r = registrations.get(need(q, "token"));
                if (r == null) { ok(ex, 1, "Invalid or expired token", ""); return; }
                ok(ex, 0, "Success", encryptForApp(r.toString()));
                return;
            }
            case "getJWTToken": {
                String userId = need(q, "userId");
                if (!known(userId)) { ok(ex, 1, "User not found", ""); return; }
                ok(ex, 0, "Success", jwt(userId));
                return;
            }
            case "getLicenseKey":
                need(q, "appId");
                checkAnyJwt(auth);
                ok(ex, 1, "No licence is issued for this app", "");
                return;
            case "activateMobileToken":
                checkJwt(auth, need(q, "userId"));
                need(q, "clientPayload");
                ok(ex, 1, "Mobile token activation needs a licence, and none is issued", "");
                return;
            case "activatePushToken":
            case "activatePushTokenV1": {
                String userId = need(q, "userId");
                checkJwt(auth, userId);
                JsonObject d = new JsonObject();
                d.addProperty("deviceId", need(q, "deviceId"));
                d.addProperty("version", need(q, "deviceVersion"));
                d.addProperty("deviceName", need(q, "deviceName"));
                d.addProperty("lastAccessOn", Instant.now().toString());
                d.addProperty("location", "NA");
                d.addProperty("deviceToken", need(q, "deviceToken"));
                Map<String, JsonObject> list = devices.computeIfAbsent(userId + "|" + need(q, "appId"), k -> new LinkedHashMap<>());
                list.remove(q.get("deviceId"));
                list.put(q.get("deviceId"), d);
                ok(ex, 0, "Push token activated", "");
                return;
            }
            case "getCurrentDeviceStatus": {
                String userId = need(q, "userId");
                checkJwt(auth, userId);
                String key = userId + "|" + need(q, "appId");
                JsonObject d = device(key, need(q, "deviceId"));
                if (d == null) { ok(ex, 1, "This device is not registered for this account", ""); return; }
                if (!multiDevice.getOrDefault(key, false) && !isLatest(key, q.get("deviceId"))) {
                    ok(ex, 1, "This account is active on another device", "");
                    return;
                }
                d.addProperty("lastAccessOn", Instant.now().toString());
                ok(ex, 0, "Device is active", "");
                return;
            }
            case "listDevices": {
                String userId = need(q, "userId");
                checkJwt(auth, userId);
                String key = userId + "|" + need(q, "appId");
                JsonObject me = device(key, need(q, "deviceId"));
                if (me == null) { ok(ex, 1, "This device is not registered for this account", ""); return; }
                JsonArray others = new JsonArray();
                for (JsonObject d : devices.get(key).values()) if (d != me) others.add(d);
                JsonObject data = new JsonObject();
                data.add("This Device", me);
                data.add("Other Devices", others);
                data.addProperty("multiDeviceStatus", multiDevice.getOrDefault(key, false));
                ok(ex, 0, "Success", data);
                return;
            }
            case "deleteDevice": {
                String userId = need(q, "userId");
                checkJwt(auth, userId);
                String key = userId + "|" + need(q, "appId");
                if (device(key, need(q, "deviceId")) == null) { ok(ex, 1, "Device not found", ""); return; }
                devices.get(key).remove(q.get("deviceId"));
                ok(ex, 0, "Device removed", "");
                return;
            }
            case "multiDeviceSelection": {
                String userId = need(q, "userId");
                checkJwt(auth, userId);
                need(q, "deviceId");
                multiDevice.put(userId + "|" + need(q, "appId"), Boolean.parseBoolean(need(q, "status")));
                ok(ex, 0, "Multi-device selection saved", "");
                return;
            }
            case "sendRegistrationCode": {
                String userId = need(q, "userId");
                checkJwt(auth, userId);
                need(q, "appId");
                registrationCodes.put(userId, String.format("%07d", random.nextInt(10000000)));
                ok(ex, 0, "Registration code sent", "");
                return;
            }
            case "verifyRegistrationCode": {
                String userId = need(q, "userId");
                checkJwt(auth, userId);
                need(q, "appId");
                boolean match = need(q, "registrationCode").equals(registrationCodes.get(userId));
                ok(ex, match ? 0 : 1, match ? "Registration code verified" : "Invalid registration code", "");
                return;
            }
            case "receiveEndpointDetails":
                checkJwt(auth, need(q, "userId"));
                need(q, "deviceId");
                ok(ex, 0, "Endpoint details received", "");
                return;
            case "approvePushRequest":
            case "itsNotMe":
            case "updateMessageResponse": {
                checkJwt(auth, need(q, "userId"));
                String pushId = need(q, "pushId");
                need(q, "deviceId");
                if (pushAnswers.containsKey(pushId)) { ok(ex, 1, "This request is already answered", ""); return; }
                pushAnswers.put(pushId, path);
                ok(ex, 0, "Response recorded", "");
                return;
            }
            case "getReadingText": {
                checkJwt(auth, need(q, "userId"));
                String text = readingTexts.computeIfAbsent(need(q, "pushId"),
                        k -> "My verification number is " + String.format("%06d", random.nextInt(1000000)));
                ok(ex, 0, "Success", text);
                return;
            }
            case "pushOTPPlus":
            case "pushSOTPPlus":
                checkJwt(auth, need(q, "userId"));
                need(q, path.equals("pushOTPPlus") ? "otp" : "sotp");
                ok(ex, 0, "Pushed", "");
                return;
            case "getVideosList": {
                String userId = need(q, "userId");
                checkJwt(auth, userId);
                JsonArray list = videos.getOrDefault(userId + "|" + need(q, "appId"), new JsonArray());
                ok(ex, 0, "Success", list.toString());
                return;
            }
            case "updateUserDocs":
            case "updateHandSignature":
                checkJwt(auth, need(q, "userId"));
                need(q, "pushId");
                for (String part : path.equals("updateUserDocs") ? new String[]{"identityDoc", "addressDoc", "aliveVideo"} : new String[]{"signature"}) {
                    if (!parts.contains(" " + part)) throw new Refusal(400, "Missing part: " + part);
                }
                uploads.put(path + "|" + q.get("pushId"), body);
                ok(ex, 0, "Documents received", "");
                return;
            default:
                throw new Refusal(404, "No such endpoint: " + path);
        }
    }

    private boolean known(String userId) {
        for (JsonObject r : registrations.values()) if (r.get("userId").getAsString().equals(userId)) return true;
        return false;
    }

    private JsonObject device(String key, String deviceId) {
        Map<String, JsonObject> list = devices.get(key);
        return list == null ? null : list.get(deviceId);
    }

    /** Without multi-device, only the device activated last may use the account. */
    private boolean isLatest(String key, String deviceId) {
        String last = null;
        for (String id : devices.get(key).keySet()) last = id;
        return deviceId.equals(last);
    }

    private String jwt(String userId) throws Exception {
        Base64.Encoder b = Base64.getUrlEncoder().withoutPadding();
        String head = b.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8));
        JsonObject claims = new JsonObject();
        claims.addProperty("sub", userId);
        claims.addProperty("exp", Instant.now().getEpochSecond() + 3600);
        String payload = b.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8));
        return head + "." + payload + "." + b.encodeToString(sign(head + "." + payload));
    }

    private byte[] sign(String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(jwtSecret, "HmacSHA256"));
        return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
    }

    /** The subject of a valid unexpired token issued here, else resultCode -21, which the app answers with a new JWT. */
    private String checkAnyJwt(String token) throws Exception {
        String[] p = token == null ? new String[0] : token.split("\\.");
        if (p.length == 3 && Base64.getUrlEncoder().withoutPadding().encodeToString(sign(p[0] + "." + p[1])).equals(p[2])) {
            JsonObject claims = gson.fromJson(new String(Base64.getUrlDecoder().decode(p[1]), StandardCharsets.UTF_8), JsonObject.class);
            if (claims.get("exp").getAsLong() > Instant.now().getEpochSecond()) return claims.get("sub").getAsString();
        }
        throw new Refusal(EXPIRED_JWT, "Invalid or expired token");
    }

    private void checkJwt(String token, String userId) throws Exception {
        if (!checkAnyJwt(token).equals(userId)) throw new Refusal(401, "Token was not issued to this user");
    }

    /** PKCS#1 blocks of up to 245 bytes each, encrypted with the app's public key, in Base64. */
    private String encryptForApp(String plain) throws Exception {
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(APP_PUBLIC_KEY)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        byte[] bytes = plain.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int start = 0; start < bytes.length; start += 245) {
            out.write(cipher.doFinal(bytes, start, Math.min(245, bytes.length - start)));
        }
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    private static String need(Map<String, String> q, String name) {
        String v = q.get(name);
        if (v == null || v.isEmpty()) throw new Refusal(400, "Missing parameter: " + name);
        return v;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) q.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private String envelope(int code, String message, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("resultCode", code);
        o.addProperty("resultMessage", message);
        if (data instanceof JsonElement) o.add("resultData", (JsonElement) data);
        else o.addProperty("resultData", (String) data);
        o.addProperty("timestamp", Instant.now().toString());
        return o.toString();
    }

    private void ok(HttpExchange ex, int code, String message, Object data) throws IOException {
        send(ex, 200, envelope(code, message, data));
    }

    private static void send(HttpExchange ex, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", text.startsWith("{") ? "application/json" : "text/plain");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static class Refusal extends RuntimeException {
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
