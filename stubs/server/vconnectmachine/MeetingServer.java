// Stand-in for the video-meeting service that com.soldatra.vconnectmachine talks to: GET /turn,
// POST /meetings/join, and the socket.io signalling of CallActivity (namespace /connect, path
// /webrtc). It acts as the media server: it answers each offer and forwards a participant's
// tracks to the others, and relays joins, leaves, mute states and recording between two
// participants of a room. In-memory state, on 127.0.0.1 only.
package vconnectmachine;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIONamespace;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.protocol.Packet;
import com.corundumstudio.socketio.protocol.PacketType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class MeetingServer {
    private static final int ROOM_SIZE = 2;
    private final ObjectMapper json = new ObjectMapper();
    private final Map<String, Map<String, Object>> meetings = new HashMap<>();
    private final Map<String, Map<UUID, Map<String, Object>>> rooms = new HashMap<>();
    private HttpServer http;
    private SocketIOServer signalling;
    private int signallingPort;

    public static MeetingServer start() throws IOException {
        MeetingServer server = new MeetingServer();
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.http.createContext("/turn", server::turn);
        server.http.createContext("/meetings/join", server::join);
        server.http.start();
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            server.signallingPort = free.getLocalPort();
        }
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(server.signallingPort);
        config.setContext("/webrtc");
        server.signalling = new SocketIOServer(config);
        server.listen(server.signalling.addNamespace("/connect"));
        server.signalling.start();
        return server;
    }

    /** The service url that Connector.loadSdk takes. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        signalling.stop();
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        System.out.println("Meeting service stand-in at " + start().url());
    }

    private void turn(HttpExchange exchange) throws IOException {
        Map<String, Object> turn = new LinkedHashMap<>();
        turn.put("urls", "turn:127.0.0.1:3478");
        turn.put("username", (System.currentTimeMillis() / 1000 + 86400) + ":turnserver");
        turn.put("credential", UUID.randomUUID().toString());
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("turn", List.of(turn));
        body.put("stun", "stun:127.0.0.1:3478");
        body.put("socket_url", "http://127.0.0.1:" + signallingPort);
        reply(exchange, 200, body);
    }

    /** The bearer token names the meeting; its first participant is the host. */
    private synchronized void join(HttpExchange exchange) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (!"POST".equals(exchange.getRequestMethod()) || auth == null || !auth.startsWith("Bearer ") || auth.length() == 7) {
            reply(exchange, 401, Map.of("statusCode", 401, "message", "Unauthorized"));
            return;
        }
        Map<?, ?> device = json.readValue(exchange.getRequestBody().readAllBytes(), Map.class);
        Map<String, Object> meeting = meetings.computeIfAbsent(auth.substring(7), token -> {
            Map<String, Object> created = new HashMap<>();
            created.put("roomId", "room-" + (meetings.size() + 1));
            created.put("roomName", "Meeting " + (meetings.size() + 1));
            created.put("joins", 0);
            return created;
        });
        int joins = (Integer) meeting.get("joins") + 1;
        meeting.put("joins", joins);
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("roomId", meeting.get("roomId"));
        body.put("roomName", meeting.get("roomName"));
        body.put("userId", device.containsKey("deviceId") ? device.get("deviceId") + "-" + joins : "user-" + joins);
        body.put("role", joins == 1 ? "host" : "guest");
        body.put("recording", true);
        body.put("audio", true);
        body.put("video", true);
        reply(exchange, 200, body);
    }

    private void reply(HttpExchange exchange, int status, Object body) throws IOException {
        byte[] bytes = json.writeValueAsBytes(body);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void listen(SocketIONamespace connect) {
        // A socket.io server acknowledges the namespace before its first event there (clients hold
        // events that come earlier); netty-socketio acknowledges after these listeners, so the
        // acknowledgement goes first here.
        connect.addConnectListener(client -> {
            Packet connected = new Packet(PacketType.MESSAGE);
            connected.setSubType(PacketType.CONNECT);
            connected.setNsp(connect.getName());
            client.send(connected);
            client.sendEvent("connection-success", Map.of("id", id(client)));
        });

        connect.addEventListener("joinRoom", Map.class, (client, data, ack) -> {
            synchronized (this) {
                Map<UUID, Map<String, Object>> room = rooms.computeIfAbsent(room(client), name -> new LinkedHashMap<>());
                if (room.size() >= ROOM_SIZE) {
                    client.sendEvent("housefull");
                    return;
                }
                Map<String, Object> me = new LinkedHashMap<>();
                me.put("userid", id(client));
                me.put("username", data.get("username"));
                me.put("audio", data.get("audio"));
                me.put("video", data.get("video"));
                me.put("role", data.get("role"));
                List<Map<String, Object>> existing = new ArrayList<>(room.values());
                room.put(client.getSessionId(), me);
                Map<String, Object> toMe = new LinkedHashMap<>(me);
                toMe.put("peerCount", room.size());
                toMe.put("existingUsers", existing);
                client.sendEvent("existingParticipants", toMe);
                Map<String, Object> arrived = new LinkedHashMap<>(me);
                arrived.put("peerCount", room.size());
                others(client, "newParticipantArrived", arrived);
            }
        });

        // An offer for one's own id publishes; an offer for another participant's id receives
        // that participant's tracks.
        connect.addEventListener("offer", Map.class, (client, data, ack) -> {
            String of = String.valueOf(data.get("userid"));
            String offer = String.valueOf(((Map<?, ?>) data.get("sdpOffer")).get("sdp"));
            boolean publishing = of.equals(id(client));
            StringBuilder answer = new StringBuilder("v=0\r\no=- " + Math.abs(UUID.randomUUID().getMostSignificantBits()) + " 1 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n");
            List<String> mids = new ArrayList<>();
            String kind = "";
            for (String line : offer.split("\r\n")) {
                if (line.startsWith("m=")) {
                    kind = line.substring(2, line.indexOf(' '));
                    answer.append(line).append("\r\n");
                } else if (line.startsWith("a=mid:")) {
                    mids.add(line.substring(6));
                    answer.append(line).append("\r\n").append(publishing ? "a=recvonly" : "a=sendonly").append("\r\n");
                    if (!publishing) answer.append("a=msid:").append(of).append(' ').append(of).append('-').append(kind).append("\r\n");
                }
            }
            client.sendEvent("answer", Map.of("sdpAnswer", answer.toString(), "senderid", of));
            for (int i = 0; i < mids.size(); i++) {
                // Nothing in this stub opens a UDP socket, so no media reaches the advertised
                // candidate, which reuses the signalling port; the answer above only names the
                // tracks. A real media server would receive each participant's media and forward
                // it to the others.
                Map<String, Object> candidate = Map.of("candidate", "candidate:1 1 udp 2122260223 127.0.0.1 " + signallingPort + " typ host",
                        "sdpMid", mids.get(i), "sdpMLineIndex", i);
                client.sendEvent("candidate", Map.of("candidate", candidate, "userid", of));
            }
        });

        connect.addEventListener("mute", Map.class, (client, data, ack) -> {
            Map<String, Object> state = new LinkedHashMap<>();
            state.put("userId", id(client));
            state.put("audio", data.get("audio"));
            state.put("video", data.get("video"));
            others(client, "onMuteStateChange", state);
        });
        connect.addEventListener("start-record", Object.class, (client, data, ack) ->
                others(client, "recording-started", Map.of("userId", id(client))));
        connect.addEventListener("stop-record", Object.class, (client, data, ack) ->
                others(client, "recording-stopped", Map.of("userId", id(client))));

        connect.addDisconnectListener(client -> {
            synchronized (this) {
                Map<UUID, Map<String, Object>> room = rooms.get(room(client));
                Map<String, Object> left = room == null ? null : room.remove(client.getSessionId());
                if (left == null) return;
                Map<String, Object> gone = new LinkedHashMap<>();
                gone.put("socketID", id(client));
                gone.put("username", left.get("username"));
                gone.put("peerCount", room.size());
                others(client, "peer-disconnected", gone);
            }
        });
    }

    private static String id(SocketIOClient client) {
        return client.getSessionId().toString();
    }

    private static String room(SocketIOClient client) {
        return String.valueOf(client.getHandshakeData().getSingleUrlParam("room"));
    }

    /** Sends to the participants of the client's room who have joined, the client aside. */
    private synchronized void others(SocketIOClient client, String event, Object data) {
        Map<UUID, Map<String, Object>> room = rooms.getOrDefault(room(client), Map.of());
        for (SocketIOClient other : client.getNamespace().getAllClients()) {
            if (!other.getSessionId().equals(client.getSessionId()) && room.containsKey(other.getSessionId())) {
                other.sendEvent(event, data);
            }
        }
    }
}
