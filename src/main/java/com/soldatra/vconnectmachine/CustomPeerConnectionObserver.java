/*
 * Logs two peer connection events under one tag per observer: each ICE candidate with its SDP
 * line, and each added stream with its video and audio track counts.
 */
package com.soldatra.vconnectmachine;

import android.util.Log;

import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;

/** Logs a peer connection's events under its tag; callers override the events they use. */
public class CustomPeerConnectionObserver implements PeerConnection.Observer {
    private final String tag;

    public CustomPeerConnectionObserver(String logTag) {
        // The shared prefix lets every observer's lines be filtered together; a logTag of "local"
        // gives the tag "WRT_LOG local".
        tag = "WRT_LOG " + logTag;
    }

    @Override
    public void onIceCandidate(IceCandidate iceCandidate) {
        Log.d(tag, "onIceCandidate " + iceCandidate.sdp);
    }

    @Override
    public void onAddStream(MediaStream mediaStream) {
        Log.d(tag, "onAddStream " + mediaStream.videoTracks.size() + " video, " + mediaStream.audioTracks.size() + " audio");
    }
}
