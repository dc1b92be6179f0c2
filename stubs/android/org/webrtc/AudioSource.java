// Stand-in for org.webrtc, a media engine whose served builds load only Android native code: the
// members the call library uses, doing no media work.
package org.webrtc;

public class AudioSource {
    AudioSource() {
    }
}
