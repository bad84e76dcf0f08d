/*
 * Stand-in for the ExoPlayer v1 demo player (demo code, never a published library; ExoPlayer v1 is not served by the
 * registries here), with only the members Ncg2PlayerExo uses. It has no renderers: prepare() answers through the
 * listeners' onError, and nothing ever plays.
 */
package com.google.android.exoplayer.demo.player;

import android.net.Uri;
import android.view.Surface;
import android.widget.MediaController;

import java.util.ArrayList;
import java.util.List;

public class DemoPlayer {

    public interface RendererBuilder {
    }

    public interface Listener {
        void onStateChanged(boolean playWhenReady, int playbackState);

        void onError(Exception e);

        void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio);
    }

    public interface InfoListener {
    }

    public interface InternalErrorListener {
    }

    private final List<Listener> listeners = new ArrayList<Listener>();
    private final Control control = new Control();

    public DemoPlayer(RendererBuilder rendererBuilder) {
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void setInfoListener(InfoListener listener) {
    }

    public void setInternalErrorListener(InternalErrorListener listener) {
    }

    public void prepare(Uri uri) {
        for (Listener listener : listeners) {
            listener.onError(new Exception("No ExoPlayer renderer to play " + uri));
        }
    }

    public void blockingClearSurface() {
    }

    public void setSurface(Surface surface) {
    }

    public void setBackgrounded(boolean backgrounded) {
    }

    public void seekTo(long positionMs) {
    }

    public long getCurrentPosition() {
        return 0;
    }

    public long getDuration() {
        return 0;
    }

    public void release() {
    }

    /**
     * The demo returns a control that drives the ExoPlayer; this one ignores start, pause and seek
     * and reports nothing playing, zero duration and no pause or seek ability, so a
     * MediaController disables those buttons.
     */
    public MediaController.MediaPlayerControl getPlayerControl() {
        return control;
    }

    private static class Control implements MediaController.MediaPlayerControl {
        public void start() {
        }

        public void pause() {
        }

        public int getDuration() {
            return 0;
        }

        public int getCurrentPosition() {
            return 0;
        }

        public void seekTo(int pos) {
        }

        public boolean isPlaying() {
            return false;
        }

        public int getBufferPercentage() {
            return 0;
        }

        public boolean canPause() {
            return false;
        }

        public boolean canSeekBackward() {
            return false;
        }

        public boolean canSeekForward() {
            return false;
        }

        public int getAudioSessionId() {
            return 0;
        }
    }
}
