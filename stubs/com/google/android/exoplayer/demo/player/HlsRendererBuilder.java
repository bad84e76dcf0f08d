/*
 * Stand-in for the ExoPlayer v1 demo's HLS renderer builder (demo code, not served): it builds nothing.
 */
package com.google.android.exoplayer.demo.player;

import android.content.Context;

import com.google.android.exoplayer.audio.AudioCapabilities;

public class HlsRendererBuilder implements DemoPlayer.RendererBuilder {
    public HlsRendererBuilder(Context context, String userAgent, AudioCapabilities audioCapabilities) {
    }
}
