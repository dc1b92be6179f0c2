/*
 * Holds one remote participant for the call screen. RemoteStreamsAdapter reads each field to fill
 * a row, and selecting a row sends the stream's first video track to the main view.
 */
package com.soldatra.vconnectmachine;

import org.webrtc.MediaStream;

/** A participant's stream, name, role and mute states. */
public class RemoteStreams {
    private String id;
    private String name;
    private MediaStream stream;
    private String role;
    /**
     * True means on: the adapter then shows the mic or videocam icon, and false shows the
     * crossed-out icon.
     */
    private boolean audio;
    private boolean video;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public MediaStream getStream() {
        return stream;
    }

    public void setStream(MediaStream stream) {
        this.stream = stream;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public boolean isAudio() {
        return audio;
    }

    public void setAudio(boolean audio) {
        this.audio = audio;
    }

    public boolean isVideo() {
        return video;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }
}
