/*
 * Stand-in for the ExoPlayer v1 demo's event logger (demo code, not served): it logs the player's events.
 */
package com.google.android.exoplayer.demo;

import android.util.Log;

import com.google.android.exoplayer.demo.player.DemoPlayer;

/**
 * Logs each event plainly; unlike ExoPlayer's demo logger, startSession keeps no start time, so no
 * line shows elapsed time.
 */
public class EventLogger implements DemoPlayer.Listener, DemoPlayer.InfoListener, DemoPlayer.InternalErrorListener {
    private static final String TAG = "EventLogger";

    public void startSession() {
        Log.d(TAG, "start");
    }

    public void endSession() {
        Log.d(TAG, "end");
    }

    public void onStateChanged(boolean playWhenReady, int playbackState) {
        Log.d(TAG, "state [" + playWhenReady + ", " + playbackState + "]");
    }

    public void onError(Exception e) {
        Log.e(TAG, "playerFailed", e);
    }

    public void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) {
        Log.d(TAG, "videoSizeChanged [" + width + ", " + height + "]");
    }
}
