package com.soldatra.vconnectmachine;

import android.util.Log;

import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

/** Logs each step of a session description under its tag; callers override the steps they use. */
public class CustomSdpObserver implements SdpObserver {
    private final String tag;

    public CustomSdpObserver(String logTag) {
        tag = "WRT_LOG " + logTag;
    }

    @Override
    public void onCreateSuccess(SessionDescription sessionDescription) {
        Log.d(tag, "onCreateSuccess " + sessionDescription.type.canonicalForm());
    }

    @Override
    public void onSetSuccess() {
        Log.d(tag, "onSetSuccess");
    }

    @Override
    public void onCreateFailure(String s) {
        Log.d(tag, "onCreateFailure " + s);
    }

    @Override
    public void onSetFailure(String s) {
        Log.d(tag, "onSetFailure " + s);
    }
}
