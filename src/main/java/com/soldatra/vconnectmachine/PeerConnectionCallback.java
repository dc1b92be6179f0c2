/*
 * Receives a peer connection through its single result method.
 */
package com.soldatra.vconnectmachine;

import org.webrtc.PeerConnection;

public interface PeerConnectionCallback {
    void result(PeerConnection peerConnection);
}
