package com.soldatra.vconnectmachine;

import org.webrtc.PeerConnection;

/** A peer connection and the socket id of the participant it is with. */
public class PeerConnections {
    private String socketID;
    private PeerConnection peerConnection;

    public String getSocketID() {
        return socketID;
    }

    public void setSocketID(String socketID) {
        this.socketID = socketID;
    }

    public PeerConnection getPeerConnection() {
        return peerConnection;
    }

    public void setPeerConnection(PeerConnection peerConnection) {
        this.peerConnection = peerConnection;
    }
}
