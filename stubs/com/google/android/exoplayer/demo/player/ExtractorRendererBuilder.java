/*
 * Stand-in for the ExoPlayer v1 demo's renderer builder for plain files (demo code, not served): it builds nothing.
 */
package com.google.android.exoplayer.demo.player;

import android.content.Context;

public class ExtractorRendererBuilder implements DemoPlayer.RendererBuilder {
    public ExtractorRendererBuilder(Context context, String userAgent) {
    }
}
