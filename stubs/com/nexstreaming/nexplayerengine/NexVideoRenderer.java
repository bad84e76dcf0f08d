/*
 * Stand-in for the NexPlayer SDK's video view (no registry serves the SDK), with only the members Ncg2PlayerNex
 * calls: an empty View, as there is no engine to draw frames.
 */
package com.nexstreaming.nexplayerengine;

import android.content.Context;
import android.graphics.Point;
import android.view.View;

public class NexVideoRenderer extends View {

    public interface IListener {
        void onFirstVideoRenderCreate();
        void onVideoSizeChanged();
        void onSizeChanged();
        void onDisplayedRectChanged();
    }

    public NexVideoRenderer(Context context) {
        super(context);
    }

    public void setScreenPixelFormat(int format) {
    }

    /**
     * The listener is dropped, so none of its callbacks ever comes, unlike the SDK's renderer.
     */
    public void setListener(IListener listener) {
    }

    /** No video: 0 x 0. */
    public void getVideoSize(Point size) {
        size.set(0, 0);
    }

    public void setSurfaceSecure(boolean secure) {
    }

    public void init(NexPlayer player) {
    }

    public void clearCanvas() {
    }

    public void setOutputPos(int left, int top, int width, int height) {
    }
}
