/*
 * Runs two loopback servers on free ports: a JDK HttpServer whose single handler takes every path,
 * and a netty-socketio server used only for broadcasts. handle reads the body and sends
 * /passwordVerify to passwordVerify as JSON. Every other path goes through form parsing to answer,
 * with _type taken from the form before the request header. Any exception there becomes a
 * resultCode -1 reply, still sent with HTTP 200. Calls for one userId build on each other through
 * the shared users map: create must come first, and initialize stores the payload.
 * verifyUserBehaviour compares only the deviceId of the stored and sent payloads, and a successful
 * passwordVerify removes the user.
 */
package passiveauth;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A plain stand-in for the PassiveAuth server (not the real service, no behaviour engine), on
 * 127.0.0.1 with free ports, state in memory. HTTP: the form POSTs of com.cyreren on
 * /<channel>/Mobiletrust (_type create, initialize, verifyUserBehaviour, sendLogs) and the JSON
 * POST on /passwordVerify, each answered as {resultCode, message, data} from what it is sent; the
 * licence call (_type GetLiscenseKey) always refuses. Socket.io (netty-socketio): every
 * verifyUserBehaviour verdict is emitted as validate_user to the connected listeners.
 */
public class PassiveAuthServer implements AutoCloseable {

    /** userId -> what create and initialize sent (phone, password, the behaviour payload). */
    public final Map<String, Map<String, String>> users = new ConcurrentHashMap<>();
    /** userId -> the logs sendLogs delivered. */
    public final Map<String, String> logs = new ConcurrentHashMap<>();
    private final HttpServer http;
    private final SocketIOServer socket;

    public PassiveAuthServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
        Configuration configuration = new Configuration();
        configuration.setHostname("127.0.0.1");
        try (ServerSocket free = new ServerSocket(0)) {
            configuration.setPort(free.getLocalPort());
        }
        socket = new SocketIOServer(configuration);
        socket.start();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String getSocketUrl() {
        return "http://127.0.0.1:" + socket.getConfiguration().getPort();
    }

    @Override
    public void close() {
        http.stop(0);
        socket.stop();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = read(exchange.getRequestBody());
        String answer;
        try {
            if (exchange.getRequestURI().getPath().equals("/passwordVerify")) {
                answer = passwordVerify(new JSONObject(body)).toString();
            } else {
                Map<String, String> form = form(body);
                String type = form.containsKey("_type") ? form.get("_type") : exchange.getRequestHeaders().getFirst("_type");
                answer = answer(type, form, exchange.getRequestURI().getPath()).toString();
            }
        } catch (Exception e) {
            answer = "{\"resultCode\":-1,\"message\":" + JSONObject.quote("Bad request: " + e) + "}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject answer(String type, Map<String, String> form, String path) throws Exception {
        if ("GetLiscenseKey".equals(type)) {
            return reply(-1, "License request refused", null);
        }
        if (!path.endsWith("/Mobiletrust")) {
            return reply(-1, "Unknown path " + path, null);
        }
        String userId = form.containsKey("_userid") ? form.get("_userid") : form.get("name");
        Map<String, String> user = userId == null ? null : users.get(userId);
        switch (String.valueOf(type)) {
            case "create":
                if (user != null) {
                    return reply(-1, "User already exists", null);
                }
                user = new HashMap<>();
                user.put("phone", form.get("phone"));
                user.put("password", form.get("password"));
                users.put(userId, user);
                return reply(0, "User created successfully", userId);
            case "initialize":
                if (user == null) {
                    return reply(-1, "User not found", null);
                }
                user.put("ubaPayload", form.get("ubaPayload"));
                return reply(0, "User initialized successfully", form.get("_data"));
            case "verifyUserBehaviour":
                JSONObject verdict;
                if (user == null || !user.containsKey("ubaPayload")) {
                    verdict = reply(-1, "User not registered", null);
                } else if (!deviceOf(user.get("ubaPayload")).equals(deviceOf(form.get("ubaPayload")))) {
                    verdict = reply(-1, "Behaviour does not match", null);
                } else {
                    verdict = reply(0, "User behaviour verified", userId);
                }
                socket.getBroadcastOperations().sendEvent("validate_user",
                        new JSONObject().put("userId", userId).put("resultCode", verdict.getInt("resultCode")).toString());
                return verdict;
            case "sendLogs":
                logs.merge(userId, form.get("logs"), String::concat);
                return reply(0, "Logs received", String.valueOf(form.get("logs").length()));
            default:
                return reply(-1, "Unknown request type " + type, null);
        }
    }

    private JSONObject passwordVerify(JSONObject request) throws Exception {
        String userId = request.optString("userId");
        Map<String, String> user = users.get(userId);
        if (user == null || !request.optString("password").equals(user.get("phone"))) {
            return reply(-1, "User id or password is wrong", null);
        }
        users.remove(userId);
        return reply(0, "User deleted successfully", null);
    }

    /** The device a behaviour payload was recorded on; a payload without device tracking has "". */
    private static String deviceOf(String ubaPayload) throws Exception {
        return new JSONObject(ubaPayload).optString("deviceId");
    }

    private static JSONObject reply(int resultCode, String message, String data) throws Exception {
        JSONObject reply = new JSONObject().put("resultCode", resultCode).put("message", message);
        return data == null ? reply : reply.put("data", data);
    }

    private static Map<String, String> form(String body) throws Exception {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
