/*
 * Stand-in for the NexPlayer SDK's GL renderer (no registry serves the SDK): only the listener type Ncg2PlayerNex
 * names.
 */
package com.nexstreaming.nexplayerengine;

public class GLRenderer {
    public interface IListener {
        void onGLChangeSurfaceSize(int width, int height);
    }
}
