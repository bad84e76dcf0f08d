/*
 * Stand-in for ExoPlayer v1's audio capabilities receiver (ExoPlayer v1 is not served by the registries here). No
 * capability change is ever seen, so the listener is never called.
 */
package com.google.android.exoplayer.audio;

import android.content.Context;

public class AudioCapabilitiesReceiver {
    public interface Listener {
        void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities);
    }

    public AudioCapabilitiesReceiver(Context context, Listener listener) {
    }

    /**
     * The real receiver listens for HDMI audio plug broadcasts.
     */
    public void register() {
    }

    public void unregister() {
    }
}
