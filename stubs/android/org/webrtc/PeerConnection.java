// Stand-in for org.webrtc, a media engine whose served builds load only Android native code: the
// members the call library uses, doing no media work.
package org.webrtc;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * One connection's negotiation: offers list the local tracks (a=msid) and what is to be received,
 * a remote description's tracks reach the observer as a stream, and setting a local description
 * gathers one host candidate a media section on a loopback port.
 */
public class PeerConnection {
    /**
     * Only two callbacks are declared here, where the org.webrtc observer has many more, such as
     * signaling and ICE state changes.
     */
    public interface Observer {
        void onIceCandidate(IceCandidate candidate);

        void onAddStream(MediaStream stream);
    }

    public static class IceServer {
        public final String uri;
        public final String username;
        public final String password;

        private IceServer(String uri, String username, String password) {
            this.uri = uri;
            this.username = username;
            this.password = password;
        }

        public static Builder builder(String uri) {
            return new Builder(uri);
        }

        public static class Builder {
            private final String uri;
            private String username = "";
            private String password = "";

            private Builder(String uri) {
                this.uri = uri;
            }

            public Builder setUsername(String username) {
                this.username = username;
                return this;
            }

            public Builder setPassword(String password) {
                this.password = password;
                return this;
            }

            public IceServer createIceServer() {
                return new IceServer(uri, username, password);
            }
        }
    }

    public static class RTCConfiguration {
        public List<IceServer> iceServers;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    private final Observer observer;
    private final long sessionId = Math.abs(new Random().nextLong());
    private final List<MediaStream> localStreams = new ArrayList<>();
    private final Set<String> remoteStreamIds = new HashSet<>();
    private final List<IceCandidate> remoteCandidates = new ArrayList<>();
    private SessionDescription remoteDescription;
    private DatagramSocket hostSocket;
    private int version;
    private boolean closed;

    /**
     * The configuration is ignored, ICE servers included, so candidates come only from a loopback
     * socket, unlike org.webrtc, which gathers through the listed servers.
     */
    PeerConnection(RTCConfiguration configuration, Observer observer) {
        this.observer = observer;
    }

    public boolean addStream(MediaStream stream) {
        return !closed && localStreams.add(stream);
    }

    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        if (closed) {
            sdpObserver.onCreateFailure("The peer connection is closed.");
            return;
        }
        // The SDP here carries no ICE credentials, fingerprint or codec lines, and success is
        // reported before the method returns; org.webrtc reports a full description
        // asynchronously.
        StringBuilder sdp = new StringBuilder("v=0\r\no=- " + sessionId + " " + (++version) + " IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n");
        int mid = 0;
        for (String kind : new String[]{"audio", "video"}) {
            List<String> msids = new ArrayList<>();
            for (MediaStream stream : localStreams) {
                for (MediaStreamTrack track : kind.equals("audio") ? stream.audioTracks : stream.videoTracks) {
                    msids.add("a=msid:" + stream.getId() + " " + track.id());
                }
            }
            boolean receive = "true".equals(constraints.get(kind.equals("audio") ? "OfferToReceiveAudio" : "OfferToReceiveVideo"));
            if (msids.isEmpty() && !receive) continue;
            sdp.append("m=").append(kind).append(" 9 UDP/TLS/RTP/SAVPF ").append(kind.equals("audio") ? 111 : 96).append("\r\n")
                    .append("a=mid:").append(mid++).append("\r\n")
                    .append(msids.isEmpty() ? "a=recvonly" : receive ? "a=sendrecv" : "a=sendonly").append("\r\n");
            for (String msid : msids) sdp.append(msid).append("\r\n");
        }
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, sdp.toString()));
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        if (closed) {
            sdpObserver.onSetFailure("The peer connection is closed.");
            return;
        }
        // Success is reported before the description is read or checked, where org.webrtc rejects
        // a malformed one.
        sdpObserver.onSetSuccess();
        try {
            if (hostSocket == null) hostSocket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        } catch (Exception e) {
            return;
        }
        int index = 0;
        for (String line : sdp.description.split("\r\n")) {
            if (line.startsWith("a=mid:")) {
                observer.onIceCandidate(new IceCandidate(line.substring(6), index++,
                        "candidate:1 1 udp 2122260223 127.0.0.1 " + hostSocket.getLocalPort() + " typ host"));
            }
        }
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        if (closed) {
            sdpObserver.onSetFailure("The peer connection is closed.");
            return;
        }
        remoteDescription = sdp;
        Map<String, MediaStream> streams = new LinkedHashMap<>();
        String kind = "";
        for (String line : sdp.description.split("\r\n")) {
            if (line.startsWith("m=")) kind = line.substring(2, line.indexOf(' '));
            if (!line.startsWith("a=msid:")) continue;
            String[] ids = line.substring(7).split(" ");
            if (remoteStreamIds.contains(ids[0])) continue;
            MediaStream stream = streams.computeIfAbsent(ids[0], MediaStream::new);
            if (kind.equals("audio")) stream.addTrack(new AudioTrack(ids[1]));
            if (kind.equals("video")) stream.addTrack(new VideoTrack(ids[1]));
        }
        remoteStreamIds.addAll(streams.keySet());
        for (MediaStream stream : streams.values()) observer.onAddStream(stream);
        sdpObserver.onSetSuccess();
    }

    public boolean addIceCandidate(IceCandidate candidate) {
        if (closed || remoteDescription == null) return false;
        // Candidates are only stored and no connectivity check is run, unlike org.webrtc.
        return remoteCandidates.add(candidate);
    }

    public void close() {
        closed = true;
        if (hostSocket != null) hostSocket.close();
    }
}
