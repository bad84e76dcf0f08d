/*
 * Stand-in for the NexPlayer SDK's codec/renderer factory (no registry serves the SDK), with only the members
 * Ncg2PlayerNex calls. There is no engine here, so init() fails.
 */
package com.nexstreaming.nexplayerengine;

import android.content.Context;

public class NexALFactory {
    public boolean init(Context context, String model, int renderMode, int logLevel, int colorFormat) {
        return false;
    }

    public void release() {
    }
}
